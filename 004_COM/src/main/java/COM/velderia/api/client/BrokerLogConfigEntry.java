package COM.velderia.api.client;

/**
 * One output or topic of a broker server's log configuration.
 */
public class BrokerLogConfigEntry
{
    public String name;
    public boolean enabled;
    public String value;
}
