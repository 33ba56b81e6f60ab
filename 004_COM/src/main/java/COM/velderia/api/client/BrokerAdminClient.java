package COM.velderia.api.client;

/**
   <b>Internal API</b>: Broker administration client.
*/
public class BrokerAdminClient extends BrokerClient
{
    /**
     * LIFECYCLE values index life_cycle_strings directly: 1 maps to "-id" and 2 to "-ed". Index 0
     * ("-x") is never selected by the lookups in this class.
     */
    private static final int LIFECYCLE_MIN                  = 1;
    public static final int LIFECYCLE_DESTROY_ON_DISCONNECT = 1;
    public static final int LIFECYCLE_EXPLICIT_DESTROY      = 2;
    private static final int LIFECYCLE_MAX                  = 2;

    /**
     * AUTH_TYPE values index auth_strings and auth_types in parallel: 0 is "none"/"None" and 1 is
     * "ssl"/"SSL". AUTH_TYPE_MIN and AUTH_TYPE_MAX bound valid indexes for both arrays.
     */
    static final int AUTH_TYPE_MIN         = 0;
    public static final int AUTH_TYPE_NONE = 0;
    public static final int AUTH_TYPE_SSL  = 1;
    static final int AUTH_TYPE_MAX         = 1;

    /**
     * Transaction states are consecutive codes 0 to 11, with TRANSACTION_UNKNOWN as the highest.
     */
    public static final int TRANSACTION_OPEN               = 0;
    public static final int TRANSACTION_COMMIT             = 1;
    public static final int TRANSACTION_ROLLBACK           = 2;
    public static final int TRANSACTION_END_SUCCESS        = 3;
    public static final int TRANSACTION_ROLLBACK_ONLY      = 4;
    public static final int TRANSACTION_PREPARED           = 5;
    public static final int TRANSACTION_HEURISTIC_COMMIT   = 6;
    public static final int TRANSACTION_HEURISTIC_ROLLBACK = 7;
    public static final int TRANSACTION_FAILING            = 8;
    public static final int TRANSACTION_PREPARING          = 9;
    public static final int TRANSACTION_FINISHING          = 10;
    public static final int TRANSACTION_UNKNOWN            = 11;

    /**
     * The two recovery modes are 0 and 1.
     */
    public static final int RECOVER_RESTRICTED = 0;
    public static final int RECOVER_GLOBAL     = 1;

    // String constants in array
    private static final String[] life_cycle_strings =
	{ "-x", "-id", "-ed" };

    /**
     * Index order matches the required_encryption values set in getClientGroupInfo: 0 none, 1
     * export, 2 domestic.
     */
    private static final String[] encrypt_strings =
	{ "none", "export", "domestic" };

    private static final String[] auth_strings =
	{ "none", "ssl" };

    static final String[] auth_types =
	{ "None", "SSL" };

    /**
       Creates an admin client for the specified broker.
       @param broker_host      the name of the host on which the broker is running.
       @param broker_name      the name of the broker to connect to.  This can be <b>null</b> for the broker
                               that was running locally when the client library was installed.
       @param client_id        the identifier for this client.
       @param client_group     the name of the client group for this new client.
       @param app_name         the name of the application whose client group this client belongs to,
                               or <b>null</b> if it is not present.
       @param descr            a descriptor object describing the connection
                               method, with any additional relevant parameters.
       @exception BrokerAuthorizationException <b>Authorization failed</b>.  This error is issued when the user,
                               password or client group name failed to be authorized by the
                               server.  The cause may be an invalid user name or password, or an
                               invalid client group name, or an inappropriate access label.
       @exception BrokerClientExistsException <b>Client exists</b>.  This error is issued when the client
                               already exists.
       @exception BrokerClientGroupLimitException <b>Limit exceeded</b>.  This error is issued when one or
                               more of the broker limits, such as <i>max-clients</i> or
                               <i>max-clients-per-user</i>, have been exceeded.
       @exception BrokerConnectionFailedException {@connfailedeinfo}
       @exception BrokerConnectionParametersException <b>Invalid connection parameters</b>.
       @exception BrokerIncompatibleLibraryException <b>Incompatible library</b>.  This error is issued when
                               the client has connected to either the router service or the name of
                               the host on which the broker is running, but the server is not a
                               compatible broker.
       @exception BrokerInvalidClientGroupNameException <b>Invalid client group name</b>.
       @exception BrokerInvalidClientIDException <b>Invalid client ID</b>.
       @exception BrokerInvalidStartTokenException <b>Invalid start token</b>.
       @exception BrokerNoPermissionException <b>Operation not permitted</b>.  For example, the client group
                               was a system-defined one.
       @exception BrokerNotInstalledException {@brnotinsterr}
       @exception BrokerOutOfMemoryException <b>Out of memory</b>.  This error is issued when the client
                               cannot be created because of a lack of sufficient memory on the
                               server.
       @exception BrokerTimeoutException <b>Timed out waiting for the reply from the server</b>.
       @exception BrokerUnknownClientGroupException <b>Unknown client group</b>.
       @exception BrokerVersionMismatchException <b>Version mismatch</b>.  The server is not compatible
                               with the client library.
       @see BrokerConnectionDescriptor
    */
    public BrokerAdminClient(String broker_host,
			     String broker_name,
			     String client_id,
			     String client_group,
			     String app_name,
			     BrokerConnectionDescriptor descr)
	throws BrokerException
    {
	super(broker_host, broker_name, client_id, client_group, app_name, descr);
    }

    /**
     * This constructor takes no client group or application name. reconnectAdmin and the reconnect
     * branch of newOrReconnectAdmin both use it.
     */
    protected BrokerAdminClient(String broker_host,
				String broker_name,
				String client_id,
				BrokerConnectionDescriptor descr)
	throws BrokerException
    {
	super(broker_host, broker_name, client_id, descr);
    }

    /**
       Reconnects to an existing admin client with the specified IDs.
    */
    public static BrokerAdminClient reconnectAdmin(String broker_host,
						   String broker_name,
						   String client_id,
					    	   BrokerConnectionDescriptor descr)
	throws BrokerException
    {
	try {
	    // Uses the four-argument constructor, so the caller gives only host, broker, client id and
	    // descriptor.
	    return new BrokerAdminClient(broker_host, broker_name, client_id, descr);
	} catch (BrokerException ex) {
	    // The tag names this method; the exception is rethrown as it is.
	    ex.tag("BrokerAdminClient.reconnectAdmin");
	    throw ex;
	}
    }

    /**
       Creates a new admin client for the specified broker, or reconnects to
       an existing admin client with the same IDs as the new one.
       @param broker_host      the name of the host on which the broker is running.
       @param broker_name      the name of the broker to connect to.  This can be <b>null</b> for the broker
                               that was running locally when the client library was installed.
       @param client_id        the identifier for this client.
       @param client_group     the name of the client group for this new client.
       @param app_name         the name of the application whose client group this client belongs to,
                               or <b>null</b> if it is not present.
       @param descr            a descriptor object describing the connection
                               method, with any additional relevant parameters.
       @exception BrokerAuthorizationException <b>Authorization failed</b>.  This error is issued when the user,
                               password or client group name failed to be authorized by the
                               server.  The cause may be an invalid user name or password, or an
                               invalid client group name, or an inappropriate access label.
       @exception BrokerClientGroupLimitException <b>Limit exceeded</b>.  This error is issued when one or
                               more of the broker limits, such as <i>max-clients</i> or
                               <i>max-clients-per-user</i>, have been exceeded.
       @exception BrokerConnectionFailedException {@connfailedeinfo}
       @exception BrokerConnectionParametersException <b>Invalid connection parameters</b>.
       @exception BrokerIncompatibleLibraryException <b>Incompatible library</b>.  This error is issued when
                               the client has connected to either the router service or the name of
                               the host on which the broker is running, but the server is not a
                               compatible broker.
       @exception BrokerInvalidClientGroupNameException <b>Invalid client group name</b>.
       @exception BrokerInvalidStartTokenException <b>Invalid start token</b>.
       @exception BrokerNoPermissionException <b>Operation not permitted</b>.  For example, the client group
                               was a system-defined one.
       @exception BrokerNotInstalledException {@brnotinsterr}
       @exception BrokerOutOfMemoryException <b>Out of memory</b>.  This error is issued when the client
                               cannot be created because of a lack of sufficient memory on the
                               server.
       @exception BrokerTimeoutException <b>Timed out waiting for the reply from the server</b>.
       @exception BrokerUnknownClientGroupException <b>Unknown client group</b>.
       @exception BrokerVersionMismatchException <b>Version mismatch</b>.  The server is not compatible
                               with the client library.
       @see BrokerConnectionDescriptor
    */
    public static BrokerAdminClient newOrReconnectAdmin(String broker_host,
							String broker_name,
							String client_id,
							String client_group,
							String app_name,
							BrokerConnectionDescriptor descr)
	throws BrokerException
    {
	try {
	    // The inner try catches only BrokerClientExistsException from the create call and turns it
	    // into a reconnect through the protected constructor. It sits inside the outer try so that
	    // errors from either path, and from the null checks, are tagged with this method's name.
	    try {
		// check for null params
		if (broker_host == null) {
		    throw new BrokerNullParameterException(8065, 1400,
			"broker_host");
		}

		// An empty client_id is rejected the same way as null, before any connection is tried.
		// broker_name is not checked here and may be null.
		if (client_id == null || client_id.length() < 1) {
		    throw new BrokerNullParameterException(8066, 1400,
			"client_id");
		}

		return new BrokerAdminClient(broker_host, broker_name, client_id,
		    client_group, app_name, descr);
	    } catch (BrokerClientExistsException ex) {
		// The reconnect passes neither client_group nor app_name. A BrokerException thrown here is
		// not caught by the inner handler, so it goes straight to the outer catch.
		return new BrokerAdminClient(broker_host, broker_name, client_id, descr);
	    }
	} catch (BrokerException ex) {
	    ex.tag("BrokerAdminClient.newOrReconnectAdmin");
	    throw ex;
	}
    }

    /**
       <b>Administrative</b>: Creates a client group.

       @param client_group_name        the name of the new client group.
       @param life_cycle               the life cycle (LIFECYCLE_DESTROY_ON_DISCONNECT|LIFECYCLE_EXPLICIT_DESTROY).
       @param storage_type             the storage type (STORAGE_MEMORY|STORAGE_FILE|STORAGE_PERSISTENT)
                                       of this client group.
       @exception BrokerClientGroupExistsException <b>Client group exists</b>.
       @exception BrokerConnectionException {@commfailsys}
       @exception BrokerConnectionFailedException {@connfailedeinfo}
       @exception BrokerInvalidClientException <b>Invalid client</b>.  This error is issued when the client
                               is not in a valid state for the current operation.
       @exception BrokerInvalidClientGroupNameException <b>Invalid client group name</b>.
                               The specified string contains invalid characters for a
                               client group name or is {@string_over_255}.
       @exception BrokerNoPermissionException <b>Operation not permitted</b>.  For example, the client group
                               was a system-defined one.
       @exception BrokerNullParameterException <b>Null parameter</b>.  One of the parameters was <b>null</b>.
       @exception BrokerOutOfMemoryException <b>Out of memory</b>.  This error is issued when the client
                               cannot be created because of a lack of sufficient memory on the
                               server.
       @exception BrokerOutOfRangeException <b>Value out of range</b>.
       @exception BrokerTimeoutException <b>Timed out waiting for reply</b>.
       @exception BrokerUnknownServiceException <b>Service or server not found.</b>
	           It is possible the reply timed out because the server crashed.
       @exception BrokerVersionMismatchException <b>Version mismatch</b>.  The server is not compatible
                               with the client library.
    */
    public void createClientGroup(String client_group_name,
				  int life_cycle,
				  int storage_type)
	throws BrokerException
    {
	try {
	    if (!connected) {
		throw new BrokerInvalidClientException(7877, 1230);
	    }

            if (client_group_name == null) {
		throw new BrokerNullParameterException(7878, 1400, "client_group_name");
            }

	    // A name with non-printable characters is rejected here as an invalid name, and no request
	    // is sent. destroyClientGroup and getClientGroupInfo report the same case as an unknown
	    // client group instead.
	    if (false == BrokerPacked.isPrintable(client_group_name)) {
		throw new BrokerInvalidClientGroupNameException(8003, 1600, client_group_name);
	    }

	    // Both range checks must run before the array lookups below, because life_cycle and
	    // storage_type are used directly as indexes. A life_cycle of 3 or more, or a negative one,
	    // would index past life_cycle_strings instead of raising BrokerOutOfRangeException. A
	    // life_cycle of 0 would select the "-x" entry.
	    if (life_cycle < LIFECYCLE_DESTROY_ON_DISCONNECT
	    || life_cycle > LIFECYCLE_EXPLICIT_DESTROY) {
		throw new BrokerOutOfRangeException(8004, 1427);
	    }

	    // Storage types are accepted only as 1 to 3, the same indexes getClientGroupInfo looks up
	    // when decoding a reply.
	    if (storage_type < 1
	    || storage_type > 3) {
		throw new BrokerOutOfRangeException(8005, 1426);
	    }

            // The request body is a leading space, the quoted group name, the life cycle flag, the
            // storage flag and a newline. For example, life_cycle 2 contributes "-ed" as the token
            // after the name.
            StringBuffer buf = new StringBuffer();

	    buf.append(" ");
	    appendQuoted( buf, client_group_name);
	    String storage_st = storage_type_strings[storage_type];
            buf.append(" " + life_cycle_strings[life_cycle] + " " +
		storage_st + "\n");

	    int req_id = sendWithReconnect("cg.new", buf.toString(), null);

	    BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

	    // A null reply is treated as a timeout.
	    if (reply == null) {
		throw new BrokerTimeoutException(7879, 1450);
	    }

	    // reply_type 2 is success and 1 is an error carrying err_code. Known codes map to typed
	    // exceptions; any other code, or any other reply type, goes to defaultBrokerException.
	    if (reply.reply_type == 2) {
		// success
	    } else if (reply.reply_type == 1) {
		if (reply.err_code == 79) {
		    throw new BrokerClientGroupExistsException(8006,
			1540, client_group_name);
		} else if (reply.err_code == 39) {
		    throw new BrokerInvalidClientGroupNameException(8007,
			1600, client_group_name);
		} else if (reply.err_code == 44) {
		    throw new BrokerOutOfRangeException(8008, 1428);
		} else if (reply.err_code == 13) {
		    throw new BrokerNoPermissionException(8009, 1382);
		}

		defaultBrokerException(7880, reply);
	    } else {
		defaultBrokerException(7881, null);
	    }
	} catch (BrokerException ex) {
	    // Every BrokerException raised inside the try, including the local validation errors, gets
	    // this method's name as a tag and is then rethrown.
	    ex.tag("BrokerAdminClient.createClientGroup");
	    throw ex;
	}
    }

    /**
       <b>Administrative</b>: Destroys a client group.

       @param client_group_name        the name of the client group to destroy.
       @param force_destroy            if this is <b>true</b>, then the
            client group is destroyed even if there are live/stored events
            associated with it.  Otherwise, the destroy operation fails if there
            are any live/stored events associated with the client group.
       @exception BrokerConnectionException {@commfailsys}
       @exception BrokerConnectionFailedException {@connfailedeinfo}
       @exception BrokerDependencyException <b>Dependency existed</b>.
		   for example, client group had events stored.
       @exception BrokerInvalidClientException <b>Invalid client</b>.  This error is issued when the client
                               is not in a valid state for the current operation.
       @exception BrokerNoPermissionException <b>Operation not permitted</b>.  For example, the client group
                               was a system-defined one.
       @exception BrokerNullParameterException <b>Null parameter</b>.  One of the parameters was <b>null</b>.
       @exception BrokerTimeoutException <b>Timed out waiting for reply</b>.
       @exception BrokerUnknownClientGroupException <b>Unknown client group</b>.
       @exception BrokerUnknownServiceException <b>Service or server not found.</b>
	           It is possible the reply timed out because the server crashed.
       @exception BrokerVersionMismatchException <b>Version mismatch</b>.  The server is not compatible
                               with the client library.
    */
    public void destroyClientGroup(String client_group_name,
				   boolean force_destroy)
	throws BrokerException
    {
	try {
	    if (!connected) {
		throw new BrokerInvalidClientException(7882, 1230);
	    }

            if (client_group_name == null) {
		throw new BrokerNullParameterException(7883, 1400, "client_group_name");
            }

	    // A non-printable name is reported as an unknown client group rather than an invalid name,
	    // and no request is sent.
	    if (false == BrokerPacked.isPrintable(client_group_name)) {
		throw new BrokerUnknownClientGroupException(8010,
		    1471, client_group_name);
	    }

            StringBuffer buf = new StringBuffer();

	    buf.append(" ");
	    appendQuoted( buf, client_group_name);
	    // "-force" is placed after the quoted name and before the newline. Without it, err_code 78
	    // from the server becomes BrokerDependencyException.
	    if (force_destroy) {
		buf.append(" -force");
	    }
	    buf.append("\n");

	    int req_id = sendWithReconnect("cg.del", buf.toString(), null);

	    BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

	    if (reply == null) {
		throw new BrokerTimeoutException(7884, 1450);
	    }

	    if (reply.reply_type == 2) {
		// success
	    } else if (reply.reply_type == 1) {
		if (reply.err_code == 78) {
		    throw new BrokerDependencyException(8011, 1551);
		} else if (reply.err_code == 47) {
		    throw new BrokerUnknownClientGroupException(8012,
			1471, client_group_name);
		} else if (reply.err_code == 13) {
		    throw new BrokerNoPermissionException(8013, 1382);
		} else if (reply.err_code == 17) {
		    throw new BrokerNoPermissionException(8539, 1385);
		}

		defaultBrokerException(7885, reply);
	    } else {
		defaultBrokerException(7886, null);
	    }
	} catch (BrokerException ex) {
	    ex.tag("BrokerAdminClient.destroyClientGroup");
	    throw ex;
	}
    }

    /**
       <b>Administrative</b>: Gets the current list of client group names.

       @return an array containing the list of all client group names on the broker.
       @exception BrokerConnectionException {@commfailsys}
       @exception BrokerConnectionFailedException {@connfailedeinfo}
       @exception BrokerInvalidClientException <b>Invalid client</b>.  This error is issued when the client
                               is not in a valid state for the current operation.
       @exception BrokerNoPermissionException <b>Operation not permitted</b>.  For example, the client group
                               was a system-defined one.
       @exception BrokerTimeoutException <b>Timed out waiting for reply</b>.
       @exception BrokerUnknownServiceException <b>Service or server not found.</b>
	           It is possible the reply timed out because the server crashed.
       @exception BrokerVersionMismatchException <b>Version mismatch</b>.  The server is not compatible
                               with the client library.
    */
    public String[] getClientGroupNames()
	throws BrokerException
    {
	try {
	    if (!connected) {
		throw new BrokerInvalidClientException(7887, 1230);
	    }

	    // The list command takes no arguments, so the body is only the terminating newline.
	    int req_id = sendWithReconnect("br.listcg", "\n", null);

	    BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

	    if (reply == null) {
		throw new BrokerTimeoutException(7889, 1450);
	    }

	    if (reply.reply_type == 2) {
		return parseNameList(reply.reply_string);
	    } else if (reply.reply_type == 1) {
		if (reply.err_code == 13) {
		    throw new BrokerNoPermissionException(8014, 1382);
		}
		defaultBrokerException(7890, reply);
	    } else {
		defaultBrokerException(7891, null);
	    }

	    // Reached only if defaultBrokerException returns instead of throwing; the caller then gets
	    // null rather than an array.
	    return null;
	} catch (BrokerException ex) {
	    ex.tag("BrokerAdminClient.getClientGroupNames");
	    throw ex;
	}
    }

    /**
       <b>Administrative</b>: Gets the set of client groups which currently have publish
       access for an event type.
       @return an array containing the list of all client group that are allowed to publish events of the specified type.
       @param event_type_name the fully qualified pathname of the event
              type, starting with <b>Root</b>, for which such
              client groups are needed.
              For example, <b>Root.alerts.critical</b> identifies
              the <i>critical</i> event type, which is a subtype of <i>alerts</i>,
	      which in turn is a subtype of the implicitly defined root event
	      type <i>Root</i>.
       @exception BrokerConnectionException {@commfailsys}
       @exception BrokerConnectionFailedException {@connfailedeinfo}
       @exception BrokerInvalidClientException <b>Invalid client</b>.  This error is issued when the client
                               is not in a valid state for the current operation.
       @exception BrokerNoPermissionException <b>Operation not permitted</b>.  For example, the client group
                               was a system-defined one.
       @exception BrokerNullParameterException <b>Null parameter</b>.  One of the parameters was <b>null</b>.
       @exception BrokerTimeoutException <b>Timed out waiting for reply</b>.
       @exception BrokerUnknownServiceException <b>Service or server not found.</b>
	           It is possible the reply timed out because the server crashed.
       @exception BrokerUnknownEventTypeException <b>Unknown event type.</b>
       		   The specified event type name does not exist.
       @exception BrokerVersionMismatchException <b>Version mismatch</b>.  The server is not compatible
                               with the client library.
    */
    public String[] getClientGroupsWhichCanPublish(String event_type_name)
	throws BrokerException
    {
	try {
	    if (!connected) {
		throw new BrokerInvalidClientException(7892, 1230);
	    }

            if (event_type_name == null) {
		throw new BrokerNullParameterException(7893, 1400, "event_type_name");
            }

	    // A malformed event type name fails locally as an unknown event type, so the server is
	    // never asked.
	    if (false == BrokerPacked.isValidEventString(event_type_name)) {
		throw new BrokerUnknownEventTypeException(7894,
		    1490, event_type_name);
	    }

	    // Unlike client group names, the event type name is appended unquoted. For
	    // Root.alerts.critical the body is " -canpub Root.alerts.critical\n", sent with the same
	    // command as getClientGroupNames; the flag selects the filter.
	    int req_id = sendWithReconnect("br.listcg", " -canpub " +
		event_type_name + "\n", null);

	    BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

	    if (reply == null) {
		throw new BrokerTimeoutException(7895, 1450);
	    }

	    if (reply.reply_type == 2) {
		return parseNameList(reply.reply_string);
	    } else if (reply.reply_type == 1) {
		// err_code 53 is the server's unknown event type, reported with the same exception as the
		// local check above.
		if (reply.err_code == 53) {
		    throw new BrokerUnknownEventTypeException(8015,
			1490, event_type_name);
		} else if (reply.err_code == 13) {
		    throw new BrokerNoPermissionException(8016, 1382);
		}
		defaultBrokerException(7896, reply);
	    } else {
		defaultBrokerException(7897, null);
	    }

	    return null;
	} catch (BrokerException ex) {
	    ex.tag("BrokerAdminClient.getClientGroupsWhichCanPublish");
	    throw ex;
	}
    }

    /**
       <b>Administrative</b>: Gets the set of client groups which currently have subscribe
       access to an event type.
       @return an array containing the names of all of the client groups that can
       subscribe to the specified event type.
       @param event_type_name the fully qualified pathname of the event
              type, starting with <b>Root</b>, for which such
              client groups are needed.
              For example, <b>Root.alerts.critical</b> identifies
              the <i>critical</i> event type, which is a subtype of <i>alerts</i>,
	      which in turn is a subtype of the implicitly defined root event
	      type <i>Root</i>.
       @exception BrokerConnectionException {@commfailsys}
       @exception BrokerConnectionFailedException {@connfailedeinfo}
       @exception BrokerInvalidClientException <b>Invalid client</b>.  This error is issued when the client
                               is not in a valid state for the current operation.
       @exception BrokerNoPermissionException <b>Operation not permitted</b>.  For example, the client group
                               was a system-defined one.
       @exception BrokerNullParameterException <b>Null parameter</b>.  One of the parameters was <b>null</b>.
       @exception BrokerTimeoutException <b>Timed out waiting for reply</b>.
       @exception BrokerUnknownServiceException <b>Service or server not found.</b>
	           It is possible the reply timed out because the server crashed.
       @exception BrokerUnknownEventTypeException <b>Unknown event type.</b>
       		   The specified event type name does not exist.
       @exception BrokerVersionMismatchException <b>Version mismatch</b>.  The server is not compatible
                               with the client library.
    */
    public String[] getClientGroupsWhichCanSubscribe(String event_type_name)
	throws BrokerException
    {
	try {
	    if (!connected) {
		throw new BrokerInvalidClientException(7898, 1230);
	    }

            if (event_type_name == null) {
		throw new BrokerNullParameterException(7899, 1400, "event_type_name");
            }

	    if (false == BrokerPacked.isValidEventString(event_type_name)) {
		throw new BrokerUnknownEventTypeException(7900,
		    1490, event_type_name);
	    }

	    // Same request shape as getClientGroupsWhichCanPublish, with the flag -cansub.
	    int req_id = sendWithReconnect("br.listcg", " -cansub " +
		event_type_name + "\n", null);

	    BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

	    if (reply == null) {
		throw new BrokerTimeoutException(7901, 1450);
	    }

	    if (reply.reply_type == 2) {
		return parseNameList(reply.reply_string);
	    } else if (reply.reply_type == 1) {
		if (reply.err_code == 53) {
		    throw new BrokerUnknownEventTypeException(8017,
			1490, event_type_name);
		} else if (reply.err_code == 13) {
		    throw new BrokerNoPermissionException(8018, 1382);
		}
		defaultBrokerException(7902, reply);
	    } else {
		defaultBrokerException(7903, null);
	    }

	    return null;
	} catch (BrokerException ex) {
	    ex.tag("BrokerAdminClient.getClientGroupsWhichCanSubscribe");
	    throw ex;
	}
    }

    /**
       <b>Administrative</b>: Gets the set of client groups which currently have 
       access to log publish an event type.
       @return an array containing the list of all client group that are allowed
       to log publish events of the specified type.
       @param event_type_name the fully qualified pathname of the event
              type, starting with <b>Root</b>, for which such
              client groups are needed.
              For example, <b>Root.alerts.critical</b> identifies
              the <i>critical</i> event type, which is a subtype of <i>alerts</i>,
	      which in turn is a subtype of the implicitly defined root event
	      type <i>Root</i>.
       @exception BrokerConnectionException {@commfailsys}
       @exception BrokerConnectionFailedException {@connfailedeinfo}
       @exception BrokerInvalidClientException <b>Invalid client</b>.  This error is issued when the client
                               is not in a valid state for the current operation.
       @exception BrokerNoPermissionException <b>Operation not permitted</b>.  For example, the client group
                               was a system-defined one.
       @exception BrokerNullParameterException <b>Null parameter</b>.  One of the parameters was <b>null</b>.
       @exception BrokerTimeoutException <b>Timed out waiting for reply</b>.
       @exception BrokerUnknownServiceException <b>Service or server not found.</b>
                   It is possible the reply timed out because the server crashed.
       @exception BrokerUnknownEventTypeException <b>Unknown event type.</b>
                       The specified event type name does not exist.
       @exception BrokerVersionMismatchException <b>Version mismatch</b>.  The server is not compatible
                               with the client library.
       @noop
    */
    public String[] getClientGroupsWhichCanLogPublish(String event_type_name)
        throws BrokerException
    {
        try {
            if (!connected) {
	        throw new BrokerInvalidClientException(9785, 1230);
	    }

            if (event_type_name == null) {
		throw new BrokerNullParameterException(9786, 1400, "event_type_name");
            }

	    if (false == BrokerPacked.isValidEventString(event_type_name)) {
		throw new BrokerUnknownEventTypeException(9787,
		    1490, event_type_name);
	    }

	    // Same request shape as getClientGroupsWhichCanPublish, with the flag -canlogpub.
	    int req_id = sendWithReconnect("br.listcg", " -canlogpub " +
		event_type_name + "\n", null);

	    BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

	    if (reply == null) {
		throw new BrokerTimeoutException(9788, 1450);
	    }

	    if (reply.reply_type == 2) {
		return parseNameList(reply.reply_string);
	    } else if (reply.reply_type == 1) {
		if (reply.err_code == 53) {
		    throw new BrokerUnknownEventTypeException(6054,
			1490, event_type_name);
		} else if (reply.err_code == 13) {
		    throw new BrokerNoPermissionException(6055, 1382);
		}
		defaultBrokerException(9789, reply);
	    } else {
		defaultBrokerException(9790, null);
	    }
	    return null;
	} catch (BrokerException ex) {
	    ex.tag("BrokerAdminClient.getClientGroupsWhichCanLogPublish");
	    throw ex;
	}
    }

    /**
       <b>Administrative</b>: Gets the set of client groups which currently have
       access to log acknowledge an event type.
       @return an array containing the list of all client group that are allowed to log acknowledge events of the specified type.
       @param event_type_name the fully qualified pathname of the event
              type, starting with <b>Root</b>, for which such
              client groups are needed.
              For example, <b>Root.alerts.critical</b> identifies
              the <i>critical</i> event type, which is a subtype of <i>alerts</i>,
	      which in turn is a subtype of the implicitly defined root event
	      type <i>Root</i>.
       @exception BrokerConnectionException {@commfailsys}
       @exception BrokerConnectionFailedException {@connfailedeinfo}
       @exception BrokerInvalidClientException <b>Invalid client</b>.  This error is issued when the client
                               is not in a valid state for the current operation.
       @exception BrokerNoPermissionException <b>Operation not permitted</b>.  For example, the client group
                               was a system-defined one.
       @exception BrokerNullParameterException <b>Null parameter</b>.  One of the parameters was <b>null</b>.
       @exception BrokerTimeoutException <b>Timed out waiting for reply</b>.
       @exception BrokerUnknownServiceException <b>Service or server not found.</b>
	           It is possible the reply timed out because the server crashed.
       @exception BrokerUnknownEventTypeException <b>Unknown event type.</b>
       		   The specified event type name does not exist.
       @exception BrokerVersionMismatchException <b>Version mismatch</b>.  The server is not compatible
                               with the client library.
       @noop
    */
    public String[] getClientGroupsWhichCanLogAcknowledge(String event_type_name)
	throws BrokerException
    {
        try {
	    if (!connected) {
	        throw new BrokerInvalidClientException(9791, 1230);
	    }

            if (event_type_name == null) {
		throw new BrokerNullParameterException(9792, 1400, "event_type_name");
            }

	    if (false == BrokerPacked.isValidEventString(event_type_name)) {
		throw new BrokerUnknownEventTypeException(9793,
		    1490, event_type_name);
	    }

	    // Same request shape as getClientGroupsWhichCanPublish, with the flag -canlogack.
	    int req_id = sendWithReconnect("br.listcg", " -canlogack " +
		event_type_name + "\n", null);

	    BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

	    if (reply == null) {
		throw new BrokerTimeoutException(9794, 1450);
	    }

	    if (reply.reply_type == 2) {
		return parseNameList(reply.reply_string);
	    } else if (reply.reply_type == 1) {
		if (reply.err_code == 53) {
		    throw new BrokerUnknownEventTypeException(6056,
			1490, event_type_name);
		} else if (reply.err_code == 13) {
		    throw new BrokerNoPermissionException(6057, 1382);
		}
		defaultBrokerException(9795, reply);
	    } else {
		defaultBrokerException(9796, null);
	    }

	    return null;
	} catch (BrokerException ex) {
	    ex.tag("BrokerAdminClient.getClientGroupsWhichCanLogAcknowledge");
	    throw ex;
	}
    }


    /**
       <b>Administrative</b>: Describes the information associated with a client group name.
       @return a BrokerClientGroupInfo object containing the information about the client group.
       @param client_group_name        the name of the client group to describe.
       @exception BrokerConnectionException {@commfailsys}
       @exception BrokerConnectionFailedException {@connfailedeinfo}
       @exception BrokerInvalidClientException <b>Invalid client</b>.  This error is issued when the client
                               is not in a valid state for the current operation.
       @exception BrokerNoPermissionException <b>Operation not permitted</b>.  For example, the client group
                               was a system-defined one.
       @exception BrokerNullParameterException <b>Null parameter</b>.  One of the parameters was <b>null</b>.
       @exception BrokerTimeoutException <b>Timed out waiting for reply</b>.
       @exception BrokerUnknownClientGroupException <b>Unknown client group</b>.
       @exception BrokerUnknownServiceException <b>Service or server not found.</b>
	           It is possible the reply timed out because the server crashed.
       @exception BrokerVersionMismatchException <b>Version mismatch</b>.  The server is not compatible
                               with the client library.
    */
    public BrokerClientGroupInfo getClientGroupInfo(String client_group_name)
	throws BrokerException
    {
	try {
	    if (!connected) {
		throw new BrokerInvalidClientException(7904, 1230);
	    }

            if (client_group_name == null) {
		throw new BrokerNullParameterException(7905, 1400, "client_group_name");
            }

	    // As in destroyClientGroup, a non-printable name is reported as unknown without contacting
	    // the server.
	    if (false == BrokerPacked.isPrintable(client_group_name)) {
		throw new BrokerUnknownClientGroupException(8019,
		    1471, client_group_name);
	    }

            StringBuffer buf = new StringBuffer();

	    buf.append(" ");
	    appendQuoted( buf, client_group_name);
	    buf.append("\n");

	    // The body is a leading space, the quoted name and a newline, with no flags.
	    int req_id = sendWithReconnect("br.infocg", buf.toString(), null);

	    BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

	    if (reply == null) {
		throw new BrokerTimeoutException(7906, 1450);
	    }

	    if (reply.reply_type == 2) {
		// The reply is positional: a leading number, then seven quoted fields in fixed order
		// (name, description, life cycle flag, storage flag, system flag, encryption flag, label
		// flag). Each field is found with a find call and parsed from the same pos. Setting pos to
		// end + 1 steps past the separator, so reordering, adding or skipping a step shifts every
		// later field.
		int pos = 0;
		BrokerClientGroupInfo info = new BrokerClientGroupInfo();
		int end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
		// leading number is parsed but not used
		BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
		pos = end + 1;
		end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
		String st = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
		info.name = st;
		pos = end + 1;
		end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
		st = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
		info.description = st;
		pos = end + 1;
		end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
		st = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
		pos = end + 1;
		// An unrecognised life cycle flag leaves DESTROY_ON_DISCONNECT rather than failing. The
		// loop starts at 1, so the "-x" entry at index 0 of life_cycle_strings can never match.
		// For example "-ed" gives EXPLICIT_DESTROY (2).
		info.life_cycle = LIFECYCLE_DESTROY_ON_DISCONNECT; // default if not found
		for (int j = LIFECYCLE_DESTROY_ON_DISCONNECT;
		j <= LIFECYCLE_EXPLICIT_DESTROY; j++) {
		    if (life_cycle_strings[j].equals(st)) {
			info.life_cycle = j;
			break;
		    }
		}
		end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
		st = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
		pos = end + 1;
		// An unrecognised storage flag yields 2 instead of an error. Only indexes 1 to 3 of
		// storage_type_strings are compared, the same range createClientGroup accepts.
		info.storage_type = 2; // default if not found
		for (int j = 1; j <= 3; j++) {
		    if (storage_type_strings[j].equals(st)) {
			info.storage_type = j;
			break;
		    }
		}
		end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
		st = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
		pos = end + 1;
		// Only the exact flag "-sys" marks the group system-defined; any other value gives false.
		info.is_system_defined = st.equals("-sys");
		end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
		st = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
		pos = end + 1;
		// These levels line up with the indexes of encrypt_strings: "-crypt-dom" gives 2
		// ("domestic"), "-crypt-exp" gives 1 ("export"), and anything else falls back to 0
		// ("none").
		if (st.equals("-crypt-dom")) {
		    info.required_encryption = 2;
		} else if (st.equals("-crypt-exp")) {
		    info.required_encryption = 1;
		} else {
		    info.required_encryption = 0;
		}
		end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
		st = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
		pos = end + 1;
		// Only the exact flag "-label-req" sets access_label_required; any other value clears it.
		if (st.equals("-label-req")) {
		    info.access_label_required = true;
		} else {
		    info.access_label_required = false;
		}

		return info;
	    } else if (reply.reply_type == 1) {
		if (reply.err_code == 47) {
		    throw new BrokerUnknownClientGroupException(8020,
			1471, client_group_name);
		} else if (reply.err_code == 13) {
		    throw new BrokerNoPermissionException(8021, 1382);
		}
		defaultBrokerException(7907, reply);
	    } else {
		defaultBrokerException(7908, null);
	    }
	    return null;
	} catch (BrokerException ex) {
	    ex.tag("BrokerAdminClient.getClientGroupInfo");
	    throw ex;
	}
    }

}
