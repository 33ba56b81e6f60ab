package COM.velderia.api.client;

/**
 * A publish or deliver request of the cluster publisher, queued for the thread of the broker it is
 * assigned to. The thread sets done when it succeeded, or error, and notifies the job.
 */
class BrokerCPJob
{
    // one of the BrokerClusterPublisher job types
    final int type;
    final String dest_id;
    // true if the caller waits for replies: the events get a tag
    final boolean with_reply;
    final BrokerEvent[] events;

    boolean done;
    BrokerException error;
    /**
     * Stays -1 unless with_reply is set, in which case the thread running the job assigns a tag.
     */
    int tag = -1;
    private BrokerCPThread thread;

    BrokerCPJob(int type, boolean with_reply, BrokerEvent event)
    {
        // A job always carries an array; the single-event types use only events[0].
        this(type, null, with_reply, new BrokerEvent[] { event });
    }

    BrokerCPJob(int type, boolean with_reply, BrokerEvent[] events)
    {
        this(type, null, with_reply, events);
    }

    BrokerCPJob(int type, String dest_id, boolean with_reply, BrokerEvent event)
    {
        this(type, dest_id, with_reply, new BrokerEvent[] { event });
    }

    BrokerCPJob(int type, String dest_id, boolean with_reply, BrokerEvent[] events)
    {
        this.type = type;
        this.dest_id = dest_id;
        this.with_reply = with_reply;
        this.events = events;
    }

    BrokerCPThread getCPThread()
    {
        return thread;
    }

    /**
     * Takes an Object but casts it, so anything other than a BrokerCPThread throws
     * ClassCastException.
     */
    void setCPThread(Object thread)
    {
        this.thread = (BrokerCPThread) thread;
    }
}
