package COM.velderia.api.client;

/**
 * An event type shared over a territory gateway: whether the remote side may publish and
 * subscribe to it, with which filter, and whether its definitions are kept in step.
 */
public class BrokerSharedEventTypeInfo
{
    public String event_type_name;
    public boolean accept_publish;
    public boolean accept_subscribe;
    public String subscribe_filter;
    public boolean is_synchronized;

    public BrokerSharedEventTypeInfo()
    {
    }

    /**
     * Leaves subscribe_filter null and is_synchronized false.
     */
    public BrokerSharedEventTypeInfo(String event_type_name, boolean accept_publish, boolean accept_subscribe)
    {
        this.event_type_name = event_type_name;
        this.accept_publish = accept_publish;
        this.accept_subscribe = accept_subscribe;
    }
}
