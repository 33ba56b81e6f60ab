// Stand-in for the broker server: how it evaluates subscription filters.
package brokerstub;

/**
 * Parses subscription filters and decides whether a packed event matches one. The stand-in does
 * not parse filter expressions itself: without a matcher handed to it, it uses the client
 * library's own filter code when that is on its class path (ClientFilters).
 */
public interface EventMatcher
{
    /**
     * Throws what the filter parser throws for a filter it can't evaluate on the event type. Called
     * when a client subscribes, before the stand-in serves the request, so it may send requests to
     * the stand-in.
     */
    void parse(String event_type_name, String filter) throws Exception;

    /**
     * Runs while the stand-in serves a request, so it must not send requests to the stand-in. False
     * also when the filter can't be evaluated on the event.
     */
    boolean matches(String event_type_name, String filter, byte[] event);
}
