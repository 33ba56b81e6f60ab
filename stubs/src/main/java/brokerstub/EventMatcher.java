// Stand-in for the broker server: how it evaluates subscription filters.
package brokerstub;

/**
 * Decides whether a packed event matches a subscription filter. The stand-in does not parse filter
 * expressions itself; whoever starts it hands one in (for example one built on the client
 * library's own filter code). It runs while the stand-in serves a request, so it must not
 * send requests to the stand-in.
 */
public interface EventMatcher
{
    boolean matches(String event_type_name, String filter, byte[] event);
}
