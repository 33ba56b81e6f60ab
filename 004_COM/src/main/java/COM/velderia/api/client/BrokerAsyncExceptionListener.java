package COM.velderia.api.client;

/**
 * Receives errors that the broker reports for requests whose replies the client does not wait for.
 */
public interface BrokerAsyncExceptionListener
{
    /**
     * @param sess_id The session the failed request was sent on.
     * @param req_id The id of the failed request.
     * @param ex The exception the error maps to.
     */
    void handleBrokerException(int sess_id, int req_id, BrokerException ex);
}
