package COM.velderia.api.client;

/**
 * Implemented by objects that receive events through <code>BrokerClient.dispatch</code>
 * (registered with <code>registerCallback</code>, <code>registerCallbackForSubId</code> or
 * <code>registerCallbackForTag</code>).
 */
public interface BrokerCallback
{
    /**
     * Handles one event received by a client.
     *
     * @param client The client that received the event.
     * @param event The event.
     * @param client_data The object given when the callback was registered.
     * @return <code>true</code> to acknowledge the event, <code>false</code> to leave it unacknowledged.
     */
    boolean handleBrokerEvent(BrokerClient client, BrokerEvent event, Object client_data);
}
