package COM.velderia.api.client;

/**
 * The holder of the broker's change lock.
 */
public class BrokerChangeLockInfo
{
    public boolean acquired;
    public String client_id;
    public int session_id;
    public BrokerDate lock_time;
}
