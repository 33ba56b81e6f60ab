package COM.velderia.api.client;

/**
 * A browser that locks another client's queue, so the events in it can also be changed, removed
 * or added to.
 */
public class BrokerLockedClientQueueBrowser extends BrokerClientQueueBrowser
{
    BrokerLockedClientQueueBrowser(BrokerAdminClient client, String client_id) throws BrokerException
    {
        // true makes this a locking browser; the lock id it gets in info is passed with every
        // change below.
        super(client, client_id, true);
    }

    // Replaces the events with the given receipt sequence numbers.
    public void modifyEvents(long[] seqns, BrokerEvent[] events) throws BrokerException
    {
        client.modifyEvents(info.lockId, client_id, seqns, events);
    }

    // Removes the events with the given receipt sequence numbers; returns how many were removed.
    public int deleteEvents(long[] seqns) throws BrokerException
    {
        // Events are picked by receipt sequence number, and the count returned can be lower than
        // seqns.length.
        return client.deleteEvents(info.lockId, client_id, seqns);
    }

    // Inserts events at the given position of the queue.
    public void insertEvents(int queue_pos, BrokerEvent[] events) throws BrokerException
    {
        // queue_pos is a position in the queue, not a receipt sequence number.
        client.insertEvents(info.lockId, client_id, queue_pos, events);
    }
}
