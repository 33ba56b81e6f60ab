package COM.velderia.api.client;

/**
 * A subscription: an event type name with an optional filter, and the id the client gives it.
 */
public class BrokerSubscription
{
    public int sub_id;
    public String event_type_name;
    public String filter;

    public BrokerSubscription()
    {
    }

    /**
     * sub_id stays 0 here; use the three-argument form to give an id.
     */
    public BrokerSubscription(String event_type_name, String filter)
    {
        this.event_type_name = event_type_name;
        this.filter = filter;
    }

    public BrokerSubscription(int sub_id, String event_type_name, String filter)
    {
        this.sub_id = sub_id;
        this.event_type_name = event_type_name;
        this.filter = filter;
    }
}
