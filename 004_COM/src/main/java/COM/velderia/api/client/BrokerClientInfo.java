package COM.velderia.api.client;

/**
 * Settings and state of a client as the broker reports them. The broker sends them as an event
 * whose fields carry the names used in client declarations (clientId, clientGroup, appName, ...).
 */
public class BrokerClientInfo
{
    /**
     * Field names use underscores; the event uses camel case, so client_id comes from "clientId".
     */
    public String client_id;
    public String client_group;
    public String app_name;
    public boolean can_share_state;
    public int state_share_limit;
    public String shared_event_ordering;
    public long high_pub_seqn;
    public String user_name;
    public String authenticator_name;
    public short[] access_label;
    public boolean forced_reconnect;
    public boolean ack_volatile;
    public String client_storage;
    public String client_lifecycle;

    /**
     * All fields keep their Java defaults: null, false or 0.
     */
    public BrokerClientInfo()
    {
    }

    /**
     * Reads the info from the event the broker describes the client with. Fields the event does
     * not hold keep their defaults.
     */
    BrokerClientInfo(BrokerEvent event) throws BrokerException
    {
        // getString yields null for unset fields, so missing strings stay null.
        client_id = getString(event, "clientId");
        client_group = getString(event, "clientGroup");
        app_name = getString(event, "appName");
        user_name = getString(event, "userName");
        authenticator_name = getString(event, "authenticatorName");
        shared_event_ordering = getString(event, "sharedEventOrdering");
        client_storage = getString(event, "clientStorage");
        client_lifecycle = getString(event, "clientLifecycle");
        // Primitives are read only when set; otherwise false or 0 remains, which looks the same as
        // an explicit false or 0.
        if (event.isFieldSet("canShareState"))
            can_share_state = event.getBooleanField("canShareState");
        if (event.isFieldSet("stateShareLimit"))
            state_share_limit = event.getIntegerField("stateShareLimit");
        if (event.isFieldSet("highPubSeqn"))
            high_pub_seqn = event.getLongField("highPubSeqn");
        if (event.isFieldSet("forcedReconnect"))
            forced_reconnect = event.getBooleanField("forcedReconnect");
        if (event.isFieldSet("ackVolatile"))
            ack_volatile = event.getBooleanField("ackVolatile");
        if (event.isFieldSet("accessLabel"))
            access_label = event.getShortSeqField("accessLabel", 0, -1);
    }

    private static String getString(BrokerEvent event, String name) throws BrokerException
    {
        return event.isFieldSet(name) ? event.getUCStringField(name) : null;
    }
}
