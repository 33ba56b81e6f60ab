package COM.velderia.api.client;

/**
 * A broker: its territory, the host (host:port) of its server, its name and description.
 */
public class BrokerInfo
{
    public String territory_name;
    public String broker_host;
    public String broker_name;
    public String description;

    /**
     * The no-argument form leaves all four fields null for the caller to fill in.
     */
    public BrokerInfo()
    {
    }

    public BrokerInfo(String territory_name, String broker_host, String broker_name, String description)
    {
        this.territory_name = territory_name;
        this.broker_host = broker_host;
        this.broker_name = broker_name;
        this.description = description;
    }
}
