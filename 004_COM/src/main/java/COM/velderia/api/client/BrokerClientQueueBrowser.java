package COM.velderia.api.client;

/**
 * Browses the events in a client's queue without taking them: the queue of the client that
 * creates it, or (from an admin client) the queue of another client.
 */
public class BrokerClientQueueBrowser
{
    protected BrokerClient client;
    protected String client_id;
    protected BrokerClientQueueBrowserInfo info;

    // A browser on the client's own queue.
    BrokerClientQueueBrowser(BrokerClient client) throws BrokerException
    {
        // The browser on the client's own queue uses the client's own id.
        this(client, client.getClientId(), false);
    }

    // A browser on another client's queue.
    BrokerClientQueueBrowser(BrokerAdminClient client, String client_id) throws BrokerException
    {
        // Both constructors open the browser with with_lock false.
        this(client, client_id, false);
    }

    BrokerClientQueueBrowser(BrokerClient client, String client_id, boolean with_lock) throws BrokerException
    {
        if (client_id == null) {
            // A null id is rejected before beginQueueBrowser, so no browser is opened on the
            // broker.
            throw new BrokerNullParameterException(9710, BrokerException.MINOR_NULL_PARAM, "client_id");
        }
        this.client = client;
        this.client_id = client_id;
        // info's lockId identifies this browser in every later call.
        this.info = client.beginQueueBrowser(client_id, with_lock);
    }

    private int id()
    {
        // Every operation passes this lockId together with client_id.
        return info.lockId;
    }

    public BrokerClientQueueBrowserInfo getBrowserInfo()
    {
        return info;
    }

    /**
     * Returns up to max_events events from the current position and moves past them.
     */
    public BrokerEvent[] browseEvents(int max_events, int msecs) throws BrokerException
    {
        return client.browseEvents(id(), client_id, max_events, msecs);
    }

    // Moves the browse position by the given number of events.
    public void setPosition(int position) throws BrokerException
    {
        client.setQueueBrowserPosition(id(), client_id, position);
    }

    public void setFilters(BrokerFilterDescriptor[] filters) throws BrokerException
    {
        client.setQueueBrowserFilters(id(), client_id, filters);
    }

    public BrokerFilterDescriptor[] getFilters() throws BrokerException
    {
        return client.getQueueBrowserFilters(id(), client_id);
    }

    public void closeQueueBrowser() throws BrokerException
    {
        client.endQueueBrowser(id(), client_id);
    }
}
