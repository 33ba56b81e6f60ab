package COM.velderia.api.client;

/**
 * A broker server known to a broker monitor.
 */
public class BrokerServerInfo
{
    public int port;
    public String description;
    public String executable;
    public String data_directory;
    /**
     * A plain holder: the ints start at 0 and the strings at null until set.
     */
    public int status;
}
