package COM.velderia.api.client;

import COM.velderia.api.client.ssl.AwSSLCertificate;
import java.util.Locale;

//////////////////////////////////////////////////////////////
// The public class used for the APIs
//////////////////////////////////////////////////////////////
public class BrokerClient {
    // The default broker port used when none is supplied
    static int			default_port = 6849;
	
    // The default timeout for requests (-1=infinite, other=msecs)
    static int			default_timeout = 30000;
	
    // A lock for array operations on clients[]
    static String		clients_lock = new String();
    // array of the registered clients
    private static BrokerClient	clients[] = new BrokerClient[5];
	
    // A lock for array operations on the platform stuff
    private static String	platform_lock = new String();
    // array for platform keys
    private static String	platform_keys[];
    // array for platform values
    private static String	platform_values[];
    // array for platform settability
    private static boolean	platform_settable[];
	
    // A lock for array operations on callbacks[]
    private	static String	callbacks_lock;
    // array for event callbacks
    private static	BrokerCBData callbacks[];
	
    // who we connect to
    private BrokerConnectionDescriptor	descriptor;
    private String			host_name;
    private String			broker;
    private int				port;
    private int				base_port;
    boolean				reuse_existing;

    // The id for this session
    int				sess_id;

    // where we are
    BrokerConnection		conn;

    // The next request id in a sequence
    int				next_req_id;

    // The last request for events (timed getNextEvent or checkEvents)
    // 0 is the null request id
    protected int		event_req_id;

    // If true, this client has a browser open
    protected boolean		browser_open;

    // when auto-assigning ids to subscriptions, use this
    private int			next_sub_id;

    // flags for tracking the state of the session
    boolean			pending_checkevents;
    private boolean		check_events_blocked;
    boolean			connected;
    boolean			dead_session;

    // our connection callback (and its data) if there is one
    private BrokerConnectionCallback	conn_cb_obj;
    private Object			conn_cb_data;

    // returns the infosets exported for a specified event type and infoset names
    // (all exported infosets when infoset_names is null).
    // returns an empty array if no infoset names are found
    BrokerEvent[] getEventTypeInfosetsInternal(String event_type_name, String[] infoset_names, boolean want_errs) throws BrokerException {
	if(!connected)
	    throw new BrokerInvalidClientException(7152, 1230);
	
	if(event_type_name == null)
	    throw new BrokerNullParameterException(7153, 1400, "event_type_name");
	
	// A null list asks for every exported infoset; null entries in a supplied list are rejected.
	if (infoset_names == null) {
		infoset_names = getEventTypeInfosetNamesInternal(event_type_name);
	} else {
		for (int i = 0 ; i < infoset_names.length ; i++) {
		    if (infoset_names[i] == null) {
		    	throw new BrokerNullParameterException(7154, 1400, "infoset_names[?]");
		    }
		}
	}
	
	// Nothing to ask for: return an empty array before the type name is validated or anything is
	// sent.
	if (infoset_names == null || infoset_names.length == 0) {
		return new BrokerEvent[0];
	}
	
	if (!BrokerPacked.isValidEventString(event_type_name)) {
		throw new BrokerUnknownEventTypeException(7815, 1490, event_type_name);
    }
	
	// build request
    StringBuffer	buf = new StringBuffer();
    // The request is the type name and then each infoset name, each preceded by a space, ending in
    // a newline, e.g. " Ev A B\n".
    buf.append(" " + event_type_name);
    for (int i = 0; i < infoset_names.length; i++) {
    	if (infoset_names[i] != null) {
    	    if (!BrokerPacked.isValidEventString(infoset_names[i])) {
    	    	// An invalid name is sent as the token 0bad, so the request still carries one
    	    	// token per requested name.
    	    	buf.append(" 0bad");
    	    } else {
    	    	buf.append(" " + infoset_names[i]);
    	    }
    	}
    }
    buf.append("\n");
    
    int req_id = sendWithReconnect("etinfo", buf.toString(), null);
	
    // Sized for one infoset per requested name, and trimmed below when fewer arrive.
    BrokerEvent infosets[] = new BrokerEvent[infoset_names.length]; 
    int num_received = 0;
    
    // process the responses
    while (true) {
	    BrokerReply	reply = getReply(conn, sess_id, req_id, default_timeout);

	    if (reply == null)
	    	throw new BrokerTimeoutException(7155, 1450);
	    
	    // Replies keep arriving until one carries a count of 0; a reply without data adds nothing.
	    if (reply.reply_type == 2) {
			int end = BrokerConnection.findNumericParamEnd(reply.reply_string, 0);
			int count = BrokerConnection.parseNumberFromString(reply.reply_string, 0, end);
			if (reply.data != null) {
			    infosets[num_received++] = BrokerEvent.fromBinData(null, reply.data);
			}
			// a count of 0 marks the last reply
			if (count == 0) {
			    if (num_received < infosets.length) {
			    	// trim back returned array
			    	BrokerEvent	new_infosets[] = new BrokerEvent[num_received];
			    	System.arraycopy(infosets, 0, new_infosets, 0, num_received);
			    	return new_infosets;
			    }
			    return infosets;
			}
	    } else if (reply.reply_type == 1) {
	    	if (reply.err_code == 13) {
	    		if (want_errs) {
	    			throw new BrokerNoPermissionException(7156, 1373, event_type_name);
	    		}
	    		// Without want_errs, permission and unknown-infoset errors return the array as
	    		// filled so far, untrimmed, so any unfilled entries are null.
	    		return infosets;
	    	} else if (reply.err_code == 53) {
	    	    throw new BrokerUnknownEventTypeException(7157, 1490, event_type_name);
	    	} else if (reply.err_code == 49) {
	    		if (want_errs) {
	    			throw new BrokerUnknownInfosetException(7158, 1500, event_type_name, infoset_names[0]);
	    		}
	    		return infosets;
	    	} else {
	    	    defaultBrokerException(7565, reply);
	    	}
	    } else {
	    	defaultBrokerException(7566, null);
	    }
    }
}
    
    // Returns the list of infoset names exported for a given event type.
    @Deprecated
    public String[] getEventTypeInfosetNames(String event_type_name) throws BrokerException {
    	try {
    		return getEventTypeInfosetNamesInternal(event_type_name);
    	} catch (BrokerException ex) {
    		ex.tag("BrokerClient.getEventTypeInfosetNames");
    		throw ex;
    	}
    }

    // Same as getEventTypeInfosetNames, but without tagging the exceptions
    String[] getEventTypeInfosetNamesInternal(String event_type_name) throws BrokerException {
    	if(!connected)
    		throw new BrokerInvalidClientException(7159, 1230);
	
    	if(event_type_name == null)
    		throw new BrokerNullParameterException(7160, 1400, "event_type_name");
	
    	if (!BrokerPacked.isValidEventString(event_type_name)) {
    		throw new BrokerUnknownEventTypeException(7816, 1490, event_type_name);
    	}
	
    	int req_id = sendWithReconnect("etkeys", " " + event_type_name + "\n", null);

    	BrokerReply	reply = getReply(conn, sess_id, req_id, default_timeout);

    	if (reply == null) {
    		throw new BrokerTimeoutException(7161, 1450);
    	}
	    
    	if (reply.reply_type == 2) {
    		return parseNameList(reply.reply_string);
    	} else if (reply.reply_type == 1) {
    		if (reply.err_code == 13) {
    			throw new BrokerNoPermissionException(7162, 1373, event_type_name);
    		} else if (reply.err_code == 53) {
    			throw new BrokerUnknownEventTypeException(7163, 1490, event_type_name);
    		} else {
    			defaultBrokerException(7567, reply);
    		}
    	} else {
    		defaultBrokerException(7568, null);
    	}
    	// Reached only if defaultBrokerException returns instead of throwing.
    	return null;
    }

    // ***** Client infoset Additions

    // Gets the "client_infoset" client infoset from the broker
    public BrokerEvent getClientInfoset() throws BrokerException {
    	try {
    		if (!connected)
    			throw new BrokerInvalidClientException(7164, 1230);
	    
    		int	req_id = sendWithReconnect("cl.getinfo", "\n", null);

    		BrokerReply	reply = getReply(conn, sess_id, req_id, default_timeout);

    		// timeout
    		if (reply == null) {
    			throw new BrokerTimeoutException(7165, 1450);
    		}
	    
    		// We have a reply
    		if (reply.reply_type == 2) {
    			// success
    			if (reply.data == null) {
    				// no client infoset, return the default
    				return new BrokerEvent(null, "client_infoset");
    			} else {
    				// have client infoset
    				return BrokerEvent.fromBinData(null, reply.data);
    			}
    		} else if (reply.reply_type == 1) {
    			// error
    			defaultBrokerException(7569, reply);
    		} else {
    			defaultBrokerException(7570, null);
    		}
    		return null;
    	} catch (BrokerException ex) {
    		ex.tag("BrokerClient.getClientInfoset");
    		throw ex;
    	}
    }
    
    // ******* API for JMS begin *******
    // Gets the "client_infoset" client infoset from the broker
    public BrokerJMSEvent getJMSClientInfoset() throws BrokerException {
    	try {
    		if (!connected)
    			throw new BrokerInvalidClientException(7164, 1230);
	    
    		// Same request as getClientInfoset, but the reply data is decoded as a JMS event.
    		int	req_id = sendWithReconnect("cl.getinfo", "\n", null);

    		BrokerReply	reply = getReply(conn, sess_id, req_id, default_timeout);

    		// timeout
    		if (reply == null) {
    			throw new BrokerTimeoutException(7165, 1450);
    		}
	    
    		// We have a reply
    		if (reply.reply_type == 2) {
    			// success
    			if (reply.data == null) {
    				// no client infoset, return the default
    				return new BrokerJMSEvent(null, "client_infoset");
    			} else {
    				// have client infoset
    				return BrokerJMSEvent.fromJMSBinData(null, reply.data);
    			}
    		} else if (reply.reply_type == 1) {
    			// error
    			defaultBrokerException(7569, reply);
    		} else {
    			defaultBrokerException(7570, null);
    		}
    		return null;
    	} catch (BrokerException ex) {
    		// Errors are tagged with the getClientInfoset name, not this method's.
    		ex.tag("BrokerClient.getClientInfoset");
    		throw ex;
    	}
    }
    // ******* API for JMS end *******

    /**
     * Sets the client infoset on the broker.
     */
    public void setClientInfoset(BrokerEvent infoset) throws BrokerException {
	try {
	    if (!connected)
			throw new BrokerInvalidClientException(8502, 1230);

	    if(infoset == null)
			throw new BrokerNullParameterException(8506, 1400, "infoset");
	    
	    // check that name of infoset is valid
	    String infoset_name = infoset.getTypeName();
	    // The infoset's type name must pass the infoset-name check before it is serialized.
	    if (!BrokerPacked.isValidInfosetString(infoset_name)) {
			throw new BrokerInvalidEventTypeNameException(9023, 1276, infoset_name);
	    }
	    
	    // build the request
	    byte data[] = infoset.toBinData();
	    
	    StringBuffer	buf = new StringBuffer();
	    // The header is "." plus the byte length of the serialized infoset, then padding and a
	    // newline; a 120-byte infoset gives ".120       \n".
	    buf.append("." + data.length);
	    buf.append("       \n");
	    
	    int	req_id = sendWithReconnect("cl.setinfo", buf.toString(), data);
	    BrokerReply	reply = getReply(conn, sess_id, req_id, default_timeout);
	    
	    // timeout
	    if (reply == null) {
			throw new BrokerTimeoutException(8503, 1450);
	    }
	    
	    // We have a reply
	    if (reply.reply_type != 2) {
		if (reply.reply_type == 1) {
			// error
			defaultBrokerException(8504, reply);
		} else {
			defaultBrokerException(8505, null);
		}
	    }
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.setClientInfoset");
	    throw ex;
	}
    }

    /**
     * enable/disable broker generated control labels.
     */
    public void setAutomaticControlLabel(boolean enabled) throws BrokerException {
	try {
	    if(!connected)
			throw new BrokerInvalidClientException(8847, 1230);
	    
	    // The flag is sent as text, e.g. " true\n".
	    int	req_id = sendWithReconnect("cl.ctrllabel", " " + enabled + "\n", null);
	    
	    BrokerReply	reply = getReply(conn, sess_id, req_id, default_timeout);
	    
	    if (reply == null) {
		throw new BrokerTimeoutException(8843, 1450);
	    }
		
	    if (reply.reply_type != 2) {
		if (reply.reply_type == 1) {
		    // Broker error codes 300 to 304 map to specific exceptions; 300 and 301 produce the
		    // same minor code.
		    if(reply.err_code == 303) {
			throw new BrokerNoPermissionException(8849, 1388);
		    } else if(reply.err_code == 304) {
		        throw new BrokerBadStateException(8850, 1006);
		    } else if(reply.err_code == 300) {
			throw new BrokerFailureException(8851, 1018);
		    } else if(reply.err_code == 301) {
			throw new BrokerFailureException(8852, 1018);
		    } else if(reply.err_code == 302) {
			throw new BrokerFailureException(8853, 1019);
		    } else {
			defaultBrokerException(8844, reply);
		    }
		} else {
		    defaultBrokerException(8845, null);
		}
	    }
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.setAutomaticControlLabel");
	    throw ex;
	}
    }
    
    /**
     * Registers the connection callback object and its client data.
     */
    public void registerConnectionCallback(BrokerConnectionCallback obj, Object client_data) throws BrokerException {
	try {
	    if(!connected)
			throw new BrokerInvalidClientException(8544, 1230);

	    // Object and data are replaced together under the client's lock; a null object is stored
	    // as given.
	    synchronized (this) {
	    	conn_cb_obj = obj;
	    	conn_cb_data = client_data;
		}
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.registerConnectionCallback");
	    throw ex;
	}
    }
    
    /**
     * Return the default port number we use for brokers.
     */
    public static int getDefaultBrokerPort() {
	return default_port;
    }
    
    /**
     * Sets the default client timeout value (in milliseconds).
     * Previous value is returned. -1 means infinite.
     */
    public static int setDefaultClientTimeout(int msecs) {
	int	timeout = default_timeout;
	
	// Anything below -1 becomes -1 (infinite); 0 is kept as given. The value is static, so it
	// applies to requests from every client.
	if(msecs < -1)
	    msecs = -1;
	default_timeout = msecs;
	
	return timeout;
    }
    
    //////////////////
    // Static platform params methods
    /**
     * Returns a copy of the keys for the platform-specific
     * information in the Java API implementation.
     */
    public static String[] getPlatformInfoKeys() {
	// A copy, so callers cannot alter the key table through it.
	String[]	keys = new String[platform_keys.length];

	System.arraycopy(platform_keys, 0, keys, 0, platform_keys.length);

	return keys;
    }
    
    /**
     * Returns the platform-specific info.
     */
    public static String getPlatformInfo(String key) throws BrokerException {
	try {
	    if(key == null)
		throw new BrokerNullParameterException(7166, 1400, "key");
	    
	    synchronized (platform_lock) {
		for (int i = 0; i < platform_keys.length; i++) {
		    // Exact, case-sensitive match against the registered keys.
		    if (platform_keys[i].equals(key)) {
			return platform_values[i];
		    }
		}
	    }
	    throw new BrokerUnknownKeyException(7167, 1510, key);
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.getPlatformInfo");
	    throw ex;
	}
    }
    
    /**
     * sets "key" to "value".  If a key is already set and settable,
     * it is replaced; an unknown key is added.
     */
    public static void setPlatformInfo(String key, String value) throws BrokerException {
	try {
	    if(key == null)
		throw new BrokerNullParameterException(7168, 1400, "key");
		if(value == null)
		throw new BrokerNullParameterException(7169, 1400, "value");

	    // clients may not have spaces in paltform info keys (it breaks the protocol)
	    if (!BrokerPacked.isFreeOfSpaces(key)) {
			throw new BrokerInvalidPlatformKeyException(7817, 1650, key);
	    }
	    
	    synchronized (platform_lock) {
		// Scan for a previous occurance and replace it
		int i;
		// platform_keys, platform_values and platform_settable are parallel: index i describes one
		// entry in all three, so they must always change together.
		for (i = 0; i < platform_keys.length; i++) {
		    if (platform_keys[i].equals(key)) {
			// Found, but is it settable?
			if (!platform_settable[i]) {
			    // An existing key marked not settable cannot be changed.
			    throw new BrokerNoPermissionException(7170, 1380, key);
			}
				
			// Found and settable
			platform_values[i] = value;
			return;
		    }
		}
		    
		// A new key
		String new_keys[] = new String[platform_keys.length + 1];
		String new_values[] = new String[platform_keys.length + 1];
		boolean new_settable[] = new boolean[platform_keys.length + 1];
		System.arraycopy(platform_keys, 0, new_keys, 0, platform_keys.length);
		System.arraycopy(platform_values, 0, new_values, 0, platform_keys.length);
		System.arraycopy(platform_settable, 0, new_settable, 0, platform_keys.length);
		platform_keys = new_keys;
		platform_values = new_values;
		platform_settable = new_settable;
		platform_keys[i] = key;
		platform_values[i] = value;
		platform_settable[i] = true;
	    }

	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.setPlatformInfo");
	    throw ex;
	} 
    }
    
    // Complete the creation of a BrokerClient by adding the descriptor, but not the connection
    private void initDescriptor(BrokerConnectionDescriptor desc) throws BrokerException {
	// A truststore selects an SSL port and a certificate file selects the further offset, see
	// parsePort. Without a descriptor the plain port is used and reuse_existing is set.
	if (desc != null) {
	    descriptor = new BrokerConnectionDescriptor(desc);
		    
	    if (descriptor.getSSLTruststore() != null) {
		BrokerSSLInfo	ssl_info = descriptor.getSSLInfo();
		if (ssl_info.cert_file != null) {
		    parsePort(host_name, true, true);
		} else {
		    parsePort(host_name, true, false);
		}
	    } else {
		parsePort(host_name, false, false);
	    }
		    
	} else {
	    descriptor = null;
	    parsePort(host_name, false, false);
	    reuse_existing = true;
	}
	// Auto-assigned subscription ids for this client start at 1.
	next_sub_id = 1;
    }
    
    // Complete the creation of a BrokerClient by adding the connection
    private void initClient(boolean create_it, boolean use_client_id) throws BrokerException {
	boolean			conn_share = true;
	int				conn_share_limit = -1;
	boolean			state_share = false;
	String			shared_event_ordering = "Publisher";
	String			access_label_hint = null;
	BrokerSSLInfo	ssl_info = null;
	boolean forced_reconnect = false;
	boolean redelivery_count = false;
    boolean redelivery_count_auto = false;
    boolean ack_volatile = false;
	int     client_storage = 0;
	int     client_lifecycle = 0;
	boolean priorityOrdering = false;

	// The POSIX locale of the client is passed to the broker when the session starts
	Locale	locale = (descriptor != null) ? descriptor.getLocale() : Locale.getDefault();
	String	posix_locale = BrokerClient.getPOSIXLocaleFromJava(locale);
	
	// set some parameters if we're connecting in a descriptor
	if (descriptor != null) {
	    conn_share = descriptor.getConnectionShare();
	    conn_share_limit = descriptor.getConnectionShareLimit();
	    state_share = descriptor.getStateShare();
	    forced_reconnect = descriptor.getForcedReconnect();
		redelivery_count = descriptor.getRedeliveryCountEnabled();
        redelivery_count_auto = descriptor.getAutomaticRedeliveryCount();
        ack_volatile = descriptor.getAckVolatile();

		client_storage = descriptor.getClientStorage();
		client_lifecycle = descriptor.getClientLifeCycle();
		priorityOrdering = descriptor.getPriorityOrdering();

		// Shared state cannot be combined with forced reconnect. Event ordering is read only for
		// shared-state clients; otherwise it stays "Publisher".
		if (state_share) {
			if(forced_reconnect) {
				throw new BrokerOutOfRangeException(9655, 1411);
			}
		    shared_event_ordering = descriptor.getSharedEventOrdering();
		}

	    if (descriptor.getSSLKeystore() != null) {
		ssl_info = descriptor.getSSLInfo();
	    }
	    // Only pass a hint if we are using a cert-based system.
	    if (ssl_info != null && ssl_info.cert_file != null &&
		ssl_info.dist_name != null && ssl_info.access_label_hint != null) {
		access_label_hint = ssl_info.access_label_hint;
		// An empty hint is sent as no hint at all.
		if (access_label_hint.length() == 0) {
		    access_label_hint = null;
		}
	    }
	}
	
	// Get the connection
	BrokerConnection	new_conn;
	try {
	    new_conn = BrokerConnection.getConnection(host_name, port, descriptor);
	    new_conn.setBrokerName(broker);
	} catch (BrokerNotRunningException e) {
	    if (e.getMinorCode() == 1021) {
		throw new BrokerNotRunningException(9365, 1021, host_name, base_port);
	    } else {
		throw e;
	    }
	} 
	
	// SSL cert start/end check
	if (new_conn.ssl != null) {
	    // Check for non-expired certificate
	    AwSSLCertificate cert = new_conn.ssl.client_socket.getCertificate();
	    long begin_t, end_t, current_t;
	    
	    if (cert != null) {
		// Certificate dates are in seconds; scale to milliseconds before comparing with
		// currentTimeMillis. The connection is released before the exception leaves.
		begin_t = cert.getBeginDate() * 1000L;
		end_t = cert.getEndDate() * 1000L;
		current_t = System.currentTimeMillis();
		if (begin_t > current_t || end_t < current_t) {
		    new_conn.release();
		    throw new BrokerSecurityException(7753, 1439, host_name);
		}
	    }
	}

	int	old_sess_id = sess_id;
	// Try starting a session on that connection
	try {
	    startSession(new_conn, create_it, state_share, shared_event_ordering,
			 access_label_hint, use_client_id, forced_reconnect,
			 redelivery_count, redelivery_count_auto, ack_volatile, posix_locale, client_storage, client_lifecycle, priorityOrdering);
	} catch (BrokerCommFailureException ex) {
	    // Minor code 1050 is retried once on a fresh connection with the same certificate checks.
	    // Any other failure, or a second failure, releases the connection and propagates.
	    if (ex.getMinorCode() == 1050) {
		// closed connection, try again
		new_conn.release();
		try {
		    new_conn = BrokerConnection.getConnection(host_name,
							      port,
							      descriptor);
		    new_conn.setBrokerName(broker);
		} catch (BrokerNotRunningException e) {
		    if (e.getMinorCode() == 1021) {
			throw new BrokerNotRunningException(6151, 1021, host_name, base_port);
		    } else {
			throw e;
		    }
		}
		// SSL cert start/end check
		if (new_conn.ssl != null) {
		    AwSSLCertificate cert = new_conn.ssl.client_socket.getCertificate();
		    long begin_t, end_t, current_t;
		    if (cert != null) {
			begin_t = cert.getBeginDate() * 1000L;
			end_t = cert.getEndDate() * 1000L;
			current_t = System.currentTimeMillis();
			if (begin_t > current_t || end_t < current_t) {
			    new_conn.release();
			    throw new BrokerSecurityException(8994, 1439, host_name);
			}
		    }
		}
		try {
		    startSession(new_conn, create_it, state_share, shared_event_ordering,
				 access_label_hint, use_client_id, forced_reconnect, redelivery_count, redelivery_count_auto, ack_volatile, posix_locale, client_storage, client_lifecycle, priorityOrdering);
		} catch (BrokerException ex2) {
		    new_conn.release();
		    throw ex2;
		}
	    } else {
		new_conn.release();
		throw ex;
	    }
	} catch (BrokerException ex) {
	    // Every failure path releases new_conn, since it has not yet been stored in conn.
	    new_conn.release();
	    throw ex;
	}
	// Only a client with no earlier session id is added to clients[]; a later reconnect does not
	// add it again.
	if (old_sess_id == 0) {
	    synchronized (clients_lock) {
		int	i;

		// Add this client to the global array
		for (i = 0; (i < clients.length && clients[i] != null); i++);
		// No free slot was found, so grow by 5; i, now the old length, becomes a valid index.
		if (i >= clients.length) {
		    // Increase the size of the array by 5
		    BrokerClient new_clients[] = new BrokerClient[clients.length +	5];
		    System.arraycopy(clients, 0, new_clients, 0, clients.length);
		    clients = new_clients;
		}
		clients[i] = this;
	    }
	}
	// The old connection is released only after the new session has started, so a failed reconnect
	// leaves conn and sess_id's connection untouched.
	if (conn != null) {
	    conn.release();
	    conn.clearSession(old_sess_id);
	}
	conn = new_conn;
	connected = true;
	dead_session = false;
	// A new session restarts request ids at 1 and clears all per-session event and browser flags.
	next_req_id = 1;
	event_req_id = 0;
	pending_checkevents = false;
	check_events_blocked = false;
	browser_open = false;
	
	// if this client was reconnected we need to redo the callback info
	synchronized (callbacks_lock) {
	    for (int i = 0; i < callbacks.length; i++) {
		if (callbacks[i] != null && callbacks[i].client == this) {
		    callbacks[i].sess_id = sess_id;
		    callbacks[i].conn = conn;
		}
	    }
	}
	
	// Only a newly created client with a distinguished name requests a label; the hint is taken
	// from ssl_info directly.
	if (create_it && ssl_info != null && ssl_info.dist_name != null) {
	    try {
		requestAccessLabel(ssl_info.access_label_hint);
	    } catch (BrokerException ex) {
		// We've got a connection and a session, so we can ignore.
	    }
	}
    }

    // Given the host name string, parse out a host name and a port number
    private void parsePort(String broker_host, boolean is_ssl, boolean has_dist_name) throws BrokerException {
	try {
	    int	index = broker_host.indexOf(':');
	    
	    if(index >= 0) {
		// We have what looks like a valid delimiter
		host_name = broker_host.substring(0, index);
		// A leading colon such as ":7000" means localhost.
		if (host_name.length() == 0) {
		    host_name = "localhost";
		}
		String port_string = broker_host.substring(index+1);
		char[] port_chars = port_string.toCharArray();
		for (int i = 0; i < port_chars.length; i++) {
		    if (!Character.isDigit(port_chars[i])) {
			throw new BrokerInvalidPortException(8965, 1661, port_string);
		    }
		}
		try {
		    // Only digits get this far, yet parseInt can still throw. An empty port ("host:") or
		    // one beyond int range falls back to default_port with the same SSL offsets.
		    base_port = Integer.parseInt(port_string);
		    port = base_port;
		    if (is_ssl) {
			if (has_dist_name) {
			    // SSL ports sit below the given base port: two below when a certificate file is
			    // configured, one below otherwise. With "host:6849" that gives 6848 without a
			    // certificate file and 6847 with one. base_port keeps 6849 for error messages.
			    port -= 2;
			} else {
			    port--;
			}
		    }
		} catch (Exception ex) {
		    // Unable to parse an integer
		    base_port = default_port;
		    if (is_ssl) {
			if (has_dist_name) {
			    port = default_port - 2;
			} else {
			    port = default_port-1;
			}
		    } else {
			port = default_port;
		    }
		}
		// Rejects port 0 and small SSL bases, e.g. "host:1" with a certificate file yields -1.
		if(port < 1)  {
		    throw new BrokerInvalidPortException(8980, 1660);
		}
		return;
	    }
	} catch (BrokerException ex) {
	    // Rethrown as is so the invalid port errors above are not swallowed by the generic catch
	    // below.
	    throw ex;
	} catch (Exception ex) {
	    // fall through to the defaults below
	}
	
	// flow comes here if the delimiter not found or an exception
	host_name = broker_host;
	// Reached when there is no colon: the whole string is the host and the default port applies,
	// with the same SSL offsets.
	if(host_name.length() == 0)
	    host_name = "localhost";
	base_port = default_port;
	if (is_ssl) {
	    if (has_dist_name) {
		port = default_port - 2;
	    } else {
		port = default_port-1;
	    }
	} else {
	    port = default_port;
	}
	if(port < 1)
	    throw new BrokerInvalidPortException(8981, 1660);
    }

	// Parse a string made of a count followed by that many quoted names
	static String[] parseNameList(String st) {
		// The format is a count followed by that many quoted names. Each step resumes one past the
		// end the helper returns, skipping the separator. A count of 0 gives an empty array.
		int			pos = 0;
		int			end = BrokerConnection.findNumericParamEnd(st, pos);
		int			count = BrokerConnection.parseNumberFromString(st, pos, end);
		pos = end + 1;

		String	names[] = new String[count];

		for (int i = 0; i < count; i++) {
			end = BrokerConnection.findQuotedStringEnd(st, pos);
			names[i] = BrokerConnection.parseQuotedStringFromString(st, pos);
			pos = end+1;
		}
		return names;
    }

}
