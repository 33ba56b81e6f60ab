package COM.velderia.api.client;

import COM.velderia.api.client.enums.KeystoreType;
import COM.velderia.api.client.enums.TruststoreType;
import java.util.Locale;

/**
 * Settings of a client's connection to a broker: connection sharing, state sharing, SSL,
 * automatic reconnection, keep-alive, redelivery counting, client storage and life cycle, and the
 * locale. Clients copy the descriptor they are given.
 */
public class BrokerConnectionDescriptor
{
    /**
     * The settings used when a client is created without a descriptor.
     */
    static final BrokerConnectionDescriptor defaultDescriptor = new BrokerConnectionDescriptor();

    /**
     * Connection sharing is on by default, and Integer.MAX_VALUE as the share limit puts no limit
     * on it.
     */
    private boolean connection_share = true;
    private int connection_share_limit = Integer.MAX_VALUE;
    private boolean state_share;
    private String shared_event_ordering = "Publisher";
    private boolean automatic_reconnect;
    private boolean forced_reconnect;
    private boolean redelivery_count_enabled;
    private boolean automatic_redelivery_count;
    private boolean ack_volatile;
    private int client_storage;
    private int client_lifecycle;
    private boolean priority_ordering;
    // Integer.MAX_VALUE means not set
    private int keep_alive_period = Integer.MAX_VALUE;
    /**
     * Not set, like the keep-alive period. The retry count defaults to 1.
     */
    private int max_response_time = Integer.MAX_VALUE;
    private int keep_alive_retry_count = 1;
    /**
     * The default locale is taken when the descriptor is built, so a later change of the default
     * does not reach it.
     */
    private Locale locale = Locale.getDefault();
    /**
     * Each descriptor has its own BrokerSSLInfo, which the SSL setters change in place.
     */
    private BrokerSSLInfo ssl_info = new BrokerSSLInfo();

    public BrokerConnectionDescriptor()
    {
    }

    public BrokerConnectionDescriptor(BrokerConnectionDescriptor other)
    {
        connection_share = other.connection_share;
        connection_share_limit = other.connection_share_limit;
        state_share = other.state_share;
        shared_event_ordering = other.shared_event_ordering;
        automatic_reconnect = other.automatic_reconnect;
        forced_reconnect = other.forced_reconnect;
        redelivery_count_enabled = other.redelivery_count_enabled;
        automatic_redelivery_count = other.automatic_redelivery_count;
        ack_volatile = other.ack_volatile;
        client_storage = other.client_storage;
        client_lifecycle = other.client_lifecycle;
        priority_ordering = other.priority_ordering;
        keep_alive_period = other.keep_alive_period;
        max_response_time = other.max_response_time;
        keep_alive_retry_count = other.keep_alive_retry_count;
        // Locale and the strings above are shared by reference. ssl_info is a new object, so SSL
        // setters on one descriptor do not reach the other.
        locale = other.locale;
        ssl_info = new BrokerSSLInfo(other.ssl_info);
    }

    public boolean getConnectionShare() { return connection_share; }
    public void setConnectionShare(boolean share) { connection_share = share; }

    public int getConnectionShareLimit() { return connection_share_limit; }
    public void setConnectionShareLimit(int limit) { connection_share_limit = limit; }

    public boolean getStateShare() { return state_share; }
    public void setStateShare(boolean share) { state_share = share; }

    public String getSharedEventOrdering() { return shared_event_ordering; }
    public void setSharedEventOrdering(String ordering) { shared_event_ordering = ordering; }

    public boolean getAutomaticReconnect() { return automatic_reconnect; }
    public void setAutomaticReconnect(boolean reconnect) { automatic_reconnect = reconnect; }

    public boolean getForcedReconnect() { return forced_reconnect; }
    public void setForcedReconnect(boolean reconnect) { forced_reconnect = reconnect; }

    public boolean getRedeliveryCountEnabled() { return redelivery_count_enabled; }
    public boolean getAutomaticRedeliveryCount() { return automatic_redelivery_count; }
    // Turns redelivery counting on or off; automatic counts are kept by the broker.
    public void setRedeliveryCountEnabled(boolean enabled, boolean automatic)
    {
        redelivery_count_enabled = enabled;
        automatic_redelivery_count = automatic;
    }

    public boolean getAckVolatile() { return ack_volatile; }
    public void setAckVolatile(boolean ack) { ack_volatile = ack; }

    // 0 = the client group's setting, 1 = volatile, 2 = persistent, 3 = guaranteed
    public int getClientStorage() { return client_storage; }
    public void setClientStorage(int storage) { client_storage = storage; }

    // 0 = the client group's setting, 1 = destroy on disconnect, 2 = explicit destroy
    public int getClientLifeCycle() { return client_lifecycle; }
    public void setClientLifeCycle(int lifecycle) { client_lifecycle = lifecycle; }

    public boolean getPriorityOrdering() { return priority_ordering; }
    public void setPriorityOrdering(boolean ordering) { priority_ordering = ordering; }

    public int getKeepAlivePeriod() { return keep_alive_period; }
    public int getMaxResponseTime() { return max_response_time; }
    public int getKeepAliveRetryCount() { return keep_alive_retry_count; }
    /**
     * All three keep-alive values are set together, and none is checked.
     */
    public void setKeepAlive(int period, int max_response_time, int retry_count)
    {
        keep_alive_period = period;
        this.max_response_time = max_response_time;
        keep_alive_retry_count = retry_count;
    }

    public Locale getLocale() { return locale; }
    public void setLocale(Locale locale) { this.locale = locale; }

    // SSL settings

    public String getSSLKeystore() { return ssl_info.cert_file; }
    public String getSSLTruststore() { return ssl_info.trust_file; }
    public boolean getSSLEncrypted() { return ssl_info.encrypted; }
    public String getAccessLabelHint() { return ssl_info.access_label_hint; }

    /**
     * The type and password can only be set here; the descriptor has no getter for them.
     */
    public void setSSLCertificate(String keystore, String truststore, KeystoreType keystore_type,
                                  TruststoreType truststore_type, String password)
    {
        ssl_info.cert_file = keystore;
        ssl_info.trust_file = truststore;
        ssl_info.cert_file_type = keystore_type;
        ssl_info.trust_file_type = truststore_type;
        ssl_info.password = password;
    }

    public void setSSLDistinguishedName(String dn) { ssl_info.dist_name = dn; }
    public void setSSLEncrypted(boolean encrypted) { ssl_info.encrypted = encrypted; }
    public void setAccessLabelHint(String hint) { ssl_info.access_label_hint = hint; }

    /**
     * This returns the live object, so changes through it change this descriptor.
     */
    BrokerSSLInfo getSSLInfo() { return ssl_info; }

    /**
     * Two descriptors are equal when a connection made with one can serve the other.
     */
    public boolean equals(BrokerConnectionDescriptor other)
    {
        return other != null
            && connection_share == other.connection_share
            && automatic_reconnect == other.automatic_reconnect
            && keep_alive_period == other.keep_alive_period
            && max_response_time == other.max_response_time
            && keep_alive_retry_count == other.keep_alive_retry_count
            && same(ssl_info.cert_file, other.ssl_info.cert_file)
            && same(ssl_info.trust_file, other.ssl_info.trust_file)
            && same(ssl_info.dist_name, other.ssl_info.dist_name)
            && ssl_info.encrypted == other.ssl_info.encrypted;
    }

    private static boolean same(String a, String b)
    {
        // Two nulls count as the same.
        return a == null ? b == null : a.equals(b);
    }
}
