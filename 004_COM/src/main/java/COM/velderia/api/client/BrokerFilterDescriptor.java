package COM.velderia.api.client;

/**
 * A filter expression for one event type, as session filters and queue browsers take them.
 */
public class BrokerFilterDescriptor
{
    /**
     * Public and mutable; the constructor stores both strings as given, null included.
     */
    public String eventTypeName;
    public String filterExpr;

    public BrokerFilterDescriptor(String eventTypeName, String filterExpr)
    {
        this.eventTypeName = eventTypeName;
        this.filterExpr = filterExpr;
    }
}
