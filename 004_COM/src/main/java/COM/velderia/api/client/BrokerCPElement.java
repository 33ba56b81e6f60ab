package COM.velderia.api.client;

/**
 * A broker the cluster publisher uses: its thread, where it is, and whether its thread is idle.
 */
class BrokerCPElement
{
    final BrokerCPThread thread;
    final String brokerName;
    final String brokerHost;
    final int brokerPort;
    boolean idle;

    /**
     * Name, host and port are copied from the thread; idle starts false.
     */
    BrokerCPElement(BrokerCPThread thread)
    {
        this.thread = thread;
        this.brokerName = thread.brokerName;
        this.brokerHost = thread.brokerHost;
        this.brokerPort = thread.brokerPort;
    }

    // The key of the broker: "name@host:port".
    String getBrokerName()
    {
        return thread.getBrokerName();
    }

    /**
     * The key, plus " (unavailable)" once the thread's broker is no longer available.
     */
    String getDisplayName()
    {
        return thread.getDisplayName();
    }
}
