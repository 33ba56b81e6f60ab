package COM.velderia.api.client;

/**
 * Notified when the cluster publisher's connection to one of the brokers changes.
 */
public interface BrokerCPConnectionCallback
{
    /**
     * @param publisher The cluster publisher.
     * @param connect_state 1 = the broker was lost, 2 = the broker is (again) in use.
     * @param broker The broker, as "name@host:port".
     * @param client_data The object given when the callback was registered.
     */
    void handleConnectionChange(BrokerClusterPublisher publisher, int connect_state, String broker,
                                Object client_data);
}
