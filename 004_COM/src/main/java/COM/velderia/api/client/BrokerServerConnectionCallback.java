package COM.velderia.api.client;

/**
 * Notified when the connection of a <code>BrokerServerClient</code> to its server changes.
 */
public interface BrokerServerConnectionCallback
{
    /**
     * @param client The server client whose connection changed.
     * @param connect_state The new state (the BrokerServerClient CONNECT_STATE_ values).
     * @param client_data The object given when the callback was registered.
     */
    void handleServerConnectionChange(BrokerServerClient client, int connect_state, Object client_data);
}
