package COM.velderia.api.client;

/**
 * One entry of the array <code>BrokerClient.poll</code> waits on: a client, the conditions
 * requested for it (bit flags, 1 = an event is pending) and the conditions found ready.
 */
public class BrokerClientPoll
{
    /**
     * There is no setter for client or requested, so they are fixed after construction.
     */
    private BrokerClient client;
    private int requested;
    private int ready;
    private boolean suspend;

    /**
     * @param client The client to poll.
     * @param requested The conditions to wait for (1 = an event is pending).
     */
    public BrokerClientPoll(BrokerClient client, int requested)
    {
        this.client = client;
        this.requested = requested;
    }

    public BrokerClient getBrokerClient()
    {
        return client;
    }

    // True if any of the given condition flags was requested.
    public boolean isRequested(int flag)
    {
        // Any overlap counts: with requested 3, isRequested(1) and isRequested(2) are both true.
        return (requested & flag) != 0;
    }

    public int getReady()
    {
        return ready;
    }

    public void setReady(int ready)
    {
        this.ready = ready;
    }

    // A suspended entry is skipped by poll.
    public boolean getSuspend()
    {
        return suspend;
    }

    public void setSuspend(boolean suspend)
    {
        this.suspend = suspend;
    }
}
