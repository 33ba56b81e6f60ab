package COM.velderia.api.client;

import COM.velderia.api.client.enums.KeystoreType;
import COM.velderia.api.client.enums.TruststoreType;
import COM.velderia.api.client.ssl.AwSSLCertificate;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Vector;

/** This class is used to perform administrative operations on a broker
    server.  It provides methods to query and set configuration
    attributes, and perform server control functions such as
    shutdown.

    <p>A broker server process can be started or queried for its run
    status through the monitor server running on the broker host, with
    the startServerProcess and getServerProcessRunStatus methods.
*/

public class BrokerServerClient {

    /** Default broker server port number.  The default is 6849.
     */
    public static final int	BROKER_SERVER_DEFAULT_PORT = 6849;

    /** Broker server status value indicating that it is starting
     * up.  This value is returned from the getServerProcessRunStatus
     * method.
     */
    public static final int	SERVER_STATUS_STARTING = 1;
    /** Broker server status value indicating that it is running
     * normally.  This value is returned from the getServerProcessRunStatus
     * method.
     */
    public static final int	SERVER_STATUS_RUNNING = 2;
    /** Broker server status value indicating that it is stopping.
     * This value is returned from the getServerProcessRunStatus method.
     */
    public static final int	SERVER_STATUS_STOPPING = 3;
    /** Broker server status value indicating that it is stopped.
     * This value is returned from the getServerProcessRunStatus method.
     */
    public static final int	SERVER_STATUS_STOPPED = 4;
    /** Broker server status value indicating that an error occurred
     * in trying to determine the broker's status.
     */
    public static final int     SERVER_STATUS_ERROR = -1;

    /** SSL status value indicating that SSL is enabled.
    */
    public static final int	SSL_STATUS_ENABLED = 0;
    /** SSL status value indicating that an error occurred in trying
	to determine whether SSL is enabled.
    */
    public static final int     SSL_STATUS_ERROR = -1;
    /** SSL status value indicating that SSL is not enabled.
    */
    public static final int	SSL_STATUS_DISABLED = -2;
    /** SSL status value indicating that the broker does not support
	SSL connections.
    */
    public static final int	SSL_STATUS_NOT_SUPPORTED = -3;

    /** Value used as the num_entries parameter to getServerLogEntries
     * method to cause all matching log messages to be returned.
     */
    public static final int SERVER_LOG_ALL_ENTRIES = -1;

    /** Publish processing states.
     */
     public static final int PUBLISH_PROCESSING_ACTIVE = 0;
     public static final int PUBLISH_PROCESSING_PAUSE = 1;


    private BrokerConnectionDescriptor  descriptor;

    private String			host_name;	// host name without port
    /**
     * base_port is what monitor requests, broker listings, error reports and toString use. port
     * differs from it only when SSL shifts it down by one or two.
     */
    private int				base_port;	// explicit or default port
    private int				port;		// port to connect to
    /**
     * Advanced only under the lock in sendWithReconnect and reset to 1 on each new session.
     */
    private int				next_req_id;	// next request ID to generate

    /**
     * Guarded by this. Threads in sendWithReconnect wait on this object while it is true.
     */
    boolean				is_reconnecting;
    boolean				connected;
    /**
     * Set by getReply when the broker no longer knows sess_id, or when the current connection
     * closes.
     */
    boolean				dead_session;   // session unknown to server

    /**
     * 1 once a down state has been reported to the callback, otherwise 0.
     */
    private int				conn_cb_state;
    private BrokerServerConnectionCallback	conn_cb_obj;
    private Object			conn_cb_data;

    /**
     * Index into BrokerClient.PROTOCOL_VERSIONS chosen during session start. The feature checks
     * against 1, 4, 8 and 10 compare with this index.
     */
    private int				protocol_version;
    int					sess_id;
    BrokerConnection			conn;

    // ====================== PUBLIC PUBLIC PUBLIC ==========================

    /**
     * Creates a new broker server client to administer a specific broker on the
     * provided host. The <I>broker_host</I> can include an optional port number
     * specification appended to the host name with a colon (':') character as a
     * separator.
     *
     * @param broker_host a string with the name of the host (and optionally the
     * port) on which the broker to be administered is running
     * @param descriptor descriptor to be used to connect to Broker server
     * @throws BrokerException if there is a problem connecting to the broker
     * server
     */
    public BrokerServerClient (String broker_host, BrokerConnectionDescriptor descriptor)
        throws BrokerException
    {

        try {
            if (broker_host == null) {
                throw new BrokerNullParameterException(8302, BrokerException.MINOR_NULL_PARAM,
                    "broker_host");
            }
            // host_name holds the raw "host[:port]" string until initPort splits it into host_name
            // and base_port.
            host_name = broker_host;

            // The client keeps its own descriptor instance built from the caller's one; a null
            // descriptor means a default descriptor.
            if (descriptor != null) {
                this.descriptor = new BrokerConnectionDescriptor(descriptor);
            }
            else {
                this.descriptor = new BrokerConnectionDescriptor();
            }

            // initPort must come before connectToBroker, which dials the port computed here.
            initPort();
            connectToBroker();

        } catch (BrokerException e) {
            e.tag("BrokerServerClient");
            throw e;
        }
    }

    /**
     * Destroys the broker client.
     *
     * @throws BrokerException if there is an error destroying the client
     */
    public void destroy() throws BrokerException {
	// Closes the session on the broker, then releases the connection.
	try {
	    if (!connected) {
		throw new BrokerInvalidClientException(8304, BrokerException.MINOR_INVALID_CLIENT);
	    }
	    try {
		int		req_id;
		BrokerReply	reply;

		req_id = sendWithReconnect("sv.close", "\n", null);
		reply = getReply(conn, sess_id, req_id,
		    BrokerClient.default_timeout);
		if (reply == null) {
		    throw new BrokerTimeoutException(8305, BrokerException.MINOR_TIMEOUT);
		}
		if (reply.reply_type == 2) {
		}
		else if (reply.reply_type == 1) {
		    BrokerClient.defaultBrokerException(8306, reply);
		}
		else {
		    BrokerClient.defaultBrokerException(8307, null);
		}
	    }
	    finally {
		// The finally runs even on a timeout or an error reply, so the client always ends
		// disconnected with its session cleared locally. Every later call then fails with an
		// invalid-client error.
		connected = false;
		conn.release();
		conn.clearSession(sess_id);
	    }

	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.destroy");
	    throw e;
	}
    }

    /**
     * Returns the admin ACL information from the server in the broker acl
     * format.
     *
     * @return the administrative access control list
     * @throws BrokerException if there is a problem getting the info from the
     * broker server
     */
    public BrokerAccessControlList getAdminACL() throws BrokerException {
	try {
	    if (!connected) {
		throw new BrokerInvalidClientException(8320, BrokerException.MINOR_INVALID_CLIENT);
	    }

	    BrokerAccessControlList result;
	    int		req_id;
	    BrokerReply	reply;

	    req_id = sendWithReconnect("sv.getdnal", "\n", null);
	    reply = getReply(conn, sess_id, req_id,
		    BrokerClient.default_timeout);

	    if (reply == null) {
		throw new BrokerTimeoutException(8321, BrokerException.MINOR_TIMEOUT);
	    }

	    // Reply type 2 is success and type 1 is an error that carries err_code. Any other type is
	    // unexpected and goes to defaultBrokerException with no reply.
	    if (reply.reply_type == 2) {
		result = BrokerAccessControlList.createFromString(reply.reply_string);
	    }
	    else if (reply.reply_type == 1) {
		if (reply.err_code == BrokerClient.AWPR_ERROR_SSL_DISABLED) {
		    throw new BrokerSecurityException(8322, BrokerException.MINOR_BROKER_SSL_NOT_AVAILABLE);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(8323, BrokerException.MINOR_ADMIN_NO_PERMISSION);
		}
		else {
		    BrokerClient.defaultBrokerException(8324, reply);
		    // The null result matters only if defaultBrokerException returns instead of throwing.
		    result = null;
		}
	    }
	    else {
		BrokerClient.defaultBrokerException(8325, null);
		result = null;
	    }
	    return result;

	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.getAdminACL");
	    throw e;
	}
    }

    /**
     * Sets the admin ACL information for the server.
     *
     * @param acl an ACL containing information about users and their access
     * permissions
     * @throws BrokerException if there is a problem setting the new access
     * control info
     */
    public void setAdminACL (BrokerAccessControlList acl) throws BrokerException {
	try {
	    if (!connected) {
		throw new BrokerInvalidClientException(8326, BrokerException.MINOR_INVALID_CLIENT);
	    }
	    if (acl == null) {
		throw new BrokerNullParameterException(8327, BrokerException.MINOR_NULL_PARAM,
		    "acl");
	    }
	    int		req_id;
	    StringBuffer	buf;
	    BrokerReply	reply;

	    buf = new StringBuffer();
	    // The ACL is written in its string form and terminated by a newline, which ends the
	    // command line.
	    acl.appendString(buf);
	    buf.append("\n");
	    req_id = sendWithReconnect("sv.setdnal", buf.toString(), null);
	    reply = getReply(conn, sess_id, req_id,
		BrokerClient.default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(8328, BrokerException.MINOR_TIMEOUT);
	    }
	    if (reply.reply_type == 2) {
	    }
	    else if (reply.reply_type == 1) {
		if (reply.err_code == BrokerClient.AWPR_ERROR_DN_FORMAT) {
		    throw new BrokerInvalidAccessListException(8329, BrokerException.MINOR_INVALID_ACCESS_LIST);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_SSL_DISABLED) {
		    throw new BrokerSecurityException(8330, BrokerException.MINOR_BROKER_SSL_NOT_AVAILABLE);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(8331, BrokerException.MINOR_ADMIN_NO_PERMISSION);
		}
		else {
		    BrokerClient.defaultBrokerException(8332, reply);
		}
	    }
	    else {
		BrokerClient.defaultBrokerException(8333, null);
	    }

	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.setAdminACL");
	    throw e;
	}
    }

    /** Gets the Distinguished Name for the given keystore and
     * password.  */
    public String getDNFromKeystore(String keystore,
        String password, KeystoreType keystoreType)
        throws BrokerException
    {

	try {
	    int		req_id;
	    StringBuffer	temp;
	    BrokerReply	reply;

	    if (!connected) {
		throw new BrokerInvalidClientException(6756, BrokerException.MINOR_INVALID_CLIENT);
	    }
	    if (keystore == null) {
		throw new BrokerNullParameterException(6757, BrokerException.MINOR_NULL_PARAM,
		    "keystore");
	    }
	    if (password == null) {
		throw new BrokerNullParameterException(6757, BrokerException.MINOR_NULL_PARAM,
		    "password");
	    }

	    /* send and get a reply */

	    temp = new StringBuffer();
	    // Parameters are space-separated quoted fields in a fixed order: keystore, password,
	    // keystore type. keystoreType must be non-null, or toString throws NullPointerException.
	    temp.append(" ");
	    BrokerClient.appendQuoted(temp, keystore);
	    temp.append(" ");
	    BrokerClient.appendQuoted(temp, password);
	    temp.append(" ");
	    BrokerClient.appendQuoted(temp, keystoreType.toString());
	    temp.append("\n");

	    req_id = sendWithReconnect("sv.keystoredn", temp.toString(), null);
	    reply = getReply(conn, sess_id, req_id,
		BrokerClient.default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(6768, BrokerException.MINOR_TIMEOUT);
	    }

	    /* return result (or throw appropriate exception, and return
	     * null for more normal reply types)
	     */

	    if (reply.reply_type == 2) {
		String []	dns;

		dns = BrokerClient.parseNameList(reply.reply_string);
		// Only a single name is returned. A null list, an empty list or more than one name all
		// give null.
		if (dns != null && dns.length == 1) {
		    return dns[0];
		}
		else {
		    return null;
		}
	    }
	    else if (reply.reply_type == 1) {
		if (reply.err_code == BrokerClient.AWPR_ERROR_FILE_NOT_FOUND) {
		    throw new BrokerFileNotFoundException(6759, BrokerException.MINOR_SSL_FILE_NOT_FOUND_BROKER,
			keystore);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_BAD_PASSWORD) {
		    throw new BrokerNoPermissionException(6760, BrokerException.MINOR_BAD_KEYFILE_PASSWORD,
			keystore);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_BAD_CERT_FILE) {
		    throw new BrokerSSLConfigException(6761, BrokerException.MINOR_SSL_UNABLE_TO_LOAD_CERTIFICATE,
			keystore);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_SSL_NOT_REGULAR_FILE) {
		    throw new BrokerSSLConfigException(6818, BrokerException.MINOR_SSL_KEYSTORE_NOT_REGULAR_FILE,
			keystore);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_SSL_FILE_OS_ERROR) {
		    throw new BrokerSSLConfigException(6819, BrokerException.MINOR_SSL_KEYSTORE_OS_ERROR,
			keystore);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_FILE_ACCESS_DENIED) {
		    throw new BrokerNoPermissionException(6762, BrokerException.MINOR_FILE_ACCESS_DENIED,
			keystore);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_SSL_DISABLED) {
		    throw new BrokerSecurityException(6763, BrokerException.MINOR_BROKER_SSL_NOT_AVAILABLE);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(6764, BrokerException.MINOR_ADMIN_NO_PERMISSION);
		}
                else if (reply.err_code == BrokerClient.AWPR_ERROR_SSL_CANT_INITIALIZE) {
                    throw new BrokerSSLConfigException(6820, BrokerException.MINOR_SSL_NOT_INITIALIZED);
                }
                else if (reply.err_code == BrokerClient.AWPR_ERROR_NO_MEMORY) {
		    throw new BrokerFailureException(6821, BrokerException.MINOR_BROKER_OUT_OF_MEMORY);
		}
		else {
		    BrokerClient.defaultBrokerException(6765, reply);
		}
	    }
	    else {
		BrokerClient.defaultBrokerException(6766, null);
	    }
	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.getDNFromKeystore");
	    throw e;
	}

	// Reached only if defaultBrokerException returns instead of throwing.
	return null;
    }

    /** Gets the Issuer Distinguished Name for the given keystore and
     * password.
    *  */
    public String getIssuerDNFromKeystore(String keystore,
        String password, KeystoreType keystoreType)
        throws BrokerException
    {

	try {
	    int		req_id;
	    StringBuffer	temp;
	    BrokerReply	reply;

	    if (!connected) {
		throw new BrokerInvalidClientException(6781, BrokerException.MINOR_INVALID_CLIENT);
	    }
	    if (keystore == null) {
		throw new BrokerNullParameterException(6782, BrokerException.MINOR_NULL_PARAM,
		    "keystore");
	    }
	    if (password == null) {
		throw new BrokerNullParameterException(6782, BrokerException.MINOR_NULL_PARAM,
		    "password");
	    }

	    /* send and get a reply */

	    temp = new StringBuffer();
	    temp.append(" ");
	    BrokerClient.appendQuoted(temp, keystore);
	    temp.append(" ");
	    BrokerClient.appendQuoted(temp, password);
	    temp.append(" ");
	    BrokerClient.appendQuoted(temp, keystoreType.toString());
	    temp.append("\n");

	    req_id = sendWithReconnect("sv.keystoreissuerdn", temp.toString(), null);
	    reply = getReply(conn, sess_id, req_id,
		BrokerClient.default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(6784, BrokerException.MINOR_TIMEOUT);
	    }

	    /* return result (or throw appropriate exception, and return
	     * null for more normal reply types)
	     */

	    if (reply.reply_type == 2) {
		String []	dns;

		dns = BrokerClient.parseNameList(reply.reply_string);
		// As in getDNFromKeystore, anything but exactly one name gives null.
		if (dns != null && dns.length == 1) {
		    return dns[0];
		}
		else {
		    return null;
		}
	    }
	    else if (reply.reply_type == 1) {
		if (reply.err_code == BrokerClient.AWPR_ERROR_FILE_NOT_FOUND) {
		    throw new BrokerFileNotFoundException(6785, BrokerException.MINOR_SSL_FILE_NOT_FOUND_BROKER,
			keystore);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_BAD_PASSWORD) {
		    throw new BrokerNoPermissionException(6786, BrokerException.MINOR_BAD_KEYFILE_PASSWORD,
			keystore);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_BAD_CERT_FILE) {
		    throw new BrokerSSLConfigException(6787, BrokerException.MINOR_SSL_UNABLE_TO_LOAD_CERTIFICATE,
			keystore);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_SSL_NOT_REGULAR_FILE) {
		    throw new BrokerSSLConfigException(6816, BrokerException.MINOR_SSL_KEYSTORE_NOT_REGULAR_FILE,
			keystore);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_SSL_FILE_OS_ERROR) {
		    throw new BrokerSSLConfigException(6817, BrokerException.MINOR_SSL_KEYSTORE_OS_ERROR,
			keystore);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_FILE_ACCESS_DENIED) {
		    throw new BrokerNoPermissionException(6788, BrokerException.MINOR_FILE_ACCESS_DENIED,
			keystore);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_SSL_DISABLED) {
		    throw new BrokerSecurityException(6789, BrokerException.MINOR_BROKER_SSL_NOT_AVAILABLE);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(6790, BrokerException.MINOR_ADMIN_NO_PERMISSION);
		}
                else if (reply.err_code == BrokerClient.AWPR_ERROR_SSL_CANT_INITIALIZE) {
                    throw new BrokerSSLConfigException(6822, BrokerException.MINOR_SSL_NOT_INITIALIZED);
                }
                else if (reply.err_code == BrokerClient.AWPR_ERROR_NO_MEMORY) {
		    throw new BrokerFailureException(6823, BrokerException.MINOR_BROKER_OUT_OF_MEMORY);
		}
		else {
		    BrokerClient.defaultBrokerException(6791, reply);
		}
	    }
	    else {
		BrokerClient.defaultBrokerException(6792, null);
	    }
	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.getIssuerDNFromKeystore");
	    throw e;
	}

	return null;
    }


    /** Get the certificate root DN(s) for a truststore file.
     * 
     * @return If successful, an array containing the distinguished names of
     * certificate roots.  If the broker reports that no certificate root
     * can be found, an empty array is returned.  Otherwise an error is
     * thrown.
     */
    public String []
    getRootDNsFromTruststore(String truststore, TruststoreType truststoreType)
        throws BrokerException
    {
	try {
	    int			req_id;
	    StringBuffer		temp;
	    BrokerReply		reply;

	    if (!connected) {
		throw new BrokerInvalidClientException(6769, BrokerException.MINOR_INVALID_CLIENT);
	    }
	    if (truststore == null) {
		throw new BrokerNullParameterException(6770, BrokerException.MINOR_NULL_PARAM,
		    "certificate_file");
	    }

	    /* send and get a reply */

	    temp = new StringBuffer();
	    temp.append(" ");
	    BrokerClient.appendQuoted(temp, truststore);
	    temp.append(" ");
	    BrokerClient.appendQuoted(temp, truststoreType.toString());
	    temp.append("\n");

	    req_id = sendWithReconnect("sv2.rootdns", temp.toString(), null);
	    reply = getReply(conn, sess_id, req_id,
		BrokerClient.default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(6772, BrokerException.MINOR_TIMEOUT);
	    }

	    /* return result (or throw appropriate exception, and return
	     * null for more normal reply types)
	     */

	    if (reply.reply_type == 2){
		String []	dns;

		dns = BrokerClient.parseNameList(reply.reply_string);
		return dns;
	    }
	    else if (reply.reply_type == 1) {
		// Error 516 means no certificate root was found. The caller gets an empty array, not an
		// exception, as the method doc promises.
		if (reply.err_code == BrokerClient.AWPR_ERROR_SSL_NO_DNS) {
		    return new String[0];
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_FILE_NOT_FOUND) {
		    throw new BrokerFileNotFoundException(6773, BrokerException.MINOR_SSL_FILE_NOT_FOUND_BROKER,
			truststore);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_SSL_NOT_DIR) {
		    throw new BrokerSSLConfigException(6774, BrokerException.MINOR_SSL_TRUSTSTORE_NOT_DIR,
			truststore);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_SSL_NOT_REGULAR_FILE) {
		    throw new BrokerSSLConfigException(6815, BrokerException.MINOR_SSL_TRUSTSTORE_NOT_REGULAR_FILE,
			truststore);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_SSL_FILE_OS_ERROR) {
		    throw new BrokerSSLConfigException(6775, BrokerException.MINOR_SSL_TRUSTSTORE_OS_ERROR,
			truststore);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_FILE_ACCESS_DENIED) {
		    throw new BrokerNoPermissionException(6776, BrokerException.MINOR_FILE_ACCESS_DENIED,
			truststore);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_SSL_DISABLED) {
		    throw new BrokerSecurityException(6777, BrokerException.MINOR_BROKER_SSL_NOT_AVAILABLE);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(6778, BrokerException.MINOR_ADMIN_NO_PERMISSION);
		}
                else if (reply.err_code == BrokerClient.AWPR_ERROR_SSL_CANT_INITIALIZE) {
                    throw new BrokerSSLConfigException(6824, BrokerException.MINOR_SSL_NOT_INITIALIZED);
                }
                else if (reply.err_code == BrokerClient.AWPR_ERROR_NO_MEMORY) {
		    throw new BrokerFailureException(6825, BrokerException.MINOR_BROKER_OUT_OF_MEMORY);
		}
		else {
		    BrokerClient.defaultBrokerException(6779, reply);
		}
	    }
	    else {
		BrokerClient.defaultBrokerException(6780, null);
	    }
	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.getRootDNsFromCertFile");
	    throw e;
	}

	return null;
    }

    /** Gets the Distinguished Names from the certificate file.
     *  */
    public String[] getDNsFromCertFile(String certificate_file,
        String password) throws BrokerException
    {

	try {
	    int req_id;
	    StringBuffer temp;
	    BrokerReply reply;

	    if (!connected) {
		throw new BrokerInvalidClientException(8334, BrokerException.MINOR_INVALID_CLIENT);
	    }
	    if (certificate_file == null) {
		throw new BrokerNullParameterException(8991, BrokerException.MINOR_NULL_PARAM,
		    "certificate_file");
	    }

	    // A null password is sent as an empty quoted string.
	    if (password == null) {
		password = "";
	    }

	    /* send and get a reply */

	    temp = new StringBuffer();
	    temp.append(" ");
	    BrokerClient.appendQuoted(temp, certificate_file);
	    temp.append(" ");
	    BrokerClient.appendQuoted(temp, password);
	    temp.append("\n");

	    req_id = sendWithReconnect("sv.certdns", temp.toString(), null);
	    reply = getReply(conn, sess_id, req_id,
		BrokerClient.default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(8335, BrokerException.MINOR_TIMEOUT);
	    }

	    /* return result (or throw appropriate exception, and return
	     * null for more normal reply types)
	     */

	    if (reply.reply_type == 2) {
		String []	dns;

		dns = BrokerClient.parseNameList(reply.reply_string);
		return dns;
	    }
	    else if (reply.reply_type == 1) {
		if (reply.err_code == BrokerClient.AWPR_ERROR_FILE_NOT_FOUND) {
		    throw new BrokerFileNotFoundException(8336, BrokerException.MINOR_SSL_FILE_NOT_FOUND_BROKER,
				certificate_file);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_BAD_PASSWORD) {
		    throw new BrokerNoPermissionException(8453, BrokerException.MINOR_BAD_KEYFILE_PASSWORD,
				certificate_file);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_BAD_CERT_FILE) {
		    throw new BrokerNoPermissionException(8337, BrokerException.MINOR_BAD_KEYFILE_PASSWORD,
				certificate_file);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_FILE_ACCESS_DENIED) {
		    throw new BrokerNoPermissionException(8454, BrokerException.MINOR_FILE_ACCESS_DENIED,
				certificate_file);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_SSL_DISABLED) {
		    throw new BrokerSecurityException(8338, BrokerException.MINOR_BROKER_SSL_NOT_AVAILABLE);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(8339, BrokerException.MINOR_ADMIN_NO_PERMISSION);
		}
                else if (reply.err_code == BrokerClient.AWPR_ERROR_SSL_CANT_INITIALIZE) {
                    throw new BrokerSSLConfigException(6826, BrokerException.MINOR_SSL_NOT_INITIALIZED);
                }
                else if (reply.err_code == BrokerClient.AWPR_ERROR_NO_MEMORY) {
		    throw new BrokerFailureException(6827, BrokerException.MINOR_BROKER_OUT_OF_MEMORY);
		}
		else {
		    BrokerClient.defaultBrokerException(8340, reply);
		}
	    }
	    else {
		BrokerClient.defaultBrokerException(8341, null);
	    }
	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.getDNsFromCertFile");
	    throw e;
	}

	return null;
    }

    /** Gets the certificate root DNs from the certificate file.
     *  */
    public String[] getRootDNsFromCertFile(String certificate_file,
        String password) throws BrokerException
    {
 
	try {
	    int req_id;
	    StringBuffer temp;
	    BrokerReply reply;

	    if (!connected) {
		throw new BrokerInvalidClientException(6186, BrokerException.MINOR_INVALID_CLIENT);
	    }
	    if (certificate_file == null) {
		throw new BrokerNullParameterException(8992, BrokerException.MINOR_NULL_PARAM,
		    "certificate_file");
	    }

	    if (password == null) {
		password = "";
	    }

	    /* send and get a reply */

	    temp = new StringBuffer();
	    temp.append(" ");
	    BrokerClient.appendQuoted(temp, certificate_file);
	    temp.append(" ");
	    BrokerClient.appendQuoted(temp, password);
	    temp.append("\n");

	    req_id = sendWithReconnect("sv.rootdns", temp.toString(), null);
	    reply = getReply(conn, sess_id, req_id,
		BrokerClient.default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(8968, BrokerException.MINOR_TIMEOUT);
	    }

	    /* return result (or throw appropriate exception, and return
	     * null for more normal reply types)
	     */

	    if (reply.reply_type == 2) {
		String [] dns = BrokerClient.parseNameList(reply.reply_string);
		return dns;
	    }
	    else if (reply.reply_type == 1) {
		if (reply.err_code == BrokerClient.AWPR_ERROR_FILE_NOT_FOUND) {
		    throw new BrokerFileNotFoundException(8969, BrokerException.MINOR_SSL_FILE_NOT_FOUND_BROKER,
			certificate_file);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_BAD_PASSWORD) {
		    throw new BrokerNoPermissionException(8970, BrokerException.MINOR_BAD_KEYFILE_PASSWORD,
			certificate_file);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_BAD_CERT_FILE) {
		    throw new BrokerNoPermissionException(8971, BrokerException.MINOR_BAD_KEYFILE_PASSWORD,
			certificate_file);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_FILE_ACCESS_DENIED) {
		    throw new BrokerNoPermissionException(8972, BrokerException.MINOR_FILE_ACCESS_DENIED,
			certificate_file);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_SSL_DISABLED) {
		    throw new BrokerSecurityException(8973, BrokerException.MINOR_BROKER_SSL_NOT_AVAILABLE);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(8974, BrokerException.MINOR_ADMIN_NO_PERMISSION);
		}
		else {
		    BrokerClient.defaultBrokerException(8975, reply);
		}
	    }
	    else {
		BrokerClient.defaultBrokerException(8976, null);
	    }
	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.getRootDNsFromCertFile");
	    throw e;
	}

	return null;
    }



    /** Gets the "active" SSL configuration.  The active configuration
     * is the one currently used by the broker.  */
    public BrokerSSLConfigV2 getActiveSSLConfigV2() throws BrokerException
    {
	try {
            int req_id;
	    BrokerReply reply;

	    if (!connected) {
		throw new BrokerInvalidClientException(6724, BrokerException.MINOR_INVALID_CLIENT);
	    }
            // The V2 SSL commands need protocol version 10 or later. The older getActiveSSLConfig,
            // getSavedSSLConfig and setSSLConfig refuse those brokers, so exactly one family works
            // against any given broker.
            if (protocol_version < 10) {
                throw new BrokerIncompatibleVersionException(6725, BrokerException.MINOR_SSL_CONFIG_V2_NOT_SUPPORTED);
            }

	    /* send and get a reply */

	    req_id = sendWithReconnect("sv2.getsslcfg", "\n", null);
	    reply = getReply(conn, sess_id, req_id,
		BrokerClient.default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(6726, BrokerException.MINOR_TIMEOUT);
	    }

	    /* return result (or throw appropriate exception, and return
	     * null for more normal reply types)
	     */

	    if (reply.reply_type == 2) {
		BrokerSSLConfigV2 result;

		result =
                    BrokerSSLConfigV2.createFromString(reply.reply_string);
		return result;
	    }
	    else if (reply.reply_type == 1) {
		if (reply.err_code == BrokerClient.AWPR_ERROR_SSL_DISABLED) {
		    throw new BrokerSecurityException(6727, BrokerException.MINOR_BROKER_SSL_NOT_AVAILABLE);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(6728, BrokerException.MINOR_ADMIN_NO_PERMISSION);
		}
		else {
		    BrokerClient.defaultBrokerException(6729,
			reply);
		}
	    }
	    else {
		BrokerClient.defaultBrokerException(6730, null);
	    }
	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.getActiveSSLConfigV2");
	    throw e;
	}
	return null;
    }

    /** Gets the SSL configuration that will be used the next time
     * the broker is restarted.  Note that this may be different from
     * the active SSL configuration for the broker.
     */
    public BrokerSSLConfigV2 getSavedSSLConfigV2() throws BrokerException
    {
	try {	
            int req_id;
	    BrokerReply reply;

	    if (!connected) {
		throw new BrokerInvalidClientException(6731, BrokerException.MINOR_INVALID_CLIENT);
	    }
            if (protocol_version < 10) {
                throw new BrokerIncompatibleVersionException(6732, BrokerException.MINOR_SSL_CONFIG_V2_NOT_SUPPORTED);
            }

	    /* send and get a reply */

	    req_id = sendWithReconnect("sv2.getsslcfg", " -saved\n", null);
	    reply = getReply(conn, sess_id, req_id,
		BrokerClient.default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(6733, BrokerException.MINOR_TIMEOUT);
	    }

	    /* return result (or throw appropriate exception, and return
	     * null for more normal reply types)
	     */

	    if (reply.reply_type == 2) {
		BrokerSSLConfigV2 result;

		result =
                    BrokerSSLConfigV2.createFromString(reply.reply_string);
		return result;
	    }
	    else if (reply.reply_type == 1) {
		if (reply.err_code == BrokerClient.AWPR_ERROR_SSL_DISABLED) {
		    throw new BrokerSecurityException(6734, BrokerException.MINOR_BROKER_SSL_NOT_AVAILABLE);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(6735, BrokerException.MINOR_ADMIN_NO_PERMISSION);
		}
		else {
		    BrokerClient.defaultBrokerException(6736, reply);
		}
	    }
	    else {
		BrokerClient.defaultBrokerException(6737, null);
	    }
	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.getSavedSSLConfigV2");
	    throw e;
	}
	return null;
    }

    /** Sets the SSL configuration that will be used the next time
     * the broker is restarted.  This does not have any effect on the
     * SSL configuration currently used by the broker.
     */
    public void setSSLConfigV2(BrokerSSLConfigV2  new_config)
        throws BrokerException
    {
	try {
	    int req_id;

	    if (!connected) {
		throw new BrokerInvalidClientException(6738, BrokerException.MINOR_INVALID_CLIENT);
	    }
	    if (new_config == null) {
		throw new BrokerNullParameterException(6739, BrokerException.MINOR_NULL_PARAM,
		    "new_config");
	    }
            if (protocol_version < 10) {
                throw new BrokerIncompatibleVersionException(6740, BrokerException.MINOR_SSL_CONFIG_V1_NOT_SUPPORTED);
            }
            // A keystore without a truststore is refused here, before anything is sent.
            if (new_config.getKeystore() != null
                && new_config.getTruststore() == null)
            {
                throw new BrokerNullParameterException(6741, BrokerException.MINOR_NULL_PARAM,
		    "new_config.truststore");
            }

	    /* send string and get reply -- sv2.setsslcfg has format

                cmd sess_id req_id
                ssl_protocol keystore keystore_password keystore_type
                truststore truststore_type
                "" verify_depth "" cipher_suites
            
	     */

	    BrokerReply reply;
	    StringBuffer temp;

	    temp = new StringBuffer();
            // Field order must match the sv2.setsslcfg layout in the comment above. The two empty
            // quoted strings are fixed placeholders, the verify depth is sent unquoted, and null
            // strings go as "" through appendQuotedString. The protocol and the two store types
            // are dereferenced and must be non-null.
            temp.append(" ");
            appendQuotedString(temp, new_config.getSslProtocol().toString());
            temp.append(" ");
            appendQuotedString(temp, new_config.getKeystore());
            temp.append(" ");
            appendQuotedString(temp, new_config.getKeystorePassword());
            temp.append(" ");
            appendQuotedString(temp, new_config.getKeystoreType().toString());
            temp.append(" ");
            appendQuotedString(temp, new_config.getTruststore());
            temp.append(" ");
            appendQuotedString(temp, new_config.getTruststoreType().toString());
            temp.append(" ");
            appendQuotedString(temp, "");
            temp.append(" ");
            temp.append(new_config.getVerifyDepth());
            temp.append(" ");
            appendQuotedString(temp, "");
            temp.append(" ");
            appendQuotedString(temp, new_config.getCipherSuites());
            temp.append("\n");

	    req_id = sendWithReconnect("sv2.setsslcfg",
		temp.toString(), null);
	    reply = getReply(conn, sess_id, req_id,
		BrokerClient.default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(6742, BrokerException.MINOR_TIMEOUT);
	    }

	    /* return result (or throw appropriate exception, and return
	     * null for more normal reply types)
	     */

	    if (reply.reply_type == 2) {
	    }
	    else if (reply.reply_type == 1) {
		// Each error code points at one file, so every exception carries the matching keystore or
		// truststore path.
		if (reply.err_code == BrokerClient.AWPR_ERROR_SSL_CANT_INITIALIZE) {
		    throw new BrokerSecurityException(6743, BrokerException.MINOR_SSL_NOT_INITIALIZED);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_SSL_KEYSTORE_NOT_FOUND) {
		    throw new BrokerFileNotFoundException(6744, BrokerException.MINOR_SSL_FILE_NOT_FOUND_BROKER,
			new_config.getKeystore());
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_SSL_TRUSTSTORE_NOT_FOUND) {
		    throw new BrokerFileNotFoundException(6745, BrokerException.MINOR_SSL_FILE_NOT_FOUND_BROKER,
			new_config.getTruststore());
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_SSL_INVALID_PROTOCOL) {
		    throw new BrokerSecurityException(6746, BrokerException.MINOR_SSL_INVALID_PROTOCOL,
			new_config.getTruststore());
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_BAD_PASSWORD) {
		    throw new BrokerNoPermissionException(6747, BrokerException.MINOR_BAD_KEYFILE_PASSWORD,
			new_config.getKeystore());
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_SSL_KS_BAD_FILE) {
		    throw new BrokerSSLConfigException(6748, BrokerException.MINOR_SSL_BAD_KEYSTORE_FORMAT,
                        new_config.getKeystore());
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_SSL_TS_BAD_FILE) {
		    throw new BrokerSSLConfigException(6749, BrokerException.MINOR_SSL_BAD_TRUSTSTORE_FORMAT,
                        new_config.getTruststore());
                }
                else if (reply.err_code == BrokerClient.AWPR_ERROR_SSL_KS_ACCESS_DENIED) {
                    throw new BrokerNoPermissionException(8449, BrokerException.MINOR_FILE_ACCESS_DENIED,
                        new_config.getKeystore());
                }
                else if (reply.err_code == BrokerClient.AWPR_ERROR_SSL_TS_ACCESS_DENIED) {
                    throw new BrokerNoPermissionException(6750, BrokerException.MINOR_FILE_ACCESS_DENIED,
                        new_config.getTruststore());
                }
                else if (reply.err_code == BrokerClient.AWPR_ERROR_CERT_NOT_VALID) {
                    throw new BrokerSecurityException(6751, BrokerException.MINOR_CERT_EXPIRED);
                }
                else if (reply.err_code == BrokerClient.AWPR_ERROR_SSL_DISABLED) {
                    throw new BrokerSecurityException(6752, BrokerException.MINOR_BROKER_SSL_NOT_AVAILABLE);
                }
                else if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION) {
                    throw new BrokerNoPermissionException(6753, BrokerException.MINOR_ADMIN_NO_PERMISSION);
                }
                else if (reply.err_code == BrokerClient.AWPR_ERROR_SSL_INVALID_CIPHERS) {
                    throw new BrokerSecurityException(6793, BrokerException.MINOR_SSL_INVALID_CIPHER_SUITE);
                }
                else if (reply.err_code == BrokerClient.AWPR_ERROR_SSL_KS_FILE_OS_ERROR) {
                    throw new BrokerSSLConfigException(6829, BrokerException.MINOR_SSL_KEYSTORE_OS_ERROR,
                        new_config.getKeystore());
                }
                else if (reply.err_code == BrokerClient.AWPR_ERROR_SSL_KS_NOT_REGULAR_FILE) {
                    throw new BrokerSSLConfigException(6830, BrokerException.MINOR_SSL_KEYSTORE_NOT_REGULAR_FILE,
                        new_config.getKeystore());
                }
                else if (reply.err_code == BrokerClient.AWPR_ERROR_SSL_TS_FILE_OS_ERROR) {
                    throw new BrokerSSLConfigException(6831, BrokerException.MINOR_SSL_TRUSTSTORE_OS_ERROR,
                        new_config.getTruststore());
                }
                else if (reply.err_code == BrokerClient.AWPR_ERROR_SSL_TS_NOT_DIRECTORY) {
                    throw new BrokerSSLConfigException(6832, BrokerException.MINOR_SSL_TRUSTSTORE_NOT_DIR,
                        new_config.getTruststore());
                }
                else if (reply.err_code == BrokerClient.AWPR_ERROR_SSL_TS_NOT_REGULAR_FILE) {
                    throw new BrokerSSLConfigException(6843, BrokerException.MINOR_SSL_TRUSTSTORE_NOT_REGULAR_FILE,
                        new_config.getTruststore());
                }
                else if (reply.err_code == BrokerClient.AWPR_ERROR_SSL_LOAD_TRUSTSTORE) {
                    throw new BrokerSSLConfigException(6833, BrokerException.MINOR_SSL_LOAD_TRUSTSTORE,
                        new_config.getTruststore());
                }
                 else if (reply.err_code == BrokerClient.AWPR_ERROR_SSL_USE_CERTIFICATE_FILE) {
                     throw new BrokerSSLConfigException(6834, BrokerException.MINOR_SSL_USE_CERTIFICATE,
                        new_config.getKeystore());
                 }
                 else if (reply.err_code == BrokerClient.AWPR_ERROR_SSL_USE_CERTIFICATE_CHAIN) {
                     throw new BrokerSSLConfigException(6835, BrokerException.MINOR_SSL_USE_CERTIFICATE_CHAIN,
                        new_config.getKeystore());
                 }
                 else if (reply.err_code == BrokerClient.AWPR_ERROR_SSL_USE_PRIVATE_KEY) {
                     throw new BrokerSSLConfigException(6836, BrokerException.MINOR_SSL_USE_PRIVATE_KEY,
                        new_config.getKeystore());
                 }
                 else if (reply.err_code == BrokerClient.AWPR_ERROR_SSL_CERTIFICATE_NOT_FOUND) {
                     throw new BrokerSSLConfigException(6837, BrokerException.MINOR_SSL_CERTIFICATE_NOT_FOUND,
                        new_config.getKeystore());
                 }
                 else if (reply.err_code == BrokerClient.AWPR_ERROR_UNABLE_TO_OPEN_KEYSTORE) {
                     throw new BrokerSSLConfigException(6838, BrokerException.MINOR_SSL_UNABLE_TO_OPEN_KEYSTORE,
                        new_config.getKeystore());
                 }
                 else if (reply.err_code == BrokerClient.AWPR_ERROR_UNABLE_TO_READ_KEYSTORE) {
                     throw new BrokerSSLConfigException(6839, BrokerException.MINOR_SSL_UNABLE_TO_READ_KEYSTORE,
                        new_config.getKeystore());
                 }
                 else if (reply.err_code == BrokerClient.AWPR_ERROR_UNABLE_TO_PARSE_KEYSTORE) {
                     throw new BrokerSSLConfigException(6840, BrokerException.MINOR_SSL_UNABLE_TO_PARSE_KEYSTORE,
                        new_config.getKeystore());
                 }
                 else if (reply.err_code == BrokerClient.AWPR_ERROR_NO_STORAGE) {
                     throw new BrokerFailureException(6841, BrokerException.MINOR_STORAGE_FULL);
                 }
                else if (reply.err_code == BrokerClient.AWPR_ERROR_NO_MEMORY) {
                    throw new BrokerFailureException(6842, BrokerException.MINOR_BROKER_OUT_OF_MEMORY);
                }
		else {
		    BrokerClient.defaultBrokerException(6754, reply);
		}
	    }
	    else {
		BrokerClient.defaultBrokerException(6755, null);
	    }
	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.setSSLConfig(BrokerSSLConfig)");
	    throw e;
	}
    }

    /** Gets the "active" SSL configuration.   The active configuration
     * is the one currently used by the broker.  */
    public BrokerSSLConfig getActiveSSLConfig() throws BrokerException {
	try {
	    int req_id;
	    BrokerReply reply;

	    if (!connected) {
		throw new BrokerInvalidClientException(8342, BrokerException.MINOR_INVALID_CLIENT);
	    }
	    // The V1 SSL commands work only below protocol version 10; newer brokers need the V2
	    // methods.
	    if (protocol_version >= 10) {
		throw new BrokerIncompatibleVersionException(6721, BrokerException.MINOR_SSL_CONFIG_V1_NOT_SUPPORTED);
	    }

	    /* send and get a reply */

	    req_id = sendWithReconnect("sv.getsslcfg", "\n", null);
	    reply = getReply(conn, sess_id, req_id,
		BrokerClient.default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(8343, BrokerException.MINOR_TIMEOUT);
	    }

	    /* return result (or throw appropriate exception, and return
	     * null for more normal reply types)
	     */

	    if (reply.reply_type == 2) {
		BrokerSSLConfig result;

		result =
		    BrokerSSLConfig.createFromString(reply.reply_string);
		return result;
	    }
	    else if (reply.reply_type == 1) {
		if (reply.err_code == BrokerClient.AWPR_ERROR_SSL_DISABLED) {
		    throw new BrokerSecurityException(8344, BrokerException.MINOR_BROKER_SSL_NOT_AVAILABLE);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(8345, BrokerException.MINOR_ADMIN_NO_PERMISSION);
		}
		else {
		    BrokerClient.defaultBrokerException(8346, reply);
		}
	    }
	    else {
		BrokerClient.defaultBrokerException(8347, null);
	    }
	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.getActiveSSLConfig");
	    throw e;
	}

	return null;
    }

    /** Gets the SSL configuration that will be used the next time
     * the broker is restarted.  Note that this may be different from
     * the active SSL configuration for the broker.  */
    public BrokerSSLConfig getSavedSSLConfig() throws BrokerException {
	try {
	    int req_id;
	    BrokerReply reply;

	    if (!connected) {
		throw new BrokerInvalidClientException(8348, BrokerException.MINOR_INVALID_CLIENT);
	    }
	    if (protocol_version >= 10) {
		throw new BrokerIncompatibleVersionException(6722, BrokerException.MINOR_SSL_CONFIG_V1_NOT_SUPPORTED);
	    }

	    /* send and get a reply */

	    req_id = sendWithReconnect("sv.getsslcfg", " -saved\n", null);
	    reply = getReply(conn, sess_id, req_id,
		BrokerClient.default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(8349, BrokerException.MINOR_TIMEOUT);
	    }

	    /* return result (or throw appropriate exception, and return
	     * null for more normal reply types)
	     */

	    if (reply.reply_type == 2) {
		BrokerSSLConfig result;

		result =
		    BrokerSSLConfig.createFromString(reply.reply_string);
		return result;
	    }
	    else if (reply.reply_type == 1) {
		if (reply.err_code == BrokerClient.AWPR_ERROR_SSL_DISABLED) {
		    throw new BrokerSecurityException(8350, BrokerException.MINOR_BROKER_SSL_NOT_AVAILABLE);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(8351, BrokerException.MINOR_ADMIN_NO_PERMISSION);
		}
		else {
		    BrokerClient.defaultBrokerException(8352, reply);
		}
	    }
	    else {
		BrokerClient.defaultBrokerException(8353, null);
	    }
	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.getSavedSSLConfig");
	    throw e;
	}

	return null;
    }

    /** Sets the SSL configuration that will be used the next time
     * the broker is restarted.  This does not have any effect on the
     * SSL certificate currently used by the broker.
     *
     * The certificate_file may be null, in which case the saved
     * SSL configuration is cleared.  If the certificate_file is
     * non-null, the distinguished_name must be specified; a null
     * password is sent as an empty string.
     */
    public void setSSLConfig(String certificate_file,
        String password, String distinguished_name)
        throws BrokerException
    {
	try {
	    setSSLConfigInternal(certificate_file, password,
		distinguished_name);
	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.setSSLConfig");
	    throw e;
	}
    }

    /** Sets the SSL configuration that will be used the next time
     * the broker is restarted.  This does not have any effect on the
     * SSL certificate currently used by the broker.
     *
     * If the certificate_file of the configuration is non-null, its
     * distinguished_name must be specified.
     */
    public void setSSLConfig(BrokerSSLConfig  new_config)
        throws BrokerException
    {
	try {
	    if (!connected) {
		throw new BrokerInvalidClientException(8450, BrokerException.MINOR_INVALID_CLIENT);
	    }
	    if (new_config == null) {
		throw new BrokerNullParameterException(8451, BrokerException.MINOR_NULL_PARAM,
		    "new_config");
	    }

	    /* extract the parameters and send the new values to the broker */

	    if (new_config.certificate_file != null
		&& new_config.distinguished_name == null)
	    {
		// Checked here as well as in setSSLConfigInternal so that the message names the field of
		// new_config.
		throw new BrokerNullParameterException(8452, BrokerException.MINOR_NULL_PARAM,
		    "new_config.distinguished_name");
	    }
	    setSSLConfigInternal(new_config.certificate_file,
		new_config.password, new_config.distinguished_name);
	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.setSSLConfig(BrokerSSLConfig)");
	    throw e;
	}
    }

    /** Gets the "active" SSL identity. */
    public BrokerSSLIdentity getActiveSSLIdentity() throws BrokerException {
        return getServerSSLIdentity(true);
    }

    /** Gets the SSL identity that will be used the next time
     * the broker is restarted.  Note that this may be different from
     * the active SSL identity for the broker.
     */
    public BrokerSSLIdentity getSavedSSLIdentity() throws BrokerException {
	return getServerSSLIdentity(false);
    }


    /** Gets the SSL identity for the broker.
     * @param active_peek If true, the active SSL identity will be
     *        obtained; otherwise the saved SSL identity will be
     *        obtained. */
    private BrokerSSLIdentity getServerSSLIdentity(boolean active_peek)
        throws BrokerException
    {
	try {
            int req_id;
	    BrokerReply reply;

	    if (!connected) {
		throw new BrokerInvalidClientException(6808, BrokerException.MINOR_INVALID_CLIENT);
	    }
            // The SSL identity commands need protocol version 10 or later.
            if (protocol_version < 10) {
		throw new BrokerIncompatibleVersionException(6809, BrokerException.MINOR_SSL_SERVER_IDENTITY_NOT_SUPPORTED);
            }

	    /* send and get a reply */

	    if (active_peek) {
		// The active identity is requested with no option; the saved one with " -saved".
		req_id = sendWithReconnect("sv2.getsslidentity", "\n", null);
	    }
	    else {
		req_id = sendWithReconnect("sv2.getsslidentity",
		    " -saved\n", null);
	    }
	    reply = getReply(conn, sess_id, req_id,
		BrokerClient.default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(6810, BrokerException.MINOR_TIMEOUT);
	    }

	    /* return result (or throw appropriate exception, and return
	     * null for more normal reply types)
	     */

	    if (reply.reply_type == 2) {
                BrokerSSLIdentity result;

		result = BrokerSSLIdentity.createFromString(reply.reply_string);
                return result;
	    }
	    else if (reply.reply_type == 1) {
		if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(6812, BrokerException.MINOR_ADMIN_NO_PERMISSION);
		}
		else {
		    BrokerClient.defaultBrokerException(6813, reply);
		}
	    }
	    else {
		BrokerClient.defaultBrokerException(6814, null);
	    }
	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.getServerSSLIdentity");
	    throw e;
	}

	return null;
    }

    /** Internal routine to set the SSL configuration of the broker.
     * The distinguished_name must be specified if the
     * certificate_file parameter is non-null. */
    private void setSSLConfigInternal(String certificate_file,
        String password, String distinguished_name)
        throws BrokerException
    {
        /* make sure that we're connected, and also make sure that if
         * the certificate_file is null that the password and DN
         * parameters are set to the empty string "" instead of null.
         */

	int req_id;

	if (!connected) {
	    throw new BrokerInvalidClientException(8354, BrokerException.MINOR_INVALID_CLIENT);
	}
	// This helper does not tag its exceptions; both setSSLConfig callers do.
	if (protocol_version >= 10) {
	    throw new BrokerIncompatibleVersionException(6723, BrokerException.MINOR_SSL_CONFIG_V1_NOT_SUPPORTED);
	}
	// With a certificate file, a missing password becomes "", but a missing distinguished name is
	// an error.
	if (certificate_file != null) {
	    if (password == null) {
		password = "";
	    }
	    if (distinguished_name == null) {
		throw new BrokerNullParameterException(8355, BrokerException.MINOR_NULL_PARAM,
		    "distinguished_name");
	    }
	}
	else {
	    // Without a certificate file, all three fields go as empty strings. This is the request
	    // setSSLConfig documents as clearing the saved configuration.
	    certificate_file = "";
	    password = "";
	    distinguished_name = "";
	}

	/* send string and get reply */

	StringBuffer temp;
	temp = new StringBuffer();
	temp.append(" ");
	BrokerClient.appendQuoted(temp, certificate_file);
	temp.append(" ");
	BrokerClient.appendQuoted(temp, password);
	temp.append(" ");
	BrokerClient.appendQuoted(temp, distinguished_name);
	temp.append("\n");

	req_id = sendWithReconnect("sv.setsslcfg", temp.toString(), null);
	BrokerReply reply = getReply(conn, sess_id, req_id,
		BrokerClient.default_timeout);
	if (reply == null) {
	    throw new BrokerTimeoutException(8356, BrokerException.MINOR_TIMEOUT);
	}

	/* return result (or throw appropriate exception, and return
	 * null for more normal reply types)
	 */

	if (reply.reply_type == 2) {
	}
	else if (reply.reply_type == 1) {
	    if (reply.err_code == BrokerClient.AWPR_ERROR_FILE_NOT_FOUND) {
		throw new BrokerFileNotFoundException(8357, BrokerException.MINOR_SSL_FILE_NOT_FOUND_BROKER,
				    certificate_file);
	    }
	    else if (reply.err_code == BrokerClient.AWPR_ERROR_BAD_PASSWORD) {
		throw new BrokerNoPermissionException(8448, BrokerException.MINOR_BAD_KEYFILE_PASSWORD,
				    certificate_file);
	    }
	    else if (reply.err_code == BrokerClient.AWPR_ERROR_BAD_CERT_FILE) {
		throw new BrokerNoPermissionException(8358, BrokerException.MINOR_BAD_KEYFILE_PASSWORD,
				    certificate_file);
	    }
	    else if (reply.err_code == BrokerClient.AWPR_ERROR_FILE_ACCESS_DENIED) {
		throw new BrokerNoPermissionException(8449, BrokerException.MINOR_FILE_ACCESS_DENIED,
				    certificate_file);
	    }
	    else if (reply.err_code == BrokerClient.AWPR_ERROR_UNKNOWN_DN) {
		throw new BrokerUnknownNameException(8359, BrokerException.MINOR_UNKNOWN_SSL_NAME,
				    certificate_file);
	    }
	    else if (reply.err_code == BrokerClient.AWPR_ERROR_DN_FORMAT) {
		throw new BrokerUnknownNameException(8455, BrokerException.MINOR_UNKNOWN_SSL_NAME,
				    certificate_file);
	    }
	    else if (reply.err_code == BrokerClient.AWPR_ERROR_CERT_NOT_VALID) {
		throw new BrokerSecurityException(8987, BrokerException.MINOR_CERT_EXPIRED);
	    }
	    else if (reply.err_code == BrokerClient.AWPR_ERROR_SSL_DISABLED) {
		throw new BrokerSecurityException(8360, BrokerException.MINOR_BROKER_SSL_NOT_AVAILABLE);
	    }
	    else if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION) {
		throw new BrokerNoPermissionException(8361, BrokerException.MINOR_ADMIN_NO_PERMISSION);
	    }
	    else {
		BrokerClient.defaultBrokerException(8362, reply);
	    }
	}
	else {
	    BrokerClient.defaultBrokerException(8363, null);
	}
    }

    /** Gets the SSL status of the broker.
     */ 
    public BrokerSSLStatus getSSLStatus() throws BrokerException {
	try {
	    int req_id;
	    BrokerReply reply;

	    if (!connected) {
		throw new BrokerInvalidClientException(8364, BrokerException.MINOR_INVALID_CLIENT);
	    }

	    /* send and get a reply */

	    req_id = sendWithReconnect("sv.getsslstat", "\n", null);
	    reply = getReply(conn, sess_id, req_id,
		BrokerClient.default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(8365, BrokerException.MINOR_TIMEOUT);
	    }

	    /* return result (or throw appropriate exception, and return
	     * null for more normal reply types)
	     */

	    if (reply.reply_type == 2) {
		BrokerSSLStatus result;

		result = BrokerSSLStatus.createFromString(reply.reply_string);
		return result;
	    }
	    else if (reply.reply_type == 1) {
		if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(8366, BrokerException.MINOR_ADMIN_NO_PERMISSION);
		}
		else {
		    BrokerClient.defaultBrokerException(8367, reply);
		}
	    }
	    else {
		BrokerClient.defaultBrokerException(8368, null);
	    }
	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.getSSLStatus");
	    throw e;
	}

	return null;
    }

    /** Gets the name of the broker host.
     */ 
    public String getHostName() {
	return host_name;
    }

    /** Gets the currently active broker port.
     */ 
    public int getActivePort() throws BrokerException {
	try {
	    int req_id;
	    BrokerReply reply;

	    if (!connected) {
		throw new BrokerInvalidClientException(8369, BrokerException.MINOR_INVALID_CLIENT);
	    }

	    /* send and get a reply */

	    req_id = sendWithReconnect("sv.getport", "\n", null);
	    reply = getReply(conn, sess_id, req_id,
		BrokerClient.default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(8370, BrokerException.MINOR_TIMEOUT);
	    }

	    /* return result (or throw appropriate exception, and return
	     * null for more normal reply types)
	     */

	    if (reply.reply_type == 2) {
		int num_end, port;

		// The reply starts with a decimal number. findNumericParamEnd finds where it ends, and
		// only that span is parsed.
		num_end = BrokerConnection.findNumericParamEnd(
		    reply.reply_string, 0);
		port = BrokerConnection.parseNumberFromString(
		    reply.reply_string, 0, num_end);
		return port;
	    }
	    else if (reply.reply_type == 1) {
		if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(8371, BrokerException.MINOR_ADMIN_NO_PERMISSION);
		}
		else {
		    BrokerClient.defaultBrokerException(8372, reply);
		}
	    }
	    else {
		BrokerClient.defaultBrokerException(8373, null);
	    }
	    // Reached only if defaultBrokerException returns instead of throwing.
	    return 0;
	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.getActivePort");
	    throw e;
	}
    }

    /** Gets the broker's monitor port. */ 
    public int getMonitorPort() throws BrokerException {
	try {
	    int req_id;
	    BrokerReply reply;

	    if (!connected) {
		throw new BrokerInvalidClientException(8369, BrokerException.MINOR_INVALID_CLIENT);
	    }

	    /* send and get a reply */

	    req_id = sendWithReconnect("sv.getmonitorport", "\n", null);
	    reply = getReply(conn, sess_id, req_id,
		BrokerClient.default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(8370, BrokerException.MINOR_TIMEOUT);
	    }

	    /* return result (or throw appropriate exception, and return
	     * null for more normal reply types)
	     */

	    if (reply.reply_type == 2) {
		int num_end, port;

		num_end = BrokerConnection.findNumericParamEnd(
		    reply.reply_string, 0);
		port = BrokerConnection.parseNumberFromString(
		    reply.reply_string, 0, num_end);
		return port;
	    }
	    else if (reply.reply_type == 1) {
		if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(8371, BrokerException.MINOR_ADMIN_NO_PERMISSION);
		}
		else {
		    BrokerClient.defaultBrokerException(8372, reply);
		}
	    }
	    else {
		BrokerClient.defaultBrokerException(8373, null);
	    }
	    return 0;
	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.getMonitorPort");
	    throw e;
	}
    }

    /** Gets the executable name and data directory of the broker
     * process. */
    public BrokerProcessInfo getActiveProcessInfo()
        throws BrokerException
    {
        try {
            BrokerProcessInfo proc_info;
            BrokerReply reply;
            int req_id;

            if (!connected) {
                throw new BrokerInvalidClientException(8484, BrokerException.MINOR_INVALID_CLIENT);
            }

            /* send and get a reply */

            req_id = sendWithReconnect("sv.getprocinfo", "\n", null);
            reply = getReply(conn, sess_id, req_id,
                BrokerClient.default_timeout);
            if (reply == null) {
                throw new BrokerTimeoutException(8485, BrokerException.MINOR_TIMEOUT);
            }

            /* return result (or throw appropriate exception, and return
             * null for more normal reply types)
             */

            if (reply.reply_type == 2) {
                int pos, end;

                proc_info = new BrokerProcessInfo();

                /* parse the string "name" "datadir" */

                pos = 0;
                // The reply holds two quoted strings. pos moves past the first closing quote plus
                // one separator character to reach the second.
                end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                proc_info.executable_name =
                    BrokerConnection.parseQuotedStringFromString(
                        reply.reply_string, pos);
                pos = end + 1;
                end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                proc_info.data_directory =
                    BrokerConnection.parseQuotedStringFromString(
                        reply.reply_string, pos);

                return proc_info;
            }
            else if (reply.reply_type == 1) {
                if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION) {
                    throw new BrokerNoPermissionException(8486, BrokerException.MINOR_ADMIN_NO_PERMISSION);
                }
                else {
                    BrokerClient.defaultBrokerException(8487, reply);
                }
            }
            else {
                BrokerClient.defaultBrokerException(8488, null);
            }
        } catch (BrokerException e) {
            e.tag("BrokerServerClient.getActiveProcessInfo");
            throw e;
        }
        return null;
    }

    /** Gets the LogConfig for the broker. */
    public BrokerLogConfig getLogConfig()
        throws BrokerException
    {
        try {
            if (!connected) {
                throw new BrokerInvalidClientException(8456, BrokerException.MINOR_INVALID_CLIENT);
            }

            /* send and get a reply */

            int req_id = sendWithReconnect("sv.getlogcfg", "\n", null);
            BrokerReply reply =
                getReply(conn, sess_id, req_id,
                    BrokerClient.default_timeout);
            if (reply == null) {
                throw new BrokerTimeoutException(8457, BrokerException.MINOR_TIMEOUT);
            }

            /* return result (or throw appropriate exception, and return
             * null for more normal reply types)
             */

            if (reply.reply_type == 2) {
                return (BrokerLogConfig.createFromString(reply.reply_string));
            }
            else if (reply.reply_type == 1) {
                if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION) {
                    throw new BrokerNoPermissionException(8458, BrokerException.MINOR_ADMIN_NO_PERMISSION);
                }
                else {
                    BrokerClient.defaultBrokerException(8459, reply);
                }
            }
            else {
                BrokerClient.defaultBrokerException(8460, null);
            }
        } catch (BrokerException e) {
            e.tag("BrokerServerClient.getLogConfig");
            throw e;
        }

        return null;
    }

    /** Sets the LogConfig for the broker. */
    public void setLogConfig(BrokerLogConfig  log_config)
        throws BrokerException
    {
        try {
            if (!connected) {
                throw new BrokerInvalidClientException(8461, BrokerException.MINOR_INVALID_CLIENT);
            }
            if (log_config == null) {
                throw new BrokerNullParameterException(8462, BrokerException.MINOR_NULL_PARAM,
                    "log_config");
            }

            /* send and get a reply */

            StringBuffer temp = new StringBuffer();
            log_config.appendString(temp);
            temp.append("\n");

            int req_id = sendWithReconnect("sv.setlogcfg",
                temp.toString(), null);
            BrokerReply reply =
                getReply(conn, sess_id, req_id,
                    BrokerClient.default_timeout);
            if (reply == null) {
                throw new BrokerTimeoutException(8463, BrokerException.MINOR_TIMEOUT);
            }

            /* return result (or throw appropriate exception, and return
             * null for more normal reply types)
             */

            if (reply.reply_type == 2) {
            }
            else if (reply.reply_type == 1) {
                if (reply.err_code == BrokerClient.AWPR_ERROR_INVALID_LOG_CFG) {
                    // Error 36 passes the broker's reply text into the exception, so the caller
                    // sees what was refused.
                    throw new BrokerInvalidLogConfigException(8494, BrokerException.MINOR_INVALID_LOG_CONFIG,
                        reply.reply_string);
                }
                else if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION) {
                    throw new BrokerNoPermissionException(8464, BrokerException.MINOR_ADMIN_NO_PERMISSION);
                }
                else if (reply.err_code == BrokerClient.AWPR_ERROR_NO_STORAGE) {
                    throw new BrokerFailureException(9091, BrokerException.MINOR_SERVER_FILE_ACCESS_FULL);
                }
                else if (reply.err_code == BrokerClient.AWPR_ERROR_FILE_ACCESS_DENIED) {
                    throw new BrokerFailureException(9092, BrokerException.MINOR_SERVER_FILE_ACCESS_DENIED);
                }
                else if (reply.err_code == BrokerClient.AWPR_ERROR_SERVERCONFIG_CANNOT_WRITE) {
                    throw new BrokerFailureException(9093, BrokerException.MINOR_SERVER_FILE_ACCESS_FAILED);
                }
                else {
                    BrokerClient.defaultBrokerException(8465, reply);
                }
            }
            else {
                BrokerClient.defaultBrokerException(8466, null);
            }
        } catch (BrokerException e) {
            e.tag("BrokerServerClient.setLogConfig");
            throw e;
        }
    }

    /**
     * Gets the server log range and size. The monitor server on the
     * broker host is asked first; if it cannot be used, the broker is
     * asked directly.
     *
     * @return the info about the server's log file
     * @throws BrokerException if there are any problems getting the info
     */
    public BrokerServerLogInfo getServerLogStatus() throws BrokerException {
	try {
	    int req_id;
	    StringBuffer buf;
	    BrokerReply reply;

	    // The monitor on the broker host is tried first and is asked about base_port, the explicit
	    // or default broker port.
	    BrokerMonitorClient mc = null;
	    try {
		mc = new BrokerMonitorClient(host_name);
	    } catch (BrokerException e) {
		// can't contact monitor, try broker
	    }
	    if (mc != null) {
		try {
		    // A permission error from the monitor is final and is not retried against the broker.
		    // Any other monitor failure falls through to the broker request.
		    return mc.getServerLogStatus(base_port);
		} catch (BrokerNoPermissionException e) {
		    throw e;
		} catch (BrokerException e) {
		    // monitor request failed, try broker
		} finally {
		    // The monitor client is destroyed on every path, including the successful return.
		    mc.destroy();
		}
	    }

	    // connected is checked only after the monitor attempt, so a disconnected client can still
	    // get the status through the monitor.
	    if (!connected) {
		throw new BrokerInvalidClientException(9305, BrokerException.MINOR_INVALID_CLIENT);
	    }
	    if (protocol_version < 1) {
		throw new BrokerIncompatibleVersionException(9339, BrokerException.MINOR_SERVER_LOG_NOT_SUPPORTED);
	    }

	    /* send and get a reply */

	    buf = new StringBuffer();
	    buf.append(' ');
	    buf.append(base_port);
	    buf.append("\n");
	    req_id = sendWithReconnect("sv.logstats", buf.toString(), null);
	    reply = getReply(conn, sess_id, req_id,
		BrokerClient.default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(9306, BrokerException.MINOR_TIMEOUT);
	    }

	    /* return result (or throw appropriate exception, and return
	     * null for more normal reply types)
	     */

	    if (reply.reply_type == 2) {
		BrokerServerLogInfo result;

		result = BrokerServerLogInfo.parseInfo(reply.reply_string);
		return result;
	    }
	    else if (reply.reply_type == 1) {
		if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(9307, BrokerException.MINOR_ADMIN_NO_PERMISSION);
		}
		else {
		    BrokerClient.defaultBrokerException(9308, reply);
		}
	    }
	    else {
		BrokerClient.defaultBrokerException(9309, null);
	    }
	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.getServerLogStatus");
	    throw e;
	}

	return null;
    }

    /**
     * Gets the server log entries.  Each <code>BrokerServerLogEntry</code>
     * object represents one entry in the broker server log.  The monitor
     * server on the broker host is asked first; if it cannot be used,
     * the broker is asked directly.
     *
     * @param first_entry timestamp of the first log entry to match, or
     *        null to start from the beginning
     * @param locale the locale identifier in the POSIX format; if it is
     *        <code>C</code> the messages are requested in ASCII,
     *        otherwise in Unicode
     * @param num_entries number of log entries to return, or
     *        SERVER_LOG_ALL_ENTRIES
     * @return the server log entries
     * @throws BrokerException if there are any problems getting the info
     */
    public BrokerServerLogEntry[] getServerLogEntries(BrokerDate first_entry,
						      String locale,
						      int num_entries)
	throws BrokerException
    {
	try {
	    // A null locale becomes "", which then counts as not "C" and asks for Unicode.
	    if (locale == null)
		locale = "";
	    // -1 (SERVER_LOG_ALL_ENTRIES) and any count of 0 or more are accepted; anything below -1
	    // is out of range.
	    if (num_entries < -1)
		throw new BrokerOutOfRangeException(9315, BrokerException.MINOR_OUT_OF_RANGE_LOG_OUTPUT);

	    BrokerMonitorClient mc = null;
	    try {
		mc = new BrokerMonitorClient(host_name);
	    } catch (BrokerException e) {
		// can't contact monitor, try broker
	    }
	    if (mc != null) {
		try {
		    return mc.getServerLogEntries(base_port, first_entry,
						  locale, num_entries);
		} catch (BrokerNoPermissionException e) {
		    throw e;
		} catch (BrokerException e) {
		    // monitor request failed, try broker
		} finally {
		    mc.destroy();
		}
	    }

	    int req_id;
	    StringBuffer buf;
	    BrokerReply reply;

	    if (!connected) {
		throw new BrokerInvalidClientException(9316, BrokerException.MINOR_INVALID_CLIENT);
	    }
	    if (protocol_version < 1) {
		throw new BrokerIncompatibleVersionException(9340, BrokerException.MINOR_SERVER_LOG_NOT_SUPPORTED);
	    }

	    buf = new StringBuffer();
	    buf.append(' ');
	    buf.append(base_port);
	    buf.append(' ');
	    // 0 asks for entries from the start of the log. Otherwise the time is sent in whole
	    // seconds since the epoch with milliseconds dropped: 90,500 ms is sent as 90.
	    if (first_entry == null)
		buf.append('0');
	    else {
		long time = first_entry.getJavaDate().getTime();
		buf.append(time/1000);
	    }
	    buf.append(' ');
	    buf.append(num_entries);
	    buf.append(' ');
	    BrokerClient.appendQuoted(buf, locale);
	    buf.append(' ');
	    if (locale.equals("C"))
		buf.append("ASCII");
	    else
		buf.append("Unicode");
	    buf.append("\n");

	    req_id = sendWithReconnect("sv.getlogmsgs",
		buf.toString(), null);
	    reply = getReply(conn, sess_id, req_id,
		BrokerClient.default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(9317, BrokerException.MINOR_TIMEOUT);
	    }

	    /* return result (or throw appropriate exception, and return
	     * null for more normal reply types)
	     */

	    if (reply.reply_type == 2) {
		return BrokerServerLogEntry.parseInfos(reply.reply_string);
	    }
	    else if (reply.reply_type == 1) {
		if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(9318, BrokerException.MINOR_ADMIN_NO_PERMISSION);
		}
		else {
		    BrokerClient.defaultBrokerException(9319, reply);
		}
	    }
	    else {
		BrokerClient.defaultBrokerException(9320, null);
	    }
	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.getServerLogEntries");
	    throw e;
	}

	return null;
    }

    /**
     * Prunes a portion of the server log. Deletes the log entries
     * in the server log that are older than <code>older_than</code>
     * date and time.  The monitor server on the broker host is asked to
     * prune its log first, then the broker is asked to prune.
     *
     * @param older_than timestamp of the oldest log entry to keep
     * @throws BrokerException if there are any problems pruning the info
     */
    public void pruneServerLog(BrokerDate older_than) throws BrokerException {
	try {
	    if (older_than == null) {
		throw new BrokerNullParameterException(9327, BrokerException.MINOR_NULL_PARAM,
		    "older_than");
	    }

	    BrokerMonitorClient mc = null;
	    try {
		mc = new BrokerMonitorClient(host_name);
	    } catch (BrokerException e) {
		// can't contact monitor
	    }
	    if (mc != null) {
		try {
		    // Unlike the log queries, any monitor failure here is ignored, including a permission
		    // error, and the broker prune runs in every case.
		    mc.pruneMonitorLog(base_port, older_than);
		} catch (BrokerException e) {
		    // monitor request failed
		} finally {
		    mc.destroy();
		}
	    }

	    int req_id;
	    StringBuffer buf;
	    BrokerReply reply;

	    if (!connected) {
		throw new BrokerInvalidClientException(9328, BrokerException.MINOR_INVALID_CLIENT);
	    }
	    if (protocol_version < 1) {
		throw new BrokerIncompatibleVersionException(9341, BrokerException.MINOR_SERVER_LOG_NOT_SUPPORTED);
	    }

	    buf = new StringBuffer();
	    buf.append(' ');
	    buf.append(base_port);
	    buf.append(' ');
	    // Sent in whole seconds, truncated the same way as in getServerLogEntries.
	    long time = older_than.getJavaDate().getTime();
	    buf.append(time/1000);
	    buf.append(' ');
	    // The last field is always 0.
	    buf.append('0');
	    buf.append("\n");

	    req_id = sendWithReconnect("sv.prunelog", buf.toString(), null);
	    reply = getReply(conn, sess_id, req_id,
		BrokerClient.default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(9329, BrokerException.MINOR_TIMEOUT);
	    }

	    /* return result (or throw appropriate exception, and return
	     * null for more normal reply types)
	     */

	    if (reply.reply_type == 2) {
		return;
	    }
	    else if (reply.reply_type == 1) {
		if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(9330, BrokerException.MINOR_ADMIN_NO_PERMISSION);
		}
		else {
		    BrokerClient.defaultBrokerException(9331, reply);
		}
	    }
	    else {
		BrokerClient.defaultBrokerException(9332, null);
	    }
	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.pruneServerLog");
	    throw e;
	}
    }

    /**
     * Gets the keycode for the broker license.
     *
     * @return the license string
     * @throws BrokerException if there is a problem getting the info from the
     * broker
     */
    public String getLicense() throws BrokerException {
	try {
	    if (!connected) {
		throw new BrokerInvalidClientException(8385, BrokerException.MINOR_INVALID_CLIENT);
	    }

	    /* send and get a reply */

	    int req_id;
	    BrokerReply reply;

	    req_id = sendWithReconnect("sv.getlicense", "\n", null);
	    reply = getReply(conn, sess_id, req_id,
		BrokerClient.default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(8386, BrokerException.MINOR_TIMEOUT);
	    }

	    /* return result (or throw appropriate exception, and return
	     * null for more normal reply types)
	     */

	    if (reply.reply_type == 2) {
		String license;

		// The end position is not used; parsing starts at 0 either way.
		BrokerConnection.findQuotedStringEnd(reply.reply_string, 0);
		license = BrokerConnection.parseQuotedStringFromString(
		    reply.reply_string, 0);
		return license;
	    }
	    else if (reply.reply_type == 1) {
		if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(8387, BrokerException.MINOR_ADMIN_NO_PERMISSION);
		}
		else {
		    BrokerClient.defaultBrokerException(8388, reply);
		}
	    }
	    else {
		BrokerClient.defaultBrokerException(8389, null);
	    }
	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.getLicense");
	    throw e;
	}

	return null;
    }

    /**
     * Sets the broker license keycode.
     *
     * @param license the new license keycode for the broker machine
     * @throws BrokerException if there is a problem setting the info on the
     * broker
     */
    public void setLicense(String license) throws BrokerException {
	try {
	    if (!connected) {
		throw new BrokerInvalidClientException(8390, BrokerException.MINOR_INVALID_CLIENT);
	    }
	    if (license == null) {
		throw new BrokerNullParameterException(8391, BrokerException.MINOR_NULL_PARAM,
		    "license");
	    }

	    /* send and get a reply */

	    int req_id;
	    BrokerReply reply;
	    StringBuffer temp;

	    temp = new StringBuffer();
	    temp.append(" ");
	    BrokerClient.appendQuoted(temp, license);
	    temp.append("\n");

	    req_id = sendWithReconnect("sv.setlicense", temp.toString(), null);
	    reply = getReply(conn, sess_id, req_id,
		BrokerClient.default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(8392, BrokerException.MINOR_TIMEOUT);
	    }

	    /* return result (or throw appropriate exception, and return
	     * null for more normal reply types)
	     */

	    if (reply.reply_type == 2) {
	    }
	    else if (reply.reply_type == 1) {
		if (reply.err_code == BrokerClient.AWPR_ERROR_INVALID_LICENSE) {
		    throw new BrokerInvalidLicenseException(8393, BrokerException.MINOR_INVALID_LICENSE_STRING);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(8394, BrokerException.MINOR_ADMIN_NO_PERMISSION);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_NO_STORAGE) {
		    throw new BrokerFailureException(9094, BrokerException.MINOR_SERVER_FILE_ACCESS_FULL);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_FILE_ACCESS_DENIED) {
		    throw new BrokerFailureException(9095, BrokerException.MINOR_SERVER_FILE_ACCESS_DENIED);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_SERVERCONFIG_CANNOT_WRITE) {
		    throw new BrokerFailureException(9096, BrokerException.MINOR_SERVER_FILE_ACCESS_FAILED);
		}
		else {
		    BrokerClient.defaultBrokerException(8395, reply);
		}
	    }
	    else {
		BrokerClient.defaultBrokerException(8396, null);
	    }
	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.setLicense");
	    throw e;
	}
    }

    /**
     * Gets the description of the broker host.
     *
     * @return the general description of the broker machine
     * @throws BrokerException if there is a problem getting the info from
     * the broker
     */
    public String getDescription() throws BrokerException {
	try {
	    if (!connected) {
		throw new BrokerInvalidClientException(8525, BrokerException.MINOR_INVALID_CLIENT);
	    }

	    /* send and get a reply */

	    int req_id;
	    BrokerReply reply;

	    req_id = sendWithReconnect("sv.getdesc", "\n", null);
	    reply = getReply(conn, sess_id, req_id,
		BrokerClient.default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(8526, BrokerException.MINOR_TIMEOUT);
	    }

	    /* return result (or throw appropriate exception, and return
	     * null for more normal reply types)
	     */

	    if (reply.reply_type == 2) {
		String desc;

		desc = BrokerConnection.parseQuotedStringFromString(
		    reply.reply_string, 0);
		return desc;
	    }
	    else if (reply.reply_type == 1) {
		if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(8527, BrokerException.MINOR_ADMIN_NO_PERMISSION);
		}
		else {
		    BrokerClient.defaultBrokerException(8528, reply);
		}
	    }
	    else {
		BrokerClient.defaultBrokerException(8529, null);
	    }
	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.getDescription");
	    throw e;
	}

	return null;
    }

    /**
     * Sets the description of the broker host.
     *
     * @param new_desc the new description of the broker machine
     * @throws BrokerException if there is a problem setting the info on the
     * broker
     */
    public void setDescription(String new_desc) throws BrokerException {
	try {
	    if (!connected) {
		throw new BrokerInvalidClientException(8530, BrokerException.MINOR_INVALID_CLIENT);
	    }
	    if (new_desc == null) {
		throw new BrokerNullParameterException(8531, BrokerException.MINOR_NULL_PARAM,
		    "description");
	    }

	    /* send and get a reply */

	    int req_id;
	    BrokerReply reply;
	    StringBuffer temp;

	    temp = new StringBuffer();
	    temp.append(" ");
	    BrokerClient.appendQuoted(temp, new_desc);
	    temp.append("\n");

	    req_id = sendWithReconnect("sv.setdesc", temp.toString(), null);
	    reply = getReply(conn, sess_id, req_id,
		BrokerClient.default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(8532, BrokerException.MINOR_TIMEOUT);
	    }

	    /* return result (or throw appropriate exception, and return
	     * null for more normal reply types)
	     */

	    if (reply.reply_type == 2) {
	    }
	    else if (reply.reply_type == 1) {
		if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(8522, BrokerException.MINOR_ADMIN_NO_PERMISSION);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_NO_STORAGE) {
		    throw new BrokerFailureException(9097, BrokerException.MINOR_SERVER_FILE_ACCESS_FULL);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_FILE_ACCESS_DENIED) {
		    throw new BrokerFailureException(9098, BrokerException.MINOR_SERVER_FILE_ACCESS_DENIED);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_SERVERCONFIG_CANNOT_WRITE) {
		    throw new BrokerFailureException(9099, BrokerException.MINOR_SERVER_FILE_ACCESS_FAILED);
		}
		else {
		    BrokerClient.defaultBrokerException(8523, reply);
		}
	    }
	    else {
		BrokerClient.defaultBrokerException(8524, null);
	    }
	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.setDescription");
	    throw e;
	}
    }

    /**
     * Gets the "protocol version number" for the broker. 
     */
    public int getVersionNumber() {
	// This is the negotiated index into PROTOCOL_VERSIONS, not a version string.
	return protocol_version;
    }

    /**
     * Gets the release version for the broker.
     */
    public String getVersion() throws BrokerException {
	try {
	    if (!connected) {
		throw new BrokerInvalidClientException(8533, BrokerException.MINOR_INVALID_CLIENT);
	    }

	    /* send and get a reply */

	    int req_id;
	    BrokerReply reply;

	    req_id = sendWithReconnect("sv.version", "\n", null);
	    reply = getReply(conn, sess_id, req_id,
		BrokerClient.default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(8534, BrokerException.MINOR_TIMEOUT);
	    }

	    /* return the result (or throw an appropriate exception,
	     * and return null for more normal reply types)
	     */

	    if (reply.reply_type == 2) {
		String version;
		int pos;

		pos = 0;
		version = BrokerConnection.parseQuotedStringFromString(
		    reply.reply_string, pos);
		return version;
	    }
	    else if (reply.reply_type == 1) {
		if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(8535, BrokerException.MINOR_ADMIN_NO_PERMISSION);
		}
		else {
		    BrokerClient.defaultBrokerException(8536, reply);
		}
	    }
	    else {
		BrokerClient.defaultBrokerException(8537, null);
	    }
	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.getVersion");
	    throw e;
	}

	return null;
    }

    /**
     * Gets the run status of a server process through the monitor
     * server on the given host, using the default monitor port.
     *
     * @param broker_host name of the broker with optional port extension
     * @return the run status of the specified server
     * @throws BrokerException if there is problem getting the status
     *
     */
    public static int getServerProcessRunStatus(String broker_host)
        throws BrokerException
    {
	// The port taken from "host[:port]" is the broker port. The monitor is always reached on its
	// default port 6850.
	String temp_name = BrokerAdminClient.getHostFromString(broker_host);
	int temp_port = BrokerAdminClient.getPortFromString(broker_host);

	try {
	    return BrokerServerClient.getServerProcessRunStatus(
		temp_name, 6850,
		temp_port);
	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.getServerProcessRunStatus");
	    throw e;
	}
    }

    /**
     * Gets the run status of a server process.
     * The <i>broker_monitor_host</i> specifies the host name of the machine on
     * which the broker monitor is running.
     *
     * @param broker_monitor_host name of the host on which the broker's monitor
     * is running (may or may not be same as this host's name)
     * @param monitor_port port number at which monitor is running
     * @param broker_port port number at which broker is running
     * @return the run status of the specified server
     * @throws BrokerException if there is problem getting the status
     */
    public static int getServerProcessRunStatus(String broker_monitor_host,
        int monitor_port, int broker_port) throws BrokerException
    {
	try {
	    int status = 0;

	    // The monitor client is destroyed even when the status query throws.
	    BrokerMonitorClient mc = new BrokerMonitorClient(
		broker_monitor_host + ":" + monitor_port);
	    try {
		status = mc.getServerRunStatus(broker_port);
	    } finally {
		mc.destroy();
	    }

	    return status;
	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.getServerProcessRunStatus");
	    throw e;
	}
    }

    /**
     * Starts a broker server process by talking to the monitor server
     * on the given host, using the default monitor port.
     *
     * @param broker_host the host name and optional port of the broker to start
     * @throws BrokerException if there is a problem starting the broker
     * process (such as when the broker is not installed, or the monitor
     * server is not running)
     */
    public static void startServerProcess (String broker_host)
        throws BrokerException
    {
	String temp_name = BrokerAdminClient.getHostFromString(broker_host);
	int temp_port = BrokerAdminClient.getPortFromString(broker_host);

	try {
	    BrokerServerClient.startServerProcess(
		temp_name, 6850,
		temp_port);
	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.getServerProcessRunStatus");
	    throw e;
	}
    }

    /**
     * Starts a broker server process.
     * This method will start the broker server by talking to
     * the monitor server.
     *
     * @param broker_monitor_host name of the host on which the broker's monitor
     * is running (may or may not be same as this host's name)
     * @param monitor_port port number at which monitor is running
     * @param broker_port port number at which broker is running
     * @throws BrokerException if there is a problem starting the broker
     * process (such as when the broker is not installed, or the monitor
     * server is not running)
     */
    public static void startServerProcess (String broker_monitor_host,
        int monitor_port, int broker_port) throws BrokerException
    {
	try {
	    // The monitor client is destroyed even when the start request throws.
	    BrokerMonitorClient mc = new BrokerMonitorClient(
		broker_monitor_host + ":" + monitor_port);
	    try {
		mc.startServer(broker_port);
	    } finally {
		mc.destroy();
	    }
	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.startServerProcess");
	    throw e;
	}
    }

    /** Asks the broker server to stop.  The client is disconnected
     * afterwards.  Use the destroy method if you merely want to delete
     * the client associated with the broker server, and leave it running.
     */
    public void stopProcess() throws BrokerException {
	try {
	    if (!connected) {
		throw new BrokerInvalidClientException(8489, BrokerException.MINOR_INVALID_CLIENT);
	    }

	    /* send command and get reply */

	    try {
		int req_id;
		BrokerReply reply;

		req_id = sendWithReconnect("sv.stop", "\n", null);
		reply = getReply(conn, sess_id, req_id,
		    BrokerClient.default_timeout);
		if (reply == null) {
		    throw new BrokerTimeoutException(8490, BrokerException.MINOR_TIMEOUT);
		}
		if (reply.reply_type == 2) {
		}
		else if (reply.reply_type == 1) {
		    if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION) {
			throw new BrokerNoPermissionException(8491, BrokerException.MINOR_ADMIN_NO_PERMISSION);
		    }
		    else {
			BrokerClient.defaultBrokerException(8492, reply);
		    }
		}
		else {
		    BrokerClient.defaultBrokerException(8493, null);
		}
	    }
	    finally {
		// The client is marked disconnected even when the stop request fails or times out, as in
		// destroy, and cannot be used afterwards.
		connected = false;
		conn.release();
		conn.clearSession(sess_id);
	    }
	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.stopProcess");
	    throw e;
	}
    }


    /**
     * Gets the Broker server statistics.
     *
     * @return the broker server statistics
     * @throws BrokerException if there is a problem getting the stats
     */
    public BrokerEvent getStats () throws BrokerException {
	try {
	    if (!connected) {
		throw new BrokerInvalidClientException(8397, BrokerException.MINOR_INVALID_CLIENT);
	    }

	    /* send and get a reply */

	    int req_id;
	    BrokerReply reply;

	    req_id = sendWithReconnect("sv.stats", "\n", null);
	    reply = getReply(conn, sess_id, req_id,
		BrokerClient.default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(8398, BrokerException.MINOR_TIMEOUT);
	    }

	    /* return result (or throw appropriate exception, and return
	     * null for more normal reply types)
	     */

	    if (reply.reply_type == 2) {
		BrokerEvent result;
		// These statistics come in the reply's binary data, not in reply_string. They are decoded
		// into an event with no owning client.
		result = BrokerEvent.fromBinData(null, reply.data);
		return result;
	    }
	    else if (reply.reply_type == 1) {
		if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(8399, BrokerException.MINOR_ADMIN_NO_PERMISSION);
		}
		else {
		    BrokerClient.defaultBrokerException(8400, reply);
		}
	    }
	    else {
		BrokerClient.defaultBrokerException(8401, null);
	    }
	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.getStats");
	    throw e;
	}

	return null;
    }

    /**
     * Gets the Broker server usage statistics.
     *
     * @return the broker server usage statistics
     * @throws BrokerException if there is a problem getting the stats
     */
    public BrokerEvent getUsageStats () throws BrokerException {
	try {
	    if (!connected) {
		throw new BrokerInvalidClientException(8402, BrokerException.MINOR_INVALID_CLIENT);
	    }

	    /* send and get a reply */

	    int req_id;
	    BrokerReply reply;

	    req_id = sendWithReconnect("sv.ustats", "\n", null);
	    reply = getReply(conn, sess_id, req_id,
		BrokerClient.default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(8403, BrokerException.MINOR_TIMEOUT);
	    }

	    /* return result (or throw appropriate exception, and return
	     * null for more normal reply types)
	     */

	    if (reply.reply_type == 2) {
		BrokerEvent result;
		result = BrokerEvent.fromBinData(null, reply.data);
		return result;
	    }
	    else if (reply.reply_type == 1) {
		if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(8404, BrokerException.MINOR_ADMIN_NO_PERMISSION);
		}
		else {
		    BrokerClient.defaultBrokerException(8405, reply);
		}
	    }
	    else {
		BrokerClient.defaultBrokerException(8406, null);
	    }
	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.getUsageStats");
	    throw e;
	}

	return null;
    }

    /**
     * Gets the Broker server storage utilization statistics.
     * @return the broker server storage utilization statistics
     * @throws BrokerException if there is a problem getting the stats
     */ 
    public BrokerEvent getStorageStats () throws BrokerException {
	try {
	    if (!connected) {
		throw new BrokerInvalidClientException(6181, BrokerException.MINOR_INVALID_CLIENT);
	    }

	    /* send and get a reply */

	    int req_id;
	    BrokerReply reply;

	    req_id = sendWithReconnect("sv.sstats", "\n", null);
	    reply = getReply(conn, sess_id, req_id,
		BrokerClient.default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(6182, BrokerException.MINOR_TIMEOUT);
	    }

	    /* return result (or throw appropriate exception, and return
	     * null for more normal reply types)
	     */

	    if (reply.reply_type == 2) {
		BrokerEvent result;
		result = BrokerEvent.fromBinData(null, reply.data);
		return result;
	    }
	    else if (reply.reply_type == 1) {
		if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(6183, BrokerException.MINOR_ADMIN_NO_PERMISSION);
		}
		else {
		    BrokerClient.defaultBrokerException(8405, reply);
		}
	    }
	    else {
		BrokerClient.defaultBrokerException(8406, null);
	    }
	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.getStorageStats");
	    throw e;
	}

	return null;
    }
  
   

    /**
     * Sets the (broker-wide) collation Locale used by content
     * filter operations.
     *
     * @param locale the new locale
     * @throws BrokerException if there is a problem setting the locale
     */
    public void setFilterCollationLocale (Locale locale) throws BrokerException{
        try {
            if (!connected) {
                throw new BrokerInvalidClientException(9798, BrokerException.MINOR_INVALID_CLIENT);
            }
            if (locale == null) {
                throw new BrokerNullParameterException(9828, BrokerException.MINOR_NULL_PARAM,
                    "locale");
            }
            // Filter collation needs protocol version 4 or later.
            if (protocol_version < 4) {
                throw new BrokerIncompatibleVersionException(9799, BrokerException.MINOR_SERVER_FILTER_COLLATION_LOCALE_NOT_SUPPORTED);
            }

            /* send string and get reply */

            StringBuffer temp = new StringBuffer();
            temp.append(" ");
            // The Java Locale is sent in POSIX form.
            BrokerClient.appendQuoted(temp,
                BrokerClient.getPOSIXLocaleFromJava(locale));
            temp.append("\n");

            int req_id = sendWithReconnect("sv.setfiltcoll",
                temp.toString(), null);
            BrokerReply reply = getReply(conn, sess_id, req_id,
                                         BrokerClient.default_timeout);
            if (reply == null) {
                throw new BrokerTimeoutException(9800, BrokerException.MINOR_TIMEOUT);
            }

            /* return result (or throw appropriate exception, and return
             * null for more normal reply types)
             */

            if (reply.reply_type == 2) {
            }
            else if (reply.reply_type == 1) {
                if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION) {
                    throw new BrokerNoPermissionException(9801, BrokerException.MINOR_ADMIN_NO_PERMISSION);
                }
                else if (reply.err_code == BrokerClient.AWPR_ERROR_NO_STORAGE) {
                    throw new BrokerFailureException(9802, BrokerException.MINOR_SERVER_FILE_ACCESS_FULL);
                }
                else if (reply.err_code == BrokerClient.AWPR_ERROR_FILE_ACCESS_DENIED) {
                    throw new BrokerFailureException(9803, BrokerException.MINOR_SERVER_FILE_ACCESS_DENIED);
                }
                else if (reply.err_code == BrokerClient.AWPR_ERROR_SERVERCONFIG_CANNOT_WRITE) {
                    throw new BrokerFailureException(9804, BrokerException.MINOR_SERVER_FILE_ACCESS_FAILED);
                }
                else if (reply.err_code == BrokerClient.AWPR_ERROR_LOCALE_NAME_NOT_POSIX) {
                    throw new BrokerFailureException(9805, BrokerException.MINOR_SERVER_LOCALE_NAME_NOT_POSIX);
                }
                else if (reply.err_code == BrokerClient.AWPR_ERROR_LOCALE_CHARSET_NOT_SUPPORTED) {
                    throw new BrokerFailureException(9806, BrokerException.MINOR_SERVER_LOCALE_CHARSET_NOT_SUPPORTED);
                }
                else if (reply.err_code == BrokerClient.AWPR_ERROR_LOCALE_NOT_INSTALLED) {
                    throw new BrokerFailureException(9807, BrokerException.MINOR_SERVER_LOCALE_NOT_INSTALLED);
                }
                else {
                    BrokerClient.defaultBrokerException(9808, reply);
                }
            }
            else {
                BrokerClient.defaultBrokerException(9809, null);
            }

        } catch (BrokerException e) {
            e.tag("BrokerServerClient.setFilterCollationLocale");
            throw e;
        }
    }

    /**
     * Gets the current in-use Locale for content filter
     * comparison operations.
     *
     * @return the current Locale for collation
     * @throws BrokerException if there is a problem getting the locale
     */
     public Locale getActiveFilterCollationLocale() throws BrokerException {
         try {
             return getFilterCollationLocaleInternal(false);
         } catch (BrokerException e) {
             e.tag("BrokerServerClient.getActiveFilterCollationLocale");
             throw e;
         }
     }

    /**
     * Gets the saved Locale for content filter collation.
     * This may be different from the active collation Locale.
     *
     * @return the saved locale for collation
     * @throws BrokerException if there is a problem getting the locale
     */
    public Locale getSavedFilterCollationLocale () throws BrokerException {
        try {
            return getFilterCollationLocaleInternal(true);
        } catch (BrokerException e) {
            e.tag("BrokerServerClient.getSavedFilterCollationLocale");
            throw e;
        }
    }

    /**
     * Gets the collation Locale for either the running broker server
     * or the saved configuration.
     *
     * @param saved  true for the saved configuration or
     *               false for the runtime Locale
     *
     * @return the collation Locale
     * @throws BrokerException if there is a problem getting the locale
     */
    protected Locale getFilterCollationLocaleInternal (boolean saved)
        throws BrokerException
    {
        try {
            if (!connected) {
                throw new BrokerInvalidClientException(9810, BrokerException.MINOR_INVALID_CLIENT);
            }
            if (protocol_version < 4) {
                throw new BrokerIncompatibleVersionException(9811, BrokerException.MINOR_SERVER_FILTER_COLLATION_LOCALE_NOT_SUPPORTED);
            }
    
            /* send string and get reply */
    
            StringBuffer temp = new StringBuffer();
            temp.append(" ");
    
            // if -saved not set to true, then pass nothing
            if (saved) {
                // The only option is "-saved"; without it the line is just " \n" and asks for the
                // runtime locale.
                temp.append("-saved");
            }
            temp.append("\n");
    
            int req_id = sendWithReconnect("sv.getfiltcoll",
                temp.toString(), null);
            BrokerReply reply = getReply(conn, sess_id, req_id,
                                         BrokerClient.default_timeout);
            if (reply == null) {
                throw new BrokerTimeoutException(9812, BrokerException.MINOR_TIMEOUT);
            }
    
            /* return result (or throw appropriate exception, and return
             * null for more normal reply types)
             */
    
            if (reply.reply_type == 2) {
                int pos = 0;
                String posix_locale = null;
    
                BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                posix_locale = BrokerConnection.parseQuotedStringFromString(
                    reply.reply_string, pos);
                
                return BrokerClient.getJavaLocaleFromPOSIX(posix_locale);
            }
            else if (reply.reply_type == 1) {
                if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION) {
                    throw new BrokerNoPermissionException(9813, BrokerException.MINOR_ADMIN_NO_PERMISSION);
                }
                else if (reply.err_code == BrokerClient.AWPR_ERROR_NO_STORAGE) {
                    throw new BrokerFailureException(9814, BrokerException.MINOR_SERVER_FILE_ACCESS_FULL);
                }
                else if (reply.err_code == BrokerClient.AWPR_ERROR_FILE_ACCESS_DENIED) {
                    throw new BrokerFailureException(9815, BrokerException.MINOR_SERVER_FILE_ACCESS_DENIED);
                }
                else if (reply.err_code == BrokerClient.AWPR_ERROR_SERVERCONFIG_CANNOT_WRITE) {
                    throw new BrokerFailureException(9816, BrokerException.MINOR_SERVER_FILE_ACCESS_FAILED);
                }
                else {
                    BrokerClient.defaultBrokerException(9817, reply);
                }
            }
            else {
                BrokerClient.defaultBrokerException(9818, null);
            }
        } catch (BrokerException e) {
            e.tag("BrokerServerClient.getFilterCollationLocaleInternal");
            throw e;
        }
        // Reached only if defaultBrokerException returns; the result is then an empty locale, not
        // null.
        return new Locale("","");
    }

    /**
     * Creates a new broker on the server host with the given name and
     * description.  If <var>is_default</var> is true, then this broker
     * will be made the default broker for the server.
     *
     * @param broker_name the name of the new broker
     * @param description the new description of the broker
     * @param is_default a boolean value indicating whether or not the new broker
     * becomes the default broker for the entire server
     * @throws BrokerException if there is a problem creating the new broker
     */
    public void createBroker (String broker_name, String description,
        boolean is_default) throws BrokerException
    {
	try {
	    if (!connected) {
		throw new BrokerInvalidClientException(8407, BrokerException.MINOR_INVALID_CLIENT);
	    }
	    if (broker_name == null) {
		throw new BrokerNullParameterException(8408, BrokerException.MINOR_NULL_PARAM,
		    "broker_name");
	    }
	    if (description == null) {
		throw new BrokerNullParameterException(8447, BrokerException.MINOR_NULL_PARAM,
		    "description");
	    }

	    /* send and get a reply */

	    int		req_id;
	    BrokerReply	reply;
	    StringBuffer	temp;

	    temp = new StringBuffer();
	    temp.append(" ");
	    BrokerClient.appendQuoted(temp, broker_name);
	    temp.append(" ");
	    BrokerClient.appendQuoted(temp, description);
	    if (is_default) {
		// The default flag follows the description as a bare option.
		temp.append(" -default");
	    }
	    temp.append("\n");

	    req_id = sendWithReconnect("sv.newbr", temp.toString(), null);
	    reply = getReply(conn, sess_id, req_id,
		BrokerClient.default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(8409, BrokerException.MINOR_TIMEOUT);
	    }

	    /* return the results (or throw an appropriate exception,
	     * and return null for more normal reply types)
	     */

	    if (reply.reply_type == 2) {
	    }
	    else if (reply.reply_type == 1) {
		if (reply.err_code == BrokerClient.AWPR_ERROR_BROKER_EXISTS) {
		    throw new BrokerExistsException(8410, BrokerException.MINOR_BROKER_EXISTS,
			broker_name);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_INVALID_BROKER_NAME) {
		    throw new BrokerInvalidBrokerNameException(8411, BrokerException.MINOR_INVALID_BROKER_NAME,
			broker_name);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(8412, BrokerException.MINOR_ADMIN_NO_PERMISSION);
		}
		else {
		    BrokerClient.defaultBrokerException(8413, reply);
		}
	    }
	    else {
		BrokerClient.defaultBrokerException(8414, null);
	    }
	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.createBroker");
	    throw e;
	}
    }


    /**
     * Gets the information about all the brokers on the server host.
     *
     * @return information about all the brokers on this host
     * @throws BrokerException if there is a problem getting the information
     */
    public BrokerInfo[] getBrokers() throws BrokerException {
	try {
	    if (!connected) {
		throw new BrokerInvalidClientException(8422, BrokerException.MINOR_INVALID_CLIENT);
	    }

	    /* send and get a reply */

	    int req_id;
	    BrokerReply reply;

	    req_id = sendWithReconnect("sv.listbr", "\n", null);
	    reply = getReply(conn, sess_id, req_id,
		BrokerClient.default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(8423, BrokerException.MINOR_TIMEOUT);
	    }

	    /* return the results (or throw appropriate exception, and return
	     * null for more normal reply types)
	     */

	    if (reply.reply_type == 2) {
		BrokerInfo []	infos;
		int		num_end, num, i, pos, quote_end;

		pos = 0;
		// Reply layout: a count, then for each broker three quoted strings (name, territory,
		// description), each followed by one separator character.
		num_end = BrokerConnection.findNumericParamEnd(
		    reply.reply_string, pos);
		num = BrokerConnection.parseNumberFromString(reply.reply_string,
		    pos, num_end);
		pos = num_end + 1;
		// A count of 0 gives an empty array.
		infos = new BrokerInfo[num];
		for (i = 0; i < num; i++) {
		    infos[i] = new BrokerInfo();
		    // broker_host gets ":port" only when base_port differs from 6849, so "host" means the
		    // default port and "host:7000" another one.
		    if (base_port != BROKER_SERVER_DEFAULT_PORT) {
			infos[i].broker_host= host_name + ":" + base_port;
		    }
		    else {
			infos[i].broker_host = host_name;
		    }
		    quote_end = BrokerConnection.findQuotedStringEnd(
			reply.reply_string, pos);
		    infos[i].broker_name =
			BrokerConnection.parseQuotedStringFromString(
			reply.reply_string, pos);
		    pos = quote_end + 1;

                    quote_end = BrokerConnection.findQuotedStringEnd(
                        reply.reply_string, pos);
                    infos[i].territory_name  = 
                        BrokerConnection.parseQuotedStringFromString(
                        reply.reply_string, pos);

                    pos = quote_end + 1;
                    // An empty territory name means none and is stored as null.
                    if (infos[i].territory_name.length() == 0) { 
                        infos[i].territory_name  =  null;
                    }   

		    quote_end = BrokerConnection.findQuotedStringEnd(
			reply.reply_string, pos);
		    infos[i].description =
			BrokerConnection.parseQuotedStringFromString(
			reply.reply_string, pos);
		    pos = quote_end + 1;
		}
		return infos;
	    }
	    else if (reply.reply_type == 1) {
		if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(8424, BrokerException.MINOR_ADMIN_NO_PERMISSION);
		}
		else {
		    BrokerClient.defaultBrokerException(8425, reply);
		}
	    }
	    else {
		BrokerClient.defaultBrokerException(8426, null);
	    }
	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.getBrokers");
	    throw e;
	}

	return null;
    }


    /**
     * Gets the name of the default broker for the server host.
     *
     * @return the name of the default broker, or null if there is none
     * @throws BrokerException if there is a problem getting the broker name
     */
    public String getDefaultBrokerName () throws BrokerException {
	try {
	    if (!connected) {
		throw new BrokerInvalidClientException(8427, BrokerException.MINOR_INVALID_CLIENT);
	    }

	    /* send and get a reply */

	    int req_id;
	    BrokerReply reply;

	    req_id = sendWithReconnect("sv.getdefbr", "\n", null);
	    reply = getReply(conn, sess_id, req_id,
		BrokerClient.default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(8428, BrokerException.MINOR_TIMEOUT);
	    }

	    /* return the results (or throw appropriate exception, and return
	     * null for more normal reply types)
	     */

	    if (reply.reply_type == 2) {
		String name;
		name = BrokerConnection.parseQuotedStringFromString(
		    reply.reply_string, 0);
		// An empty name from the broker means there is no default broker, which is returned as
		// null.
		if (name.equals("")) {
		    return null;
		}
		else {
		    return name;
		}
	    }
	    else if (reply.reply_type == 1) {
		if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(8429, BrokerException.MINOR_ADMIN_NO_PERMISSION);
		}
		else {
		    BrokerClient.defaultBrokerException(8430, reply);
		}
	    }
	    else {
		BrokerClient.defaultBrokerException(8431, null);
	    }
	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.getDefaultBrokerName");
	    throw e;
	}

	return null;
    }


    /**
     * Sets the name of the default broker for the server host.
     *
     * @param broker_name the name of the broker to be set as the default for the
     * host
     * @throws BrokerException if there is a problem setting the broker name
     */
    public void setDefaultBrokerName (String broker_name) throws BrokerException {
	try {
	    if (!connected) {
		throw new BrokerInvalidClientException(8432, BrokerException.MINOR_INVALID_CLIENT);
	    }
	    // A null name is sent as an empty quoted string.
	    if (broker_name == null) {
		broker_name = "";
	    }

	    /* send and get a reply */

	    int req_id;
	    BrokerReply reply;
	    StringBuffer temp;

	    temp = new StringBuffer();
	    temp.append(" ");
	    BrokerClient.appendQuoted(temp, broker_name);
	    temp.append("\n");

	    req_id = sendWithReconnect("sv.setdefbr", temp.toString(), null);
	    reply = getReply(conn, sess_id, req_id,
		BrokerClient.default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(8434, BrokerException.MINOR_TIMEOUT);
	    }

	    /* return result (or throw appropriate exception, and return
	     * null for more normal reply types)
	     */

	    if (reply.reply_type == 2) {
	    }
	    else if (reply.reply_type == 1) {
		if (reply.err_code == BrokerClient.AWPR_ERROR_UNKNOWN_BROKER) {
		    throw new BrokerUnknownBrokerNameException(8435, BrokerException.MINOR_UNKNOWN_BROKER_NAME,
			broker_name, host_name, base_port);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(8436, BrokerException.MINOR_ADMIN_NO_PERMISSION);
		}
		else {
		    BrokerClient.defaultBrokerException(8437, reply);
		}
	    }
	    else {
		BrokerClient.defaultBrokerException(8438, null);
	    }
	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.setDefaultBrokerName");
	    throw e;
	}
    }


    /**
     * Register a broker server connection callback object.  The callback
     * will be called when the connection changes state to down or up;
     * see <code>BrokerServerConnectionCallback</code> for more information.
     * Only one callback may be registered for any particular connection, so
     * this call will replace any previous connection callback info.  To
     * remove the callback, pass null instead of a valid
     * callback object.
     *
     * @param obj the new client connection callback object
     * @param client_data any data the programmer wants to be passed to the
     * callback
     * @throws BrokerException if there is problem setting the callback (called
     * on a client session that is not connected)
     */
    public void registerConnectionCallback (
        BrokerServerConnectionCallback obj, Object client_data)
        throws BrokerException
    {
	try {
	    if (!connected) {
		throw new BrokerInvalidClientException(8545, BrokerException.MINOR_INVALID_CLIENT);
	    }
	    // Object and data are replaced together under the lock. A null object stops callbacks,
	    // because setConnectState returns early when none is set.
	    synchronized (this) {
		conn_cb_obj = obj;
		conn_cb_data = client_data;
	    }
	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.registerConnectionCallback");
	    throw e;
	}
    }


    /**
     * Turns on metadata backup mode for the broker server to which this client is
     * connected.
     *
     * @return true if metadata backup mode was turned on, false if a
     * metadata backup is already in progress
     * @throws BrokerException if there is a problem starting the backup
     * operation
     */
    public boolean startMetaDataBackup () throws BrokerException {
	try {
	    if (!connected) {
		throw new BrokerInvalidClientException(6551, BrokerException.MINOR_INVALID_CLIENT);
	    }
	    // The metadata backup commands need protocol version 8 or later.
	    if (getVersionNumber() < 8) {
		throw new BrokerIncompatibleVersionException(6552, BrokerException.MINOR_BROKER_METADATA_BACKUP_NOT_SUPPORTED);
	    }

	    int req_id;
	    BrokerReply reply;

	    req_id = sendWithReconnect("sv.startmdbackup", "\n", null);
	    reply = getReply(conn, sess_id, req_id,
		BrokerClient.default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(6553, BrokerException.MINOR_TIMEOUT);
	    }

	    /* return result (or throw appropriate exception, and return
	     * null for more normal reply types)
	     */

	    if (reply.reply_type == 2) {
		return true;
	    }
	    else if (reply.reply_type == 1) {
		// Error 150 means a backup is already in progress. This is reported as false, not as an
		// exception.
		if (reply.err_code == BrokerClient.AWPR_ERROR_BACKUP_IN_PROGRESS) {
		    return false;
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_BACKUP_WRONG_STORAGE) {
		    throw new BrokerBackupException(6571, BrokerException.MINOR_BROKER_WRONG_STORAGE_TYPE);
		}
		else {
		    BrokerClient.defaultBrokerException(6554, reply);
		}
	    }
	    else {
		BrokerClient.defaultBrokerException(6555, null);
	    }
	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.startMetaDataBackup");
	    throw e;
	}

	return false;
    }

    /**
     * Turns off metadata backup mode for the broker server to which this client is
     * connected.
     *
     * @throws BrokerException if there is a problem ending the backup
     * operation
     */
    public void endMetaDataBackup () throws BrokerException {
	try {
	    if (!connected) {
		throw new BrokerInvalidClientException(6556, BrokerException.MINOR_INVALID_CLIENT);
	    }
	    if (getVersionNumber() < 8) {
		throw new BrokerIncompatibleVersionException(6557, BrokerException.MINOR_BROKER_METADATA_BACKUP_NOT_SUPPORTED);
	    }

	    int req_id;
	    BrokerReply reply;

	    req_id = sendWithReconnect("sv.endmdbackup", "\n", null);
	    reply = getReply(conn, sess_id, req_id,
		BrokerClient.default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(6558, BrokerException.MINOR_TIMEOUT);
	    }

	    /* return result (or throw appropriate exception, and return
	     * null for more normal reply types)
	     */

	    if (reply.reply_type == 2) {
		return;
	    }
	    else if (reply.reply_type == 1) {
		if (reply.err_code == BrokerClient.AWPR_ERROR_BACKUP_BY_OTHER) {
		    throw new BrokerBackupException(6559, BrokerException.MINOR_BROKER_BACKUP_BY_OTHER);
		}
		else if (reply.err_code == BrokerClient.AWPR_ERROR_BACKUP_WRONG_STORAGE) {
		    throw new BrokerBackupException(6572, BrokerException.MINOR_BROKER_WRONG_STORAGE_TYPE);
		}
		else {
		    BrokerClient.defaultBrokerException(6560, reply);
		}
	    }
	    else {
		BrokerClient.defaultBrokerException(6561,
				null);
	    }
	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.endMetaDataBackup");
	    throw e;
	}
    }

    /**
     * Checks the metadata backup of the broker server to which
     * this client is connected.
     *
     * @return true if the broker reports the backup as OK, otherwise false
     * @throws BrokerException if there is a problem checking the backup
     */
    public boolean checkMetaDataBackup () throws BrokerException {
	try {
	    if (!connected) {
		throw new BrokerInvalidClientException(6562, BrokerException.MINOR_INVALID_CLIENT);
	    }
	    if (getVersionNumber() < 8) {
		throw new BrokerIncompatibleVersionException(6563, BrokerException.MINOR_BROKER_METADATA_BACKUP_NOT_SUPPORTED);
	    }

	    int req_id;
	    BrokerReply reply;

	    req_id = sendWithReconnect("sv.chkmdbackup", "\n", null);
	    reply = getReply(conn, sess_id, req_id,
		BrokerClient.default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(6564, BrokerException.MINOR_TIMEOUT);
	    }

	    /* return result (or throw appropriate exception, and return
	     * null for more normal reply types)
	     */

	    if (reply.reply_type == 2) {
		// Only the exact reply text "OK" counts as a good backup.
		if (reply.reply_string.equals("OK")) {
		    return true;
		}
		else return false;
	    }
	    else if (reply.reply_type == 1) {
		// Any error reply, whatever its code, gives false instead of an exception.
		return false;
	    }
	    else {
		BrokerClient.defaultBrokerException(6565, null);
	    }
	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.checkMetaDataBackup");
	    throw e;
	}

	return false;
    }

    /**
     * Gets a list of the storage files for entities
     * stored in the metadata repository.
     *
     * @return the broker metadata storage file names
     * @throws BrokerException if there is a problem getting files
     */
    public String[] getMetaDataStorageFiles () throws BrokerException {
      try {
        if (!connected) {
          throw new BrokerInvalidClientException(6566, BrokerException.MINOR_INVALID_CLIENT);
        }
        if (getVersionNumber() < 8) {
          throw new BrokerIncompatibleVersionException(6567, BrokerException.MINOR_BROKER_METADATA_BACKUP_NOT_SUPPORTED);
        }

        int req_id;
        BrokerReply reply;

        req_id = sendWithReconnect("sv.getmdstoragefiles", "\n", null);
        reply = getReply(conn, sess_id, req_id,
        BrokerClient.default_timeout);
        if (reply == null) {
          throw new BrokerTimeoutException(6568, BrokerException.MINOR_TIMEOUT);
        }

        /* return result (or throw appropriate exception, and return
        * null for more normal reply types)
        */

        if (reply.reply_type == 2) {
          return BrokerClient.parseNameList(reply.reply_string);
        } else if (reply.reply_type == 1) {
          if (reply.err_code == BrokerClient.AWPR_ERROR_BACKUP_WRONG_STORAGE) {
            throw new BrokerBackupException(6573, BrokerException.MINOR_BROKER_WRONG_STORAGE_TYPE);
          }
          else {
            BrokerClient.defaultBrokerException(6569,
            reply);
          }
        }
        else {
          BrokerClient.defaultBrokerException(6570,
          null);
        }
      } catch (BrokerException e) {
          e.tag("BrokerServerClient.getMetaDataStorageFiles");
          throw e;
       }
      return null;
    }

    /**
     * @return a human-readable description of the server client for information
     *         purposes, or null if the client is not connected
     */
    public String toString () {
	// A disconnected client has no description and gives null.
	if (!connected) {
	    return null;
	}

	String format_string = "BrokerServerClient:\n" +
			       "  broker_host=${host_name}\n" +
			       "  broker_port=${port}\n";

	// A localized format from the resource bundle replaces the built-in one when it exists. The
	// "_CR" key is used when BrokerPacked.newline is not "\n". A missing key keeps the built-in
	// format.
	if (BrokerException._rb != null) {
	    try {
		if (BrokerPacked.newline.equals("\n"))
		    format_string = BrokerException._rb.getString("SERVER_CLIENT_STRING");
		else
		    format_string = BrokerException._rb.getString("SERVER_CLIENT_STRING_CR");
	    } catch (MissingResourceException e) {
		// keep the built-in format
	    }
	}

	Vector tokens = BrokerFormat.preparse(format_string);
	StringBuffer sbuf = new StringBuffer();

	for (int t = 0; t < tokens.size(); t++) {
	    BrokerFormatToken token = (BrokerFormatToken) tokens.elementAt(t);
	    // Only ${host_name} and ${port} are filled in; any other reference is dropped. ${port}
	    // shows base_port, not the SSL-adjusted port.
	    if (token.isReference()) {
		String field = token.getValue();
		if (field.equals("host_name")) {
		    sbuf.append(this.host_name);
		}
		else if (field.equals("port")) {
		    sbuf.append(String.valueOf(this.base_port));
		}
	    }
	    else {
		sbuf.append(token.getValue());
	    }
	}

	return sbuf.toString();
    }

    // ========================= PRIVATE PRIVATE PRIVATE ============================= //
    /** Splits "host[:port]" into the host name and the base port, and
     * computes the port to connect to (lower by one for SSL, by two for
     * SSL with a distinguished name). */
    private void parsePort(String broker_host, boolean is_ssl,
                            boolean has_dist_name)
    {
      // Worked numbers: "host:7000" without SSL gives base_port and port 7000. With SSL, port is
      // 6999; with SSL and a distinguished name, 6998. "host" alone takes
      // BrokerClient.default_port as base_port, with the same offsets. An empty host part, as in
      // ":7000" or "", becomes "localhost".
      try {
        // Format is hostname[:port]

        int	end;
      
        // Only the first colon splits. Everything after it must parse as an integer, or the
        // default port is used with the same SSL offsets.
        end = broker_host.indexOf(':');
        if (end >= 0) {
          host_name = broker_host.substring(0, end);
                if (host_name.length() == 0) {
                    host_name = "localhost";
                }
          try {
            String num_string = broker_host.substring(end + 1);
            base_port = Integer.parseInt(num_string);
            port = base_port;

            if (is_ssl) {
              /* the SSL port is either Broker port - 2 if a
                 distinguished name is used, else it is Broker port - 1 */
              if (has_dist_name) {
                port = base_port - 2;
              }
              else {
                port = base_port - 1;
              }
            }
          } catch (Exception e) {
          
            // port could not be parsed, use the default
            base_port = BrokerClient.default_port;

            if (is_ssl) {
              /* the SSL port is either Broker port - 2 if a
                 distinguished name is used, else it is Broker port - 1 */
              if (has_dist_name) {
                port = base_port - 2;
              }
              else {
                port = base_port - 1;
              }
            }
            else {
              port = base_port;
            }
          }
        }
        else {
          host_name = broker_host;
                if (host_name.length() == 0) {
                    host_name = "localhost";
                }
          base_port = BrokerClient.default_port;
          if (is_ssl) {

            /* the SSL port is either Broker port - 2 if a
               distinguished name is used, else it is Broker port - 1 */

            if (has_dist_name) {
              port = base_port - 2;
            }
            else {
              port = base_port - 1;
            }
          }
          else {
            port = base_port;
          }
        }
      } catch (Exception e) {

	/* try to define host / port in default way if anything bad happens */

	host_name = broker_host;
        if (host_name.length() == 0) {
          host_name = "localhost";
        }
        base_port = BrokerClient.default_port;

        if (is_ssl) {

          /* the SSL port is either Broker port - 2 if a
             distinguished name is used, else it is Broker port - 1 */

          if (has_dist_name) {
            port = base_port - 2;
          }
          else {
            port = base_port - 1;
          }
        }
        else {
          port = base_port;
        }
      }
    }
    
    /** Initialize the port information. */

    private void initPort() throws BrokerException
    {

      // An SSL keystore in the descriptor selects an SSL port, and a distinguished name in its SSL
      // info selects the lower of the two SSL ports. This must run before connectToBroker, which
      // dials the port computed here.
      if (descriptor.getSSLKeystore() != null) {
        BrokerSSLInfo	ssl_info;

        ssl_info = descriptor.getSSLInfo();
        if (ssl_info.dist_name != null) {
          parsePort(host_name, true, true);
        }
        else {
          parsePort(host_name, true, false);
        }
      }
      else {
        parsePort(host_name, false, false);
      }
    }


    /** Connects to the Broker. */ 

    private void connectToBroker() throws BrokerException
    {
	// Opens a connection to host_name:port, checks the dates of its SSL certificate, and starts a
	// session. If the broker closes the connection during session start, the whole connection is
	// retried once. conn, connected and next_req_id change only after a session has started, so a
	// failed reconnect leaves the previous values in place.
	boolean			conn_share;
	String			posix_locale;
	BrokerConnection	new_conn;
	BrokerSSLInfo		ssl_info = null;

        conn_share = true;

	/* discover POSIX locale string from Java locale object */

	posix_locale = BrokerClient.getPOSIXLocaleFromJava(descriptor.getLocale());

        conn_share = descriptor.getConnectionShare();
        if (descriptor.getSSLKeystore() != null) {
          ssl_info = descriptor.getSSLInfo();
        }

	try {
	    new_conn = BrokerConnection.getConnection(host_name, port, descriptor);
	} catch (BrokerNotRunningException e) {
	    // Minor code 1021 is rethrown with base_port so the report names the port the user gave,
	    // or the default, rather than the SSL-adjusted port actually dialed. Example: "host:7000"
	    // with SSL and a distinguished name dials 6998, but the message shows 7000.
	    if (e.getMinorCode() == BrokerException.MINOR_BROKER_NOT_RUNNING_SSL) {
		throw new BrokerNotRunningException(6184, BrokerException.MINOR_BROKER_NOT_RUNNING_SSL,
				   host_name, base_port);
	    }
	    else {
		throw e;
	    }
	}

	/* check the connection to see whether the SSL certificate of
	 * that connection is within its begin and end dates. Throw
	 * security exception if it is not 
	 */

	if (new_conn.ssl != null) {

	  AwSSLCertificate  ssl_cert = new_conn.ssl.client_socket.getCertificate();

	  if (ssl_cert != null) {

	    // Certificate dates are in seconds and are scaled by 1000 to compare with
	    // System.currentTimeMillis(). A certificate that is not yet valid or has already expired
	    // releases the new connection and fails the connect.
	    long	  begin_t = ssl_cert.getBeginDate() * 1000;
	    long	  end_t = ssl_cert.getEndDate() * 1000;
	    long	  current_t = System.currentTimeMillis();

	    if ((begin_t > current_t) || (end_t < current_t)) {
		new_conn.release();
		throw new BrokerSecurityException(8303, BrokerException.MINOR_SSL_HANDSHAKE_BROKER_EXPIRED,
		    host_name);    
	    }
	  }
	}

	/* start a session */

	try {
	    startSession(new_conn, posix_locale);
	} catch (BrokerCommFailureException e) {
	    // Only minor code 1050 earns one more attempt on a fresh connection. Any other
	    // communication failure releases the connection and is thrown.
	    if (e.getMinorCode() != BrokerException.MINOR_BROKER_BUSY) {
		/* something else is wrong, so presumably the connection
		 * is not any good.
		 */
		new_conn.release();
		throw e;
	    }

	    /* the broker closed the connection; retry the connection
	     * a second time.
	     */

	    new_conn.release();
	    // The closed connection has been released before a new one is obtained. This second
	    // attempt has no further retry.
	    try {
		new_conn = BrokerConnection.getConnection(host_name, port, descriptor);
	    } catch (BrokerNotRunningException e2) {
		if (e2.getMinorCode() == BrokerException.MINOR_BROKER_NOT_RUNNING_SSL) {
		    throw new BrokerNotRunningException(6185, BrokerException.MINOR_BROKER_NOT_RUNNING_SSL,
				   host_name, base_port);
		}
		else {
		    throw e2;
		}
	    }

	    /* check that the new connection's certificate is ok */

	    if (new_conn.ssl != null) {
		// The second connection gets the same certificate date check as the first.
		AwSSLCertificate	ssl_cert =
		    new_conn.ssl.client_socket.getCertificate();

		if (ssl_cert != null) {
		    long			begin_t = ssl_cert.getBeginDate() * 1000;
		    long			end_t = ssl_cert.getEndDate() * 1000;
		    long			current_t = System.currentTimeMillis();

		    if ((begin_t > current_t) || (end_t < current_t)) {
			new_conn.release();
			throw new BrokerSecurityException(8995, BrokerException.MINOR_SSL_HANDSHAKE_BROKER_EXPIRED,
			    host_name);    
		    }
		}
	    }

	    /* try to start the session again.
	     * If that failed too, throw the exception.
	     */

	    try {
		startSession(new_conn, posix_locale);
	    } catch (BrokerException e3) {
		new_conn.release();
		throw e3;
	    }
	} catch (BrokerException e4) {
	    // Other session errors from the first attempt land here and release the connection.
	    // Exceptions thrown inside the BrokerCommFailureException handler are not caught by this
	    // clause; that handler releases the connection itself.
	    new_conn.release();
	    throw e4;
	}

	conn = new_conn;
	connected = true;
	dead_session = false;
	// Request IDs restart at 1 for each new session.
	next_req_id = 1;
    }


    /** Starts a client session. */ 
    private void startSession(BrokerConnection	new_conn,
        String				posix_locale)
        throws BrokerException
    {
	// Opens a session on new_conn with the "init" command. No session ID exists yet, so the
	// request ID comes from the counter shared by all BrokerClient instances, and the reply is
	// looked up under session 0.
	int		req_id;
	BrokerReply	reply;
        
	synchronized (BrokerClient.clients_lock) {
	    req_id = BrokerClient.next_client_req_id;
	    BrokerClient.next_client_req_id++;
	}
	// Negotiation starts at the last, newest entry of PROTOCOL_VERSIONS and only ever moves to
	// older ones.
	protocol_version = BrokerClient.PROTOCOL_VERSIONS.length-1;
	for ( ; ; ) {
	    StringBuffer buf;

	    buf = new StringBuffer(128);
            buf.append("init " + BrokerClient.PROTOCOL_VERSIONS[protocol_version] + " " + req_id + " /");
	    // Only protocol versions at index 5 and above carry the -locale option; older brokers get
	    // the init line without it.
	    if (protocol_version >= 5)
	    {
		buf.append(" -locale ");
		BrokerClient.appendQuoted(buf, posix_locale);
	    }
	    buf.append(" 0\n");
	    // The same req_id is reused each time the init line is resent with an older version.
	    new_conn.send(buf.toString(), (byte []) null);
	    try {
		reply = getReply(new_conn, 0, req_id,
			BrokerClient.default_timeout);
	    } catch (BrokerConnectionClosedException e) {
		// A closed connection during init means either a peer that does not speak this protocol,
		// or a broker that dropped the connection. Minor code 1050 in the second case is what
		// connectToBroker checks before retrying once.
		if (new_conn.isProtocolMismatch()) {

		    /* tried to connect to a server that doesn't talk the
		     * broker protocol
		     */

		    throw new BrokerIncompatibleVersionException(8440, BrokerException.MINOR_INCOMPATIBLE_SERVER);
		}
		else {
		    throw new BrokerCommFailureException(8441, BrokerException.MINOR_BROKER_BUSY,
			host_name, base_port);
		}
	    }
	    if (reply == null) {
		throw new BrokerTimeoutException(8442, BrokerException.MINOR_TIMEOUT_INIT,
		    host_name, base_port);
	    }
	    // Only error 24 repeats the loop. Success, or any other error, leaves it and is handled
	    // after the loop.
	    if (reply.reply_type != 1 || reply.err_code != BrokerClient.AWPR_ERROR_WRONG_VERSION) {
		break;
	    }

	    /* The broker does not support this protocol version; its
	     * reply lists the versions it accepts, so step down to the
	     * newest of ours that it names.  Give up if there is none.
	     */

            while (protocol_version >= 0 && reply.reply_string.indexOf(BrokerClient.PROTOCOL_VERSIONS[protocol_version])<0)
              protocol_version--;
            // indexOf is a substring test, so a version string that appears inside a longer entry
            // of the broker's list also counts as accepted.
            if (protocol_version < 0)
              throw new BrokerIncompatibleVersionException(9272, BrokerException.MINOR_INCOMPATIBLE_SERVER_NEWER);
	}
	if (reply.reply_type == 2) {
	    // Every later command is prefixed with this session ID by sendWithReconnect.
	    sess_id = reply.sess_id;
	}
	else if (reply.reply_type == 1) {
	    if (reply.err_code == BrokerClient.AWPR_ERROR_NO_LICENSE) {
		throw new BrokerNoPermissionException(8443, BrokerException.MINOR_INVALID_LICENSE);
	    }
	    else if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION) {
		throw new BrokerNoPermissionException(8444, BrokerException.MINOR_CANNOT_CONNECT_HOST,
		    host_name, base_port);
	    }
	    else {
		BrokerClient.defaultBrokerException(8445, reply);
	    }
	}
	else {
	    BrokerClient.defaultBrokerException(8446, null);
	}
    }

    /**
     * Sends one command on this client's session and returns the request ID that its reply will
     * carry. The wire line is "cmd sess_id req_id" with params appended directly, so params must
     * start with a space (or be just "\n") and end with a newline. If the send throws and
     * automatic reconnect is off, a registered callback is told the connection went down and the
     * error is rethrown. If it is on, the session may be re-established and the command is sent
     * once more.
     */
    int sendWithReconnect(String cmd, String params, byte []data)
        throws BrokerException
    {

	try {
	    // A session the broker no longer knows is treated as a closed connection before anything
	    // is sent, so control goes straight into the reconnect path of the catch below.
	    if (dead_session) {
		throw new BrokerConnectionClosedException(8985, BrokerException.MINOR_CONNECTION_CLOSED,
		    host_name);
	    }

	    int req_id;

	    // Request IDs come from one counter shared by every thread using this client. Taking and
	    // advancing it under the lock keeps two concurrent calls from sending the same ID and
	    // picking up each other's replies.
	    synchronized (this) {
		req_id = next_req_id;
		next_req_id++;
		// The counter wraps to 1, never 0, so IDs run from 1 to 9,999,999. After 9,999,999 is
		// handed out, the next ID is 1 again.
		if (next_req_id >= 10000000) {
		    next_req_id = 1;
		}
	    }
	    conn.send(cmd + " " + sess_id + " " + req_id + params, data);
	    return req_id;
	} catch (BrokerException e) {

	    /* if connection is down, try reconnecting.  If the reconnect fails
	     * then re-throw the exception, otherwise redo the command.
	     */

	    if (!descriptor.getAutomaticReconnect()) {
		// With automatic reconnect off the failure is only reported: state 1 tells a registered
		// callback that the connection is down.
		setConnectState(1);
		throw e;
	    }

	    // Only one thread reconnects at a time. Others that fail meanwhile wait here until it
	    // clears is_reconnecting and calls notifyAll, and then recheck the connection themselves.
	    // An interrupt does not end the wait; the loop simply waits again.
	    synchronized (this) {
		while (is_reconnecting) {
		    try {
			wait();
		    } catch (InterruptedException e2) {
		    }
		}
		// A reconnect happens only when the session is marked dead or the connection is down. Any
		// other send error leaves the current connection in place, and the command is resent on it
		// below.
		if (dead_session || !conn.isConnected()) {
		    is_reconnecting = true;
		}
	    }
	    if (is_reconnecting) {
		try {
		    connectToBroker();
		    // State 2 reports the connection as up again. connectToBroker has already set
		    // connected, which setConnectState requires before it calls back.
		    setConnectState(2);
		} catch (BrokerException e3) {
		    synchronized (this) {
			is_reconnecting = false;
			notifyAll();
		    }
		    setConnectState(1);
		    throw e3;
		}
		synchronized (this) {
		    is_reconnecting = false;
		    notifyAll();
		}
	    }
	    // A fresh request ID is taken for the resend; the ID taken before the failure is
	    // abandoned.
	    int req_id;
	    synchronized (this) {
		req_id = next_req_id;
		next_req_id++;
		if (next_req_id >= 10000000) {
		    next_req_id = 1;
		}
	    }
	    // This second send is not retried; if it fails, the exception goes to the caller.
	    conn.send(cmd + " " + sess_id + " " + req_id + params, data);
	    return req_id;
	}
    }

    /**
     * Waits up to msecs for the reply to req_id on the given connection and session. A null result
     * means no reply arrived in time; every caller turns that into a timeout exception.
     */
    private BrokerReply getReply(BrokerConnection the_conn,
        int local_sess_id, int req_id, int msecs)
        throws BrokerException
    {
        try {
            BrokerReply r = the_conn.getReply(local_sess_id, req_id, msecs);

	    /* error 10 or 102 means the broker does not know our session
	     * ID (it went down and came back up again, losing all client
	     * sessions), so treat the connection as closed.
	     */
	    if (r != null
	            && r.reply_type == 1
		    && (r.err_code == BrokerClient.AWPR_ERROR_DESTROYED
	            || r.err_code == BrokerClient.AWPR_ERROR_CLIENT_DELETED))
	    {
		// Turning this error reply into an exception routes it through the catch below, so it
		// marks the session exactly as a closed socket would.
		throw new BrokerConnectionClosedException(8984, BrokerException.MINOR_CONNECTION_CLOSED,
		    host_name);
	    }
	    return r;
	} catch (BrokerConnectionClosedException e) {
	    // Only a failure on the client's current connection marks the session dead. startSession
	    // calls this with a new connection before it is stored in conn, and a failure there must
	    // not flag the live session.
	    if (the_conn == conn) {
		// dead_session makes the next sendWithReconnect fail at once and so go through the
		// reconnect path.
		dead_session = true;
		setConnectState(1);
	    }
	    throw e;
	}
    }

    /**
     * Reports connection state changes to the registered callback. state is 1 for down and 2 for
     * up; conn_cb_state is 1 once a down has been reported, otherwise 0. What the callback
     * receives: a first down gives 1 and repeated downs give nothing; up after a reported down
     * gives 2; up with no down reported gives 3.
     */
    private void setConnectState(int state) {
	BrokerServerConnectionCallback cb_obj;
	Object cb_data;
	int cb_state = 0;

	/* if connection has a callback, and has gone to a different
	 * state, then call the callback.
	 */
	cb_obj = conn_cb_obj;
	cb_data = conn_cb_data;
	// Returning here also leaves conn_cb_state untouched, so a down seen while disconnected or
	// without a callback is not remembered.
	if (!this.connected || cb_obj == null) {
	    return;
	}
	if (state == 1
	        && conn_cb_state != 1)
	{
	    cb_state = 1;
	    conn_cb_state = 1;
	}
	else if (state == 2
	        && conn_cb_state != 1)
	{
	    cb_state = 3;
	    conn_cb_state = 0;
	}
	else if (state == 2
	        && conn_cb_state == 1)
	{
	    cb_state = 2;
	    conn_cb_state = 0;
	}
	if (cb_state != 0) {
	    cb_obj.handleServerConnectionChange(this, cb_state, cb_data);
	}
    }

    /**
     * Gets the publish processing state of the running broker.
     *
     * @return the publish processing state indicator
     * @throws BrokerException if there is a problem getting the state of 
     * the broker
     */
    public int getPublicationProcessingState() throws BrokerException {
	try {
	    if (!connected) {
		throw new BrokerInvalidClientException(8369, BrokerException.MINOR_INVALID_CLIENT);
	    }

	    /* send and get a reply */

	    int req_id;
	    BrokerReply reply;

	    req_id = sendWithReconnect("sv.getpublishprocessingstate", "\n", null);
	    reply = getReply(conn, sess_id, req_id,
		BrokerClient.default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(8370, BrokerException.MINOR_TIMEOUT);
	    }

	    /* return result (or throw appropriate exception, and return
	     * null for more normal reply types)
	     */

	    if (reply.reply_type == 2) {
		int state, num_end;

		num_end = BrokerConnection.findNumericParamEnd(
		    reply.reply_string, 0);
		state = BrokerConnection.parseNumberFromString(
		    reply.reply_string, 0, num_end);
		return state;
	    }
	    else if (reply.reply_type == 1) {
		if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(8371, BrokerException.MINOR_ADMIN_NO_PERMISSION);
		}
		else {
		    BrokerClient.defaultBrokerException(8372, reply);
		}
	    }
	    else {
		BrokerClient.defaultBrokerException(8373, null);
	    }
	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.getPublicationProcessingState");
	    throw e;
	}
	return 0;
    }


    /**
     * Pauses publish processing for the running broker.
     *
     * @throws BrokerException if there is a problem pausing publish
     * processing
     */
    public void pausePublishProcessing() throws BrokerException {
	try {
	    if (!connected) {
		throw new BrokerInvalidClientException(8369, BrokerException.MINOR_INVALID_CLIENT);
	    }

	    /* send and get a reply */

	    int req_id;
	    BrokerReply reply;

	    req_id = sendWithReconnect("sv.pausepublishprocessing",
				       "\n", null);
	    reply = getReply(conn, sess_id, req_id,
		BrokerClient.default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(8370, BrokerException.MINOR_TIMEOUT);
	    }

	    /* return result (or throw appropriate exception, and return
	     * null for more normal reply types)
	     */

	    if (reply.reply_type == 2) {
	    }
	    else if (reply.reply_type == 1) {
		if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(8371, BrokerException.MINOR_ADMIN_NO_PERMISSION);
		}
		else {
		    BrokerClient.defaultBrokerException(8372, reply);
		}
	    }
	    else {
		BrokerClient.defaultBrokerException(8373, null);
	    }
	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.pausePublishProcessing");
	    throw e;
	}
    }

    /**
     * Resumes publish processing for the running broker.
     *
     * @throws BrokerException if there is a problem resuming publish
     * processing
     */
    public void resumePublishProcessing() throws BrokerException {
	try {
	    if (!connected) {
		throw new BrokerInvalidClientException(8369, BrokerException.MINOR_INVALID_CLIENT);
	    }

	    /* send and get a reply */

	    int req_id;
	    BrokerReply reply;

	    req_id = sendWithReconnect("sv.resumepublishprocessing",
				       "\n", null);
	    reply = getReply(conn, sess_id, req_id,
		BrokerClient.default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(8370, BrokerException.MINOR_TIMEOUT);
	    }

	    /* return result (or throw appropriate exception, and return
	     * null for more normal reply types)
	     */

	    if (reply.reply_type == 2) {
	    }
	    else if (reply.reply_type == 1) {
		if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(8371, BrokerException.MINOR_ADMIN_NO_PERMISSION);
		}
		else {
		    BrokerClient.defaultBrokerException(8372, reply);
		}
	    }
	    else {
		BrokerClient.defaultBrokerException(8373, null);
	    }
	} catch (BrokerException e) {
	    e.tag("BrokerServerClient.resumePublishProcessing");
	    throw e;
	}
    }

  /** Gets a number of records from the audit log.  If AckId is not -1
   *  it is sent along with the request.
   */
   public BrokerAuditLogEntry[] getAuditRecords ( Integer noRecords, 
        Integer AckId, int msecs) throws BrokerException {
	try {
	    if (!connected) {
		throw new BrokerInvalidClientException(6578, BrokerException.MINOR_INVALID_CLIENT);
	    }

	    /* send and get a reply */

	    int req_id;
	    BrokerReply reply;
	    StringBuffer temp;

	    temp = new StringBuffer();
	    temp.append(" ");
	    // The record count is sent as a quoted string. noRecords and AckId must be non-null, or
	    // toString and intValue throw NullPointerException.
	    BrokerClient.appendQuoted(temp, noRecords.toString());
       	    // -1 means no acknowledgment ID, and the field is then left out.
       	    if  (AckId.intValue() != -1) { 

  	       temp.append(" ");
  	       BrokerClient.appendQuoted(temp, AckId.toString());
	    }
	    temp.append("\n");

	    req_id = sendWithReconnect("sv.readaudit", temp.toString(), null);
	    // The wait uses the caller's msecs, not the default timeout.
	    reply = getReply(conn, sess_id, req_id, msecs);
	    if (reply == null) {
		throw new BrokerTimeoutException(6580, BrokerException.MINOR_TIMEOUT);
	    }

	    /* return result (or throw appropriate exception, and return
	     * null for more normal reply types)
	     */

	    if (reply.reply_type != 1) {
		BrokerAuditLogEntry entries[] = BrokerAuditLogEntry.parseInfos(reply.reply_string);
		return entries;
	    }
	    else if (reply.reply_type == 1) {
		if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION) {
                    throw new BrokerNoPermissionException(6581, BrokerException.MINOR_ADMIN_NO_PERMISSION);
         	}
		else {
            	    BrokerClient.defaultBrokerException(6582,
		        reply);
		}
	    }
        } 
	catch (BrokerException e) {
	    e.tag("BrokerServerClient.getAuditRecords");
	    throw e;
	}
	// Reached only if defaultBrokerException returns. The result of parsing an empty string is
	// returned instead of null.
	BrokerAuditLogEntry entries[] = BrokerAuditLogEntry.parseInfos("");
	return entries;		
   }

  /**
   * Sets auditable operations
   */
  public void setAuditOperations(short[] ops) throws BrokerException
  {
  	try {
   	    if (!connected) {
       		throw new BrokerInvalidClientException(6566, BrokerException.MINOR_INVALID_CLIENT);    
   	    }

  	    // The audit commands need protocol version 10 or later.
  	    if (protocol_version < 10)
  	      throw new BrokerIncompatibleVersionException(6694, BrokerException.MINOR_NOT_IMPLEMENTED);
  	    /* send and get a reply; operations are sent space separated */
  	    int req_id;
  	    BrokerReply reply;
  	    StringBuffer temp;

  	    temp = new StringBuffer();
  	    temp.append(" ");

  	    // Each operation is followed by a space, so {3, 7} sends " 3 7 \n" and an empty array
  	    // sends " \n". ops must be non-null.
  	    for (int i = 0; i < ops.length; i++)
  	    {
  		temp.append(ops[i]);
  		temp.append(" ");
  	    }
  	    temp.append("\n");

  	    req_id = sendWithReconnect("sv.setauditops", temp.toString(), null);
  	    reply = getReply(conn, sess_id, req_id, BrokerClient.default_timeout);
  	    if (reply == null)
  	    {
  		throw new BrokerTimeoutException(6568, BrokerException.MINOR_TIMEOUT);
  	    }

  	    /* return result (or throw appropriate exception, and return
  	     * null for more normal reply types)
  	     */

  	    if (reply.reply_type != 2)
  	    {
  		if (reply.reply_type == 1)
  		{
  		    if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION)
  		    {
  			throw new BrokerNoPermissionException(6581, BrokerException.MINOR_ADMIN_NO_PERMISSION);
  		    }
  		    else
  		    {
  			BrokerClient.defaultBrokerException(6582,
  			    reply);
  		    }
  		}
  		else
  		{
  		    BrokerClient.defaultBrokerException(6570,
  			null);
  		}
  	    }
  	}
  	catch (BrokerException e)
  	{
  	    e.tag("BrokerServerClient.getAuditOperations");
  	    throw e;
  	}
  }

  /**
   * Sets the state of auditing activity
   */
  public void setAuditState(int state) throws BrokerException
  {
  	try {
   	    if (!connected) {
       		throw new BrokerInvalidClientException(6566, BrokerException.MINOR_INVALID_CLIENT);    
   	    }

  	    if (protocol_version < 10)
  	      throw new BrokerIncompatibleVersionException(6694, BrokerException.MINOR_NOT_IMPLEMENTED);
  	    /* send and get a reply */
  	    int req_id;
  	    BrokerReply reply;
  	    StringBuffer temp;

  	    temp = new StringBuffer();
  	    temp.append(" ");

	    temp.append(state);
  	    temp.append("\n");

  	    req_id = sendWithReconnect("sv.setauditstate", temp.toString(), null);
  	    reply = getReply(conn, sess_id, req_id, BrokerClient.default_timeout);
  	    if (reply == null)
  	    {
  		throw new BrokerTimeoutException(6568, BrokerException.MINOR_TIMEOUT);
  	    }

  	    /* return result (or throw appropriate exception, and return
  	     * null for more normal reply types)
  	     */

  	    if (reply.reply_type != 2)
  	    {
  		if (reply.reply_type == 1)
  		{
  		    if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION)
  		    {
  			throw new BrokerNoPermissionException(6581, BrokerException.MINOR_ADMIN_NO_PERMISSION);
  		    }
  		    else
  		    {
  			BrokerClient.defaultBrokerException(6582,
  			    reply);
  		    }
  		}
  		else
  		{
  		    BrokerClient.defaultBrokerException(6570,
  			null);
  		}
  	    }
  	}
  	catch (BrokerException e)
  	{
  	    e.tag("BrokerServerClient.setAuditState");
  	    throw e;
  	}
  }

  /**
   * Gets state of auditing activity
   */
  public int getAuditState() throws BrokerException
  {
  	try {

	    // count stays 0 on every path that does not return a parsed number.
	    int count = 0;

   	    if (!connected) {
       		throw new BrokerInvalidClientException(6566, BrokerException.MINOR_INVALID_CLIENT);    
   	    }

  	    if (protocol_version < 10)
  	      throw new BrokerIncompatibleVersionException(6694, BrokerException.MINOR_NOT_IMPLEMENTED);
  	    /* send and get a reply */
  	    int req_id;
  	    BrokerReply reply;
  	    StringBuffer temp;

  	    temp = new StringBuffer();
  	    temp.append("\n");

  	    req_id = sendWithReconnect("sv.getauditstate", temp.toString(), null);
  	    reply = getReply(conn, sess_id, req_id, BrokerClient.default_timeout);
  	    if (reply == null)
  	    {
  		throw new BrokerTimeoutException(6568, BrokerException.MINOR_TIMEOUT);
  	    }
  	    if (reply.reply_type == 2) {
  		int num_end;

  		num_end = BrokerConnection.findNumericParamEnd(reply.reply_string, 0);
  		count = BrokerConnection.parseNumberFromString(reply.reply_string, 0, num_end);
  		return count;
  	    }

  	    if (reply.reply_type != 2)
  	    {
  		if (reply.reply_type == 1)
  		{
  		    if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION)
  		    {
  			throw new BrokerNoPermissionException(6581, BrokerException.MINOR_ADMIN_NO_PERMISSION);
  		    }
  		    else
  		    {
  			BrokerClient.defaultBrokerException(6582,
  			    reply);
  		    }
  		}
  		else
  		{
  		    BrokerClient.defaultBrokerException(6570,
  			null);
  		}
  	    }

  	    return count;
  	}
  	catch (BrokerException e)
  	{
  	    e.tag("BrokerServerClient.getAuditState");
  	    throw e;
  	}
  }

  /**
   * Sets the state of auditing activity on error.
   */
  public void setAuditOnErrorState(int state) throws BrokerException
  {
  	try {
   	    if (!connected) {
       		throw new BrokerInvalidClientException(6566, BrokerException.MINOR_INVALID_CLIENT);    
   	    }

  	    if (protocol_version < 10)
  	      throw new BrokerIncompatibleVersionException(6694, BrokerException.MINOR_NOT_IMPLEMENTED);
  	    /* send and get a reply */
  	    int req_id;
  	    BrokerReply reply;
  	    StringBuffer temp;

  	    temp = new StringBuffer();
  	    temp.append(" ");

	    temp.append(state);
  	    temp.append("\n");

  	    req_id = sendWithReconnect("sv.auditsetonerrorstate", temp.toString(), null);
  	    reply = getReply(conn, sess_id, req_id, BrokerClient.default_timeout);
  	    if (reply == null)
  	    {
  		throw new BrokerTimeoutException(6568, BrokerException.MINOR_TIMEOUT);
  	    }

  	    /* return result (or throw appropriate exception, and return
  	     * null for more normal reply types)
  	     */

  	    if (reply.reply_type != 2)
  	    {
  		if (reply.reply_type == 1)
  		{
  		    if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION)
  		    {
  			throw new BrokerNoPermissionException(6581, BrokerException.MINOR_ADMIN_NO_PERMISSION);
  		    }
  		    else
  		    {
  			BrokerClient.defaultBrokerException(6582,
  			    reply);
  		    }
  		}
  		else
  		{
  		    BrokerClient.defaultBrokerException(6570,
  			null);
  		}
  	    }
  	}
  	catch (BrokerException e)
  	{
  	    e.tag("BrokerServerClient.setAuditOnErrorState");
  	    throw e;
  	}
  }

  /**
   * Gets the state of auditing activity on error.
   */
  public int getAuditOnErrorState() throws BrokerException
  {
  	try {

	    // count stays 0 on every path that does not return a parsed number.
	    int count = 0;

   	    if (!connected) {
       		throw new BrokerInvalidClientException(6566, BrokerException.MINOR_INVALID_CLIENT);    
   	    }

  	    if (protocol_version < 10)
  	      throw new BrokerIncompatibleVersionException(6694, BrokerException.MINOR_NOT_IMPLEMENTED);
  	    /* send and get a reply */
  	    int req_id;
  	    BrokerReply reply;
  	    StringBuffer temp;

  	    temp = new StringBuffer();
  	    temp.append("\n");

  	    req_id = sendWithReconnect("sv.auditgetonerrorstate", temp.toString(), null);
  	    reply = getReply(conn, sess_id, req_id, BrokerClient.default_timeout);
  	    if (reply == null)
  	    {
  		throw new BrokerTimeoutException(6568, BrokerException.MINOR_TIMEOUT);
  	    }
  	    if (reply.reply_type == 2) {
  		int num_end;

  		num_end = BrokerConnection.findNumericParamEnd(reply.reply_string, 0);
  		count = BrokerConnection.parseNumberFromString(reply.reply_string, 0, num_end);
  		return count;
  	    }

  	    if (reply.reply_type != 2)
  	    {
  		if (reply.reply_type == 1)
  		{
  		    if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION)
  		    {
  			throw new BrokerNoPermissionException(6581, BrokerException.MINOR_ADMIN_NO_PERMISSION);
  		    }
  		    else
  		    {
  			BrokerClient.defaultBrokerException(6582,
  			    reply);
  		    }
  		}
  		else
  		{
  		    BrokerClient.defaultBrokerException(6570,
  			null);
  		}
  	    }

  	    return count;
  	}
  	catch (BrokerException e)
  	{
  	    e.tag("BrokerServerClient.getAuditOnErrorState");
  	    throw e;
  	}
  }

  /**
   * Gets auditable operations
   */
  public short[] getAuditOperations() throws BrokerException
  {
  	// result stays null unless the reply succeeds.
  	short[] result = null;
  	try {
   	    if (!connected) {
       		throw new BrokerInvalidClientException(6566, BrokerException.MINOR_INVALID_CLIENT);    
   	    }

  	    if (protocol_version < 10)
  	      throw new BrokerIncompatibleVersionException(6694, BrokerException.MINOR_NOT_IMPLEMENTED);
  	    /* send and get a reply */
  	    int req_id;
  	    BrokerReply reply;
  	    StringBuffer temp;

  	    temp = new StringBuffer();
  	    temp.append("\n");

  	    req_id = sendWithReconnect("sv.getactiveauditoperations", temp.toString(), null);
  	    reply = getReply(conn, sess_id, req_id, BrokerClient.default_timeout);
  	    if (reply == null)
  	    {
  		throw new BrokerTimeoutException(6568, BrokerException.MINOR_TIMEOUT);
  	    }

  	    if (reply.reply_type == 2)
  	      result = BrokerAuditLogEntry.parseShorts(reply.reply_string);
  	    else if (reply.reply_type == 1)
  	    {
  	    	if (reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION)
  	    	{
  	    		throw new BrokerNoPermissionException(6581, BrokerException.MINOR_ADMIN_NO_PERMISSION);
  	    	}
  	    	else
  	    	{
  	    	    BrokerClient.defaultBrokerException(6582,
  	    		reply);
  	    	}
  	    }
  	    else
  	    {
  	  	BrokerClient.defaultBrokerException(6570,
		    null);
  	    }     
  	} catch (BrokerException e) {
  	    e.tag("BrokerServerClient.getAuditOperations");
  	    throw e;
  	}
  	return result;
  }

    /**
     * A null string is sent as an empty quoted string, so every positional field is still present
     * on the line.
     */
    static void appendQuotedString(StringBuffer buf, String s)
    {
	if (s != null) {
	    BrokerClient.appendQuoted(buf, s);
	}
	else {
	    BrokerClient.appendQuoted(buf, "");
	}
    }


    /**
     *  Use this method to find out if this connection is SSL enabled
     */
    public boolean isConnectionUsingSSL() throws BrokerInvalidClientException {
        if (!connected) {
            throw new BrokerInvalidClientException(6566, BrokerException.MINOR_INVALID_CLIENT);    
        }
        // This reports the current connection, which may be replaced by a reconnect.
        return (this.conn.ssl_enabled);
    }

}
