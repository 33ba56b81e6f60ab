package COM.velderia.api.client;

/**
 * Whether a territory gateway refuses updates or events of a shared event type.
 */
public class BrokerSharedEventTypeRefuseUpdateInfo
{
    public String event_type_name;
    /**
     * Both flags default to false, so neither updates nor events are refused.
     */
    public boolean refuse_updates;
    public boolean refuse_events;
}
