package COM.velderia.api.client;

/**
 * Chooses the broker the cluster publisher sends a request to.
 */
public interface BrokerCPSelectionCallback
{
    /**
     * @param publisher The cluster publisher.
     * @param events The events of the request.
     * @param brokers The brokers in use.
     * @param client_data The object given when the callback was registered.
     * @return The index of the broker in brokers, or -1 to let the publisher choose.
     */
    int selectBroker(BrokerClusterPublisher publisher, BrokerEvent[] events, BrokerInfo[] brokers,
                     Object client_data);
}
