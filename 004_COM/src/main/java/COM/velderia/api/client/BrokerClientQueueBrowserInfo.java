package COM.velderia.api.client;

/**
 * A queue browser open on a client's queue.
 */
public class BrokerClientQueueBrowserInfo
{
    public String clientId;
    public String browserId;
    public int browserSessionId;
    /**
     * The id BrokerClientQueueBrowser passes with every browse call.
     */
    public int lockId;
    public boolean locked;
    public boolean acquired;
    public int createTime;
}
