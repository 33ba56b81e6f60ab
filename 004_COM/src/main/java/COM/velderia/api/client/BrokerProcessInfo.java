package COM.velderia.api.client;

/**
 * The process of a broker server.
 */
public class BrokerProcessInfo
{
    public String executable_name;
    public String data_directory;
}
