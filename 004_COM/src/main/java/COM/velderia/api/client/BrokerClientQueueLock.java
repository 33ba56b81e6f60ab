package COM.velderia.api.client;

/**
 * A lock on a client's queue: the client holding it, its session and when it was taken.
 */
public class BrokerClientQueueLock
{
    public String client_id;
    public int session_id;
    public BrokerDate lock_time;
}
