package COM.velderia.api.client;

/**
 * The callback a request-and-wait registers for its tag: it collects the reply events until the
 * last reply arrives.
 */
class BrokerCBWait implements BrokerCallback
{
    // set once the last reply was received
    boolean done;
    // set by the waiter when it gave up
    boolean timeout;
    // the replies received so far; the first num entries are used
    BrokerEvent[] events;
    /**
     * Count of used entries in events; it is also the index the next reply goes to.
     */
    int num;

    public boolean handleBrokerEvent(BrokerClient client, BrokerEvent event, Object client_data)
    {
        // A reply arriving after the waiter timed out is dropped, but still acknowledged.
        if (timeout) {
            return true;
        }
        if (events == null) {
            // Storage starts at four entries and doubles when full, growing 4, 8, 16, with the
            // first num entries copied over.
            events = new BrokerEvent[4];
        }
        else if (num == events.length) {
            BrokerEvent[] more = new BrokerEvent[events.length * 2];
            System.arraycopy(events, 0, more, 0, num);
            events = more;
        }
        events[num++] = event;
        // Only the last reply sets done; the replies before it just accumulate.
        if (event.isLastReply()) {
            done = true;
        }
        return true;
    }
}
