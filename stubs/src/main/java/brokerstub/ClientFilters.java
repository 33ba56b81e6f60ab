// Stand-in for the broker server: its filter evaluation, done by the broker client library's own
// filter classes when they are on the class path (they are built after the stand-in, hence reflection).
package brokerstub;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Parses and matches filters with the client library's BrokerFilter, through an admin client of
 * the stand-in's own (it reads the event type definitions the filters are parsed against), which
 * the stand-in keeps out of its client list.
 */
final class ClientFilters implements EventMatcher
{
    private final BrokerStandIn broker;
    private final Constructor<?> new_client;
    private final Object descriptor;
    private final Constructor<?> new_filter;
    private final Method match;
    private final Method from_bin_data;
    private final Method client_id;
    private final Map<String, Object> filters = new ConcurrentHashMap<String, Object>();
    private volatile Object client;

    private ClientFilters(BrokerStandIn broker) throws ReflectiveOperationException
    {
        this.broker = broker;
        Class<?> client_class = Class.forName("COM.velderia.api.client.BrokerClient");
        Class<?> event_class = Class.forName("COM.velderia.api.client.BrokerEvent");
        Class<?> filter_class = Class.forName("COM.velderia.api.client.BrokerFilter");
        Class<?> descriptor_class = Class.forName("COM.velderia.api.client.BrokerConnectionDescriptor");
        new_client = Class.forName("COM.velderia.api.client.BrokerAdminClient").getConstructor(String.class,
            String.class, String.class, String.class, String.class, descriptor_class);
        // a connection of its own: one shared with clients in this process could be the one whose
        // request waits for the filter
        descriptor = descriptor_class.getConstructor().newInstance();
        descriptor_class.getMethod("setConnectionShare", boolean.class).invoke(descriptor, false);
        new_filter = filter_class.getConstructor(client_class, String.class, String.class);
        match = filter_class.getMethod("match", event_class);
        from_bin_data = event_class.getMethod("fromBinData", client_class, byte[].class, String.class);
        client_id = client_class.getMethod("getClientId");
    }

    // The client library's filters, or null when its classes are not on the class path.
    static EventMatcher find(BrokerStandIn broker)
    {
        try {
            return new ClientFilters(broker);
        }
        catch (ReflectiveOperationException ex) {
            return null;
        }
    }

    public void parse(String event_type_name, String filter) throws Exception
    {
        synchronized (this) {
            if (client == null) {
                client = call(new_client, null, "localhost:" + broker.getPort(), broker.getBrokerName(), null,
                              "admin", "broker stand-in filters", descriptor);
                broker.hideClient((String) call(client_id, client));
            }
        }
        filters.put(event_type_name + "\n" + filter, call(new_filter, null, client, event_type_name, filter));
    }

    // A filter that fails on the event (a division by zero, say) does not match it.
    public boolean matches(String event_type_name, String filter, byte[] event)
    {
        try {
            Object f = filters.get(event_type_name + "\n" + filter);
            return (Boolean) call(match, f, call(from_bin_data, null, client, event, event_type_name));
        }
        catch (Exception ex) {
            System.err.println("broker stand-in: filter " + BrokerStandIn.quote(filter) + " failed on an event: "
                               + ex.toString().trim());
            return false;
        }
    }

    // Calls a constructor or method, throwing what it throws.
    private static Object call(Object ctor_or_method, Object target, Object... args) throws Exception
    {
        try {
            return ctor_or_method instanceof Constructor ? ((Constructor<?>) ctor_or_method).newInstance(args)
                : ((Method) ctor_or_method).invoke(target, args);
        }
        catch (InvocationTargetException ex) {
            throw ex.getCause() instanceof Exception ? (Exception) ex.getCause() : ex;
        }
    }
}
