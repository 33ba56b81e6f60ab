package COM.velderia.api.client;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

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
    // operations
    /**
     * Indexed by a client group's life_cycle, which is range-checked to 1 or 2 before use.
     */
    private static final String[] life_cycle_strings =
	{ "-x", "-id", "-ed" };

    /**
     * Index order matches the required_encryption values set in getClientGroupInfo: 0 none, 1
     * export, 2 domestic.
     */
    /**
     * The index is the required encryption level (0 to 2) sent by
     * setClientGroupRequiredEncryption.
     */
    /**
     * Lists of arrays of strings for encodings of information in APIs
     */
    // encryption and authentication level names, sent to the broker
    private static final String[] encrypt_strings =
	{ "none", "export", "domestic" };

    /**
     * Both arrays are indexed directly by the numeric level. Their order must stay in step with
     * the documented values (auth 1 is "ssl", encryption 2 is "domestic") and with the flags
     * decoded in getTerritoryInfo.
     */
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
		    throw new BrokerNullParameterException(8065, BrokerException.MINOR_NULL_PARAM,
			"broker_host");
		}

		// An empty client_id is rejected the same way as null, before any connection is tried.
		// broker_name is not checked here and may be null.
		if (client_id == null || client_id.length() < 1) {
		    throw new BrokerNullParameterException(8066, BrokerException.MINOR_NULL_PARAM,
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
		throw new BrokerInvalidClientException(7877, BrokerException.MINOR_INVALID_CLIENT);
	    }

            if (client_group_name == null) {
		throw new BrokerNullParameterException(7878, BrokerException.MINOR_NULL_PARAM, "client_group_name");
            }

	    // A name with non-printable characters is rejected here as an invalid name, and no request
	    // is sent. destroyClientGroup and getClientGroupInfo report the same case as an unknown
	    // client group instead.
	    if (false == BrokerPacked.isPrintable(client_group_name)) {
		throw new BrokerInvalidClientGroupNameException(8003, BrokerException.MINOR_INVALID_CLIENT_GROUP_NAME, client_group_name);
	    }

	    // Both range checks must run before the array lookups below, because life_cycle and
	    // storage_type are used directly as indexes. A life_cycle of 3 or more, or a negative one,
	    // would index past life_cycle_strings instead of raising BrokerOutOfRangeException. A
	    // life_cycle of 0 would select the "-x" entry.
	    if (life_cycle < LIFECYCLE_DESTROY_ON_DISCONNECT
	    || life_cycle > LIFECYCLE_EXPLICIT_DESTROY) {
		throw new BrokerOutOfRangeException(8004, BrokerException.MINOR_LIFE_CYCLE_RANGE);
	    }

	    // Storage types are accepted only as 1 to 3, the same indexes getClientGroupInfo looks up
	    // when decoding a reply.
	    if (storage_type < 1
	    || storage_type > 3) {
		throw new BrokerOutOfRangeException(8005, BrokerException.MINOR_STORAGE_TYPE_RANGE);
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
		throw new BrokerTimeoutException(7879, BrokerException.MINOR_TIMEOUT);
	    }

	    // reply_type 2 is success and 1 is an error carrying err_code. Known codes map to typed
	    // exceptions; any other code, or any other reply type, goes to defaultBrokerException.
	    if (reply.reply_type == 2) {
		// success
	    } else if (reply.reply_type == 1) {
		if (reply.err_code == AWPR_ERROR_GROUP_EXISTS) {
		    throw new BrokerClientGroupExistsException(8006,
			BrokerException.MINOR_CLIENT_GROUP_EXISTS, client_group_name);
		} else if (reply.err_code == AWPR_ERROR_INVALID_GROUP_NAME) {
		    throw new BrokerInvalidClientGroupNameException(8007,
			BrokerException.MINOR_INVALID_CLIENT_GROUP_NAME, client_group_name);
		} else if (reply.err_code == AWPR_ERROR_INVALID_VALUE) {
		    throw new BrokerOutOfRangeException(8008, BrokerException.MINOR_INVALID_CLIENT_TYPE);
		} else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(8009, BrokerException.MINOR_ADMIN_NO_PERMISSION);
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
		throw new BrokerInvalidClientException(7882, BrokerException.MINOR_INVALID_CLIENT);
	    }

            if (client_group_name == null) {
		throw new BrokerNullParameterException(7883, BrokerException.MINOR_NULL_PARAM, "client_group_name");
            }

	    // A non-printable name is reported as an unknown client group rather than an invalid name,
	    // and no request is sent.
	    if (false == BrokerPacked.isPrintable(client_group_name)) {
		throw new BrokerUnknownClientGroupException(8010,
		    BrokerException.MINOR_NO_SUCH_CLIENT_GROUP, client_group_name);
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
		throw new BrokerTimeoutException(7884, BrokerException.MINOR_TIMEOUT);
	    }

	    if (reply.reply_type == 2) {
		// success
	    } else if (reply.reply_type == 1) {
		if (reply.err_code == AWPR_ERROR_GROUP_DEPENDS) {
		    throw new BrokerDependencyException(8011, BrokerException.MINOR_DEPEND_GROUP_DESTROY);
		} else if (reply.err_code == AWPR_ERROR_UNKNOWN_CLIENTGROUP) {
		    throw new BrokerUnknownClientGroupException(8012,
			BrokerException.MINOR_NO_SUCH_CLIENT_GROUP, client_group_name);
		} else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(8013, BrokerException.MINOR_ADMIN_NO_PERMISSION);
		} else if (reply.err_code == AWPR_ERROR_NO_PERMISSION_SYSDEF) {
		    throw new BrokerNoPermissionException(8539, BrokerException.MINOR_SYSDEF_NO_PERMISSION);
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
		throw new BrokerInvalidClientException(7887, BrokerException.MINOR_INVALID_CLIENT);
	    }

	    // The list command takes no arguments, so the body is only the terminating newline.
	    int req_id = sendWithReconnect("br.listcg", "\n", null);

	    BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

	    if (reply == null) {
		throw new BrokerTimeoutException(7889, BrokerException.MINOR_TIMEOUT);
	    }

	    if (reply.reply_type == 2) {
		return parseNameList(reply.reply_string);
	    } else if (reply.reply_type == 1) {
		if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(8014, BrokerException.MINOR_ADMIN_NO_PERMISSION);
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
		throw new BrokerInvalidClientException(7892, BrokerException.MINOR_INVALID_CLIENT);
	    }

            if (event_type_name == null) {
		throw new BrokerNullParameterException(7893, BrokerException.MINOR_NULL_PARAM, "event_type_name");
            }

	    // A malformed event type name fails locally as an unknown event type, so the server is
	    // never asked.
	    if (false == BrokerPacked.isValidEventString(event_type_name)) {
		throw new BrokerUnknownEventTypeException(7894,
		    BrokerException.MINOR_UNKNOWN_EVENT_TYPE, event_type_name);
	    }

	    // Unlike client group names, the event type name is appended unquoted. For
	    // Root.alerts.critical the body is " -canpub Root.alerts.critical\n", sent with the same
	    // command as getClientGroupNames; the flag selects the filter.
	    int req_id = sendWithReconnect("br.listcg", " -canpub " +
		event_type_name + "\n", null);

	    BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

	    if (reply == null) {
		throw new BrokerTimeoutException(7895, BrokerException.MINOR_TIMEOUT);
	    }

	    if (reply.reply_type == 2) {
		return parseNameList(reply.reply_string);
	    } else if (reply.reply_type == 1) {
		// err_code 53 is the server's unknown event type, reported with the same exception as the
		// local check above.
		if (reply.err_code == AWPR_ERROR_UNKNOWN_TYPE) {
		    throw new BrokerUnknownEventTypeException(8015,
			BrokerException.MINOR_UNKNOWN_EVENT_TYPE, event_type_name);
		} else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(8016, BrokerException.MINOR_ADMIN_NO_PERMISSION);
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
		throw new BrokerInvalidClientException(7898, BrokerException.MINOR_INVALID_CLIENT);
	    }

            if (event_type_name == null) {
		throw new BrokerNullParameterException(7899, BrokerException.MINOR_NULL_PARAM, "event_type_name");
            }

	    if (false == BrokerPacked.isValidEventString(event_type_name)) {
		throw new BrokerUnknownEventTypeException(7900,
		    BrokerException.MINOR_UNKNOWN_EVENT_TYPE, event_type_name);
	    }

	    // Same request shape as getClientGroupsWhichCanPublish, with the flag -cansub.
	    int req_id = sendWithReconnect("br.listcg", " -cansub " +
		event_type_name + "\n", null);

	    BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

	    if (reply == null) {
		throw new BrokerTimeoutException(7901, BrokerException.MINOR_TIMEOUT);
	    }

	    if (reply.reply_type == 2) {
		return parseNameList(reply.reply_string);
	    } else if (reply.reply_type == 1) {
		if (reply.err_code == AWPR_ERROR_UNKNOWN_TYPE) {
		    throw new BrokerUnknownEventTypeException(8017,
			BrokerException.MINOR_UNKNOWN_EVENT_TYPE, event_type_name);
		} else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(8018, BrokerException.MINOR_ADMIN_NO_PERMISSION);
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
	        throw new BrokerInvalidClientException(9785, BrokerException.MINOR_INVALID_CLIENT);
	    }

            if (event_type_name == null) {
		throw new BrokerNullParameterException(9786, BrokerException.MINOR_NULL_PARAM, "event_type_name");
            }

	    if (false == BrokerPacked.isValidEventString(event_type_name)) {
		throw new BrokerUnknownEventTypeException(9787,
		    BrokerException.MINOR_UNKNOWN_EVENT_TYPE, event_type_name);
	    }

	    // Same request shape as getClientGroupsWhichCanPublish, with the flag -canlogpub.
	    int req_id = sendWithReconnect("br.listcg", " -canlogpub " +
		event_type_name + "\n", null);

	    BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

	    if (reply == null) {
		throw new BrokerTimeoutException(9788, BrokerException.MINOR_TIMEOUT);
	    }

	    if (reply.reply_type == 2) {
		return parseNameList(reply.reply_string);
	    } else if (reply.reply_type == 1) {
		if (reply.err_code == AWPR_ERROR_UNKNOWN_TYPE) {
		    throw new BrokerUnknownEventTypeException(6054,
			BrokerException.MINOR_UNKNOWN_EVENT_TYPE, event_type_name);
		} else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(6055, BrokerException.MINOR_ADMIN_NO_PERMISSION);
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
	        throw new BrokerInvalidClientException(9791, BrokerException.MINOR_INVALID_CLIENT);
	    }

            if (event_type_name == null) {
		throw new BrokerNullParameterException(9792, BrokerException.MINOR_NULL_PARAM, "event_type_name");
            }

	    if (false == BrokerPacked.isValidEventString(event_type_name)) {
		throw new BrokerUnknownEventTypeException(9793,
		    BrokerException.MINOR_UNKNOWN_EVENT_TYPE, event_type_name);
	    }

	    // Same request shape as getClientGroupsWhichCanPublish, with the flag -canlogack.
	    int req_id = sendWithReconnect("br.listcg", " -canlogack " +
		event_type_name + "\n", null);

	    BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

	    if (reply == null) {
		throw new BrokerTimeoutException(9794, BrokerException.MINOR_TIMEOUT);
	    }

	    if (reply.reply_type == 2) {
		return parseNameList(reply.reply_string);
	    } else if (reply.reply_type == 1) {
		if (reply.err_code == AWPR_ERROR_UNKNOWN_TYPE) {
		    throw new BrokerUnknownEventTypeException(6056,
			BrokerException.MINOR_UNKNOWN_EVENT_TYPE, event_type_name);
		} else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(6057, BrokerException.MINOR_ADMIN_NO_PERMISSION);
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
		throw new BrokerInvalidClientException(7904, BrokerException.MINOR_INVALID_CLIENT);
	    }

            if (client_group_name == null) {
		throw new BrokerNullParameterException(7905, BrokerException.MINOR_NULL_PARAM, "client_group_name");
            }

	    // As in destroyClientGroup, a non-printable name is reported as unknown without contacting
	    // the server.
	    if (false == BrokerPacked.isPrintable(client_group_name)) {
		throw new BrokerUnknownClientGroupException(8019,
		    BrokerException.MINOR_NO_SUCH_CLIENT_GROUP, client_group_name);
	    }

            StringBuffer buf = new StringBuffer();

	    buf.append(" ");
	    appendQuoted( buf, client_group_name);
	    buf.append("\n");

	    // The body is a leading space, the quoted name and a newline, with no flags.
	    int req_id = sendWithReconnect("br.infocg", buf.toString(), null);

	    BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

	    if (reply == null) {
		throw new BrokerTimeoutException(7906, BrokerException.MINOR_TIMEOUT);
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
		if (reply.err_code == AWPR_ERROR_UNKNOWN_CLIENTGROUP) {
		    throw new BrokerUnknownClientGroupException(8020,
			BrokerException.MINOR_NO_SUCH_CLIENT_GROUP, client_group_name);
		} else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(8021, BrokerException.MINOR_ADMIN_NO_PERMISSION);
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



/**
 * Admin operations on client groups. Every method follows the same steps: require a connection,
 * validate arguments, build one space-separated request line ending in a newline, send it, then
 * wait default_timeout for the reply. reply_type 2 means success. reply_type 1 carries an err_code
 * that is mapped to a specific exception. Any other reply_type goes to defaultBrokerException.
 */

    public BrokerClientGroupInfo[] getClientGroupInfos (String[] client_group_names)
	throws BrokerException {
	try {
	    // The connection is checked before any argument, so a disconnected client gets
	    // BrokerInvalidClientException even when the arguments are also bad.
	    if (!this.connected) {
		throw new BrokerInvalidClientException(7909,
						       BrokerException.MINOR_INVALID_CLIENT);
	    }

	    StringBuffer buf = new StringBuffer();
	    if (client_group_names != null) {
		for (int i = 0; i < client_group_names.length; i++) {
		    // A null element fails the whole call before anything is sent.
		    if (client_group_names[i] == null) {
			throw new BrokerNullParameterException(
			    7910, BrokerException.MINOR_NULL_PARAM, 
			    "client_group_names["+i+"]");
		    }

		    if (BrokerPacked.isPrintable(client_group_names[i])) {
			buf.append(" ");
			appendQuoted(buf, client_group_names[i]);
		    } else {
			// unprintable names are sent as a placeholder
			buf.append(" 0bad");
		    }
		}
	    }
	    buf.append("\n");

	    int req_id = sendWithReconnect(
		"br.infocg", 
		buf.toString(), null);
	    // A null reply means nothing arrived within default_timeout.
	    BrokerReply reply = conn.getReply(sess_id, req_id, 
					      default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(7911, 
						 BrokerException.MINOR_TIMEOUT);
	    } else if (reply.reply_type == 2) {
		int pos = 0;
		int end = BrokerConnection.findNumericParamEnd(
		    reply.reply_string, pos);
		int count = BrokerConnection.parseNumberFromString(
		    reply.reply_string, pos, end);
		pos = end + 1;

		// one slot per requested name, or one per returned group
		BrokerClientGroupInfo[] infos;
		if (client_group_names == null) {
		    infos = new BrokerClientGroupInfo[count];
		} else {
		    // When names are given, the result lines up index for index with client_group_names,
		    // not with reply order. An empty array sends the same request as null, but it yields
		    // an empty result because no slot can match.
		    infos = new BrokerClientGroupInfo[client_group_names.length];
		}
		for (int i = 0; i < count; i++) {
		    BrokerClientGroupInfo info = 
			new BrokerClientGroupInfo();
		    
		    // Each record is seven quoted fields in fixed order: name, description, life cycle,
		    // storage type, system flag, encryption and label. pos = end + 1 steps past the
		    // separator after each closing quote. Reading a field out of order shifts every later
		    // field.
		    end = BrokerConnection.findQuotedStringEnd(
			reply.reply_string, pos);
		    info.name = BrokerConnection.parseQuotedStringFromString(
			reply.reply_string, pos);
		    pos = end + 1;
		    end = BrokerConnection.findQuotedStringEnd(
			reply.reply_string, pos);
		    info.description = 
			BrokerConnection.parseQuotedStringFromString(
			    reply.reply_string, pos);
		    pos = end + 1;
		    end = BrokerConnection.findQuotedStringEnd(
			reply.reply_string, pos);
		    String life_cycle = 
			BrokerConnection.parseQuotedStringFromString(
			    reply.reply_string, pos);
		    pos = end + 1;
		    info.life_cycle = 1;
		    // Index 0 of life_cycle_strings is never compared, so any value other than "-id" or
		    // "-ed", including "-x", leaves life_cycle at 1.
		    for (int j = 1; j <= 2; j++) {
			if (life_cycle_strings[j].equals(life_cycle)) {
			    info.life_cycle = j;
			    break;
			}
		    }
		    end = BrokerConnection.findQuotedStringEnd(
			reply.reply_string, pos);
		    String storage_type = 
			BrokerConnection.parseQuotedStringFromString(
			    reply.reply_string, pos);
		    pos = end + 1;
		    info.storage_type = 2;
		    // storage_type_strings is compared only at indices 1 to 3. An unmatched value falls
		    // back to 2.
		    for (int j = 1; j <= 3; j++) {
			if (storage_type_strings[j].equals(storage_type)) {
			    info.storage_type = j;
			    break;
			}
		    }
		    // system defined flag
		    end = BrokerConnection.findQuotedStringEnd(
			reply.reply_string, pos);
		    String sysdef_st = BrokerConnection.parseQuotedStringFromString(
			reply.reply_string, pos);
		    pos = end + 1;
		    info.is_system_defined = sysdef_st.equals("-sys");
		    // required encryption level
		    end = BrokerConnection.findQuotedStringEnd(
			reply.reply_string, pos);
		    String encrypt_st = BrokerConnection.parseQuotedStringFromString(
			reply.reply_string, pos);
		    pos = end + 1;
		    // These match encrypt_strings: "-crypt-exp" maps to 1 (export) and "-crypt-dom" maps
		    // to 2 (domestic). Anything else maps to 0.
		    if (encrypt_st.equals("-crypt-dom")) {
			info.required_encryption = 2;
		    } else if (encrypt_st.equals("-crypt-exp")) {
			info.required_encryption = 1;
		    } else {
			info.required_encryption = 0;
		    }
		    // access label requirement
		    end = BrokerConnection.findQuotedStringEnd(
			reply.reply_string, pos);
		    String alr_st = BrokerConnection.parseQuotedStringFromString(
			reply.reply_string, pos);
		    pos = end + 1;
		    if (alr_st.equals("-label-req")) {
			info.access_label_required = true;
		    } else {
			info.access_label_required = false;
		    }

		    if (client_group_names == null) {
			infos[i] = info;
		    } else {
			// The loop does not stop at the first match, so a name requested twice gets the same
			// info object in both slots. A requested name that the reply never returns leaves its
			// slot null.
			for (int k = 0; k < client_group_names.length; k++) {
			    if (client_group_names[k].equals(info.name)) {
				infos[k] = info;
			    }
			}
		    }
		}

		return infos;
	    } else if (reply.reply_type == 1) {
		if (reply.err_code == AWPR_ERROR_UNKNOWN_CLIENTGROUP) {
		    return new BrokerClientGroupInfo[1];
		} else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
		    return new BrokerClientGroupInfo[1];
		} else {
		    defaultBrokerException(7912, reply);
		}
	    } else {
		defaultBrokerException(7913, null);
	    }
	    // This is reached only if defaultBrokerException returns without throwing.
	    return null;
	} catch (BrokerException ex) {
	    // Every BrokerException thrown in the try block, including the local argument checks, is
	    // tagged with the method name and then rethrown.
	    ex.tag("BrokerAdminClient.getClientGroupInfos");
	    throw ex;
	}
    }

    public void setClientGroupRequiredEncryption(String client_group_name,
	int level)
	throws BrokerException {
	try {
	    if (!this.connected) {
		throw new BrokerInvalidClientException(8833,
						       BrokerException.MINOR_INVALID_CLIENT);
	    }

	    if (client_group_name == null) {
		throw new BrokerNullParameterException(
		    8834, BrokerException.MINOR_NULL_PARAM, 
		    "client_group_name");
	    }

	    // This check keeps level a valid index into encrypt_strings (0 to 2) at line 203.
	    if (level < 0 || level > 2) {
		throw new BrokerOutOfRangeException(8842, BrokerException.MINOR_INVALID_ENCRYPT_LEVEL);
	    }

	    // An unprintable name is rejected locally with the same exception type the server's
	    // err_code 47 produces. Callers see one exception for an unknown group whether it was
	    // caught here or by the broker.
	    if (BrokerPacked.isPrintable(client_group_name)) {
		// ok to send
	    } else {
		throw new BrokerUnknownClientGroupException(8835,
							    BrokerException.MINOR_NO_SUCH_CLIENT_GROUP, 
							    client_group_name);
	    }

	    StringBuffer buf = new StringBuffer();
	    buf.append(" ");
	    appendQuoted(buf, client_group_name);
	    // The encryption keyword is sent unquoted, so it must stay one of the fixed words in
	    // encrypt_strings.
	    buf.append(" "+encrypt_strings[level]);
	    buf.append("\n");

	    int req_id = sendWithReconnect(
		"cg.setcrypt", 
		buf.toString(), null);
	    BrokerReply reply = conn.getReply(sess_id, req_id, 
					      default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(8836, 
						 BrokerException.MINOR_TIMEOUT);
	    } else if (reply.reply_type == 2) {
		// ok!
	    } else if (reply.reply_type == 1) {
		if (reply.err_code == AWPR_ERROR_UNKNOWN_CLIENTGROUP) {
		    throw new BrokerUnknownClientGroupException(8837,
								BrokerException.MINOR_NO_SUCH_CLIENT_GROUP, 
								client_group_name);
		} else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(8838,
							  BrokerException.MINOR_ADMIN_NO_PERMISSION);
		} else if (reply.err_code == AWPR_ERROR_NO_PERMISSION_SYSDEF) {
		    throw new BrokerNoPermissionException(8839,
							  BrokerException.MINOR_SYSDEF_NO_PERMISSION);
		} else {
		    defaultBrokerException(8840, reply);
		}
	    } else {
		defaultBrokerException(8841, null);
	    }
	} catch (BrokerException ex) {
	    ex.tag("BrokerAdminClient.setClientGroupRequiredEncryption");
	    throw ex;
	}
    }

    public void setClientGroupAccessLabelRequired(String client_group_name,
					   boolean required)
	throws BrokerException {
	try {
	    if (!this.connected) {
		throw new BrokerInvalidClientException(9003,
						       BrokerException.MINOR_INVALID_CLIENT);
	    }

	    if (client_group_name == null) {
		throw new BrokerNullParameterException(
		    9004, BrokerException.MINOR_NULL_PARAM, 
		    "client_group_name");
	    }

	    if (BrokerPacked.isPrintable(client_group_name)) {
		// ok to send
	    } else {
		throw new BrokerUnknownClientGroupException(9005,
							    BrokerException.MINOR_NO_SUCH_CLIENT_GROUP, 
							    client_group_name);
	    }

	    StringBuffer buf = new StringBuffer();
	    buf.append(" ");
	    appendQuoted(buf, client_group_name);
	    // The flag is sent as one of two fixed unquoted keywords.
	    if (required) {
		buf.append(" -labeled");
	    } else {
		buf.append(" -unlabeled");
	    }
	    buf.append("\n");

	    int req_id = sendWithReconnect(
		"cg.setcrypt", 
		buf.toString(), null);
	    BrokerReply reply = conn.getReply(sess_id, req_id, 
					      default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(9006, 
						 BrokerException.MINOR_TIMEOUT);
	    } else if (reply.reply_type == 2) {
		// ok!
	    } else if (reply.reply_type == 1) {
		if (reply.err_code == AWPR_ERROR_UNKNOWN_CLIENTGROUP) {
		    throw new BrokerUnknownClientGroupException(9007,
								BrokerException.MINOR_NO_SUCH_CLIENT_GROUP, 
								client_group_name);
		} else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(9008,
							  BrokerException.MINOR_ADMIN_NO_PERMISSION);
		} else if (reply.err_code == AWPR_ERROR_NO_PERMISSION_SYSDEF) {
		    throw new BrokerNoPermissionException(9009,
							  BrokerException.MINOR_SYSDEF_NO_PERMISSION);
		} else if (reply.err_code == AWPR_ERROR_INVALID_VALUE) {
		    throw new BrokerNoPermissionException(9024,
							  BrokerException.MINOR_ALA_NO_PERMISSION);
		} else {
		    defaultBrokerException(9010, reply);
		}
	    } else {
		defaultBrokerException(9011, null);
	    }
	} catch (BrokerException ex) {
	    ex.tag("BrokerAdminClient.setClientGroupAccessLabelRequired");
	    throw ex;
	}
    }

    public void setClientGroupDescription(String client_group_name, 
					  String description)
	throws BrokerException {
	try {
	    if (!this.connected) {
		throw new BrokerInvalidClientException(7914, BrokerException.MINOR_INVALID_CLIENT);
	    }

	    if (client_group_name == null) {
		throw new BrokerNullParameterException(
		    7915, BrokerException.MINOR_NULL_PARAM, 
		    "client_group_name");
	    }

	    // The description is required, but an empty string passes and is sent quoted.
	    if (description == null) {
		throw new BrokerNullParameterException(
		    7916, BrokerException.MINOR_NULL_PARAM, 
		    "description");
	    }

	    if (BrokerPacked.isPrintable(client_group_name)) {
		// ok to send
	    } else {
		throw new BrokerUnknownClientGroupException(8022,
							    BrokerException.MINOR_NO_SUCH_CLIENT_GROUP, 
							    client_group_name);
	    }

	    StringBuffer buf = new StringBuffer();
	    buf.append(" ");
	    appendQuoted(buf, client_group_name);
	    buf.append(" ");
	    // The description goes through appendQuoted like the group name, so it is not checked for
	    // printability.
	    appendQuoted(buf, description);
	    buf.append("\n");

	    int req_id = sendWithReconnect(
		"cg.setdesc", 
		buf.toString(), null);
	    BrokerReply reply = conn.getReply(sess_id, req_id, 
					      default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(7917, 
						 BrokerException.MINOR_TIMEOUT);
	    } else if (reply.reply_type == 2) {
		// ok!
	    } else if (reply.reply_type == 1) {
		if (reply.err_code == AWPR_ERROR_UNKNOWN_CLIENTGROUP) {
		    throw new BrokerUnknownClientGroupException(8023,
								BrokerException.MINOR_NO_SUCH_CLIENT_GROUP, 
								client_group_name);
		} else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(8024,
							  BrokerException.MINOR_ADMIN_NO_PERMISSION);
		} else if (reply.err_code == AWPR_ERROR_NO_PERMISSION_SYSDEF) {
		    throw new BrokerNoPermissionException(8540,
							  BrokerException.MINOR_SYSDEF_NO_PERMISSION);
		} else {
		    defaultBrokerException(7918, reply);
		}
	    } else {
		defaultBrokerException(7919, null);
	    }
	} catch (BrokerException ex) {
	    ex.tag("BrokerAdminClient.setClientGroupDescription");
	    throw ex;
	}
    }

    public String[] getClientGroupCanPublishList (String client_group_name)
	throws BrokerException {

	try {
	    if (!this.connected) {
		throw new BrokerInvalidClientException(7920,
						       BrokerException.MINOR_INVALID_CLIENT);
	    }

	    if (client_group_name == null) {
		throw new BrokerNullParameterException(
		    7921, BrokerException.MINOR_NULL_PARAM, 
		    "client_group_name");
	    }

	    if (BrokerPacked.isPrintable(client_group_name)) {
		// ok to send
	    } else {
		throw new BrokerUnknownClientGroupException(8025,
							    BrokerException.MINOR_NO_SUCH_CLIENT_GROUP, 
							    client_group_name);
	    }

	    StringBuffer buf = new StringBuffer();
	    buf.append(" ");
	    appendQuoted(buf, client_group_name);
	    buf.append("\n");

	    int req_id = sendWithReconnect(
		"cg.getcanpub",
		buf.toString(), null);

	    BrokerReply reply = conn.getReply(sess_id, req_id, 
					      default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(7922,
						 BrokerException.MINOR_TIMEOUT);
	    } else if (reply.reply_type == 2) {
		// The success reply string is parsed as a name list.
		return parseNameList(reply.reply_string);
	    } else if (reply.reply_type == 1) {
		if (reply.err_code == AWPR_ERROR_UNKNOWN_CLIENTGROUP) {
		    throw new BrokerUnknownClientGroupException(8026,
								BrokerException.MINOR_NO_SUCH_CLIENT_GROUP, 
								client_group_name);
		} else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(8027,
							  BrokerException.MINOR_ADMIN_NO_PERMISSION);
		} else {
		    defaultBrokerException(7923, reply);
		}
	    } else {
		defaultBrokerException(7924, null);
	    }

	    return null;
	} catch (BrokerException ex) {
	    ex.tag("BrokerAdminClient.getClientGroupCanPublishList");
	    throw ex;
	}
    }

    public void setClientGroupCanPublishList (String client_group_name, 
					      String[] event_type_names)
	throws BrokerException {
	try {
	    if (!this.connected) {
		throw new BrokerInvalidClientException(7925,
						       BrokerException.MINOR_INVALID_CLIENT);
	    }

	    if (client_group_name == null) {
		throw new BrokerNullParameterException(
		    7926, BrokerException.MINOR_NULL_PARAM, 
		    "client_group_name");
	    }

	    if (event_type_names == null) {
		throw new BrokerNullParameterException(
		    7927, BrokerException.MINOR_NULL_PARAM, 
		    "event_type_names");
	    }

	    if (BrokerPacked.isPrintable(client_group_name)) {
		// ok to send
	    } else {
		throw new BrokerUnknownClientGroupException(8028,
							    BrokerException.MINOR_NO_SUCH_CLIENT_GROUP, 
							    client_group_name);
	    }

	    StringBuffer buf = new StringBuffer();
	    buf.append(" ");
	    appendQuoted(buf, client_group_name);
	    // The whole array is checked before anything is sent, so one bad element means no request
	    // at all. Event names are appended unquoted, which is why each must pass
	    // isValidEventString first. An empty array sends only the group name.
	    for (int i = 0; i < event_type_names.length; i++) {
		if (event_type_names[i] == null) {
		    throw new BrokerNullParameterException(
			7928, BrokerException.MINOR_NULL_PARAM, 
			"event_type_names["+i+"]");
		} else {
		    if (BrokerPacked.isValidEventString(event_type_names[i])) {
			buf.append(" "+event_type_names[i]);
		    } else {
			throw new BrokerUnknownEventTypeException(7929,
								  BrokerException.MINOR_UNKNOWN_EVENT_TYPE, 
								  event_type_names[i]);
		    }
		}
	    }
	    buf.append("\n");

	    int req_id = sendWithReconnect(
		"cg.setcanpub",
		buf.toString(), null);

	    BrokerReply reply = conn.getReply(sess_id, req_id, 
					      default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(7930,
						 BrokerException.MINOR_TIMEOUT);
	    } else if (reply.reply_type == 2) {
		// ok
	    } else if (reply.reply_type == 1) {
		if (reply.err_code == AWPR_ERROR_UNKNOWN_CLIENTGROUP) {
		    throw new BrokerUnknownClientGroupException(8029,
								BrokerException.MINOR_NO_SUCH_CLIENT_GROUP, 
								client_group_name);
		} else if (reply.err_code == AWPR_ERROR_UNKNOWN_TYPE) {
		    // For err_code 53 the reply string starts with the quoted name of the event type the
		    // broker rejected, so parsing starts at position 0.
		    String et_name = BrokerConnection.parseQuotedStringFromString(
			reply.reply_string, 0);
		    throw new BrokerUnknownEventTypeException(8030,
							      BrokerException.MINOR_UNKNOWN_EVENT_TYPE, 
							      et_name);
		} else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(8031,
							  BrokerException.MINOR_ADMIN_NO_PERMISSION);
		} else {
		    defaultBrokerException(7931, reply);
		}
	    } else {
		defaultBrokerException(7932, null);
	    }
	} catch (BrokerException ex) {
	    ex.tag("BrokerAdminClient.setClientGroupCanPublishList");
	    throw ex;
	}
    }

    public String[] getClientGroupCanSubscribeList (String client_group_name)
	throws BrokerException {
	try {
	    if (!this.connected) {
		throw new BrokerInvalidClientException(7933,
						       BrokerException.MINOR_INVALID_CLIENT);
	    }

	    if (client_group_name == null) {
		throw new BrokerNullParameterException(
		    7934, BrokerException.MINOR_NULL_PARAM, 
		    "client_group_name");
	    }

	    if (BrokerPacked.isPrintable(client_group_name)) {
		// ok to send
	    } else {
		throw new BrokerUnknownClientGroupException(8032,
							    BrokerException.MINOR_NO_SUCH_CLIENT_GROUP, 
							    client_group_name);
	    }

	    StringBuffer buf = new StringBuffer();
	    buf.append(" ");
	    appendQuoted(buf, client_group_name);
	    buf.append("\n");

	    int req_id = sendWithReconnect(
		"cg.getcansub",
		buf.toString(), null);

	    BrokerReply reply = conn.getReply(sess_id, req_id, 
					      default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(7935,
						 BrokerException.MINOR_TIMEOUT);
	    } else if (reply.reply_type == 2) {
		return parseNameList(reply.reply_string);
	    } else if (reply.reply_type == 1) {
		if (reply.err_code == AWPR_ERROR_UNKNOWN_CLIENTGROUP) {
		    throw new BrokerUnknownClientGroupException(8033,
								BrokerException.MINOR_NO_SUCH_CLIENT_GROUP, 
								client_group_name);
		} else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(8034,
							  BrokerException.MINOR_ADMIN_NO_PERMISSION);
		} else {
		    defaultBrokerException(7936, reply);
		}
	    } else {
		defaultBrokerException(7937, null);
	    }

	    return null;
	} catch (BrokerException ex) {
	    ex.tag("BrokerAdminClient.getClientGroupCanSubscribeList");
	    throw ex;
	}
    }

    public void setClientGroupCanSubscribeList (String client_group_name, 
						String[] event_type_names)
  	throws BrokerException {
	try {
	    if (!this.connected) {
		throw new BrokerInvalidClientException(7938,
						       BrokerException.MINOR_INVALID_CLIENT);
	    }

	    if (client_group_name == null) {
		throw new BrokerNullParameterException(
		    7939, BrokerException.MINOR_NULL_PARAM, 
		    "client_group_name");
	    }

	    if (event_type_names == null) {
		throw new BrokerNullParameterException(
		    7940, BrokerException.MINOR_NULL_PARAM, 
		    "event_type_names");
	    }

	    if (BrokerPacked.isPrintable(client_group_name)) {
		// ok to send
	    } else {
		throw new BrokerUnknownClientGroupException(8035,
							    BrokerException.MINOR_NO_SUCH_CLIENT_GROUP, 
							    client_group_name);
	    }

	    StringBuffer buf = new StringBuffer();
	    buf.append(" ");
	    appendQuoted(buf, client_group_name);
	    // This follows the same rules as setClientGroupCanPublishList: validate every element
	    // before sending, send names unquoted, and reject nulls before checking validity.
	    for (int i = 0; i < event_type_names.length; i++) {
		if (event_type_names[i] == null) {
		    throw new BrokerNullParameterException(
			7941, BrokerException.MINOR_NULL_PARAM, 
			"event_type_names["+i+"]");
		} else {
		    if (BrokerPacked.isValidEventString(event_type_names[i])) {
			buf.append(" "+event_type_names[i]);
		    } else {
			throw new BrokerUnknownEventTypeException(7942,
								  BrokerException.MINOR_UNKNOWN_EVENT_TYPE, 
								  event_type_names[i]);
		    }
		}
	    }
	    buf.append("\n");

	    int req_id = sendWithReconnect(
		"cg.setcansub",
		buf.toString(), null);

	    BrokerReply reply = conn.getReply(sess_id, req_id, 
					      default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(7943,
						 BrokerException.MINOR_TIMEOUT);
	    } else if (reply.reply_type == 2) {
		// ok
	    } else if (reply.reply_type == 1) {
		if (reply.err_code == AWPR_ERROR_UNKNOWN_CLIENTGROUP) {
		    throw new BrokerUnknownClientGroupException(8036,
								BrokerException.MINOR_NO_SUCH_CLIENT_GROUP, 
								client_group_name);
		} else if (reply.err_code == AWPR_ERROR_UNKNOWN_TYPE) {
		    String et_name = BrokerConnection.parseQuotedStringFromString(
			reply.reply_string, 0);
		    throw new BrokerUnknownEventTypeException(8037,
							      BrokerException.MINOR_UNKNOWN_EVENT_TYPE, 
							      et_name);
		} else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(8038,
							  BrokerException.MINOR_ADMIN_NO_PERMISSION);
		} else if (reply.err_code == AWPR_ERROR_NO_PERMISSION_SYSDEF) {
		    // Unlike the publish list setter, err_code 17 is mapped here to a permission error.
		    throw new BrokerNoPermissionException(6036,
							  BrokerException.MINOR_SYSDEF_NO_PERMISSION);
		} else {
		    defaultBrokerException(7944, reply);
		}
	    } else {
		defaultBrokerException(7945, null);
	    }
	} catch (BrokerException ex) {
	    ex.tag("BrokerAdminClient.setClientGroupCanSubscribeList");
	    throw ex;
	}
    }

    public BrokerEvent getClientGroupStats (String client_group_name)
	throws BrokerException {
	try {
	    if (!this.connected) {
		throw new BrokerInvalidClientException(7946,
						       BrokerException.MINOR_INVALID_CLIENT);
	    }

	    if (client_group_name == null) {
		throw new BrokerNullParameterException(
		    7947, BrokerException.MINOR_NULL_PARAM, 
		    "client_group_name");
	    }

	    if (BrokerPacked.isPrintable(client_group_name)) {
		// ok to send
	    } else {
		throw new BrokerUnknownClientGroupException(8039,
							    BrokerException.MINOR_NO_SUCH_CLIENT_GROUP, 
							    client_group_name);
	    }

	    StringBuffer buf = new StringBuffer();
	    buf.append(" ");
	    appendQuoted(buf, client_group_name);
	    buf.append("\n");

	    int req_id = sendWithReconnect(
		"cg.stats",
		buf.toString(), null);
	    BrokerReply reply = conn.getReply(sess_id, req_id, 
					      default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(7948,
						 BrokerException.MINOR_TIMEOUT);
	    } else if (reply.reply_type == 2) {
		// the reply data holds the stats fields; build an event from them
		return BrokerEvent.fromBinData(null, reply.data);
	    } else if (reply.reply_type == 1) {
		if (reply.err_code == AWPR_ERROR_UNKNOWN_CLIENTGROUP) {
		    throw new BrokerUnknownClientGroupException(8040,
								BrokerException.MINOR_NO_SUCH_CLIENT_GROUP, 
								client_group_name);
		} else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(8041,
							  BrokerException.MINOR_ADMIN_NO_PERMISSION);
		} else {
		    defaultBrokerException(7949, reply);
		}
	    } else {
		defaultBrokerException(7950, null);
	    }

	    return null;
	} catch (BrokerException ex) {
	    ex.tag("BrokerAdminClient.getClientGroupStats");
	    throw ex;
	}
    }

    public BrokerAccessControlList getClientGroupACL (String client_group_name)
	throws BrokerException {
	try {
	    if (!this.connected) {
		throw new BrokerInvalidClientException(7962,
						       BrokerException.MINOR_INVALID_CLIENT);
	    }

	    if (client_group_name == null) {
		throw new BrokerNullParameterException(
		    7963, BrokerException.MINOR_NULL_PARAM, 
		    "client_group_name");
	    }

	    if (BrokerPacked.isPrintable(client_group_name)) {
		// ok to send
	    } else {
		throw new BrokerUnknownClientGroupException(8049,
							    BrokerException.MINOR_NO_SUCH_CLIENT_GROUP, 
							    client_group_name);
	    }

	    StringBuffer buf = new StringBuffer();
	    buf.append(" ");
	    appendQuoted(buf, client_group_name);
	    buf.append("\n");

	    int req_id = sendWithReconnect(
		"cg.getdnal",
		buf.toString(), null);

	    BrokerReply reply = conn.getReply(sess_id, req_id, 
					      default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(7964,
						 BrokerException.MINOR_TIMEOUT);
	    } else if (reply.reply_type == 2) {
		// The ACL is built from the text reply string. The stats call, by contrast, reads the
		// binary reply data.
		return BrokerAccessControlList.createFromString(reply.reply_string);
	    } else if (reply.reply_type == 1) {
		if (reply.err_code == AWPR_ERROR_UNKNOWN_CLIENTGROUP) {

		    throw new BrokerUnknownClientGroupException(8050,
								BrokerException.MINOR_NO_SUCH_CLIENT_GROUP, 
								client_group_name);
		} else if (reply.err_code == AWPR_ERROR_SSL_DISABLED) {
		    // err_code 81 is reported as a security error rather than a permission error.
		    throw new BrokerSecurityException(8051,
						      BrokerException.MINOR_BROKER_SSL_NOT_AVAILABLE);
		} else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException(8052,
							  BrokerException.MINOR_ADMIN_NO_PERMISSION);
		} else {
		    defaultBrokerException(7965, reply);
		}
	    } else {
		defaultBrokerException(7966, null);
	    }

	    return null;
	} catch (BrokerException ex) {
	    ex.tag("BrokerAdminClient.getClientGroupACL");
	    throw ex;
	}
    }





/**
 * Administrative operations on client groups and clients. Each method checks the connection and
 * its arguments, sends one text command, waits up to default_timeout for the reply and turns the
 * broker's error codes into specific exceptions.
 */

    /**
    * Set a client group's objects' default access control list.
    * @param client_group_name name of the client group
    * @param acl the access control list
    */
    public void setClientGroupACL(String client_group_name, BrokerAccessControlList acl) throws BrokerException
    {
    try{
	// The connection is checked first, so a closed client fails with this exception even when the
	// arguments are also bad.
	if (!this.connected) {
			throw new BrokerInvalidClientException(
				7967, BrokerException.MINOR_INVALID_CLIENT);
	}

	if (client_group_name == null) {
			throw new BrokerNullParameterException(
				7968, BrokerException.MINOR_NULL_PARAM, "client_group_name");
	}

	if (acl == null) {
			throw new BrokerNullParameterException(
				7969, BrokerException.MINOR_NULL_PARAM, "acl");
	}

	// Unprintable names are refused locally with the unknown-group exception, before any request
	// goes out. The methods below do the same for their own names.
	if (! BrokerPacked.isPrintable(client_group_name)) {
    	throw new BrokerUnknownClientGroupException(
				8053, BrokerException.MINOR_NO_SUCH_CLIENT_GROUP, client_group_name);
	}

	StringBuffer buf = new StringBuffer();
	buf.append(" ");
	this.appendQuoted(buf, client_group_name);
	acl.appendString(buf);
	buf.append("\n");

	// The payload is a space-led argument list ending in a newline, the same layout as the other
	// text commands in this class.
	int req_id = sendWithReconnect(
		    "cg.setdnal", buf.toString(), null);

	// A null reply is treated as a timeout.
	BrokerReply reply = this.conn.getReply(this.sess_id, req_id,
	    this.default_timeout);

	if (reply == null)
			throw new BrokerTimeoutException(
				7970, BrokerException.MINOR_TIMEOUT);

	// reply_type 2 means success. Type 1 carries an err_code that is mapped to a specific
	// exception. Any other type goes to defaultBrokerException without the reply.
	if (reply.reply_type == 2) {
	    // success
	    return;
	} else if (reply.reply_type == 1) {
            if (reply.err_code == AWPR_ERROR_UNKNOWN_CLIENTGROUP) {
	    	throw new BrokerUnknownClientGroupException(
				8054, BrokerException.MINOR_NO_SUCH_CLIENT_GROUP, client_group_name);
            }
            else if (reply.err_code == AWPR_ERROR_DN_FORMAT) {
	    	throw new BrokerInvalidAccessListException(
				8055, BrokerException.MINOR_INVALID_ACCESS_LIST);
            }
            else if (reply.err_code == AWPR_ERROR_SSL_DISABLED) {
	    	throw new BrokerSecurityException(
				8056, BrokerException.MINOR_BROKER_SSL_NOT_AVAILABLE);
            }
            else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
	    	throw new BrokerNoPermissionException(
				8057, BrokerException.MINOR_ADMIN_NO_PERMISSION);
            }
            else {
	            // Error codes not listed above fall through to the generic broker exception
	            // handling with the reply attached.
	            defaultBrokerException(7971, reply);
            }
	} else {
		defaultBrokerException(7972, null);
	}
    }catch(BrokerException ex){
            // The exception is tagged with this method's name and rethrown as the same object, so
            // callers still see the specific subtype.
            ex.tag("BrokerAdminClient.setClientGroupACL");
            throw ex;
            }
    }
    
    /**
    * Get a client group's objects' default permissions.
    * @param client_group_name name of the client group
    * @return the permissions.
    */
    private BrokerEvent getClientGroupPermissions(String client_group_name)
    							throws BrokerException
    {
    try{
	if (!this.connected) {
		throw new BrokerInvalidClientException(
			7973, BrokerException.MINOR_INVALID_CLIENT);
	}

	if (client_group_name == null) {
		throw new BrokerNullParameterException(
		7974, BrokerException.MINOR_NULL_PARAM, "client_group_name");
	}

	if (! BrokerPacked.isPrintable(client_group_name)) {
		throw new BrokerUnknownClientGroupException(
			8058, BrokerException.MINOR_NO_SUCH_CLIENT_GROUP, client_group_name);
	}

	StringBuffer buf = new StringBuffer();
	buf.append(" ");
	this.appendQuoted(buf, client_group_name);
	buf.append("\n");

	int req_id = sendWithReconnect(
		    "cg.getperm", buf.toString(), null);

	BrokerReply reply = this.conn.getReply(this.sess_id, req_id,
	    this.default_timeout);

	if (reply == null)
		throw new BrokerTimeoutException(
			7975, BrokerException.MINOR_TIMEOUT);
	if (reply.reply_type == 2) {
		// On success the permissions come back as binary event data in reply.data.
		return BrokerEvent.fromBinData(null, reply.data);
	} else if (reply.reply_type == 1) {
            if (reply.err_code == AWPR_ERROR_UNKNOWN_CLIENTGROUP) {
	    	throw new BrokerUnknownClientGroupException(
				8059, BrokerException.MINOR_NO_SUCH_CLIENT_GROUP, client_group_name);
            }
            else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
	    	throw new BrokerNoPermissionException(
				8060, BrokerException.MINOR_ADMIN_NO_PERMISSION);
            }
            else {
	        defaultBrokerException(7976, reply);
            }
	} else {
		defaultBrokerException(7977, null);
	}
	// Reached only if defaultBrokerException returns instead of throwing.
	return null;
    }catch(BrokerException ex){
            ex.tag("BrokerAdminClient.getClientGroupPermissions");
            throw ex;
    }
    }

    /**
    * Set a client group's objects' default permissions.
    * @param client_group_name name of the client group
    * @param permissions the permissions
    */
    private void setClientGroupPermissions(String client_group_name,
	    BrokerEvent permissions)
							throws BrokerException
    {
    try{
	if (!this.connected) {
		throw new BrokerInvalidClientException(
			7978, BrokerException.MINOR_INVALID_CLIENT);
	}

	if (client_group_name == null) {
		throw new BrokerNullParameterException(
		7979, BrokerException.MINOR_NULL_PARAM, "client_group_name");
	}

	if (permissions == null) {
		throw new BrokerNullParameterException(
		7980, BrokerException.MINOR_NULL_PARAM, "permissions");
	}

	if (! BrokerPacked.isPrintable(client_group_name)) {
		throw new BrokerUnknownClientGroupException(
			8061, BrokerException.MINOR_NO_SUCH_CLIENT_GROUP, client_group_name);
	}

	// The permissions are converted before the header is built, because the header needs the
	// payload length.
	byte[] data = permissions.toBinData();

	StringBuffer buf = new StringBuffer();
	// The leading dot and byte count describe the binary payload passed as the third argument of
	// sendWithReconnect, so the count must come from the same array that is sent.
	buf.append("." + data.length + " ");
	this.appendQuoted(buf, client_group_name);
	buf.append("    ");
	// pad so that the header plus its newline is a multiple of four
	int len = buf.length();
	if ( ((len + 1) & 3) != 0) {
	    // Worked example: a 13-character header gives (13 + 1) & 3 = 2, so two spaces are added,
	    // making 15 characters and 16 with the newline. A 15-character header already fits and
	    // skips the loop.
	    for(len = 4 - ((len + 1) & 3) ; len > 0 ; len--)
			   buf.append(' ');
	}
	buf.append("\n");

	int req_id = sendWithReconnect(
		    "cg.setperm", buf.toString(), data);

	BrokerReply reply = this.conn.getReply(this.sess_id, req_id,
	    this.default_timeout);

	if (reply == null)
			throw new BrokerTimeoutException(
				7981, BrokerException.MINOR_TIMEOUT);
			
	if (reply.reply_type == 2) {
	    return;
	} else if (reply.reply_type == 1) {
            if (reply.err_code == AWPR_ERROR_UNKNOWN_CLIENTGROUP) {
	    	throw new BrokerUnknownClientGroupException(
				8062, BrokerException.MINOR_NO_SUCH_CLIENT_GROUP, client_group_name);
            }
            else if (reply.err_code == AWPR_ERROR_INVALID_PERMISSION) {
	    	throw new BrokerInvalidPermissionException(
				8063, BrokerException.MINOR_INVALID_PERMISSION);
            }
            else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
	    	throw new BrokerNoPermissionException(
				8064, BrokerException.MINOR_ADMIN_NO_PERMISSION);
            }
            else {
	        defaultBrokerException(7982, reply);
            }
	} else {
		defaultBrokerException(7983, null);
	}

   }catch(BrokerException ex){
            ex.tag("BrokerAdminClient.setClientGroupPermissions");
            throw ex;
   }
    }

  //////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////
  /// Client Info
  //////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////

    /**
    * Get list of all client_ids located in this broker.
    * @return the list of client_ids if the operation succeeds.
    */
    public String[] getClientIds()
							throws BrokerException
    {
   try{
	if (!this.connected) {
		throw new BrokerInvalidClientException(
			7984, BrokerException.MINOR_INVALID_CLIENT);
	}

	// With no argument, br.listcl lists every client. getClientIdsByClientGroup sends the same
	// command with a quoted group name, and getClientIdsWhichAreSubscribed sends it with a #sub
	// filter.
	String command = "\n";
	int req_id = sendWithReconnect(
		    "br.listcl", command, null);

	BrokerReply reply = this.conn.getReply(this.sess_id, req_id,
	    this.default_timeout);

	if (reply == null)
		throw new BrokerTimeoutException(
			7985, BrokerException.MINOR_TIMEOUT);

	if (reply.reply_type == 2) {
		// On success the client ids come back as a name list in reply_string, not in the binary
		// data.
		return parseNameList(reply.reply_string);
	} else if (reply.reply_type == 1) {
            if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
	    	throw new BrokerNoPermissionException(
				8167, BrokerException.MINOR_ADMIN_NO_PERMISSION);
            }
            else {
	        defaultBrokerException(7986, reply);
            }
	} else {
		defaultBrokerException(7987, null);
	}
	return null;
   }catch(BrokerException ex){
            ex.tag("BrokerAdminClient.getClientIds");
            throw ex;
   }
    }

    /**
    * Get list of client_ids owned by client_group.
    * @param client_group_name name of client_group to list
    * @return the list of client_ids if the operation succeeds.
    */
    public String[] getClientIdsByClientGroup(String client_group_name)
			    throws BrokerException
    {
   try{
	if (!this.connected) {
		throw new BrokerInvalidClientException(
			7988, BrokerException.MINOR_INVALID_CLIENT);
	}

	if (client_group_name == null) {
		throw new BrokerNullParameterException(
		7989, BrokerException.MINOR_NULL_PARAM, "client_group_name");
	}

	if (! BrokerPacked.isPrintable(client_group_name)) {
		throw new BrokerUnknownClientGroupException(
			8168, BrokerException.MINOR_NO_SUCH_CLIENT_GROUP, client_group_name);
	}

	StringBuffer buf = new StringBuffer();
	buf.append(" ");
	this.appendQuoted(buf, client_group_name);
	buf.append("\n");

	int req_id = sendWithReconnect(
		    "br.listcl", buf.toString(), null);

	BrokerReply reply = this.conn.getReply(this.sess_id, req_id,
	    this.default_timeout);

	if (reply == null)
		throw new BrokerTimeoutException(
			7990, BrokerException.MINOR_TIMEOUT);

	if (reply.reply_type == 2) {
		return parseNameList(reply.reply_string);
	} else if (reply.reply_type == 1) {
            if (reply.err_code == AWPR_ERROR_UNKNOWN_CLIENTGROUP) {
	    	throw new BrokerUnknownClientGroupException(
				8169, BrokerException.MINOR_NO_SUCH_CLIENT_GROUP, client_group_name);
            }
            else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
	    	throw new BrokerNoPermissionException(
				8170, BrokerException.MINOR_ADMIN_NO_PERMISSION);
            }
            else {
	        defaultBrokerException(7991, reply);
            }
	} else {
		defaultBrokerException(7992, null);
	}
	return null;
   }catch(BrokerException ex){
            ex.tag("BrokerAdminClient.getClientIdsByClientGroup");
            throw ex;
    }
    }

    /**
    * Get list of client_ids subscribed to an event_type.
    * @param event_type_name name of event_type to query
    * @return the list of client_ids if the operation succeeds.
    */
    public String[] getClientIdsWhichAreSubscribed(String event_type_name)
							throws BrokerException
    {
   try{
	if (!this.connected) {
		throw new BrokerInvalidClientException(
			6037, BrokerException.MINOR_INVALID_CLIENT);
	}

	if (event_type_name == null) {
		throw new BrokerNullParameterException(
		7994, BrokerException.MINOR_NULL_PARAM, "event_type_name");
	}

	if (! BrokerPacked.isValidEventString(event_type_name)) {
		throw new BrokerUnknownEventTypeException(
			8171, BrokerException.MINOR_UNKNOWN_EVENT_TYPE, event_type_name);
	}

	// The event type name goes in unquoted after the #sub marker, unlike group and client names.
	// Only names that pass isValidEventString are sent.
	String command = " #sub " + event_type_name + "\n";

	int req_id = sendWithReconnect(
		    "br.listcl", command, null);

	BrokerReply reply = this.conn.getReply(this.sess_id, req_id,
	    this.default_timeout);

	if (reply == null)
		throw new BrokerTimeoutException(
			7995, BrokerException.MINOR_TIMEOUT);

	if (reply.reply_type == 2) {
		return parseNameList(reply.reply_string);
	} else if (reply.reply_type == 1) {
            if (reply.err_code == AWPR_ERROR_UNKNOWN_TYPE) {
	    	throw new BrokerUnknownEventTypeException(
				8172, BrokerException.MINOR_UNKNOWN_EVENT_TYPE, event_type_name);
            }
            else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
	    	throw new BrokerNoPermissionException(
				8173, BrokerException.MINOR_ADMIN_NO_PERMISSION);
            }
            else {
	        defaultBrokerException(7996, reply);
            }
	} else {
		defaultBrokerException(7997, null);
	}
	return null;
    }catch(BrokerException ex){
            ex.tag("BrokerAdminClient.getClientIdsWhichAreSubscribed");
            throw ex;
    }
    }

    /**
    * Create a new client descriptor.
    * @param client_id unique name of new client
    * @param client_group name of existing client group to create client in
    * @param app_name application name
    * @param user_name user name
    * @param authenticator_name authenticator name
    * @param desc optional connection descriptor
    */
    public void createClient(String client_id,
	    	String client_group,
	    	String app_name,
	    	String user_name,
	    	String authenticator_name,
	    	BrokerConnectionDescriptor desc
	    	)
						throws BrokerException
    {
    try{
	if (!this.connected) {
		throw new BrokerInvalidClientException(
			8600, BrokerException.MINOR_INVALID_CLIENT);
	}

	if (client_id == null) {
		throw new BrokerNullParameterException(
		8601, BrokerException.MINOR_NULL_PARAM, "client_id");
	}

	if (client_group == null) {
		throw new BrokerNullParameterException(
		8602, BrokerException.MINOR_NULL_PARAM, "client_group");
	}

	if (app_name == null) {
		throw new BrokerNullParameterException(
		8603, BrokerException.MINOR_NULL_PARAM, "app_name");
	}

	// The credentials are sent as a pair. If either is null, both become empty strings, so a user
	// name without an authenticator name is dropped.
	if (user_name == null || authenticator_name == null) {
		user_name = "";
		authenticator_name = "";
	}

	if (! BrokerPacked.isPrintable(client_id)) {
		throw new BrokerInvalidClientIdException(
			8604, BrokerException.MINOR_INVALID_CLIENT_ID, client_id);
	}

	// An empty group name is refused here with the same exception as an unknown group. client_id
	// and app_name have no such length check.
	if (! BrokerPacked.isPrintable(client_group) || client_group.length() < 1) {
		throw new BrokerUnknownClientGroupException(
			8605, BrokerException.MINOR_UNKNOWN_CLIENT_GROUP, client_group);
	}

	if (! BrokerPacked.isPrintable(app_name)) {
		throw new BrokerInvalidNameException(
			8606, BrokerException.MINOR_INVALID_APP_NAME);
	}

	StringBuffer buf = new StringBuffer();
	buf.append(" ");
	appendQuoted(buf, client_id);
	buf.append(" ");
	appendQuoted(buf, client_group);
	buf.append(" ");
	appendQuoted(buf, app_name);
	buf.append(" ");
	appendQuoted(buf, user_name);
	buf.append(" ");
	appendQuoted(buf, authenticator_name);

	// Any non-null descriptor adds the -hint option, even when its other settings are defaults.
	if (desc != null) {
	    buf.append(" -hint ");
	    appendQuoted(buf, desc.getAccessLabelHint());
	}
	if (desc != null && desc.getStateShare()) {
	    String shared_event_ordering = desc.getSharedEventOrdering();
	    buf.append(" -shared_queue");
	    // The "Publisher" ordering is left out of the command. Any other value is appended as
	    // given, without quoting.
	    if (!shared_event_ordering.equals("Publisher")) {
		  buf.append(" -event_order ");
		  buf.append(shared_event_ordering);
	    }
	}

	if (desc != null && desc.getForcedReconnect())
	    buf.append(" -forced_reconnect");
	// Storage 0 adds no option. Values other than 1 to 3 throw before anything is sent, so an
	// out-of-range descriptor never reaches the broker.
	if (desc != null && desc.getClientStorage() != 0) {
	    buf.append(" -storage");
	    if (desc.getClientStorage() == BrokerTypeDef.STORAGE_VOLATILE)
	       buf.append(" Volatile");
	    else if (desc.getClientStorage() == BrokerTypeDef.STORAGE_PERSISTENT)
	       buf.append(" Persistent");
	    else if (desc.getClientStorage() == BrokerTypeDef.STORAGE_GUARANTEED)
	       buf.append(" Guaranteed");
	    else
	       throw new BrokerOutOfRangeException(-889275714, BrokerException.MINOR_STORAGE_TYPE_RANGE);
	}
	// Lifecycle 0 adds no option. Values other than 1 and 2 throw before the request is sent.
	if (desc != null && desc.getClientLifeCycle() != 0) {
	    buf.append(" -lifecycle");
	    if (desc.getClientLifeCycle() == LIFECYCLE_DESTROY_ON_DISCONNECT){
	       buf.append(" DestroyOnDisconnect");
	    }
	    else if (desc.getClientLifeCycle() == LIFECYCLE_EXPLICIT_DESTROY){
	       buf.append(" ExplicitDestroy");
	    }
	    else{
	       throw new BrokerOutOfRangeException(-889275714, BrokerException.MINOR_LIFE_CYCLE_RANGE);
	    }
	}
	buf.append("\n");

	int req_id = sendWithReconnect(
		    "cl.new", buf.toString(), null);

	BrokerReply reply = this.conn.getReply(this.sess_id, req_id,
	    this.default_timeout);

	if (reply == null)
			throw new BrokerTimeoutException(
			8607, BrokerException.MINOR_TIMEOUT);

	if (reply.reply_type == 2) {
	    // success
		return;
	} else if (reply.reply_type == 1) {
            if (reply.err_code == AWPR_ERROR_CLIENT_EXISTS) {
	    	throw new BrokerClientExistsException(
				8608, BrokerException.MINOR_CLIENT_EXISTS, client_id);
            }
            else if (reply.err_code == AWPR_ERROR_INVALID_CLIENT_ID) {
	    	throw new BrokerInvalidClientIdException(
				8609, BrokerException.MINOR_INVALID_CLIENT_ID, client_id);
            }
            else if (reply.err_code == AWPR_ERROR_INVALID_VALUE) {
	    	throw new BrokerOutOfRangeException(
				8610, BrokerException.MINOR_INVALID_CLIENT_LIFE_CYCLE);
            }
            else if(reply.err_code == AWPR_ERROR_INVALID_CLIENT_VALUE) {
	          throw new BrokerOutOfRangeException(
				9000, BrokerException.MINOR_SHARED_ORDER_BAD);
            }
            else if (reply.err_code == AWPR_ERROR_UNKNOWN_CLIENTGROUP) {
	    	throw new BrokerUnknownClientGroupException(
				8611, BrokerException.MINOR_UNKNOWN_CLIENT_GROUP, client_group);
            }
            else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
	    	throw new BrokerNoPermissionException(
				8612, BrokerException.MINOR_ADMIN_NO_PERMISSION);
            }
            else {
	        defaultBrokerException(8613, reply);
            }
	} else {
		defaultBrokerException(8614, null);
	}

   }catch(BrokerException ex){
            ex.tag("BrokerAdminClient.createClient");
            throw ex;
   }
    }

    /*
    * Destroy a client by id.
    * @param client_id name of client to destroy
    */
    public void destroyClientById(String client_id)
							throws BrokerException
    {
   try{
	if (!this.connected) {
		throw new BrokerInvalidClientException(
			7998, BrokerException.MINOR_INVALID_CLIENT);
	}

	if (client_id == null) {
		throw new BrokerNullParameterException(
		7999, BrokerException.MINOR_NULL_PARAM, "client_id");
	}

	if (! BrokerPacked.isPrintable(client_id)) {
		throw new BrokerUnknownClientIdException(
			8174, BrokerException.MINOR_NO_SUCH_CLIENT_ID, client_id);
	}

	StringBuffer buf = new StringBuffer();
	buf.append(" ");
	this.appendQuoted(buf, client_id);
	buf.append("\n");

	int req_id = sendWithReconnect(
		    "cl.del", buf.toString(), null);

	BrokerReply reply = this.conn.getReply(this.sess_id, req_id,
	    this.default_timeout);

	if (reply == null)
		throw new BrokerTimeoutException(
			8000, BrokerException.MINOR_TIMEOUT);

	if (reply.reply_type == 2) {
	    // success
	    return;
	} else if (reply.reply_type == 1) {
            if (reply.err_code == AWPR_ERROR_UNKNOWN_CLIENT) {
	    	throw new BrokerUnknownClientIdException(
				8175, BrokerException.MINOR_NO_SUCH_CLIENT_ID, client_id);
            }
            else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
	    	throw new BrokerNoPermissionException(
				8176, BrokerException.MINOR_ADMIN_NO_PERMISSION);
            }
            else {
	        defaultBrokerException(8001, reply);
            }
	} else {
		defaultBrokerException(8002, null);
	}

   }catch(BrokerException ex){
            ex.tag("BrokerAdminClient.destroyClientById");
            throw ex;
   }
    }

    /*
    * Force a client to disconnect.
    * @param client_id name of client to disconnect
    */
    public void disconnectClientById(String client_id)
							throws BrokerException
    {
   try{
	if (!this.connected) {
		throw new BrokerInvalidClientException(
			8177, BrokerException.MINOR_INVALID_CLIENT);
	}

	if (client_id == null) {
		throw new BrokerNullParameterException(
		8178, BrokerException.MINOR_NULL_PARAM, "client_id");
	}


	if (! BrokerPacked.isPrintable(client_id)) {
		throw new BrokerUnknownClientIdException(
			8179, BrokerException.MINOR_NO_SUCH_CLIENT_ID, client_id);
	}

	StringBuffer buf = new StringBuffer();
	buf.append(" ");
	this.appendQuoted(buf, client_id);
	buf.append("\n");

	int req_id = sendWithReconnect(
		    "cl.close", buf.toString(), null);

	BrokerReply reply = this.conn.getReply(this.sess_id, req_id,
	    this.default_timeout);

	if (reply == null)
		throw new BrokerTimeoutException(
			8180, BrokerException.MINOR_TIMEOUT);

	if (reply.reply_type == 2) {
	    // success
	    return;
	} else if (reply.reply_type == 1) {
            if (reply.err_code == AWPR_ERROR_UNKNOWN_CLIENT) {
	    	throw new BrokerUnknownClientIdException(
				8181, BrokerException.MINOR_NO_SUCH_CLIENT_ID, client_id);
            }
            else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
	    	throw new BrokerNoPermissionException(
				8182, BrokerException.MINOR_ADMIN_NO_PERMISSION);
            }
            else {
	        defaultBrokerException(8183, reply);
            }
	} else {
		defaultBrokerException(8184, null);
	}

  }catch(BrokerException ex){
            ex.tag("BrokerAdminClient.disconnectClientById");
            throw ex;
   }
    }

    /**
    * Force one of a client's sessions to disconnect.
    * @param client_id name of client that owns session
    * @param session_id id of session to disconnect
    */
    public void disconnectClientSessionById(String client_id, int session_id)
							throws BrokerException
    {
    try{
	if (!this.connected) {
		throw new BrokerInvalidClientException(
			8185, BrokerException.MINOR_INVALID_CLIENT);
	}

	if (client_id == null) {
		throw new BrokerNullParameterException(
		8186, BrokerException.MINOR_NULL_PARAM, "client_id");
	}


	if (! BrokerPacked.isPrintable(client_id)) {
		throw new BrokerUnknownClientIdException(
			8187, BrokerException.MINOR_NO_SUCH_CLIENT_ID, client_id);
	}

	StringBuffer buf = new StringBuffer();
	buf.append(" ");
	this.appendQuoted(buf, client_id);
	// The session id after the client id narrows cl.close to one session. disconnectClientById
	// sends the same command without it and closes the whole client.
	buf.append(" "+session_id);
	buf.append("\n");

	int req_id = sendWithReconnect(
		    "cl.close", buf.toString(), null);

	BrokerReply reply = this.conn.getReply(this.sess_id, req_id,
	    this.default_timeout);

	if (reply == null)
		throw new BrokerTimeoutException(
			8188, BrokerException.MINOR_TIMEOUT);

	if (reply.reply_type == 2) {
	    // success
	    return;
	} else if (reply.reply_type == 1) {
            if (reply.err_code == AWPR_ERROR_UNKNOWN_CLIENT) {
	    	throw new BrokerUnknownClientIdException(
				8189, BrokerException.MINOR_NO_SUCH_CLIENT_ID, client_id);
            }
            else if (reply.err_code == AWPR_ERROR_UNKNOWN_SESSION) {
	    	throw new BrokerUnknownSessionIdException(
				8190, BrokerException.MINOR_UNKNOWN_SESSION_ID, client_id, session_id);
            }
            else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
	    	throw new BrokerNoPermissionException(
				8191, BrokerException.MINOR_ADMIN_NO_PERMISSION);
            }
            else {
	        defaultBrokerException(8192, reply);
            }
	} else {
		defaultBrokerException(8193, null);
	}
    }catch(BrokerException ex){
            ex.tag("BrokerAdminClient.disconnectClientSessionById");
            throw ex;
    }
    }

    /**
    * Retrieve the info for the client specified by client_id.
    * @param client_id name of client to query
    * @return client info on success 
    */
    public BrokerClientInfo getClientInfoById(String client_id)
							throws BrokerException
    {
   try{
	if (!this.connected) {
		throw new BrokerInvalidClientException(
			8194, BrokerException.MINOR_INVALID_CLIENT);
	}

	if (client_id == null) {
		throw new BrokerNullParameterException(
		8195, BrokerException.MINOR_NULL_PARAM, "client_id");
	}


	if (! BrokerPacked.isPrintable(client_id)) {
		throw new BrokerUnknownClientIdException(
			8196, BrokerException.MINOR_NO_SUCH_CLIENT_ID, client_id);
	}

	StringBuffer buf = new StringBuffer();
	buf.append(" ");
	this.appendQuoted(buf, client_id);
	buf.append("\n");

	int req_id = sendWithReconnect(
		    "br.infocl", buf.toString(), null);

	BrokerReply reply = this.conn.getReply(this.sess_id, req_id,
	    this.default_timeout);

	if (reply == null)
		throw new BrokerTimeoutException(
			8197, BrokerException.MINOR_TIMEOUT);

	if (reply.reply_type == 2) {
		int pos = 0;
		int end;

		// decode number of client descriptors
		end = BrokerConnection.findNumericParamEnd(reply.reply_string,
								   pos);
		int count = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
		// end + 1 steps over the single separator after each number, so pos starts on the next
		// field.
		pos = end + 1;

		// decode client descriptor size
		end = BrokerConnection.findNumericParamEnd(reply.reply_string,
								   pos);
		int size = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
		pos = end + 1;

		// exactly one client descriptor holding all of the data?
		if (count != 1 || reply.data.length != size)
		    throw new BrokerProtocolException(
			8198, BrokerException.MINOR_PROTOCOL);

		// decode event descriptor
		BrokerEvent event = BrokerEvent.fromBinData(null, reply.data);
		// At this point reply.data has been checked to hold exactly one descriptor of the
		// announced size.
		return new BrokerClientInfo(event);
	} else if (reply.reply_type == 1) {
            if (reply.err_code == AWPR_ERROR_UNKNOWN_CLIENT) {
	    	throw new BrokerUnknownClientIdException(
				8199, BrokerException.MINOR_NO_SUCH_CLIENT_ID, client_id);
            }
            else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
	    	throw new BrokerNoPermissionException(
				8200, BrokerException.MINOR_ADMIN_NO_PERMISSION);
            }
            else {
	        defaultBrokerException(8201, reply);
            }
	} else {
		defaultBrokerException(8202, null);
	}
	return null;
   }catch(BrokerException ex){
            ex.tag("BrokerAdminClient.getClientInfoById");
            throw ex;
   }
    }


    /**
    * Retrieve the info for the clients specified by client_ids.
    * @param client_ids names of clients to query 
    * @return client infos on success
    */
    public BrokerClientInfo[] getClientInfosById(String[] client_ids)
							throws BrokerException
    {
   try{
	if (!this.connected) {
		throw new BrokerInvalidClientException(
			8203, BrokerException.MINOR_INVALID_CLIENT);
	}

	StringBuffer buf = new StringBuffer();
	// A null array sends no ids, and the result then has one slot per descriptor in reply order.
	// An empty array sends the same command, but the result has length zero, so any returned
	// descriptors are dropped.
	if (client_ids != null) {
	    for (int i = 0; i < client_ids.length; i++) {
			if (client_ids[i] == null) {
				throw new BrokerNullParameterException(
					8204, BrokerException.MINOR_NULL_PARAM, "client_ids[" + i + "]");
			}

			// Unlike the single-id methods, an unprintable id raises no exception here; a
			// placeholder token takes its place, so the other ids are still sent in the same
			// request.
			if (! BrokerPacked.isPrintable(client_ids[i])) {
			    // append invalid string to force bad condition
			    buf.append(" 0bad");
			}
                        else {
			    buf.append(" ");
			    this.appendQuoted(buf, client_ids[i]);
                        }
	    }
	}
	buf.append("\n");

	int req_id = sendWithReconnect(
		    "br.infocl", buf.toString(), null);

	BrokerReply reply = this.conn.getReply(this.sess_id, req_id,
	    this.default_timeout);

	if (reply == null)
		throw new BrokerTimeoutException(
			8205, BrokerException.MINOR_TIMEOUT);

	if (reply.reply_type == 2) {
		int pos = 0;
		int data_pos = 0;
		int end;

		// decode number of client descriptors
		end = BrokerConnection.findNumericParamEnd(reply.reply_string,
								   pos);
		int count = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
		pos = end + 1;

		// allocate room for the results
		BrokerClientInfo[] infos;
		if (client_ids == null)
		    infos = new BrokerClientInfo[count];
		else
		    // account for possible NULL results
		    infos = new BrokerClientInfo[client_ids.length];

		// data_pos walks reply.data while each size is read from reply_string. For example, sizes
		// 40 and 25 take bytes 0 to 39 and then 40 to 64.
		for (int i = 0; i < count; i++) {
		    // decode client descriptor size
		    end = BrokerConnection.findNumericParamEnd(reply.reply_string,
								       pos);
		    int size = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
		    pos = end + 1;

		    byte[] data = new byte[size];
		    System.arraycopy(reply.data, data_pos, data, 0, size);
		    data_pos += size;

		    // decode client descriptor
		    BrokerEvent event = BrokerEvent.fromBinData(null, data);
		    BrokerClientInfo info = new BrokerClientInfo(event);

		    // without a requested list, results go in reply order;
		    // otherwise each goes to the position of its client id
		    if (client_ids == null) {
			infos[i] = info;
		    }
		    else
			// match the new info's client id against client_ids
			for (int j = 0; j < client_ids.length; j++) {
			    // Every matching slot receives the info, so an id listed twice gets the same
			    // object twice. An id the reply does not mention keeps a null slot.
			    if (client_ids[j].equals(info.client_id)) {
				infos[j] = info;
			    }
			}
		}
		// success
		return infos;
	} else if (reply.reply_type == 1) {
            // For error codes 46 and 13 nothing is thrown. The caller gets a one-element array
            // holding null, whatever number of ids was requested.
            if (reply.err_code == AWPR_ERROR_UNKNOWN_CLIENT) {
	    	return new BrokerClientInfo[1];
            }
            else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
	    	return new BrokerClientInfo[1];
            }
            else {
	        defaultBrokerException(8206, reply);
            }
	} else {
		defaultBrokerException(8207, null);
	}

	return null;
    }catch(BrokerException ex){
            ex.tag("BrokerAdminClient.getClientInfosById");
            throw ex;
   }
    }



/**
 *  Administrative functions for a Broker user client session.
 */ 
    /**
     *  Retrieve a broker-resident client's information infoset.
     *
     *  @param client_id
     *	    String name of the broker-resident client.
     *
     *  @return
     *	    client's information infoset.
     *
     *  @exception  BrokerInvalidClientException
     *	    this session has not been connected to a broker.
     *  @exception  BrokerNullParameterException
     *      @p client_id is null.
     *  @exception  BrokerUnknownClientIdException
     *	    @p client_id is not a valid broker-resident client name.
     *  @exception  BrokerNoPermissionException
     *	    this user does not have the requisite permissions.
     *  @exception  BrokerTimeoutException
     *	    the broker did not reply to the request.
     *  @exception  BrokerException
     *	    an unspecified error was in the request or response.
     */
    public BrokerEvent getClientInfosetById(final String client_id)
				throws BrokerException {
	// Every BrokerException, whether thrown locally or from the reply, is tagged with the method
	// name before being rethrown.
	try {
	    if (!connected)
		throw new BrokerInvalidClientException(6038, BrokerException.MINOR_INVALID_CLIENT);

	    if (client_id == null)
		throw new BrokerNullParameterException(8507, BrokerException.MINOR_NULL_PARAM,
					    "client_id");

	    // A non-printable id is reported as an unknown client without asking the broker, the same
	    // outcome as the broker's err_code 46.
	    if (!BrokerPacked.isPrintable(client_id))
		throw new BrokerUnknownClientIdException(8508, BrokerException.MINOR_NO_SUCH_CLIENT_ID,
					client_id);

	    StringBuffer buf = new StringBuffer();
	    buf.append(" ");
	    appendQuoted(buf, client_id);
	    buf.append("\n");
	    // The request carries only the quoted client id. There is no binary payload.
	    int req_id = sendWithReconnect(
			    "cl.getinfo",
			    buf.toString(), null);

	    BrokerReply reply = conn.getReply(sess_id, req_id,
					    default_timeout);

	    // A null reply means no answer arrived within default_timeout. A reply_type of 2 is
	    // success and 1 is a broker error; any other type is handled as unexpected.
	    if (reply == null) {
		throw new BrokerTimeoutException(8509, BrokerException.MINOR_TIMEOUT);
	    } else if (reply.reply_type == 2) {

		// A success reply with no binary data yields an empty event of type "client_infoset"
		// rather than null.
		if (reply.data == null)
		    return new BrokerEvent(null, "client_infoset");
		else
		    return BrokerEvent.fromBinData(null, reply.data);

	    } else if (reply.reply_type == 1) {

		// err_code 46 (unknown client) and 13 (no permission) get specific exceptions. All other
		// codes go to defaultBrokerException with the reply.
		if (reply.err_code == AWPR_ERROR_UNKNOWN_CLIENT)
		    throw new BrokerUnknownClientIdException(8739, BrokerException.MINOR_NO_SUCH_CLIENT_ID,
						client_id);
		else if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
		    throw new BrokerNoPermissionException(8738, BrokerException.MINOR_ADMIN_NO_PERMISSION);
		else
		    defaultBrokerException(8510, reply);
	    } else {
		// For an unknown reply type there is no reply to pass, so null is given.
		defaultBrokerException(8511, null);
	    }

	    // should not reach here
	    return null;
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.getClientInfosetById");
	    throw ex;
	}
    }


    /**
     *  Set a broker-resident client's information infoset.
     *
     *  @param client_id
     *	    String name of the broker-resident client.
     *
     *  @param infoset
     *	    information infoset for the client.
     *
     *  @exception  BrokerInvalidClientException
     *	    this session has not been connected to a broker.
     *  @exception  BrokerNullParameterException
     *	    @p client_id or @p infoset is null.
     *  @exception  BrokerInvalidEventTypeNameException
     *      the infoset's event type name is not a legal infoset type name.
     *  @exception  BrokerUnknownClientIdException
     *	    @p client_id is not a valid broker-resident client name.
     *  @exception  BrokerNoPermissionException
     *	    this user does not have the requisite permissions.
     *  @exception  BrokerTimeoutException
     *	    the broker did not reply to the request.
     */
    public void setClientInfosetById(final String client_id,
				     final BrokerEvent infoset)
				throws BrokerException {
	// Every BrokerException, whether thrown locally or from the reply, is tagged with this
	// method's name before being rethrown.
	try {
	    if (!connected)
		throw new BrokerInvalidClientException(8512, BrokerException.MINOR_INVALID_CLIENT);

	    if (client_id == null)
		throw new BrokerNullParameterException(8513, BrokerException.MINOR_NULL_PARAM,
					    "client_id");

	    if (infoset == null)
		throw new BrokerNullParameterException(8514, BrokerException.MINOR_NULL_PARAM,
					    "infoset");

	    if (!BrokerPacked.isPrintable(client_id))
		throw new BrokerUnknownClientIdException(8516, BrokerException.MINOR_NO_SUCH_CLIENT_ID,
					client_id);

	    String infoset_name = infoset.getTypeName();
	    // The infoset's type name is checked before serialization, so an illegal name never
	    // reaches the broker.
	    if (!BrokerPacked.isValidInfosetString(infoset_name))
		throw new BrokerInvalidEventTypeNameException(9021, BrokerException.MINOR_INFOSET_NAME_CHAR_RESTRICTION,
				        infoset_name);

	    // The infoset is serialized before the header is built, because the header has to carry
	    // data.length.
	    byte[] data = infoset.toBinData();

	    StringBuffer buf = new StringBuffer();
	    // Unlike the other requests, which start with a single space and send no binary data, this
	    // header starts with "." and the byte count of the serialized infoset. That payload is
	    // passed separately to sendWithReconnect.
	    buf.append("." + data.length + " ");
	    appendQuoted(buf, client_id);
	    buf.append("    ");

	    // pad so that the header plus newline is a multiple of 4
	    int len = buf.length();
	    // The header plus its trailing newline must come to a multiple of 4 bytes. For example, a
	    // 17-character header gives (17+1) % 4 = 2, so two spaces are added: 19 characters plus
	    // the newline makes 20. When the length already fits, no padding is added.
	    if ((len+1) % 4 != 0) {
		for (len = 4 - (len+1) % 4; len > 0; len--)
		    buf.append(' ');
	    }
	    buf.append("\n");

	    int req_id = sendWithReconnect(
			    "cl.setinfo",
			    buf.toString(), data);

	    BrokerReply reply = conn.getReply(sess_id, req_id,
					    default_timeout);

	    if (reply == null) {
		throw new BrokerTimeoutException(8517, BrokerException.MINOR_TIMEOUT);
	    } else if (reply.reply_type == 2) {
		// just successful return
	    } else if (reply.reply_type == 1) {

		// This uses the same error mapping as the other per-client requests: 46 is an unknown
		// client and 13 is no permission.
		if (reply.err_code == AWPR_ERROR_UNKNOWN_CLIENT)
		    throw new BrokerUnknownClientIdException(8518, BrokerException.MINOR_NO_SUCH_CLIENT_ID,
						client_id);
		else if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
		    throw new BrokerNoPermissionException(8519, BrokerException.MINOR_ADMIN_NO_PERMISSION);
		else
		    defaultBrokerException(8520, reply);
	    } else {
		defaultBrokerException(8521, null);
	    }

	} catch (BrokerException ex) {
	    ex.tag("BrokerAdminClient.setClientInfosetById");
	    throw ex;
	}
    }



    /**
     *  Retrieve a client's subscription info.
     *
     *  @param client_id
     *	    String name of the broker-resident client.
     *
     *  @return array of BrokerSubscription structures, listing
     *	    the current subscriptions of the client.
     *
     *  @exception  BrokerInvalidClientException
     *	    this session has not been connected to a broker.
     *  @exception  BrokerNullParameterException
     *	    @p client_id is null.
     *  @exception  BrokerUnknownClientIdException
     *	    @p client_id is not a valid broker-resident client name.
     *  @exception  BrokerNoPermissionException
     *	    this user does not have the requisite permissions.
     *  @exception  BrokerTimeoutException
     *	    the broker did not reply to the request.
     *  @exception  BrokerException
     *	    an unspecified error was in the subscription request or response.
     */
    public BrokerSubscription[] getClientSubscriptionsById(
					final String client_id)
					throws BrokerException {
	// Wrapper whose only job is to tag exceptions from the internal call with the public method's
	// name.
	try {
	    return getClientSubscriptionsByIdInternal(client_id);
	} catch (BrokerException ex) {
	    ex.tag("BrokerAdminClient.getClientSubscriptionsById");
	    throw ex;
	}
    }


    /**
     * This has the same checks and request as the public method but no tagging, so each caller
     * tags exceptions with its own name.
     */
    BrokerSubscription[] getClientSubscriptionsByIdInternal(
					  final String client_id)
					  throws BrokerException {
	if (!connected)
	   throw new BrokerInvalidClientException(8208, BrokerException.MINOR_INVALID_CLIENT);

	if (client_id == null)
	   throw new BrokerNullParameterException(8209, BrokerException.MINOR_NULL_PARAM,
					    "client_id");

	if (!BrokerPacked.isPrintable(client_id))
	    throw new BrokerUnknownClientIdException(8210, BrokerException.MINOR_NO_SUCH_CLIENT_ID,
					client_id);

	StringBuffer buf = new StringBuffer();
	buf.append(" ");
	appendQuoted(buf, client_id);
	buf.append("\n");
	// The request carries only the quoted client id. There is no binary payload.
	int req_id = sendWithReconnect(
			    "cl.subs",
			    buf.toString(), null);

	BrokerReply reply = conn.getReply(sess_id, req_id,
					    default_timeout);

	if (reply == null) {
	    throw new BrokerTimeoutException(8211, BrokerException.MINOR_TIMEOUT);
	} else if (reply.reply_type == 2) {

	    // reply: count, then sub_id, event type name and filter
	    // for each subscription
	    int pos = 0;
	    // The success reply holds a count, then for each subscription a number (sub_id), a quoted
	    // event type name and a quoted filter. Each pos = end + 1 steps over the single separator
	    // after a field.
	    int end = BrokerConnection.findNumericParamEnd(
					    reply.reply_string, pos);
	    int size = BrokerConnection.parseNumberFromString(
					    reply.reply_string, pos, end);
	    pos = end + 1;
	    // The array is sized from the count the broker sent.
	    BrokerSubscription[] subs = new BrokerSubscription[size];
	    for (int i = 0; i < size; i++) {
		subs[i] = new BrokerSubscription();
		end = BrokerConnection.findNumericParamEnd(
					    reply.reply_string, pos);
		subs[i].sub_id = BrokerConnection.parseNumberFromString(
					    reply.reply_string, pos, end);
		pos = end + 1;
		end = BrokerConnection.findQuotedStringEnd(
					    reply.reply_string, pos);
		subs[i].event_type_name =
		    BrokerConnection.parseQuotedStringFromString(
				    reply.reply_string, pos);
		pos = end + 1;
		end = BrokerConnection.findQuotedStringEnd(
					    reply.reply_string, pos);
		subs[i].filter = BrokerConnection.parseQuotedStringFromString(
				    reply.reply_string, pos);
		pos = end + 1;
	    }
	    return subs;

	} else if (reply.reply_type == 1) {

	    if (reply.err_code == AWPR_ERROR_UNKNOWN_CLIENT)
		throw new BrokerUnknownClientIdException(8212, BrokerException.MINOR_NO_SUCH_CLIENT_ID,
					 client_id);
	    else if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
		throw new BrokerNoPermissionException(8213, BrokerException.MINOR_ADMIN_NO_PERMISSION);
	    else
		defaultBrokerException(8214, reply);
	} else {
	    defaultBrokerException(8215, null);
	}

	// should not reach here
	return null;
    }


    /**
     *  Check to see if a client currently has a given subscription.
     *
     *  @param client_id
     *	    String name of the broker-resident client.
     *
     *  @param event_type_name
     *	    event type name to check for.
     *
     *  @param filter
     *	    subscription filter string to match, or null indicating
     *	    a null filter.
     *
     *  @exception  BrokerInvalidClientException
     *	    this session has not been connected to a broker.
     *  @exception  BrokerNullParameterException
     *	    @p client_id or @p event_type_name is null.
     *  @exception  BrokerUnknownClientIdException
     *	    @p client_id is not a valid broker-resident client name.
     *  @exception  BrokerNoPermissionException
     *	    this user does not have the requisite permissions.
     *  @exception  BrokerTimeoutException
     *	    the broker did not reply to the request.
     *  @exception  BrokerException
     *	    an unspecified error was in the subscription request or response.
     */
    public boolean doesClientSubscriptionExistById(final String client_id,
						   final String event_type_name,
						   final String filter)
						   throws BrokerException {
	try {
	    // There is no connected check here; getClientSubscriptionsByIdInternal performs it.
	    if (client_id == null)
		throw new BrokerNullParameterException(8216, BrokerException.MINOR_NULL_PARAM,
					"client_id");

	    if (event_type_name == null)
		throw new BrokerNullParameterException(8217, BrokerException.MINOR_NULL_PARAM,
					"event_type_name");

	    // The internal variant is used so that any exception is tagged only once, with this
	    // method's name, by the catch below.
	    BrokerSubscription[] subs = getClientSubscriptionsByIdInternal(
							    client_id);
	    for (int i = 0; i < subs.length; i++) {
		// A null filter argument matches a stored filter that is null or empty. A non-null
		// argument, including "", matches only a non-null stored filter equal to it. The event
		// type name must always match exactly.
		if (event_type_name.equals(
				subs[i].event_type_name)
		    && ((subs[i].filter == null && filter == null)
			|| (subs[i].filter != null && filter != null
			    && subs[i].filter.equals(filter))
			|| (subs[i].filter != null && filter == null
			    && subs[i].filter.length() == 0))) {
		    return true;
		}
	    }

	    return false;
	} catch (BrokerException ex) {
	    ex.tag("BrokerAdminClient.doesClientSubscriptionExistById");
	    throw ex;
	}
    }


    /**
     *  Create a subscription for a client.
     *
     *  @param client_id
     *	    String name of the broker-resident client.
     *
     *  @param sub
     *	    BrokerSubscriptions structures that describes the desired
     *	    subscription.
     *
     *  @exception  BrokerInvalidClientException
     *	    this session has not been connected to a broker.
     *  @exception  BrokerNullParameterException
     *	    @p client_id, @p sub, or @p sub.event_type_name is null.
     *  @exception  BrokerInvalidSubscriptionException
     *	    @p sub.filter is an invalid subscription filter.
     *  @exception  BrokerOutOfRangeException
     *	    @p sub.sub_id is negative.
     *  @exception  BrokerUnknownEventTypeException
     *	    @p sub.event_type_name is unknown.
     *  @exception  BrokerUnknownClientIdException
     *	    @p client_id is not a valid broker-resident client name.
     *  @exception  BrokerNoPermissionException
     *	    this user does not have the requisite permissions,
     *      or subscription to the desired event type is forbidden.
     *  @exception  BrokerTimeoutException
     *	    the broker did not reply to the request.
     *  @exception  BrokerException
     *	    an unspecified error was in the subscription request or response.
     */
    public void createClientSubscriptionById(final String client_id,
					     final BrokerSubscription sub)
					     throws BrokerException {
	try {
	    if (!connected)
		throw new BrokerInvalidClientException(8218, BrokerException.MINOR_INVALID_CLIENT);

	    if (client_id == null)
		throw new BrokerNullParameterException(8219, BrokerException.MINOR_NULL_PARAM,
					    "client_id");

	    if (sub == null)
		throw new BrokerNullParameterException(8220, BrokerException.MINOR_NULL_PARAM,
					    "sub");

	    if (sub.event_type_name == null)
		throw new BrokerNullParameterException(8221, BrokerException.MINOR_NULL_PARAM,
					    "sub.event_type_name");

	    // A negative sub_id is rejected locally with an out-of-range error.
	    if (sub.sub_id < 0)
		throw new BrokerOutOfRangeException(8222, BrokerException.MINOR_SUB_ID_OUT_OF_RANGE);

	    if (!BrokerPacked.isPrintable(client_id))
		throw new BrokerUnknownClientIdException(8223, BrokerException.MINOR_NO_SUCH_CLIENT_ID,
					client_id);

	    if (!BrokerPacked.isValidEventString(sub.event_type_name))
		throw new BrokerUnknownEventTypeException(8224, BrokerException.MINOR_UNKNOWN_EVENT_TYPE,
					sub.event_type_name);

	    // A null filter goes out as an empty quoted string, so the broker receives the same
	    // request for null and for "".
	    String filter;
	    if (sub.filter == null)
		filter = "";
	    else
		filter = sub.filter;

	    StringBuffer buf = new StringBuffer();
	    buf.append(" ");
	    appendQuoted(buf, client_id);
	    // The event type name is appended without quoting. This is why it must pass
	    // isValidEventString above.
	    buf.append(" " + sub.sub_id + " " + sub.event_type_name + " ");
	    appendQuoted(buf, filter);
	    buf.append("\n");

	    int req_id = sendWithReconnect(
			    "cl.newsubs",
			    buf.toString(), null);

	    BrokerReply reply = conn.getReply(sess_id, req_id,
					    default_timeout);

	    if (reply == null) {
		throw new BrokerTimeoutException(8225, BrokerException.MINOR_TIMEOUT);
	    } else if (reply.reply_type == 2) {
		// just successful return
	    } else if (reply.reply_type == 1) {

		if (reply.err_code == AWPR_ERROR_UNKNOWN_CLIENT)
		    throw new BrokerUnknownClientIdException(8226, BrokerException.MINOR_NO_SUCH_CLIENT_ID,
					 client_id);
		else if (reply.err_code == AWPR_ERROR_INVALID_SUBSCRIPTION) {
		    // Here the error detail is read as a quoted string at fixed offset 4 of the reply. The
		    // multi-subscription form parses two numeric fields before its quoted string.
		    String errinfo = 
			BrokerConnection.parseQuotedStringFromString(
							reply.reply_string, 4);
		    // A duplicate subscription id is not treated as an error, so repeating the same create
		    // call succeeds.
		    if (errinfo.equals("subexist")) {
			// duplicate subscriptionId -- ok
		    } else if (errinfo.equals("etunknown")) {
			throw new BrokerUnknownEventTypeException(8227, BrokerException.MINOR_UNKNOWN_EVENT_TYPE,
					sub.event_type_name);
		    } else if (errinfo.equals("noperm")) {
			throw new BrokerNoPermissionException(8228, BrokerException.MINOR_CANNOT_SUBSCRIBE,
					sub.event_type_name);
		    } else if (errinfo.equals("badfilter")) {
			throw new BrokerInvalidSubscriptionException(8229, BrokerException.MINOR_BAD_SUBSCRIPTION_FILTER,
					filter);
		    } else {
			// Any error detail not listed above becomes a generic invalid-subscription exception.
			throw new BrokerInvalidSubscriptionException(8230, BrokerException.MINOR_UNKNOWN);
		    }

		} else if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
		    throw new BrokerNoPermissionException(8231, BrokerException.MINOR_ADMIN_NO_PERMISSION);

		else
		    defaultBrokerException(8232, reply);
	    } else {
		defaultBrokerException(8233, null);
	    }

	} catch (BrokerException ex) {
	    ex.tag("BrokerAdminClient.createClientSubscriptionById");
	    throw ex;
	}
    }


    /**
     *  Create multiple subscriptions for a client.
     *
     *  @param client_id
     *	    String name of the broker-resident client.
     *
     *  @param subs
     *	    array of BrokerSubscription structures that describe the
     *	    subscriptions to be created.
     *
     *  @exception  BrokerInvalidClientException
     *	    this session has not been connected to a broker.
     *  @exception  BrokerNullParameterException
     *	    @p client_id or @p subs is null.
     *  @exception  BrokerInvalidSubscriptionException
     *	    the @p filter member of one of the subscription is invalid.
     *  @exception  BrokerOutOfRangeException
     *	    the @p sub_id member of one of the subscriptions is negative.
     *  @exception  BrokerUnknownClientIdException
     *	    @p client_id is not a valid broker-resident client name.
     *  @exception  BrokerUnknownEventTypeException
     *	    the @p event_type_name member of one of the subscriptions
     *      is not recognized.
     *  @exception  BrokerNoPermissionException
     *	    this user does not have the requisite permissions,
     *      or subscription to the desired event type is forbidden.
     *  @exception  BrokerTimeoutException
     *	    the broker did not reply to the request.
     *  @exception  BrokerException
     *	    an unspecified error was in the subscription request or response.
     */
    public void createClientSubscriptionsById(
				final String client_id,
				final BrokerSubscription subs[])
				throws BrokerException {
	try {
	    if (!connected)
		throw new BrokerInvalidClientException(8234, BrokerException.MINOR_INVALID_CLIENT);

	    if (client_id == null)
		throw new BrokerNullParameterException(8235, BrokerException.MINOR_NULL_PARAM,
					    "client_id");

	    if (subs == null)
		throw new BrokerNullParameterException(8236, BrokerException.MINOR_NULL_PARAM,
					    "subs");

	    // An empty array returns at once, without contacting the broker.
	    if (subs.length == 0)
		return;

	    StringBuffer buf = new StringBuffer();
	    buf.append(" ");
	    appendQuoted(buf, client_id);
	    // Nulls in the array are detected while the request is being built. Because the buffer is
	    // sent only after the loop, a bad element means nothing is sent to the broker.
	    for (int i = 0; i < subs.length; i++) {
		if (subs[i] == null)
		    throw new BrokerNullParameterException(8298, BrokerException.MINOR_NULL_PARAM,
					    "subs[" + i + "]");

		if (subs[i].event_type_name == null)
		    throw new BrokerNullParameterException(8237, BrokerException.MINOR_NULL_PARAM,
				    "subs[" + i + "].event_type_name");

		// A negative sub_id in any element rejects the whole request before anything is sent.
		if (subs[i].sub_id < 0)
		    throw new BrokerOutOfRangeException(8238, BrokerException.MINOR_SUB_ID_OUT_OF_RANGE);

		// An invalid event type name is not rejected here, unlike in createClientSubscriptionById.
		// It is replaced by a placeholder entry, so the request still holds exactly one entry per
		// element of subs, and the index checked below refers to the caller's array.
		if (!BrokerPacked.isValidEventString(subs[i].event_type_name))
		    buf.append(" 0 0bad ");
		else
		    buf.append(" " + subs[i].sub_id + " " +
			       subs[i].event_type_name + " ");

		if (subs[i].filter != null) {
		    appendQuoted(buf, subs[i].filter);
		} else {
		    appendQuoted(buf, "");
		}
	    }
	    buf.append("\n");

	    int req_id = sendWithReconnect(
				"cl.newsubs",
				buf.toString(), null);

	    BrokerReply reply = conn.getReply(sess_id, req_id,
					    default_timeout);

	    if (reply == null) {
		throw new BrokerTimeoutException(8239, BrokerException.MINOR_TIMEOUT);
	    } else if (reply.reply_type == 2) {
		// just successful return
	    } else if (reply.reply_type == 1) {

		if (reply.err_code == AWPR_ERROR_UNKNOWN_CLIENT)
		    throw new BrokerUnknownClientIdException(8240, BrokerException.MINOR_NO_SUCH_CLIENT_ID,
					 client_id);
		else if (reply.err_code == AWPR_ERROR_INVALID_SUBSCRIPTION) {

		    int pos = 0;
		    int end = BrokerConnection.findNumericParamEnd(
						reply.reply_string, pos);
		    // The first number in the error reply is parsed only to step past it. Its value is not
		    // used.
		    BrokerConnection.parseNumberFromString(
					reply.reply_string, pos, end);
		    pos = end+1;
		    end = BrokerConnection.findNumericParamEnd(
						reply.reply_string, pos);
		    int index = BrokerConnection.parseNumberFromString(
					reply.reply_string, pos, end);
		    pos = end+1;

		    // The index comes from the broker and is checked before it is used on subs, so a bad
		    // value becomes a protocol error instead of an array index failure.
		    if (index < 0 || index >= subs.length)
			throw new BrokerProtocolException(6039, BrokerException.MINOR_PROTOCOL);

		    end = BrokerConnection.findQuotedStringEnd(
						reply.reply_string, pos);
		    String errinfo = 
			      BrokerConnection.parseQuotedStringFromString(
						    reply.reply_string, pos);
		    pos = end+1;

		    // A duplicate subscription id is accepted as success here too. Only the entry at the
		    // reported index is used to build the exception.
		    if (errinfo.equals("subexist")) {
			// duplicate subscriptionId -- ok
		    } else if (errinfo.equals("etunknown")) {
			throw new BrokerUnknownEventTypeException(8241, BrokerException.MINOR_UNKNOWN_EVENT_TYPE,
					subs[index].event_type_name);
		    } else if (errinfo.equals("noperm")) {
			throw new BrokerNoPermissionException(8242, BrokerException.MINOR_CANNOT_SUBSCRIBE,
					subs[index].event_type_name);
		    } else if (errinfo.equals("badfilter")) {
			// A null filter is reported as "" in the exception, matching what was sent.
			String filter = subs[index].filter;
			if (filter == null)
			    filter = "";
			throw new BrokerInvalidSubscriptionException(8243, BrokerException.MINOR_BAD_SUBSCRIPTION_FILTER,
					filter);
		    } else {
			// Any error detail not listed above becomes a generic invalid-subscription exception.
			throw new BrokerInvalidSubscriptionException(8244, BrokerException.MINOR_UNKNOWN);
		    }

		} else if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
		    throw new BrokerNoPermissionException(8245, BrokerException.MINOR_ADMIN_NO_PERMISSION);

		else
		    defaultBrokerException(8246, reply);
	    } else {
		defaultBrokerException(8247, null);
	    }

	} catch (BrokerException ex) {
	    ex.tag("BrokerAdminClient.createClientSubscriptionsById");
	    throw ex;
	}
    }


    /**
     *  Delete a client subscription.
     *
     *  @param client_id
     *	    String name of the broker-resident client.
     *
     *  @param sub
     *	    BrokerSubscription structure describing the subscription
     *	    to be removed.
     *
     *  @exception  BrokerInvalidClientException
     *	    this session has not been connected to a broker.
     *  @exception  BrokerNullParameterException
     *	    @p client_id, @p sub, or @p sub.event_type_name is null.
     *  @exception  BrokerUnknownClientIdException
     *	    @p client_id is not a valid broker-resident client name.
     *  @exception  BrokerUnknownEventTypeException
     *	    @p sub.event_type_name is not a valid event type name.
     *  @exception  BrokerInvalidSubscriptionException
     *	    the subscription does not exist.
     *  @exception  BrokerNoPermissionException
     *	    this user does not have the requisite permissions.
     *  @exception  BrokerTimeoutException
     *	    the broker did not reply to the request.
     *  @exception  BrokerException
     *	    an unspecified error was in the subscription request or response.
     */
    public void destroyClientSubscriptionById(
				final String client_id,
				final BrokerSubscription sub)
				throws BrokerException {
	try {
	    if (!connected)
		throw new BrokerInvalidClientException(8248, BrokerException.MINOR_INVALID_CLIENT);

	    if (client_id == null)
		throw new BrokerNullParameterException(8249, BrokerException.MINOR_NULL_PARAM,
					    "client_id");

	    if (sub == null)
		throw new BrokerNullParameterException(8250, BrokerException.MINOR_NULL_PARAM,
					    "sub");

	    if (sub.event_type_name == null)
		throw new BrokerNullParameterException(8251, BrokerException.MINOR_NULL_PARAM,
					    "sub.event_type_name");

	    if (!BrokerPacked.isPrintable(client_id))
		throw new BrokerUnknownClientIdException(8252, BrokerException.MINOR_NO_SUCH_CLIENT_ID,
					client_id);

	    if (!BrokerPacked.isValidEventString(sub.event_type_name))
		throw new BrokerUnknownEventTypeException(8253, BrokerException.MINOR_UNKNOWN_EVENT_TYPE,
					sub.event_type_name);

	    String filter;
	    if (sub.filter == null)
		filter = "";
	    else
		filter = sub.filter;

	    StringBuffer buf = new StringBuffer();
	    buf.append(" ");
	    appendQuoted(buf, client_id);
	    // Deletion identifies the subscription by event type name and filter only. sub.sub_id is
	    // not sent.
	    buf.append(" " + sub.event_type_name + " ");
	    appendQuoted(buf, filter);
	    buf.append("\n");

	    int req_id = sendWithReconnect(
			    "cl.delsubs",
			    buf.toString(), null);

	    BrokerReply reply = conn.getReply(sess_id, req_id,
					    default_timeout);

	    if (reply == null) {
		throw new BrokerTimeoutException(8254, BrokerException.MINOR_TIMEOUT);
	    } else if (reply.reply_type == 2) {
		// just successful return
	    } else if (reply.reply_type == 1) {

		// err_code 52 is reported as an invalid subscription, in addition to the usual 46 and 13.
		if (reply.err_code == AWPR_ERROR_UNKNOWN_CLIENT)
		    throw new BrokerUnknownClientIdException(8255, BrokerException.MINOR_NO_SUCH_CLIENT_ID,
					 client_id);
		else if (reply.err_code == AWPR_ERROR_UNKNOWN_SUBS)
		    throw new BrokerInvalidSubscriptionException(8256, BrokerException.MINOR_SUBSCRIPTION_NOT_FOUND);
		else if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
		    throw new BrokerNoPermissionException(8257, BrokerException.MINOR_ADMIN_NO_PERMISSION);
		else
		    defaultBrokerException(8258, reply);
	    } else {
		defaultBrokerException(8259, null);
	    }

	} catch (BrokerException ex) {
	    ex.tag("BrokerAdminClient.destroyClientSubscriptionById");
	    throw ex;
	}
    }


    /**
     *  Delete multiple client subscriptions.
     *
     *  @param client_id
     *	    String name of the broker-resident client.
     *
     *  @param subs
     *	    array of BrokerSubscription structures that describe the
     *	    subscriptions to be destroyed.
     *
     *  @exception  BrokerInvalidClientException
     *	    this session has not been connected to a broker.
     *  @exception  BrokerNullParameterException
     *	    @p client_id or @p subs is null.
     *  @exception  BrokerUnknownClientIdException
     *	    @p client_id is not a valid broker-resident client name.
     *  @exception  BrokerInvalidSubscriptionException
     *	    one of the subscriptions does not exist.
     *  @exception  BrokerNoPermissionException
     *	    this user does not have the requisite permissions.
     *  @exception  BrokerTimeoutException
     *	    the broker did not reply to the request.
     *  @exception  BrokerException
     *	    an unspecified error was in the subscription request or response.
     */
    public void destroyClientSubscriptionsById(
				final String client_id,
				final BrokerSubscription subs[])
				throws BrokerException {
	try {
	    if (!connected)
		throw new BrokerInvalidClientException(8260, BrokerException.MINOR_INVALID_CLIENT);

	    if (client_id == null)
		throw new BrokerNullParameterException(8261, BrokerException.MINOR_NULL_PARAM,
					    "client_id");

	    if (subs == null)
		throw new BrokerNullParameterException(8262, BrokerException.MINOR_NULL_PARAM,
					    "subs");

	    // An empty array returns before the isPrintable check, so a non-printable client_id with
	    // no subscriptions also returns without error.
	    if (subs.length == 0)
		return;

	    if (!BrokerPacked.isPrintable(client_id))
		throw new BrokerUnknownClientIdException(8263, BrokerException.MINOR_NO_SUCH_CLIENT_ID,
					client_id);

	    StringBuffer buf = new StringBuffer();
	    buf.append(" ");
	    appendQuoted(buf, client_id);
	    for (int i = 0; i < subs.length; i++) {
		if (subs[i] == null)
		   throw new BrokerNullParameterException(8299, BrokerException.MINOR_NULL_PARAM,
					    "subs[" + i + "]");

		if (subs[i].event_type_name == null)
		   throw new BrokerNullParameterException(8264, BrokerException.MINOR_NULL_PARAM,
				    "subs[" + i +"].event_type_name");

		// This uses the same placeholder approach as the create path, but with no sub_id field,
		// because deletion sends only the event type name and the filter.
		if (!BrokerPacked.isValidEventString(subs[i].event_type_name))
		    buf.append(" 0bad ");
		else
		    buf.append(" " + subs[i].event_type_name + " ");

		if (subs[i].filter != null) {
		    appendQuoted(buf, subs[i].filter);
		} else {
		    appendQuoted(buf, "");
		}
	    }
	    buf.append("\n");

	    int req_id = sendWithReconnect(
			"cl.delsubs",
			buf.toString(), null);

	    BrokerReply reply = conn.getReply(sess_id, req_id,
					    default_timeout);

	    if (reply == null) {
		throw new BrokerTimeoutException(8265, BrokerException.MINOR_TIMEOUT);
	    } else if (reply.reply_type == 2) {
		// just successful return
	    } else if (reply.reply_type == 1) {

		if (reply.err_code == AWPR_ERROR_UNKNOWN_CLIENT)
		    throw new BrokerUnknownClientIdException(8266, BrokerException.MINOR_NO_SUCH_CLIENT_ID,
					 client_id);
		else if (reply.err_code == AWPR_ERROR_UNKNOWN_SUBS)
		    throw new BrokerInvalidSubscriptionException(8267, BrokerException.MINOR_SUBSCRIPTION_NOT_FOUND);
		else if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
		    throw new BrokerNoPermissionException(8268, BrokerException.MINOR_ADMIN_NO_PERMISSION);
		else
		    defaultBrokerException(8269, reply);
	    } else {
		defaultBrokerException(8270, null);
	    }

	} catch (BrokerException ex) {
	    ex.tag("BrokerAdminClient.destroyClientSubscriptionsById");
	    throw ex;
	}
    }


    /**
     *  Set cached event limit on the client.
     *
     *  @param client_id
     *	    String name of the broker-resident client.
     *
     *  @param limit
     *	    cached event limit for the client.  A value of -1
     *      means there is no limit.  A value of 0 is not legal.
     *
     *  @exception  BrokerInvalidClientException
     *	    this session has not been connected to a broker.
     *  @exception  BrokerNullParameterException
     *	    @p client_id is null.
     *  @exception  BrokerUnknownClientIdException
     *	    @p client_id is not a valid broker-resident client name.
     *  @exception  BrokerOutOfRangeException
     *	    @p limit is out of the allowable range.
     *  @exception  BrokerNoPermissionException
     *	    this user does not have the requisite permissions.
     *  @exception  BrokerTimeoutException
     *	    the broker did not reply to the request.
     *  @exception  BrokerException
     *	    an unspecified error was in the request or response.
     */
    public void setClientStateShareLimitById(final String client_id,
					     final int limit)
					    throws BrokerException {
	try {
	    if (!connected)
		throw new BrokerInvalidClientException(8271, BrokerException.MINOR_INVALID_CLIENT);

	    if (client_id == null)
		throw new BrokerNullParameterException(8272, BrokerException.MINOR_NULL_PARAM,
					    "client_id");

	    if (!BrokerPacked.isPrintable(client_id))
		throw new BrokerUnknownClientIdException(8273, BrokerException.MINOR_NO_SUCH_CLIENT_ID,
					client_id);

	    // Only -1 (no limit) or values of 1 and above are accepted. Both 0 and anything below -1
	    // are rejected before a request is sent.
	    if (limit < -1 || limit == 0)
		throw new BrokerOutOfRangeException(8274, BrokerException.MINOR_CANNOT_SHARE_ZERO);

	    StringBuffer buf = new StringBuffer();
	    buf.append(" ");
	    appendQuoted(buf, client_id);
	    // The limit follows the quoted client id as a decimal field.
	    buf.append(" " + limit + "\n");
	    int req_id = sendWithReconnect(
			    "cl.maxshare",
			    buf.toString(), null);

	    BrokerReply reply = conn.getReply(sess_id, req_id,
					    default_timeout);

	    if (reply == null) {
		throw new BrokerTimeoutException(8275, BrokerException.MINOR_TIMEOUT);
	    } else if (reply.reply_type == 2) {
		// just return successful
	    } else if (reply.reply_type == 1) {

		// err_code 75 and 13 both become BrokerNoPermissionException, but with different codes.
		// err_code 44 is the broker rejecting the limit as out of range.
		if (reply.err_code == AWPR_ERROR_UNKNOWN_CLIENT)
		    throw new BrokerUnknownClientIdException(8276, BrokerException.MINOR_NO_SUCH_CLIENT_ID,
					 client_id);

		else if (reply.err_code == AWPR_ERROR_CLIENT_NO_SHARE)
		    throw new BrokerNoPermissionException(8277, BrokerException.MINOR_CANNOT_SET_SHARE_LIMIT);

		else if (reply.err_code == AWPR_ERROR_INVALID_VALUE)
		    throw new BrokerOutOfRangeException(8278, BrokerException.MINOR_CANNOT_SHARE_ZERO);

		else if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
		    throw new BrokerNoPermissionException(8279, BrokerException.MINOR_ADMIN_NO_PERMISSION);

		else
		    defaultBrokerException(8280, reply);
	    } else {
		defaultBrokerException(8281, null);
	    }

	} catch (BrokerException ex) {
	    ex.tag("BrokerAdminClient.setClientStateShareLimitById");
	    throw ex;
	}
    }


    /**
     *  Set last published sequence number on a subscriber.
     *
     *  @param client_id
     *	    String name of the broker-resident subscriber.
     *
     *  @param seqn
     *	    last published sequence number for the subscriber.
     *	    This value must be >= 0.
     *
     *  @exception  BrokerInvalidClientException
     *	    this session has not been connected to a broker.
     *  @exception  BrokerNullParameterException
     *	    @p client_id is null.
     *  @exception  BrokerUnknownClientIdException
     *	    @p client_id is not a valid broker-resident subscriber name.
     *  @exception  BrokerOutOfRangeException
     *	    @p seqn is invalid.
     *  @exception  BrokerNoPermissionException
     *	    this user does not have the requisite permissions.
     *  @exception  BrokerTimeoutException
     *	    the broker did not reply to the request.
     *  @exception  BrokerException
     *	    an unspecified error was in the request or response.
     */
    public void setClientLastPublishSequenceNumberById(final String client_id,
					     final long seqn)
					    throws BrokerException {
	try {
	    if (!connected)
		throw new BrokerInvalidClientException(9012, BrokerException.MINOR_INVALID_CLIENT);

	    if (client_id == null)
		throw new BrokerNullParameterException(9013, BrokerException.MINOR_NULL_PARAM,
					    "client_id");

	    if (!BrokerPacked.isPrintable(client_id))
		throw new BrokerUnknownClientIdException(9014, BrokerException.MINOR_NO_SUCH_CLIENT_ID,
					client_id);

	    // Only non-negative sequence numbers are sent. The long is written as a decimal field.
	    if (seqn < 0)
		throw new BrokerOutOfRangeException(9015, BrokerException.MINOR_NEGATIVE_SEQUENCE_NUM);


	    StringBuffer buf = new StringBuffer();
	    buf.append(" ");
	    appendQuoted(buf, client_id);
	    buf.append(" " + seqn + "\n");
	    int req_id = sendWithReconnect(
			    "cl.setpubseqn",
			    buf.toString(), null);

	    BrokerReply reply = conn.getReply(sess_id, req_id,
					    default_timeout);

	    if (reply == null) {
		throw new BrokerTimeoutException(9016, BrokerException.MINOR_TIMEOUT);
	    } else if (reply.reply_type == 2) {
		// just return successful
	    } else if (reply.reply_type == 1) {

		if (reply.err_code == AWPR_ERROR_UNKNOWN_CLIENT)
		    throw new BrokerUnknownClientIdException(9017, BrokerException.MINOR_NO_SUCH_CLIENT_ID,
					 client_id);

		else if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
		    throw new BrokerNoPermissionException(9018, BrokerException.MINOR_ADMIN_NO_PERMISSION);

		else
		    defaultBrokerException(9019, reply);
	    } else {
		defaultBrokerException(9020, null);
	    }

	} catch (BrokerException ex) {
	    ex.tag("BrokerAdminClient.setClientLastPublishSequenceNumberById");
	    throw ex;
	}
    }



/**
 * Administrative requests over the inherited connection. Each public call follows one pattern. It
 * checks connected, validates arguments locally, sends one newline-terminated text command through
 * sendWithReconnect, waits default_timeout for the reply matching sess_id and req_id, and maps
 * broker error codes to typed exceptions.
 */
    /**
    Clears the contents of the specified client's data queue.
    <p>
    @param client_id The Client Id of the client for which the data queue
        should be cleared.
    @exception BrokerInvalidClientException If the connection has been
        invalidated.
    @exception BrokerNullParameterException
        If the <code>client_id</code> parameter is <code>null</code>.
    @exception BrokerNoPermissionException
        If the connection's user does not have permissions to clear the
        client's data queue.
    @exception BrokerTimeoutException
        If the request timed out.
    @exception BrokerException
        If a broker or network protocol error occurs.
    */
    public void clearClientQueueById(String client_id)
        throws BrokerException
    {
        try
        {
        // The connection check comes first, so a disconnected client reports
        // BrokerInvalidClientException even when the arguments are also bad.
        if (!connected)
        {
            throw new BrokerInvalidClientException(8282, BrokerException.MINOR_INVALID_CLIENT);
        }

        if (client_id == null)
        {
            throw new BrokerNullParameterException(8283, BrokerException.MINOR_NULL_PARAM, "client_id");
        }
        // A non-printable id is reported as an unknown client locally, without a round trip.
        if (!BrokerPacked.isPrintable(client_id))
        {
            throw new BrokerUnknownClientIdException(8284, BrokerException.MINOR_NO_SUCH_CLIENT_ID, client_id);
        }

        StringBuffer buf = new StringBuffer();
        // Request body: a leading space, the quoted id, and a newline that ends the command.
        buf.append(" ");
        appendQuoted(buf, client_id);
        buf.append("\n");
        int req_id = sendWithReconnect("cl.clearq", buf.toString(), null);

        // A null reply means no answer arrived within default_timeout.
        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if (reply == null)
        {
            throw new BrokerTimeoutException(8285, BrokerException.MINOR_TIMEOUT);
        }

        // reply_type 2 is success with nothing to read, and 1 is a broker error carrying err_code.
        // Any other type goes to defaultBrokerException with no reply.
        if (reply.reply_type == 2)
        {
        }
        else if (reply.reply_type == 1)
        {
            // err_code 46 maps to an unknown client id and 13 to missing permission. Other codes
            // fall to defaultBrokerException.
            if (reply.err_code == AWPR_ERROR_UNKNOWN_CLIENT)
            {
                throw new BrokerUnknownClientIdException(8286, BrokerException.MINOR_NO_SUCH_CLIENT_ID, client_id);
            }
            else if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
            {
                throw new BrokerNoPermissionException(8287, BrokerException.MINOR_ADMIN_NO_PERMISSION);
            }
            else
            {
                defaultBrokerException(8288, reply);
            }
        }
        else
        {
            defaultBrokerException(8289, null);
        }
        }
        catch (BrokerException ex)
        {
            // Everything thrown inside the try, including from sendWithReconnect and getReply, is
            // tagged with this method's name. Exceptions that are not BrokerException pass through
            // untagged.
            ex.tag("BrokerAdminClient.clearClientQueueById");
            throw ex;
        }
    }

    /**
    Retrieves statistical information about the specified client.
    <p>
    @param client_id The Client Id of the client for which the statistics
        information is retrieved.
    @return The statistical information for the specified client.
    @exception BrokerInvalidClientException If the connection has been
        invalidated.
    @exception BrokerNullParameterException
        If the <code>client_id</code> parameter is <code>null</code>.
    @exception BrokerNoPermissionException
        If the connection's user does not have permissions to retrieve
        the client's statistics.
    @exception BrokerTimeoutException
        If the request timed out.
    @exception BrokerException
        If a broker or network protocol error occurs.
    */
    public BrokerEvent getClientStatsById(String client_id)
        throws BrokerException
    {
        try
        {
        if (!connected)
        {
            throw new BrokerInvalidClientException(8290, BrokerException.MINOR_INVALID_CLIENT);
        }

        if (client_id == null)
        {
            throw new BrokerNullParameterException(8291, BrokerException.MINOR_NULL_PARAM, "client_id");
        }
        if (!BrokerPacked.isPrintable(client_id))
        {
            throw new BrokerUnknownClientIdException(8292, BrokerException.MINOR_NO_SUCH_CLIENT_ID, client_id);
        }

        StringBuffer buf = new StringBuffer();
        buf.append(" ");
        appendQuoted(buf, client_id);
        buf.append("\n");
        int req_id = sendWithReconnect("cl.stats", buf.toString(), null);

        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if (reply == null)
        {
            throw new BrokerTimeoutException(8293, BrokerException.MINOR_TIMEOUT);
        }

        if (reply.reply_type == 2)
        {
            // Statistics arrive as binary event data in reply.data, not in reply_string.
            return BrokerEvent.fromBinData(null, reply.data);
        }
        else if (reply.reply_type == 1)
        {
            if (reply.err_code == AWPR_ERROR_UNKNOWN_CLIENT)
            {
                throw new BrokerUnknownClientIdException(8294, BrokerException.MINOR_NO_SUCH_CLIENT_ID, client_id);
            }
            else if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
            {
                throw new BrokerNoPermissionException(8295, BrokerException.MINOR_ADMIN_NO_PERMISSION);
            }
            else
            {
                defaultBrokerException(8296, reply);
            }
        }
        else
        {
            defaultBrokerException(8297, null);
        }

        // Reached only if defaultBrokerException returns without throwing.
        return null;
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerAdminClient.getClientStatsById");
            throw ex;
        }
    }

    /**
    Deletes the specified event type's definition from the broker.
    <p>
    @param event_type_name The name of the event type to delete.
    @param force_destroy Forces deletion of dependencies, if <code>true</code>.
    @exception BrokerInvalidClientException If the connection has been
        invalidated.
    @exception BrokerNullParameterException
        If the <code>event_type_name</code> parameter is <code>null</code>.
    @exception BrokerNoPermissionException
        If the connection's user does not have permissions to destroy
        the event type's definition.
    @exception BrokerTimeoutException If the request timed out.
    @exception BrokerException If a broker or network protocol error occurs.
    */
    @Deprecated
    public void destroyEventType(String event_type_name,
        boolean force_destroy)
        throws BrokerException
    {
        try
        {
        if (!connected)
        {
            throw new BrokerInvalidClientException(8067, BrokerException.MINOR_INVALID_CLIENT);
        }

        if (event_type_name == null)
        {
            throw new BrokerNullParameterException(8068, BrokerException.MINOR_NULL_PARAM, "event_type_name");
        }
        if (!BrokerPacked.isValidEventString(event_type_name))
        {
            throw new BrokerUnknownEventTypeException(8069, BrokerException.MINOR_UNKNOWN_EVENT_TYPE, event_type_name);
        }

        // Event type names are sent unquoted, unlike client ids, after the isValidEventString
        // check above. "-force" goes before the name.
        String buf =
        (force_destroy ? " -force "+event_type_name+"\n" : " "+event_type_name+"\n");
        int req_id = sendWithReconnect("et.del", buf, null);

        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if (reply == null)
        {
            throw new BrokerTimeoutException(8070, BrokerException.MINOR_TIMEOUT);
        }

        if (reply.reply_type == 2)
        {
        }
        else if (reply.reply_type == 1)
        {
            // err_code 53 maps to an unknown event type and 76 to BrokerDependencyException. 13
            // and 17 both map to BrokerNoPermissionException, with different message codes.
            if (reply.err_code == AWPR_ERROR_UNKNOWN_TYPE)
            {
                throw new BrokerUnknownEventTypeException(8071, BrokerException.MINOR_UNKNOWN_EVENT_TYPE, event_type_name);
            }
            else if (reply.err_code == AWPR_ERROR_EVENT_DEPENDS)
            {
                throw new BrokerDependencyException(8072, BrokerException.MINOR_DEPEND_EVENT_DESTROY);
            }
            else if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
            {
                throw new BrokerNoPermissionException(8073, BrokerException.MINOR_ADMIN_NO_PERMISSION);
            }
            else if (reply.err_code == AWPR_ERROR_NO_PERMISSION_SYSDEF)
            {
                throw new BrokerNoPermissionException(8538, BrokerException.MINOR_SYSDEF_NO_PERMISSION);
            }
            else
            {
                defaultBrokerException(8074, reply);
            }
        }
        else
        {
            defaultBrokerException(8075, null);
        }
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerAdminClient.destroyEventType");
            throw ex;
        }
}

    /**
    Deletes the specified event type definitions from the broker.
    <p>
    @param event_type_names The names of the event types to delete.
    @param force_destroy Forces deletion of dependencies, if <code>true</code>.
    @exception BrokerInvalidClientException If the connection has been
        invalidated.
    @exception BrokerNullParameterException
        If the <code>event_type_names</code> parameter is <code>null</code>, or
        if any of the event type names in the array are <code>null</code>.
    @exception BrokerNoPermissionException
        If the connection's user does not have permissions to destroy
        one of the event types' definitions.
    @exception BrokerTimeoutException If the request timed out.
    @exception BrokerException If a broker or network protocol error occurs.
    */
    @Deprecated
    public void destroyEventTypes(String[] event_type_names, boolean force_destroy)
        throws BrokerException
    {
        try
        {
        if (!connected)
        {
            throw new BrokerInvalidClientException(8076, BrokerException.MINOR_INVALID_CLIENT);
        }

        if (event_type_names == null)
        {
            throw new BrokerNullParameterException(8077, BrokerException.MINOR_NULL_PARAM, "event_type_names");
        }

        StringBuffer buf = new StringBuffer();
        if (force_destroy)
        {
            // The force flag is sent once, ahead of every name, and covers the whole list.
            buf.append(" -force");
        }
        for (int i = 0; i < event_type_names.length; i++)
        {
            // A null element aborts before anything is sent, and the partly built buffer is
            // dropped.
            if (event_type_names[i] == null)
            {
                throw new BrokerNullParameterException(8078, BrokerException.MINOR_NULL_PARAM, "event_type_names["+i+"]");
            }
            if (!BrokerPacked.isValidEventString(event_type_names[i]))
            {
                buf.append(" 0bad");
            }
            else
            {
                buf.append(" "+event_type_names[i]);
            }
        }
        buf.append("\n");

        int req_id = sendWithReconnect("et.del", buf.toString(), null);

        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if (reply == null)
        {
            throw new BrokerTimeoutException(8079, BrokerException.MINOR_TIMEOUT);
        }

        if (reply.reply_type == 2)
        {
        }
        else if (reply.reply_type == 1)
        {
            // Codes not listed here go to defaultBrokerException.
            if (reply.err_code == AWPR_ERROR_EVENT_DEPENDS)
            {
                throw new BrokerDependencyException(8081, BrokerException.MINOR_DEPEND_EVENT_DESTROY);
            }
            else if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
            {
                throw new BrokerNoPermissionException(8082, BrokerException.MINOR_ADMIN_NO_PERMISSION);
            }
            else if (reply.err_code == AWPR_ERROR_NO_PERMISSION_SYSDEF)
            {
                throw new BrokerNoPermissionException(8541, BrokerException.MINOR_SYSDEF_NO_PERMISSION);
            }
            else
            {
                defaultBrokerException(8083, reply);
            }
        }
        else
        {
            defaultBrokerException(8084, null);
        }
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerAdminClient.destroyEventTypes");
            throw ex;
        }
    }


    /**
    Retrieves the definition of the specified event type from the broker.
    <p>
    @param event_type_name The name of the event type to retrieve.
    @exception BrokerInvalidClientException If the connection has been
        invalidated.
    @exception BrokerNullParameterException
        If the <code>event_type_name</code> parameter is <code>null</code>.
    @exception BrokerNoPermissionException
        If the connection's user does not have permissions to retrieve
        the event type's definition.
    @exception BrokerTimeoutException If the request timed out.
    @exception BrokerException If a broker or network protocol error occurs.
    */
    @Deprecated
    public BrokerAdminTypeDef getEventAdminTypeDef(String event_type_name)
        throws BrokerException
    {
        try
        {
        if (!connected)
        {
            throw new BrokerInvalidClientException(8085, BrokerException.MINOR_INVALID_CLIENT);
        }

        if (event_type_name == null)
        {
            throw new BrokerNullParameterException(8086, BrokerException.MINOR_NULL_PARAM, "event_type_name");
        }

        String[] st = new String[1];
        st[0] = event_type_name;

        // Passing true makes an unknown type or missing permission throw instead of returning. The
        // result is still null if the broker answers with an empty type code for this name.
        BrokerAdminTypeDef[] defs =
            getEventAdminTypeDefsInternal(st, true);
        return defs[0];
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerAdminClient.getEventAdminTypeDef");
            throw ex;
        }
    }


    /**
    Retrieves definitions of the specified event types from the broker.
    <p>
    @param event_type_names The names of the event types to retrieve.
    @return An array of the retrieved <code>BrokerAdminTypeDef</code> objects.
    @exception BrokerInvalidClientException If the connection has been
        invalidated.
    @exception BrokerNullParameterException
        If any of the event type names in the array are <code>null</code>.
    @exception BrokerNoPermissionException
        If the connection's user does not have permissions to retrieve
        one of the event types' definitions.
    @exception BrokerTimeoutException If the request timed out.
    @exception BrokerException If a broker or network protocol error occurs.
    */
    @Deprecated
    public BrokerAdminTypeDef[] getEventAdminTypeDefs(String[] event_type_names)
        throws BrokerException
    {
        try
        {
        if (!connected)
        {
            throw new BrokerInvalidClientException(8087, BrokerException.MINOR_INVALID_CLIENT);
        }

        // A null array is not rejected here. The internal call then sends no names and sizes the
        // result by the broker's count.
        return getEventAdminTypeDefsInternal(event_type_names,  false);
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerAdminClient.getEventAdminTypeDefs");
            throw ex;
        }
    }

    /**
     * Shared by the single, list and scope lookups. is_single decides whether unknown-type and
     * no-permission replies throw or return an array. event_type_names[0] is read only in the
     * single case.
     */
    BrokerAdminTypeDef[] getEventAdminTypeDefsInternal(String[] event_type_names,
        boolean is_single)
        throws BrokerException
    {
        // A null array is allowed and sends a request with no names. An empty array returns an
        // empty result with no round trip. Null elements are rejected before anything is sent.
        if (event_type_names != null)
        {
            if (event_type_names.length == 0)
            {
                return new BrokerAdminTypeDef[0];
            }
            else
            {
                for (int i = 0; i < event_type_names.length; i++)
                {
                    if (event_type_names[i] == null)
                    {
                        throw new BrokerNullParameterException(8088, BrokerException.MINOR_NULL_PARAM, "event_type_names["+i+"]");
                    }
                }
            }
        }

        StringBuffer buf = new StringBuffer();
        if (event_type_names != null)
        {
            for (int i = 0; i < event_type_names.length; i++)
            {
                // An invalid name is sent as the token "0bad" instead of its text. The request
                // still carries one token per requested name.
                if (!BrokerPacked.isValidEventString(event_type_names[i]))
                {
                    buf.append(" 0bad");
                }
                else
                {
                    buf.append(" "+event_type_names[i]);
                }
            }
        }
        buf.append("\n");
        int req_id = sendWithReconnect("br.etdefs", buf.toString(), null);

        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if (reply == null)
        {
            throw new BrokerTimeoutException(8089, BrokerException.MINOR_TIMEOUT);
        }

        if (reply.reply_type == 2)
        {
            // The reply string holds a count, then for each type: quoted name, quoted storage
            // field, quoted system flag, numeric time-to-live, quoted code and quoted description.
            // Each pos = end+1 steps over the separator, so the reads must stay in this order.
            int end, pos = 0;

            end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
            int count = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
            pos = end+1;

            BrokerAdminTypeDef[] defs = null;
            // When no names were requested, the array follows the broker's count and is filled in
            // reply order. Otherwise it has one slot per requested name, whatever the count.
            if (event_type_names == null)
            {
                defs = new BrokerAdminTypeDef[count];
            }
            else
            {
                defs = new BrokerAdminTypeDef[event_type_names.length];
            }
            for (int i = 0; i < count; i++)
            {
                end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                String type_name = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
                pos = end+1;

                end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                String storage_type_st = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
                pos = end+1;

                // storage type: 1 volatile, 2 posted, 3 guaranteed;
                // validation type: 1 validated, 2 optional, 3 none
                int storage_type = BrokerTypeDef.STORAGE_PERSISTENT;
                int validation_type = 1;

                // Below version 3, the storage field is compared whole against
                // storage_type_strings[1..3]. From version 3 on, only the characters at index 1
                // and 2 are read. For example, 'g' at index 1 and 'O' at index 2 give storage 3
                // and validation 2. Unmatched or short values keep the defaults of 2 and 1.
                if (getBrokerVersionNumber() < 3)
                {
                    for (int j = BrokerTypeDef.STORAGE_VOLATILE; j <= BrokerTypeDef.STORAGE_GUARANTEED; j++)
                    {
                        if (storage_type_strings[j].equals(storage_type_st))
                        {
                            storage_type = j;
                            break;
                        }
                    }
                }
                else
                {
                    if ((storage_type_st != null) && (storage_type_st.length() > 1))
                    {
                        char st = storage_type_st.charAt(1);
                        if (st == 'g')
                        {
                            storage_type = BrokerTypeDef.STORAGE_GUARANTEED;
                        }
                        else if (st == 'p')
                        {
                            storage_type = BrokerTypeDef.STORAGE_PERSISTENT;
                        }
                        else if (st == 'v')
                        {
                            storage_type = BrokerTypeDef.STORAGE_VOLATILE;
                        }

                        if (storage_type_st.length() > 2)
                        {
                            char vt = storage_type_st.charAt(2);
                            if (vt == 'N')
                            {
                                validation_type = 3;
                            }
                            else if (vt == 'O')
                            {
                                validation_type = 2;
                            }
                        }
                    }
                }

                end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                String sysdef_st = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
                pos = end+1;

                end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                int ttl = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
                pos = end+1;

                end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                String type_code = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
                pos = end+1;

                end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                String desc = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
                pos = end+1;

                // An empty type code leaves the slot null, so callers must expect null entries
                // even on a successful reply.
                if (type_code.length() != 0)
                {
                    if (event_type_names == null)
                    {
                        // A third field equal to "-sys" marks the definition as system-defined.
                        defs[i] = new BrokerAdminTypeDef(
                            type_code, storage_type, validation_type, sysdef_st.equals("-sys"), ttl, desc);
                    }
                    else
                    {
                        // Results are matched to request slots by name, not by position. Every
                        // slot with an equal name is filled, so duplicates in the request all get
                        // the definition. Slots the reply never names stay null.
                        for (int j = 0; j < event_type_names.length; j++)
                        {
                            if ((event_type_names[j] != null) &&
                                (event_type_names[j].equals(type_name)))
                            {
                                defs[j] = new BrokerAdminTypeDef(
                                    type_code, storage_type, validation_type, sysdef_st.equals("-sys"), ttl, desc);
                            }
                        }
                    }
                }
            }

            return defs;
        }
        else if (reply.reply_type == 1)
        {
            if (reply.err_code == AWPR_ERROR_UNKNOWN_TYPE)
            {
                // Only single-name callers get an exception here. Other callers get an array back
                // that holds no definition.
                if (is_single)
                {
                    throw new BrokerUnknownEventTypeException(8090, BrokerException.MINOR_UNKNOWN_EVENT_TYPE, event_type_names[0]);
                }
                else
                {
                    return new BrokerAdminTypeDef[1];
                }
            }
            else if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
            {
                if (is_single)
                {
                    throw new BrokerNoPermissionException(8091, BrokerException.MINOR_CANNOT_GET_EVENT_TYPE_INFO, event_type_names[0]);
                }
                else
                {
                    return new BrokerAdminTypeDef[1];
                }
            }
            else
            {
                defaultBrokerException(8092, reply);
                defaultBrokerException(8093, reply);
            }
        }
        else
        {
            defaultBrokerException(8094, null);
        }

        return null;
    }

    /**
    Retrieves definitions for all event types in a scope from the broker.
    <p>
    @param scope_name The name of the scope for which event types are
        retrieved.
    @return An array of the retrieved <code>BrokerAdminTypeDef</code> objects.
    @exception BrokerInvalidClientException If the connection has been
        invalidated.
    @exception BrokerNoPermissionException
        If the connection's user does not have permissions to retrieve
        the event type's definition.
    @exception BrokerTimeoutException If the request timed out.
    @exception BrokerException If a broker or network protocol error occurs.
    */
    @Deprecated
    public BrokerAdminTypeDef[] getEventAdminTypeDefsByScope(String scope_name)
        throws BrokerException
    {
        try
        {
        if (!connected)
        {
            throw new BrokerInvalidClientException(8095, BrokerException.MINOR_INVALID_CLIENT);
        }

        // is_single is false, so an unknown type or missing permission yields an array rather than
        // an exception.
        String[] names = getEventTypeNamesInternal(scope_name);

        return getEventAdminTypeDefsInternal(names, false);
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerAdminClient.getEventAdminTypeDefsByScope");
            throw ex;
        }
    }

    /**
    Creates or modifies the specified event type definition on the broker.
    <p>
    @param type_def The admin type definition to set.
    @exception BrokerInvalidClientException If the connection has been
        invalidated.
    @exception BrokerNullParameterException
        If the <code>type_def</code> parameter is <code>null</code>.
    @exception BrokerNoPermissionException
        If the connection's user does not have permissions to set the event
        type definition.
    @exception BrokerTimeoutException If the request timed out.
    @exception BrokerException If a broker or network protocol error occurs.
    */
    @Deprecated
    public void setEventAdminTypeDef(BrokerAdminTypeDef type_def)
        throws BrokerException
    {
        try
        {
        if (!connected)
        {
            throw new BrokerInvalidClientException(8096, BrokerException.MINOR_INVALID_CLIENT);
        }

        if (type_def == null)
        {
            throw new BrokerNullParameterException(8097, BrokerException.MINOR_NULL_PARAM, "type_def");
        }

        StringBuffer buf = new StringBuffer();
        // getStorageType() and getValidationType() are used as array indexes, so they must lie
        // inside storage_type_strings and validation_type_strings. An out-of-range value raises
        // ArrayIndexOutOfBoundsException, which is not a BrokerException and so is not tagged.
        buf.append(" "+type_def.getTypeName()+" "+
            storage_type_strings[type_def.getStorageType()]);
        // The validation string is appended with no space, so storage and validation form one
        // token. This matches the version-3 parsing, which reads both from a single field.
        if (getBrokerVersionNumber() >= 3)
        {
            buf.append(validation_type_strings[type_def.getValidationType()]);
        }
        buf.append(" "+type_def.getTimeToLive()+" ");
        appendQuoted(buf, type_def.getCode());
        buf.append(" ");
        appendQuoted(buf, type_def.getDescription());
        buf.append("\n");
        int req_id = sendWithReconnect("et.setdef", buf.toString(), null);

        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if (reply == null)
        {
            throw new BrokerTimeoutException(8098, BrokerException.MINOR_TIMEOUT);
        }

        if (reply.reply_type == 2)
        {
        }
        else if (reply.reply_type == 1)
        {
            // err_code 43 maps to an invalid type name, 44 to an out-of-range value and 71 to an
            // invalid definition. 13 and 17 both map to no-permission.
            if (reply.err_code == AWPR_ERROR_INVALID_TYPE_NAME)
            {
                throw new BrokerInvalidEventTypeNameException(8099, BrokerException.MINOR_UNKNOWN_EVENT_TYPE, type_def.getTypeName());
            }
            else if (reply.err_code == AWPR_ERROR_INVALID_VALUE)
            {
                throw new BrokerOutOfRangeException(8100, BrokerException.MINOR_TIME_TO_LIVE_NEGATIVE);
            }
            else if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
            {
                throw new BrokerNoPermissionException(8101, BrokerException.MINOR_ADMIN_NO_PERMISSION);
            }
            else if (reply.err_code == AWPR_ERROR_NO_PERMISSION_SYSDEF)
            {
                throw new BrokerNoPermissionException(8542, BrokerException.MINOR_SYSDEF_NO_PERMISSION);
            }
            else if (reply.err_code == AWPR_ERROR_BAD_FORMAT)
            {
                throw new BrokerInvalidTypeDefException(8957, BrokerException.MINOR_BAD_TYPECODE, type_def.getTypeName());
            }
            else
            {
                defaultBrokerException(8102, reply);
            }
        }
        else
        {
            defaultBrokerException(8103, null);
        }
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerAdminClient.setEventAdminTypeDef");
            throw ex;
        }
    }

    /**
    Creates or modifies the specified event type definitions on the broker.
    <p>
    @param type_defs An array of the admin type definitions to set.
    @exception BrokerInvalidClientException If the connection has been
        invalidated.
    @exception BrokerNullParameterException
        If the <code>type_defs</code> parameter is <code>null</code>, or any
        of the event type definitions in the array are <code>null</code>.
    @exception BrokerNoPermissionException
        If the connection's user does not have permissions to set one of the
        event type definitions.
    @exception BrokerTimeoutException If the request timed out.
    @exception BrokerException If a broker or network protocol error occurs.
    */
    @Deprecated
    public void setEventAdminTypeDefs(BrokerAdminTypeDef[] type_defs)
        throws BrokerException
    {
        try
        {
        if (!connected)
        {
            throw new BrokerInvalidClientException(8104, BrokerException.MINOR_INVALID_CLIENT);
        }

        if (type_defs == null)
        {
            throw new BrokerNullParameterException(8105, BrokerException.MINOR_NULL_PARAM, "type_defs");
        }

        StringBuffer buf = new StringBuffer();
        // All definitions go out in one request with a single trailing newline. A null element
        // aborts before anything is sent.
        for (int i = 0; i < type_defs.length; i++)
        {
            if (type_defs[i] == null)
            {
                throw new BrokerNullParameterException(8106, BrokerException.MINOR_NULL_PARAM, "type_defs["+i+"]");
            }
            buf.append(" "+type_defs[i].getTypeName()+" "+
                storage_type_strings[type_defs[i].getStorageType()]);
            // The version is queried for each definition. Validation strings are sent only to
            // brokers of version 3 or later.
            if (getBrokerVersionNumber() >= 3)
            {
                buf.append(validation_type_strings[type_defs[i].getValidationType()]);
            }
            buf.append(" "+type_defs[i].getTimeToLive()+" ");
            appendQuoted(buf, type_defs[i].getCode());
            buf.append(" ");
            appendQuoted(buf, type_defs[i].getDescription());
        }
        buf.append("\n");
        int req_id = sendWithReconnect("et.setdef", buf.toString(), null);

        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if (reply == null)
        {
            throw new BrokerTimeoutException(8107, BrokerException.MINOR_TIMEOUT);
        }

        if (reply.reply_type == 2)
        {
        }
        else if (reply.reply_type == 1)
        {
            if (reply.err_code == AWPR_ERROR_INVALID_TYPE_NAME)
            {
                // The reply is not examined for which definition was rejected, so the exception
                // carries an empty name.
                throw new BrokerInvalidEventTypeNameException(8108, BrokerException.MINOR_EVENT_NAME_CHAR_RESTRICTION, "");
            }
            else if (reply.err_code == AWPR_ERROR_INVALID_VALUE)
            {
                throw new BrokerOutOfRangeException(8109, BrokerException.MINOR_TIME_TO_LIVE_NEGATIVE);
            }
            else if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
            {
                throw new BrokerNoPermissionException(8110, BrokerException.MINOR_ADMIN_NO_PERMISSION);
            }
            else if (reply.err_code == AWPR_ERROR_NO_PERMISSION_SYSDEF)
            {
                throw new BrokerNoPermissionException(8543, BrokerException.MINOR_SYSDEF_NO_PERMISSION);
            }
            else
            {
                defaultBrokerException(8111, reply);
            }
        }
        else
        {
            defaultBrokerException(8112, null);
        }
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerAdminClient.setEventAdminTypeDefs");
            throw ex;
        }
    }

    /**
    Retrieves statistical information on an event type.
    <p>
    @param event_type_name The name of the event type from which to retrieve
        the statistics.
    @return The statistics information for the specified event type.
    @exception BrokerInvalidClientException If the connection has been
        invalidated.
    @exception BrokerNullParameterException
        If the <code>event_type_name</code> parameter is <code>null</code>.
    @exception BrokerNoPermissionException
        If the connection's user does not have permissions to retrieve the
        statistics information.
    @exception BrokerTimeoutException If the request timed out.
    @exception BrokerException If a broker or network protocol error occurs.
    */
    public BrokerEvent getEventTypeStats(String event_type_name)
        throws BrokerException
    {
        try
        {
        if (!connected)
        {
            throw new BrokerInvalidClientException(8113, BrokerException.MINOR_INVALID_CLIENT);
        }

        if (event_type_name == null)
        {
            throw new BrokerNullParameterException(8114, BrokerException.MINOR_NULL_PARAM, "event_type_name");
        }
        if (!BrokerPacked.isValidEventString(event_type_name))
        {
            throw new BrokerUnknownEventTypeException(8115, BrokerException.MINOR_UNKNOWN_EVENT_TYPE, event_type_name);
        }

        // The name is sent unquoted after the isValidEventString check above.
        int req_id = sendWithReconnect("et.stats", " "+event_type_name+"\n", null);

        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if (reply == null)
        {
            throw new BrokerTimeoutException(8116, BrokerException.MINOR_TIMEOUT);
        }

        if (reply.reply_type == 2)
        {
            return BrokerEvent.fromBinData(null, reply.data);
        }
        else if (reply.reply_type == 1)
        {
            if (reply.err_code == AWPR_ERROR_UNKNOWN_TYPE)
            {
                throw new BrokerUnknownEventTypeException(8117, BrokerException.MINOR_UNKNOWN_EVENT_TYPE, event_type_name);
            }
            else if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
            {
                throw new BrokerNoPermissionException(8118, BrokerException.MINOR_ADMIN_NO_PERMISSION);
            }
            else
            {
                defaultBrokerException(8119, reply);
            }
        }
        else
        {
            defaultBrokerException(8120, null);
        }

        return null;
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerAdminClient.getEventTypeStats");
            throw ex;
        }
    }

    /**
    Sets a user-specified infoset for the specified event type.
    This method can be used to associate an infoset with the specified
    event type.
    <p>
    @param event_type_name The name of the event type for which the infoset
        will be set.
    @param infoset_name The name of the infoset to set; if <code>null</code>,
        the infoset's type name is used.
    @param infoset The infoset object of which to set.
    @exception BrokerInvalidClientException If the connection has been
        invalidated.
    @exception BrokerNullParameterException
        If the <code>event_type_name</code> or the <code>infoset</code> parameter
        is <code>null</code>.
    @exception BrokerNoPermissionException
        If the connection's user does not have permissions to set the infoset
        for the specified event type.
    @exception BrokerTimeoutException If the request timed out.
    @exception BrokerException If a broker or network protocol error occurs.
    */
    @Deprecated
    public void setEventTypeInfoset(String event_type_name,
        String infoset_name, BrokerEvent infoset)
        throws BrokerException
    {
        try
        {
        if (!connected)
        {
            throw new BrokerInvalidClientException(8121, BrokerException.MINOR_INVALID_CLIENT);
        }

        if (event_type_name == null)
        {
            throw new BrokerNullParameterException(8122, BrokerException.MINOR_NULL_PARAM, "event_type_name");
        }
        if (infoset == null)
        {
            throw new BrokerNullParameterException(8124, BrokerException.MINOR_NULL_PARAM, "infoset");
        }

        if (!BrokerPacked.isValidEventString(event_type_name))
        {
            throw new BrokerUnknownEventTypeException(8125, BrokerException.MINOR_UNKNOWN_EVENT_TYPE, event_type_name);
        }
        if (infoset_name == null)
        {
            infoset_name = infoset.getTypeName();
        }
        if ((infoset_name != null) && !BrokerPacked.isValidInfosetString(infoset_name))
        {
            throw new BrokerInvalidEventTypeNameException(8126, BrokerException.MINOR_INFOSET_NAME_CHAR_RESTRICTION, infoset_name);
        }

        // Serialized before the header is built because the header carries the byte count.
        byte[] data = infoset.toBinData();

        StringBuffer buf = new StringBuffer();
        // The payload length is sent twice, as the "." prefix and as the last argument. Both must
        // come from the same byte array that is passed as the binary body below.
        buf.append("."+data.length);
        buf.append(" "+event_type_name+" "+infoset_name+" "+data.length);
        buf.append("    ");
        // pad so that the header including the trailing newline is a multiple of 4 long
        int len = buf.length();
        // The four spaces above ensure there is always some padding; this adds 0 to 3 more so the
        // header plus its newline is a multiple of 4 long. For example, a 21-character header
        // gives (21+1)&3 = 2, so 2 spaces are added and the header with its newline is 24 long.
        if (((len+1)&3) != 0)
        {
            for (len = 4-((len+1)&3); len > 0; len--)
            {
                buf.append(' ');
            }
        }
        buf.append("\n");
        // data travels as the binary body after the text header.
        int req_id = sendWithReconnect("et.setinfo", buf.toString(), data);

        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if (reply == null)
        {
            throw new BrokerTimeoutException(8127, BrokerException.MINOR_TIMEOUT);
        }

        if (reply.reply_type == 2)
        {
        }
        else if (reply.reply_type == 1)
        {
            if (reply.err_code == AWPR_ERROR_UNKNOWN_TYPE)
            {
                throw new BrokerUnknownEventTypeException(8128, BrokerException.MINOR_UNKNOWN_EVENT_TYPE, event_type_name);
            }
            else if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
            {
                throw new BrokerNoPermissionException(8129, BrokerException.MINOR_ADMIN_NO_PERMISSION);
            }
            else
            {
                defaultBrokerException(8130, reply);
            }
        }
        else
        {
            defaultBrokerException(8131, null);
        }
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerAdminClient.setEventTypeInfoset");
            throw ex;
        }
    }


/**
 * Admin-side requests that change event type infosets, event types and client groups on the
 * broker. Every method checks the connection and its arguments before it sends anything.
 */

    /**
     * Set the infoset event types for an event type.
     * 
     * @param event_type_name  The name of the event type.
     * @param infosets         The infosets to be set.
     */
    @Deprecated
    public void setEventTypeInfosets(String event_type_name,
		  BrokerEvent[] infosets) throws BrokerException {
	try {
	    int total_size;
	    int len;
	    int i;
	    byte[]     data;
	    int        req_id;
	    BrokerReply reply;
	    if (! connected) {
		throw new BrokerInvalidClientException(8132, BrokerException.MINOR_INVALID_CLIENT);
	    }
	    if (event_type_name == null) {
		throw new BrokerNullParameterException(8133, BrokerException.MINOR_NULL_PARAM,
					"event_type_name");
	    }
	    if (infosets == null) {
		throw new BrokerNullParameterException(8134, BrokerException.MINOR_NULL_PARAM,
					"infosets");
	    }
	    // A name that fails the format check is reported as an unknown event type, not as an
	    // invalid name.
	    if (! BrokerPacked.isValidEventString(event_type_name)) {
		throw new BrokerUnknownEventTypeException(8301, BrokerException.MINOR_UNKNOWN_EVENT_TYPE,
					event_type_name);
	    }
	    total_size = 0;
	    for (i=0; i < infosets.length; i++) {
		if (infosets[i] == null) {
		  throw new BrokerNullParameterException(8135, BrokerException.MINOR_NULL_PARAM,
					"infosets["+i+"]");
		}
		total_size += infosets[i].binDataSize();
	    }
	    StringBuffer buf = new StringBuffer();
	    buf.append("." + total_size + " " + event_type_name);
	    for (i=0; i < infosets.length; i++) {
		String infoset_name = infosets[i].getTypeName();
		// Infoset names are checked after the sizes are summed, but before anything is sent.
		if (! BrokerPacked.isValidInfosetString(infoset_name)) {
		    throw new BrokerInvalidEventTypeNameException(9022, BrokerException.MINOR_INFOSET_NAME_CHAR_RESTRICTION,
					infoset_name);
		}
		buf.append(" " + infoset_name + " " + infosets[i].binDataSize());
	    }
	    buf.append("    ");
	    len = buf.length(); 
	    // The header must end on a 4-byte boundary once the trailing newline is added, so len+1 is
	    // checked. For example, len 13 gives (14 & 3) = 2, so two spaces are added; 15 characters
	    // plus the newline make 16. The loop reuses len as its counter.
	    if (((len+1) & 3) != 0) {
		// pad out to even word
		for (len = 4 - ((len+1) & 3); len > 0; len--) {
		    buf.append(' ');
		}
	    }
	    buf.append("\n");
	    data = new byte[total_size];
	    // The infosets are copied in the same order their names and sizes were written to the
	    // header, so each size in the header marks off one slice of data. len is reset here to
	    // serve as the write offset. binDataSize must return the same value here as it did when
	    // total_size was summed, or the copy will overrun data.
	    for (i=0, len=0; i < infosets.length; i++) {
	       System.arraycopy(infosets[i].toBinData(), 0, data, len, 
			 infosets[i].binDataSize());
	       len += infosets[i].binDataSize();
	    }
	    // This sends the text header followed by the binary infoset block.
	    req_id = sendWithReconnect("et.setinfo", buf.toString(), data);
	    // A null reply means no answer came within default_timeout.
	    reply = conn.getReply(sess_id, req_id, default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(8136, BrokerException.MINOR_TIMEOUT);
	    }
	    // reply type 2 is success, 1 is an error with an error code
	    if (reply.reply_type != 2) {
		if (reply.reply_type == 1) {
		    if (reply.err_code==AWPR_ERROR_UNKNOWN_TYPE) {
			throw new BrokerUnknownEventTypeException(8137, BrokerException.MINOR_UNKNOWN_EVENT_TYPE,
					event_type_name);
		    } else if (reply.err_code==AWPR_ERROR_NO_PERMISSION) {
			throw new BrokerNoPermissionException(8138, BrokerException.MINOR_ADMIN_NO_PERMISSION);
		    } else {
			defaultBrokerException(8139, reply);
		    }
		} else {        // unexpected reply type
		    defaultBrokerException(8140, null);
		}
	    }
	} catch (BrokerException ex) {
	    // The method name is tagged onto every BrokerException raised above, and the same
	    // exception is rethrown.
	    ex.tag("BrokerAdminClient.setEventTypeInfosets");
	    throw ex;
	}
    }

    /**
     * Destroy an event type infoset.
     *
     * @param event_type_name  The name of the event type.
     * @param infoset_name     The name of the infoset to destroy.
     */
    @Deprecated
    public void destroyEventTypeInfoset(String event_type_name, 
		String infoset_name) throws BrokerException {
	try {
	    int        req_id;
	    BrokerReply reply;
	    if (! connected) {
		throw new BrokerInvalidClientException(8141, BrokerException.MINOR_INVALID_CLIENT);
	    }
	    if (event_type_name == null) {
		throw new BrokerNullParameterException(8142, BrokerException.MINOR_NULL_PARAM,
					"event_type_name");
	    }
	    if (infoset_name == null) {
		throw new BrokerNullParameterException(8143, BrokerException.MINOR_NULL_PARAM,
					"infoset_name");
	    }
	    if (! BrokerPacked.isValidEventString(event_type_name)) {
		throw new BrokerUnknownEventTypeException(8144, BrokerException.MINOR_UNKNOWN_EVENT_TYPE,
					event_type_name);
	    }
	    if (! BrokerPacked.isValidEventString(infoset_name)) {
		// An invalid name is not rejected here. A placeholder token is sent in its place, so the
		// request keeps its shape and any failure comes from the reply.
		infoset_name = "0bad";
	    }
	    req_id = sendWithReconnect("et.delinfo", " " + event_type_name 
				+ " " + infoset_name + "\n", null);
	    reply = conn.getReply(sess_id, req_id, default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(8146, BrokerException.MINOR_TIMEOUT);
	    }
	    if (reply.reply_type != 2) {
		if (reply.reply_type == 1) {
		    if (reply.err_code==AWPR_ERROR_UNKNOWN_TYPE) {
			throw new BrokerUnknownEventTypeException(8147, BrokerException.MINOR_UNKNOWN_EVENT_TYPE,
					event_type_name);
		    } else if (reply.err_code==AWPR_ERROR_UNKNOWN_INFOSET) {
			throw new BrokerUnknownInfosetException(8148, BrokerException.MINOR_UNKNOWN_INFOSET,
					event_type_name, infoset_name);
		    } else if (reply.err_code==AWPR_ERROR_NO_PERMISSION) {
			throw new BrokerNoPermissionException(8149, BrokerException.MINOR_ADMIN_NO_PERMISSION);
		    } else {
			defaultBrokerException(8150, reply);
		    }
		} else {        // unexpected reply type
		    defaultBrokerException(8151, null);
		}
	   }
	} catch (BrokerException ex) {
	    ex.tag("BrokerAdminClient.destroyEventTypeInfoset");
	    throw ex;
	}
    }

    /**
     * Destroy an event type's infosets.
     * 
     * @param event_type_name  The name of the event type.
     * @param infoset_names    The names of the infosets to destroy.
     */
    @Deprecated
    public void destroyEventTypeInfosets(String event_type_name,
		String[] infoset_names) throws BrokerException {
	try {
	    int        i;
	    int        req_id;
	    BrokerReply reply;
	    if (! connected) {
		throw new BrokerInvalidClientException(8152, BrokerException.MINOR_INVALID_CLIENT);
	    }
	    if (event_type_name == null) {
		throw new BrokerNullParameterException(8153, BrokerException.MINOR_NULL_PARAM,
					"event_type_name");
	    }
	    if (infoset_names == null) {
		throw new BrokerNullParameterException(8154, BrokerException.MINOR_NULL_PARAM,
					"infoset_names");
	    }
	    if (! BrokerPacked.isValidEventString(event_type_name)) {
		throw new BrokerUnknownEventTypeException(8155, BrokerException.MINOR_UNKNOWN_EVENT_TYPE,
					event_type_name);
	    }
	    StringBuffer buf = new StringBuffer();
	    buf.append(" " + event_type_name);
	    for (i = 0; i < infoset_names.length; i++) {
		if (infoset_names[i] == null) {
		     throw new BrokerNullParameterException(8156, BrokerException.MINOR_NULL_PARAM,
					"infoset_names["+i+"]");
		}
		// Same placeholder rule as the single destroy: each requested name still yields exactly
		// one token.
		if (! BrokerPacked.isValidEventString(infoset_names[i])) {
		    buf.append(" 0bad");
		} else {
		    buf.append(" " + infoset_names[i]);
		}
	    }
	    buf.append("\n");
	    req_id = sendWithReconnect("et.delinfo", buf.toString(), null);

	    reply = conn.getReply(sess_id, req_id, default_timeout);
	    if (reply == null) {
		throw new BrokerTimeoutException(8157, BrokerException.MINOR_TIMEOUT);
	    }
	    if (reply.reply_type != 2) {
		if (reply.reply_type == 1) {
		    if (reply.err_code == AWPR_ERROR_UNKNOWN_TYPE) {
			throw new BrokerUnknownEventTypeException(8158, BrokerException.MINOR_UNKNOWN_EVENT_TYPE,
					event_type_name);
		    } else if (reply.err_code != AWPR_ERROR_UNKNOWN_INFOSET) {
			if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
			    throw new BrokerNoPermissionException(8160, BrokerException.MINOR_ADMIN_NO_PERMISSION);
			} else {
			    defaultBrokerException(8161, reply);
			}
		    }
		} else {        // unexpected reply type
		    defaultBrokerException(8162, null);
	    	}
	    }
	} catch (BrokerException ex) {
	    ex.tag("BrokerAdminClient.destroyEventTypeInfosets");
	    throw ex;
	}
    }


    /**
     * Destroy and set a number of event types and client groups
     * in one request.
     * 
     * @return null if nothing failed, otherwise the failure info.
     */
    @Deprecated
    public BrokerSetFailureInfo setEventTypesAndClientGroups(
            String[]                   event_type_names_to_destroy,
            String[]                   client_group_names_to_destroy,
            BrokerCompleteEventType[]  event_types,
            BrokerCompleteClientGroup[] client_groups,
            boolean                    forced
    ) throws BrokerException {
      try {
	BrokerSetFailureInfo info;

	int                        i, j;
	int                        size;
	int                        len;
	int                        req_id;
	int                        total_size;
	byte[]                     data;
	String                     st;
	int                        end;
	BrokerReply reply;

	String 		        temp;
	int                        life_cycle;
	int                        storage_type;
	int                        required_encryption;

	int pos = 0;

	if (! connected) {
	    throw new BrokerInvalidClientException(8816, BrokerException.MINOR_INVALID_CLIENT);
	}
	// See if we need binary data, and construct the ET & CG list
	StringBuffer buf = new StringBuffer();
	total_size = 0;
	data = null;
	// First pass: check every event type and infoset for null and sum the binary sizes before
	// anything is written. This lets data be allocated once, at its full size, before the second
	// pass fills it.
	if (event_types != null) {
	    for (i=0; i<event_types.length; i++) {
		if (event_types[i] == null) {
		    throw new BrokerNullParameterException(8817, BrokerException.MINOR_NULL_PARAM,
					"event_types["+i+"]");
		}
		if (event_types[i].type_def == null) {
		    throw new BrokerNullParameterException(8818, BrokerException.MINOR_NULL_PARAM,
					"event_types["+i+"].type_def");
		}
		if (event_types[i].infosets != null) {
		  for (j=0; j<event_types[i].infosets.length; j++) {
		    if (event_types[i].infosets[j] == null) {
			throw new BrokerNullParameterException(8819, BrokerException.MINOR_NULL_PARAM,
					"event_types["+i+"].infosets["+j+"]");
		    }
		    total_size += event_types[i].infosets[j].binDataSize();
		  }
		}
	    }
	}
	// The "." size prefix is written only when there is binary data. With no infosets, data stays
	// null and the header starts with the forced flag.
	if (total_size > 0) {
	    buf.append("."+total_size);
	    data = new byte[total_size];
	}
	if (forced) {
	    buf.append(" 1");
	} else {
	    buf.append(" 0");
	}
	
	if (event_type_names_to_destroy != null) {
	    buf.append(" "+event_type_names_to_destroy.length);
	    for (i=0; i<event_type_names_to_destroy.length; i++) {
		temp = event_type_names_to_destroy[i];
		if (temp == null) {
		    throw new BrokerNullParameterException(8820, BrokerException.MINOR_NULL_PARAM,
				"event_type_names_to_destroy["+i+"]");
		}
		if (! BrokerPacked.isValidEventString(temp)) {
		    temp = "0bad";
		}
		buf.append(" "+temp);
	    }
	} else {
	    buf.append(" 0");
	}
	
	if (client_group_names_to_destroy != null) {
	    buf.append(" "+client_group_names_to_destroy.length);
	    for (i=0; i<client_group_names_to_destroy.length; i++) {
		temp = client_group_names_to_destroy[i];
		if (temp == null) {
		    throw new BrokerNullParameterException(8821, BrokerException.MINOR_NULL_PARAM,
				"client_group_names_to_destroy["+i+"]");
		}
		// Client group names are checked only for printable characters and are sent quoted, unlike
		// event type names.
		if (! BrokerPacked.isPrintable(temp)) {
		    temp = "0bad";
		}
		buf.append(" ");
		appendQuoted(buf, temp);
	    }
	} else {
	    buf.append(" 0");
	}
	
	if (event_types != null) {
	    buf.append(" "+event_types.length);
	    for (i=0; i<event_types.length; i++) {
		String name = event_types[i].type_def.getTypeName();
		// See if any later Event Type has the same name
		for (j=i+1; j<event_types.length; j++) {
		    if (name.equals(event_types[j].type_def.getTypeName())) {
			throw new BrokerOutOfRangeException(8947, BrokerException.MINOR_DUPLICATE_ET);
		    }
		}
		buf.append(" "+name+" ");
		buf.append(
			storage_type_strings[event_types[i].type_def.getStorageType()]);
		// The validation type token is sent only to brokers at version 3 or later.
		if (getBrokerVersionNumber() >= 3) {
		    buf.append(
			validation_type_strings[event_types[i].type_def.getValidationType()]);
		}
		buf.append(" "+event_types[i].type_def.getTimeToLive()+" ");
		appendQuoted(buf, event_types[i].type_def.getCode());
		buf.append(" ");
		appendQuoted(buf, event_types[i].type_def.getDescription());
		if (event_types[i].replace_infosets_on_store) {
		    buf.append(" 1");
		} else {
		    buf.append(" 0");
		}
		// -1 means no infoset list was given, while 0 is a list that is empty. The two are kept
		// distinct on the wire.
		if (event_types[i].infosets == null) {
		    buf.append(" -1");
		} else {
		    buf.append(" "+event_types[i].infosets.length);
		    for (j=0; j<event_types[i].infosets.length; j++) {
			size = event_types[i].infosets[j].binDataSize();
			buf.append(" "+event_types[i].infosets[j].getTypeName());
			buf.append(" "+size);
			// pos advances through data in the same order the infoset names and sizes are
			// appended. Later, pos is reset and reused for parsing the reply.
			System.arraycopy(event_types[i].infosets[j].toBinData(), 0,
					data, pos, size);
			pos += size;
		    }
		}
	    }
	} else {
	    buf.append(" 0");
	}

	if (client_groups != null) {
	    buf.append(" "+client_groups.length);
	    for (i=0; i<client_groups.length; i++) {
		if (client_groups[i] == null) {
		    throw new BrokerNullParameterException(8822, BrokerException.MINOR_NULL_PARAM,
				"client_groups["+i+"]");
		}

		if (client_groups[i].client_group_info == null) {
		    throw new BrokerNullParameterException(8823, BrokerException.MINOR_NULL_PARAM,
				"client_groups["+i+"].client_group_info");
		}
		if (client_groups[i].client_group_info.name == null) {
		    throw new BrokerNullParameterException(8824, BrokerException.MINOR_NULL_PARAM,
			"client_groups["+i+"].client_group_info.name");
		}
		// See if any earlier CG has the same name
		for (j=0; j<i; j++) {
		    if (client_groups[i].client_group_info.name.equals( client_groups[j].client_group_info.name)) {
			throw new BrokerOutOfRangeException(8946, BrokerException.MINOR_DUPLICATE_CG);
		    }
		}

		life_cycle = client_groups[i].client_group_info.life_cycle;
		// The range check limits life_cycle to 1 or 2, so the lookup below only ever picks "-id"
		// or "-ed".
		if (life_cycle < LIFECYCLE_DESTROY_ON_DISCONNECT  ||  life_cycle > LIFECYCLE_EXPLICIT_DESTROY) {
		    throw new BrokerOutOfRangeException(8825, BrokerException.MINOR_LIFE_CYCLE_RANGE);
		}
		storage_type = client_groups[i].client_group_info.storage_type;
		// storage_type must be 1 to 3 to index storage_type_strings.
		if (storage_type < BrokerTypeDef.STORAGE_VOLATILE  ||  storage_type > BrokerTypeDef.STORAGE_GUARANTEED) {
		    throw new BrokerOutOfRangeException(8826, BrokerException.MINOR_STORAGE_TYPE_RANGE);
		}

		buf.append(" ");
		appendQuoted(buf, client_groups[i].client_group_info.name);
		buf.append(" " + life_cycle_strings[life_cycle]
				+ " " + storage_type_strings[storage_type]);
		buf.append(" ");
		// Encryption and label form one token. For example, 2 with a label gives
		// "domestic-labeled", 1 without a label gives "export", and -1 gives "-labeled" or
		// "-unlabeled".
		required_encryption = client_groups[i].client_group_info.required_encryption;
		if (required_encryption != -1) {
		    if (required_encryption < 0  ||  required_encryption > 2) {
			throw new BrokerOutOfRangeException(8848, BrokerException.MINOR_INVALID_ENCRYPT_LEVEL);
		    }
		    buf.append(encrypt_strings[required_encryption]);
		}
		if (client_groups[i].client_group_info.access_label_required) {
		    buf.append("-labeled");
		} else if (required_encryption == -1) {
		    buf.append("-unlabeled");
		}
		// A null description is sent as {} rather than being rejected.
		if (client_groups[i].client_group_info.description == null) {
		    buf.append(" {}");
		} else {
		    buf.append(" ");
		    appendQuoted(buf,
		                 client_groups[i].client_group_info.description);
		}

		if (client_groups[i].ignore_change_errors_on_store) {
		    buf.append(" 1");
		} else {
		    buf.append(" 0");
		}
		// A 0 flag means no ACL. A 1 flag is followed by the ACL's own text.
		if (client_groups[i].acl == null) {
		    buf.append(" 0");
		} else {
		    buf.append(" 1");
		    client_groups[i].acl.appendString(buf);
		}
		if (client_groups[i].replace_lists_on_store) {
		    buf.append(" 1");
		} else {
		    buf.append(" 0");
		}

		// As with infosets, -1 means no list and 0 means an empty list. The same rule applies to
		// can_subscribe and the log lists.
		if (client_groups[i].can_publish == null) {
		    buf.append(" -1");
		} else {
		    buf.append(" "+client_groups[i].can_publish.length);
		    for (j=0; j<client_groups[i].can_publish.length; j++) {
			temp = client_groups[i].can_publish[j];
			if (temp == null) {
			    throw new BrokerNullParameterException(8827, BrokerException.MINOR_NULL_PARAM,
				"client_groups["+i+"].can_publish["+j+"]");
			}
			// Unlike the names to destroy, a malformed name in these lists is rejected rather than
			// replaced.
			if (! BrokerPacked.isValidEventString(temp)) {
			    throw new BrokerUnknownEventTypeException(6040, BrokerException.MINOR_UNKNOWN_EVENT_TYPE,
					temp);
			}
			buf.append(" "+temp);
		    }
		}

		if (client_groups[i].can_subscribe == null) {
		    buf.append(" -1");
		} else {
		    buf.append(" "+client_groups[i].can_subscribe.length);
		    for (j=0; j<client_groups[i].can_subscribe.length; j++) {
			temp = client_groups[i].can_subscribe[j];
			if (temp == null) {
			    throw new BrokerNullParameterException(8828, BrokerException.MINOR_NULL_PARAM,
				"client_groups["+i+"].can_subscribe["+j+"]");
			}
			if (! BrokerPacked.isValidEventString(temp)) {
			    throw new BrokerUnknownEventTypeException(6041, BrokerException.MINOR_UNKNOWN_EVENT_TYPE,
					temp);
			}
			buf.append(" "+temp);
		    }
		}
		// Brokers older than version 2 have no slot for this list. A null list is therefore
		// omitted entirely for them, while a non-null list is refused.
		if (client_groups[i].log_publish == null) {
		    if (getBrokerVersionNumber() >= 2)  buf.append(" -1");
		} else {
		    if (getBrokerVersionNumber() < 2)  
                        throw new BrokerIncompatibleVersionException(6042, BrokerException.MINOR_NOT_IMPLEMENTED);
		    buf.append(" "+client_groups[i].log_publish.length);
		    for (j=0; j<client_groups[i].log_publish.length; j++) {
		        temp = client_groups[i].log_publish[j];
		        if (temp == null) {
			    throw new BrokerNullParameterException(6043, BrokerException.MINOR_NULL_PARAM,
				"client_groups["+i+"].log_publish["+j+"]");
			}
			if (! BrokerPacked.isValidEventString(temp)) {
			    throw new BrokerUnknownEventTypeException(6044, BrokerException.MINOR_UNKNOWN_EVENT_TYPE,
					temp);
			}
			buf.append(" "+temp);
	            }
		}
		if (client_groups[i].log_acknowledge == null) {
		    if (getBrokerVersionNumber() >= 2)  buf.append(" -1");
		} else {
		    if (getBrokerVersionNumber() < 2)
                        throw new BrokerIncompatibleVersionException(6045, BrokerException.MINOR_NOT_IMPLEMENTED);
		    buf.append(" "+client_groups[i].log_acknowledge.length);
		    for (j=0; j<client_groups[i].log_acknowledge.length; j++) {
		        temp = client_groups[i].log_acknowledge[j];
		        if (temp == null) {
			    throw new BrokerNullParameterException(6046, BrokerException.MINOR_NULL_PARAM,
				"client_groups["+i+"].log_acknowledge["+j+"]");
			}
			if (! BrokerPacked.isValidEventString(temp)) {
			    throw new BrokerUnknownEventTypeException(6047, BrokerException.MINOR_UNKNOWN_EVENT_TYPE,
					temp);
			}
			buf.append(" "+temp);
	            }
		}
	    }
	} else {
	    buf.append(" 0");
	}

	buf.append("    ");
	len = buf.length(); 
	if (((len+1) & 3) != 0) {
	    // pad out to even word
	    for (len = 4 - ((len+1) & 3); len > 0; len--) {
		buf.append(' ');
	    }
	}
	buf.append("\n");
	req_id = sendWithReconnect("br.setetcg", buf.toString(), data);
	reply = conn.getReply(sess_id, req_id, default_timeout);
	if (reply == null) {
	    throw new BrokerTimeoutException(8829, BrokerException.MINOR_TIMEOUT);
	}
	if (reply.reply_type == 2) {
	    info = new BrokerSetFailureInfo();
	    st = reply.reply_string;
	    pos = 0;

	    // The reply holds a failure type, then four count-prefixed lists of quoted names. The
	    // lists come in this order: event types to destroy, client groups to destroy, event types
	    // to modify, client groups to modify. end+1 steps past the separator after each field.
	    end = BrokerConnection.findNumericParamEnd(st, pos);
	    info.failure_type =
		BrokerConnection.parseNumberFromString(st, pos, end);
	    pos = end+1;
	    // A failure type of 0 means nothing failed, and the caller gets null instead of an empty
	    // info object.
	    if (info.failure_type == 0) {
		return(null);
	    }
	    end = BrokerConnection.findNumericParamEnd(st, pos);
	    size = BrokerConnection.parseNumberFromString(st, pos, end);
	    pos = end+1;
	    info.event_type_names_to_destroy = new String[size];
	    for (i=0; i<size; i++) {
		end = BrokerConnection.findQuotedStringEnd(st, pos);
		info.event_type_names_to_destroy[i] =
		    BrokerConnection.parseQuotedStringFromString(st, pos);
		pos = end+1;
	    }

	    end = BrokerConnection.findNumericParamEnd(st, pos);
	    size = BrokerConnection.parseNumberFromString(st, pos, end);
	    pos = end+1;
	    info.client_group_names_to_destroy = new String[size];
	    for (i=0; i<size; i++) {
		end = BrokerConnection.findQuotedStringEnd(st, pos);
		info.client_group_names_to_destroy[i] =
		    BrokerConnection.parseQuotedStringFromString(st, pos);
		pos = end+1;
	    }

	    end = BrokerConnection.findNumericParamEnd(st, pos);
	    size = BrokerConnection.parseNumberFromString(st, pos, end);
	    pos = end+1;
	    info.event_type_names_to_modify = new String[size];
	    for (i=0; i<size; i++) {
		end = BrokerConnection.findQuotedStringEnd(st, pos);
		info.event_type_names_to_modify[i] =
		    BrokerConnection.parseQuotedStringFromString(st, pos);
		pos = end+1;
	    }

	    end = BrokerConnection.findNumericParamEnd(st, pos);
	    size = BrokerConnection.parseNumberFromString(st, pos, end);
	    pos = end+1;
	    info.client_group_names_to_modify = new String[size];
	    for (i=0; i<size; i++) {
		end = BrokerConnection.findQuotedStringEnd(st, pos);
		info.client_group_names_to_modify[i] =
		    BrokerConnection.parseQuotedStringFromString(st, pos);
		pos = end+1;
	    }
	    return(info);
	}
	if (reply.reply_type == 1) {
	    String err_value = "";
	    if (reply.err_code==AWPR_ERROR_NO_PERMISSION) {
		throw new BrokerNoPermissionException(8830, BrokerException.MINOR_ADMIN_NO_PERMISSION);
	    } else if (reply.err_code==AWPR_ERROR_INVALID_TYPE_NAME) {
		// If the name cannot be parsed from the reply, err_value stays empty and the specific
		// exception is still thrown.
		try {
		    err_value = BrokerConnection.parseQuotedStringFromString(
					reply.reply_string, 0);
		} catch (Exception ex) {
		}
		throw new BrokerInvalidEventTypeNameException(8949, BrokerException.MINOR_UNKNOWN_EVENT_TYPE,
					err_value);
	    } else if (reply.err_code==AWPR_ERROR_INVALID_GROUP_NAME) {
		try {
		    err_value = BrokerConnection.parseQuotedStringFromString(
					reply.reply_string, 0);
		} catch (Exception ex) {
		}
		throw new BrokerInvalidClientGroupNameException(8950, BrokerException.MINOR_INVALID_CLIENT_GROUP_NAME,
					err_value);
	    } else if (reply.err_code==AWPR_ERROR_DN_FORMAT) {
		throw new BrokerInvalidAccessListException(8951, BrokerException.MINOR_INVALID_ACCESS_LIST);
	    } else if (reply.err_code==AWPR_ERROR_BAD_FORMAT) {
		try {
		    err_value = BrokerConnection.parseQuotedStringFromString(
					reply.reply_string, 0);
		} catch (Exception ex) {
		}
		throw new BrokerInvalidTypeDefException(8958, BrokerException.MINOR_BAD_TYPECODE,
					err_value);
	    } else if (reply.err_code==AWPR_ERROR_UNKNOWN_TYPE) {
		try {
		    err_value = BrokerConnection.parseQuotedStringFromString(
					reply.reply_string, 0);
		} catch (Exception ex) {
		}
		throw new BrokerUnknownEventTypeException(8952, BrokerException.MINOR_UNKNOWN_EVENT_TYPE,
					err_value);
	    } else {
		defaultBrokerException(8831, reply);
	    }
	} else {        // unexpected reply type
	    defaultBrokerException(8832, null);
	}
	return(null);
      } catch (BrokerException ex) {
        ex.tag("BrokerAdminClient.setEventTypesAndClientGroups");
        throw ex;
      }
    }



/**
 * Represents a connection to a %Broker as an administrator.
 * Administrators can perform a number of administrative commands,  
 * such as getting detailed information about the %Broker and
 * the other %Brokers in the territory, getting detailed statistics 
 * about the %Broker and the territory, and creating, joining, and
 * leaving territories.
 */

    /**
     * Shuts down the connected %broker.
     * <p>
     * If the %Broker replies with an error indicating
     * that the client does not have permission to perform the command,
     * a BrokerNoPermissionException is thrown.
     * <p>
     * If this command is attempted on a %Broker that is in a territory,
     * a BrokerInTerritoryException is thrown.
     * You must %Broker.leaveTerritory() before destroying the
     * individual brokers.
     */
    public void destroyBroker()
        throws BrokerException
    {
        try {
            BrokerReply reply;
            // Every command checks connected before building or sending a request, so a
            // disconnected client never reaches sendWithReconnect.
            if (!connected)
                throw new BrokerInvalidClientException(8415, BrokerException.MINOR_INVALID_CLIENT);
            int req_id = sendWithReconnect("br.del", "\n", null);
            // The reply is matched by session and request id. A null result means nothing arrived
            // within default_timeout, which is reported as a timeout rather than as a broker
            // error.
            reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(8417, BrokerException.MINOR_TIMEOUT);
            // A reply_type of 2 is success and 1 is an error carrying err_code; any other type
            // goes to defaultBrokerException with no reply. All commands in this class follow this
            // pattern.
            if (reply.reply_type == 2) {
                // Local teardown happens only after the broker confirms the shutdown. On an error
                // reply the client keeps its connection, session and callbacks. connected is
                // cleared first, so a later call on this client fails at the connected check
                // before anything is sent.
                connected = false;
                cancelCallbacksInternal();
                removeClient();
                conn.release();
                conn.clearSession(sess_id);
                // The type cache is looked up through this client and deleted only if one exists.
                // A null result is normal and is skipped.
                BrokerTypeCache cache =
                    BrokerTypeCache.getTypeCacheInternal(this);
                if (cache != null)
                    cache.delete();
            }
            else if (reply.reply_type == 1) {
                // Error 200 means the broker is still a territory member and must leave the
                // territory before it can be destroyed.
                if (reply.err_code == AWPR_ERROR_TERRITORY_SET)
                    throw new BrokerInTerritoryException(8593, BrokerException.MINOR_DESTROY_IN_TERRITORY);
                if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
                    throw new BrokerNoPermissionException(8419, BrokerException.MINOR_ADMIN_NO_PERMISSION);
                defaultBrokerException(8420, reply);
            } else
                defaultBrokerException(8421, null);
        }
        catch (BrokerException ex) {
            // Every BrokerException raised in the try is tagged with this method's name and
            // rethrown as the same object. This includes the exceptions this method throws itself.
            ex.tag("BrokerAdminClient.destroyBroker");
            throw ex;
        }

    }


    /**
     * Asks the %Broker to collect statistics and send a (local)
     * stats %event, which is returned.
     * <p>
     * If the %Broker replies with an error indicating
     * that the client does not have permission to perform the command,
     * a BrokerNoPermissionException is thrown.
     *
     * @return (local) stats event collected  by the %Broker
     */
    public BrokerEvent getBrokerStats()
        throws BrokerException
    {
        try {
            BrokerReply reply;
            if (!connected)
                throw new BrokerInvalidClientException(7860, BrokerException.MINOR_INVALID_CLIENT);
            int req_id = sendWithReconnect("br.stats", "\n", null);
            reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(7861, BrokerException.MINOR_TIMEOUT);
            // Stats come back as binary event data in reply.data, not as text in reply_string.
            if (reply.reply_type == 2) 
                return BrokerEvent.fromBinData(null, reply.data);
            else if (reply.reply_type == 1) {
                if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
                    throw new BrokerNoPermissionException(8163, BrokerException.MINOR_ADMIN_NO_PERMISSION);
                defaultBrokerException(7862, reply);
            } else
                defaultBrokerException(7863, null);
        }
        catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.getBrokerStats");
            throw ex;
        }

        // This is reached only if defaultBrokerException returns without throwing. Callers must
        // then handle a null result.
        return null;
    }


    /**
     * Asks the %Broker for its description and returns it.
     * <p>
     * If the %Broker replies with an error indicating
     * that the client does not have permission to perform the command,
     * a BrokerNoPermissionException is thrown.
     * <p>
     * The code usually looks like this:<br>
     * <pre>
     *  String description = broker.getBrokerDescription();
     *</pre>
     *
     * @return String describing the %Broker
     */
    public String getBrokerDescription()
        throws BrokerException
    {
        try {
            BrokerReply reply;
            if (!connected)
                throw new BrokerInvalidClientException(7864, BrokerException.MINOR_INVALID_CLIENT);
            int req_id = sendWithReconnect("br.getdesc", "\n", null);
            reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(7865, BrokerException.MINOR_TIMEOUT);
            // The description is the single quoted string at the start of reply_string.
            if (reply.reply_type == 2) 
                return
                    BrokerConnection.parseQuotedStringFromString(
                        reply.reply_string, 0);
            else if (reply.reply_type == 1) {
                if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
                    throw new BrokerNoPermissionException(8164, BrokerException.MINOR_ADMIN_NO_PERMISSION);
                defaultBrokerException(7866, reply);
            } else
                defaultBrokerException(7867, null);
        }
        catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.getBrokerDescription");
            throw ex;
        }

        return null;
    }
    
    /**
     * Sets the %Broker's description.
     * <p>
     * If the %Broker replies with an error indicating
     * that the client does not have permission to perform the command,
     * a BrokerNoPermissionException is thrown.
     * <p>
     * The code usually looks like this:<br>
     * <pre>
     *  broker.setBrokerDescription("Information from Client Group");
     *</pre>
     *
     * @param description String describing %broker
     */

    public void setBrokerDescription(String description)
        throws BrokerException
    {
        try {
            BrokerReply reply;
            if (!connected)
                throw new BrokerInvalidClientException(7868, BrokerException.MINOR_INVALID_CLIENT);
            // Null is rejected before anything is sent, so appendQuoted never sees it.
            if (description == null)
                throw new BrokerNullParameterException(7869, BrokerException.MINOR_NULL_PARAM, "description");
            // Arguments are sent as a leading space, the quoted value and a terminating newline.
            // Commands without arguments send only "\n".
            StringBuffer buf = new StringBuffer();
            buf.append(" ");
            appendQuoted(buf, description);
            buf.append("\n");
            int req_id =
                sendWithReconnect("br.setdesc", buf.toString(), null);
            reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(7870, BrokerException.MINOR_TIMEOUT);
            if (reply.reply_type == 2)
                return;
            else if (reply.reply_type == 1) {
                if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
                    throw new BrokerNoPermissionException(8165, BrokerException.MINOR_ADMIN_NO_PERMISSION);
                defaultBrokerException(7871, reply);
            } else
                defaultBrokerException(7872, null);
            }
        catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.setBrokerDescription");
            throw ex;
        }

    }

    
    /**
     * Tries to acquire the change lock. When done,
     * the application must release the lock using
     * releaseChangeLock().
     * <p>
     * If the connected %Broker is of an incompatible version that
     * does not support this command,
     * a BrokerIncompatibleVersionException is thrown.
     *
     * @return BrokerChangeLockInfo - whether the lock was acquired, and
     *         if it is already held, who holds it and since when
     */
    public BrokerChangeLockInfo acquireChangeLock()  throws BrokerException 
    {
      try {
          if (!connected)
              throw new BrokerInvalidClientException(9284, BrokerException.MINOR_INVALID_CLIENT);

          // Brokers reporting a version number below 1 lack the change-lock commands. The version
          // is checked before any request is sent.
          if (this.getBrokerVersionNumber() < 1)
            throw new BrokerIncompatibleVersionException(9362, BrokerException.MINOR_BROKER_CHANGELOCK_NOT_SUPPORTED);

          int req_id =  sendWithReconnect("br.aqchangelock", "\n", null);
          BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
          if (reply == null)
              throw new BrokerTimeoutException(9285, BrokerException.MINOR_TIMEOUT);
          
          // The info object is returned both when the lock is acquired and when another client
          // holds it. acquired is set only on a success reply.
          BrokerChangeLockInfo info = new BrokerChangeLockInfo();
          
          if (reply.reply_type == 2) {
              info.acquired = true;
          } else if (reply.reply_type == 1) {

              // Error 120 means the lock is held by someone else. The reply carries, in order: a
              // quoted client id, a numeric session id and a numeric lock time in seconds. This is
              // a normal result, not an exception.
              if (reply.err_code == AWPR_ERROR_CHLOCK_HELD_BY_OTHER) {
                  int end = 0;
                  int pos = 0;
                  end =  BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                  info.client_id =  BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
                  // Each find*End call must come before its parse with the same pos. end + 1 then
                  // skips the separator that follows the field.
                  pos = end +1;
                  end =  BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                  info.session_id = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
                  pos = end + 1;
                  // the lock time is sent in seconds
                  
                  end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                  int lock_time_stamp = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
                  pos = end + 1;
                  // Multiplying by 1000L widens to long before the product is formed. For example,
                  // 1,700,000,000 s becomes 1,700,000,000,000 ms, which would overflow int
                  // arithmetic.
                  info.lock_time = new BrokerDate(new Date(lock_time_stamp * 1000L), false);
                  
              } else 
                  defaultBrokerException(9286, reply);
          } else 
              defaultBrokerException(9287, null);
          // Reached with acquired set, or with the holder's details after error 120. Other error
          // replies go to defaultBrokerException.
          return info;
      }
        catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.acquireChangeLock");
            throw ex;
        }
    }
    
    /**
     * Release the change lock acquired by acquireChangeLock()
     * <p>
     * If the lock is not held, or is held by another client,
     * a BrokerBadStateException is thrown.
     * <p>
     * If the connected %Broker is of an incompatible version that
     * does not support this command,
     * a BrokerIncompatibleVersionException is thrown.
     */
    public void releaseChangeLock()  throws BrokerException 
    {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(9288, BrokerException.MINOR_INVALID_CLIENT);

            if (this.getBrokerVersionNumber() < 1)
            throw new BrokerIncompatibleVersionException(9363, BrokerException.MINOR_BROKER_CHANGELOCK_NOT_SUPPORTED);
                
            int req_id =  sendWithReconnect("br.relchangelock", "\n", null);
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
            
            if (reply == null)
                throw new BrokerTimeoutException(9289, BrokerException.MINOR_TIMEOUT);
            if (reply.reply_type == 2) {
                return;
            } else if (reply.reply_type == 1) {
                // Error 121 means no one holds the lock. Error 122 means another client holds it.
                if (reply.err_code == AWPR_ERROR_CHUNLOCK_NOT_HELD)
                    throw new BrokerBadStateException(9290, BrokerException.MINOR_BROKER_CHANGELOCK_NOT_HELD);
                // The error-122 payload has the same layout as the error-120 reply in
                // acquireChangeLock: a quoted client id, a session id and a lock time in seconds.
                if (reply.err_code == AWPR_ERROR_CHUNLOCK_HELD_BY_OTHER) {
                    int end = 0;
                    int pos = 0;

                    // now parse the error

                    end =  BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                    String client_id =  BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
                    pos = end +1;
                    end =  BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                    int session_id = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
                    pos = end + 1;
                    // the lock time is sent in seconds

                    end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                    int lock_time_stamp = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
                    pos = end + 1;
                    BrokerDate lock_time = new BrokerDate(new Date(lock_time_stamp * 1000L), false);
                    
                    // The holder's identity and lock time are passed in the exception, so callers
                    // can report who holds the lock.
                    throw new BrokerBadStateException(9291, BrokerException.MINOR_BROKER_CHANGELOCK_HELD_BY_OTHER,
                                                      client_id,
                                                      session_id, 
                                                      lock_time);
                } else 
                    defaultBrokerException(9292, reply);
            } else 
                defaultBrokerException(9293, null);
        }
        catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.releaseChangeLock");
            throw ex;
        }
    }
    

    /**
     * Gets the names and descriptions of all the %Broker in the %territory.
     * <p>
     * If the %Broker replies with an error indicating
     * that the client does not have permission to perform the command,
     * a BrokerNoPermissionException is thrown.
     * <p>
     * If the %Broker is not in a %territory, a BrokerNotInTerritoryException
     * is thrown.
     * <p>
     * The code usually looks like this:<br>
     * <pre>
     *  BrokerInfo[] infos = broker.getBrokersInTerritory();
     *  for(int i=0; i<infos.length; i++) {
     *    System.err.println("Name of broker is "+infos[i].broker_name);
     *  }
     *</pre>
     *
     * @return arrays of BrokerInfo objects, one per %Broker in %territory
     */
    public BrokerInfo[] getBrokersInTerritory() throws BrokerException 
    {
        try {
            BrokerReply reply;
            if (!connected)
                throw new BrokerInvalidClientException(6048, BrokerException.MINOR_INVALID_CLIENT);
            int req_id = sendWithReconnect("br.listbr", "\n", null);
            reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(6049, BrokerException.MINOR_TIMEOUT);
            // The success reply is a quoted territory name, a numeric broker count, then five
            // quoted strings per broker.
            if (reply.reply_type == 2) {
                int pos = 0;
                int end = 0;
                String terr_st;
                end = 
                    BrokerConnection.findQuotedStringEnd(reply.reply_string,
                                                         pos);
                terr_st = 
                    BrokerConnection.parseQuotedStringFromString(reply.reply_string,
                                                                 pos);
                pos = end + 1;
                end = 
                    BrokerConnection.findNumericParamEnd(reply.reply_string,
                                                         pos);
                int count = BrokerConnection.parseNumberFromString(reply.reply_string,
                                                                        pos, 
                                                                        end);
                pos = end + 1;
                // A count of 0 yields an empty array, not null. The loop must consume exactly
                // count groups of five strings.
                BrokerInfo[] infos = new BrokerInfo[count];

                for (int i = 0; i < count; i++) {
                    infos[i] = new BrokerInfo();
                    // The territory name appears once in the reply and is copied into every
                    // BrokerInfo.
                    infos[i].territory_name = terr_st;
                    end = 
                        BrokerConnection.findQuotedStringEnd(reply.reply_string,
                                                             pos);
                    infos[i].broker_name = 
                            BrokerConnection.parseQuotedStringFromString(reply.reply_string,
                                                                         pos);
                    pos = end + 1;
                    end = 
                        BrokerConnection.findQuotedStringEnd(reply.reply_string,
                                                             pos);
                    infos[i].broker_host = 
                            BrokerConnection.parseQuotedStringFromString(reply.reply_string,
                                                                         pos);
                    pos = end + 1;
                    end = 
                        BrokerConnection.findQuotedStringEnd(reply.reply_string,
                                                             pos);
                    infos[i].description = 
                            BrokerConnection.parseQuotedStringFromString(reply.reply_string,
                                                                         pos);
                    pos = end + 1;
                    end = 
                        BrokerConnection.findQuotedStringEnd(reply.reply_string,
                                                             pos);
                    // The fourth and fifth strings of each group are parsed only to advance pos
                    // past them; their values are not kept. Removing these steps would misalign
                    // every following broker.
                    String temp_st = 
                            BrokerConnection.parseQuotedStringFromString(reply.reply_string,
                                                                         pos);
                    pos = end + 1;
                    end = 
                        BrokerConnection.findQuotedStringEnd(reply.reply_string,
                                                             pos);
                    temp_st = 
                            BrokerConnection.parseQuotedStringFromString(reply.reply_string,
                                                                         pos);
                    pos = end + 1;
                }
                return infos;
            } else if (reply.reply_type == 1) {
                // Error 208 means this broker is not in any territory.
                if (reply.err_code == AWPR_ERROR_TERRITORY_NOT_SET)
                    throw new BrokerNotInTerritoryException(6050, BrokerException.MINOR_NOT_IN_TERRITORY);
                if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
                    throw new BrokerNoPermissionException(6051, BrokerException.MINOR_ADMIN_NO_PERMISSION);
                defaultBrokerException(8550, reply);
            } else
                defaultBrokerException(8551, null);
        }
        catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.getBrokersInTerritory");
            throw ex;
        }

        return null;
    }   


    /**
     * Gets statistical information about the %territory and
     * and all the %Broker in it. 
     * <p>
     * If the %Broker replies with an error indicating
     * that the client does not have permission to perform the command,
     * a BrokerNoPermissionException is thrown.
     * <p>
     * If the %Broker is not in a %territory, a BrokerNotInTerritoryException
     * is thrown.
     *
     * @see BrokerEvent
     *
     * @return BrokerEvent holding the %territory statistics
     */
    public BrokerEvent getTerritoryStats()
        throws BrokerException
    {
        try {
            BrokerReply reply;
            if (!connected)
                throw new BrokerInvalidClientException(8552, BrokerException.MINOR_INVALID_CLIENT);
            int req_id = sendWithReconnect("br.terrstats", "\n", null);
            reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(8553, BrokerException.MINOR_TIMEOUT);
            // Territory stats also arrive as binary event data in reply.data.
            if (reply.reply_type == 2) {
                return BrokerEvent.fromBinData(null, reply.data);
            } else if (reply.reply_type == 1) {
                if (reply.err_code == AWPR_ERROR_TERRITORY_NOT_SET)
                    throw new BrokerNotInTerritoryException(8554, BrokerException.MINOR_NOT_IN_TERRITORY);
                if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
                    throw new BrokerNoPermissionException(8555, BrokerException.MINOR_ADMIN_NO_PERMISSION);
                defaultBrokerException(8556, reply);
            } else
                defaultBrokerException(8557, null);
        }
        catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.getTerritoryStats");
            throw ex;
        }

        return null;
    }


    /**
     * Tells the %Broker to create a new %territory with the
     * given name.
     * <p>
     * If the %Broker replies with an error indicating
     * that the client does not have permission to perform the command,
     * a BrokerNoPermissionException is thrown.
     * <p>
     * If this command is attempted on %Broker that is already in
     * a %territory, a BrokerInTerritoryException is thrown.
     * You must call %Broker.leaveTerritory() before create a %territory.
     * <p>
     * If territory_name contains any characters that are not printable,
     * or the %Broker rejects the name, a
     * BrokerInvalidTerritoryNameException is thrown.
     *
     * @param territory_name territory name to create
     */
    public void createTerritory(String territory_name)
        throws BrokerException
    {
        try {
            BrokerReply reply;
            if (!connected)
                throw new BrokerInvalidClientException(8558, BrokerException.MINOR_INVALID_CLIENT);
            if (territory_name == null)
                throw new BrokerNullParameterException(8559, BrokerException.MINOR_NULL_PARAM, "territory_name");
            // Names with non-printable characters are rejected locally, before sending. The broker
            // may still reject a printable name with error 106.
            if (!BrokerPacked.isPrintable(territory_name))
                throw new
                    BrokerInvalidTerritoryNameException(8560, BrokerException.MINOR_INVALID_TERRITORY_NAME, territory_name);
            StringBuffer buf = new StringBuffer();
            buf.append(' ');
            appendQuoted(buf, territory_name);
            buf.append('\n');
            int req_id = sendWithReconnect("br.setterr", buf.toString(), null);
            reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(8561, BrokerException.MINOR_TIMEOUT);
            if (reply.reply_type == 2)
                return;
            else if (reply.reply_type == 1) {
                if (reply.err_code == AWPR_ERROR_TERRITORY_SET)
                    throw new BrokerInTerritoryException(8562, BrokerException.MINOR_ALREADY_IN_TERRITORY);
                if (reply.err_code == AWPR_ERROR_INVALID_NAME)
                    throw
                        new
                        BrokerInvalidTerritoryNameException(8563, BrokerException.MINOR_INVALID_TERRITORY_NAME,
                                                            territory_name);
                // Errors 80 and 13 both raise BrokerNoPermissionException but with different
                // message ids (1386 and 1382), so callers can tell them apart.
                if (reply.err_code == AWPR_ERROR_NO_LICENSE)
                    throw new BrokerNoPermissionException(8596, BrokerException.MINOR_NO_MB_LICENSE);
                if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
                    throw new BrokerNoPermissionException(8564, BrokerException.MINOR_ADMIN_NO_PERMISSION);
                defaultBrokerException(8565, reply);
            } else
                defaultBrokerException(8566, null);
        }
        catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.createTerritory");
            throw ex;
        }

    }


    /**
     * Tells this %Broker to join the %territory that the given
     * %Broker belongs to .  
     * <p>
     * If the %Broker replies with an error indicating
     * that the client does not have permission to perform the command,
     * a BrokerNoPermissionException is thrown.
     * If this %Broker is already in a %territory, a BrokerInTerritoryException
     * is thrown.
     * If the join fails because of conflicting event types or
     * client groups, their names are returned in a
     * BrokerJoinFailureInfo.
     * <p>
     * If the host name specified could not be resolved by a
     * host lookup, or if no %Broker of that name is found, then either
     * a BrokerHostNotFoundException or a BrokerUnknownBrokerNameException
     * is thrown.
     * <p>
     * The code usually looks like this:<br>
     * <pre>
     *  broker.joinTerritory(broker_host, broker_name);
     *</pre>
     *
     * @param broker_host host name or dot decimal address of host 
     *                    executing target %Broker
     * @param broker_name name of target %Broker
     * @return null if joined, otherwise the conflicting names
     */
    public BrokerJoinFailureInfo joinTerritory(String broker_host, String broker_name)
        throws BrokerException
    {
        try {
            BrokerReply reply;
            if (!connected)
                throw new BrokerInvalidClientException(8567, BrokerException.MINOR_INVALID_CLIENT);
            if (broker_host == null)
                throw new BrokerNullParameterException(8568, BrokerException.MINOR_NULL_PARAM, "broker_host");
            if (broker_name == null)
                throw new BrokerNullParameterException(8569, BrokerException.MINOR_NULL_PARAM, "broker_name");
            // broker_host may carry a port. The host part is resolved here, so the broker receives
            // an address rather than a name.
            String temp_name = getHostFromString(broker_host);
            int temp_port = getPortFromString(broker_host);
            InetAddress addr;
            try {
                // loopback names are sent as the local host's address
                if ((temp_name.equals("localhost")) ||
                    (temp_name.equals("127.0.0.1")))
                    addr = InetAddress.getLocalHost();
                else
                    addr = InetAddress.getByName(temp_name);
            } catch (UnknownHostException ex2) {
                // A failed lookup is reported with the caller's original broker_host string.
                throw new BrokerHostNotFoundException(8658, BrokerException.MINOR_HOST_NOT_FOUND_ON_JOIN, broker_host);
            }
            // From here temp_name holds the resolved numeric address. Later exceptions that
            // include temp_name therefore report this address, not the name the caller passed.
            temp_name = addr.getHostAddress();
            StringBuffer buf = new StringBuffer();
            buf.append(' ');
            if (temp_port != 6849)
                appendQuoted(buf, temp_name+":"+temp_port);
            else
                appendQuoted(buf, temp_name);
            buf.append(' ');
            appendQuoted(buf, broker_name);
            buf.append('\n');
            int req_id = sendWithReconnect("br.jointerr", buf.toString(), null);
            reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(8570, BrokerException.MINOR_TIMEOUT);
            // A null return means the join succeeded. A non-null BrokerJoinFailureInfo is returned
            // only for error 210.
            if (reply.reply_type == 2)
                return null;
            else if (reply.reply_type == 1) {
                if (reply.err_code == AWPR_ERROR_TERRITORY_SET)
                    throw new BrokerInTerritoryException(8571, BrokerException.MINOR_ALREADY_IN_TERRITORY);
                else if (reply.err_code == AWPR_ERROR_TERRITORY_CONFLICT) {
                    // Error 210 lists conflicts as a count followed by that many quoted event type
                    // names. This is then repeated for client group names. Both arrays may be
                    // empty.
                    int pos = 0;
                    int end =
                        BrokerConnection.findNumericParamEnd(reply.reply_string,
                                                             pos);
                    int num =
                        BrokerConnection.parseNumberFromString(reply.reply_string,
                                                               pos, end);
                    pos = end + 1;

                    BrokerJoinFailureInfo info = new BrokerJoinFailureInfo();
                    info.event_type_names = new String[num];
                    
                    int i; 
                    for (i = 0; i < num; i++) {
                        end =
                            BrokerConnection.findQuotedStringEnd(reply.reply_string,
                                                                 pos);
                        info.event_type_names[i] =
                                BrokerConnection.parseQuotedStringFromString(reply.reply_string,
                                                                             pos);
                        pos = end + 1;
                    }

                    // pos must already sit after the last event type name for the second count to
                    // be read correctly.
                    end =
                        BrokerConnection.findNumericParamEnd(reply.reply_string,
                                                             pos);
                    num =
                        BrokerConnection.parseNumberFromString(reply.reply_string,
                                                               pos, end);
                    pos = end + 1;

                    info.client_group_names = new String[num];

                    for (i = 0; i < num; i++) {
                        end =
                            BrokerConnection.findQuotedStringEnd(reply.reply_string,
                                                                 pos);
                        info.client_group_names[i] =
                                BrokerConnection.parseQuotedStringFromString(reply.reply_string,
                                                                             pos);
                        pos = end + 1;
                    }
                    return info; 
                } else if (reply.err_code == AWPR_ERROR_JOIN_TERRITORY) {
                    // the detailed error code leads the reply string
                    int end =
                        BrokerConnection.findNumericParamEnd(reply.reply_string,
                                                             0);
                    // Error 203 wraps a detailed code from the join attempt. The detailed code is
                    // mapped separately from the outer err_code, and some values map to different
                    // message ids, such as 208 giving 1681 here versus 1680 elsewhere.
                    int err_code = BrokerConnection.parseNumberFromString(reply.reply_string,
                                                                   0, end);

                    // Every inner code throws. Unknown inner codes become BrokerFailureException
                    // carrying the raw reply_string, so error 203 never reaches
                    // defaultBrokerException.
                    if (err_code == AWPR_ERROR_TERRITORY_NOT_SET)
                        throw new BrokerNotInTerritoryException(8572, BrokerException.MINOR_NOT_IN_TERRITORY_ON_JOIN);
                    else if (err_code == AWPR_ERROR_UNKNOWN_BROKER)
                        throw new BrokerUnknownBrokerNameException(8574, BrokerException.MINOR_BROKER_NOT_FOUND_ON_JOIN, broker_name, temp_name, temp_port);
                    else if (err_code == AWPR_ERROR_BUSY)
                        throw new BrokerFailureException(8616, BrokerException.MINOR_JOIN_FAILED_BUSY, 0, reply.reply_string);
                    else if (err_code == AWPR_ERROR_WRONG_VERSION)
                        throw new BrokerFailureException(8986, BrokerException.MINOR_JOIN_WRONG_VERSION);
                    else if (err_code == AWPR_ERROR_NO_PERMISSION)
                        throw new BrokerNoPermissionException(9122, BrokerException.MINOR_ADMIN_NO_PERMISSION);
                    else if (err_code == AWPR_ERROR_SSL_HANDSHAKE_ERROR)
                        throw new BrokerSSLTerritoryException(6844, BrokerException.MINOR_SSL_HANDSHAKE_ERROR_TERRITORY, temp_name, temp_port);
                    else if (err_code == AWPR_ERROR_CONNECT_FAILED)
                        throw new BrokerNotRunningException(9349, BrokerException.MINOR_BROKER_NOT_RUNNING, temp_name, temp_port);
                    else
                        throw new BrokerFailureException(8594, BrokerException.MINOR_JOIN_FAILED, 0, reply.reply_string);
                } else if (reply.err_code == AWPR_ERROR_TERRITORY_ALREADY_JOINED)
                    throw new BrokerOutOfRangeException(8854, BrokerException.MINOR_DUPLICATE_BROKER_NAME);
                else if (reply.err_code == AWPR_ERROR_BUSY)
                    throw new BrokerFailureException(8859, BrokerException.MINOR_LOCAL_BROKER_BUSY);
                else if (reply.err_code == AWPR_ERROR_WRONG_VERSION)
                    throw new BrokerFailureException(6052, BrokerException.MINOR_JOIN_WRONG_VERSION);
                else if (reply.err_code == AWPR_ERROR_INVALID_VALUE)
                    throw new BrokerUnknownBrokerNameException(8597, BrokerException.MINOR_DEFAULT_BROKER_NOT_FOUND_ON_JOIN, broker_name, temp_name, temp_port);
                else if (reply.err_code == AWPR_ERROR_HOST_NOT_FOUND)
                    throw new BrokerHostNotFoundException(8573, BrokerException.MINOR_HOST_NOT_FOUND_ON_JOIN, broker_host);
                else if (reply.err_code == AWPR_ERROR_NO_LICENSE) {
                    // Error 80 uses a different message id from error 13, matching
                    // createTerritory.
                    throw new BrokerNoPermissionException(8595, BrokerException.MINOR_NO_MB_LICENSE);
                } else if (reply.err_code == AWPR_ERROR_SSL_DISABLED)
                    throw new BrokerSecurityException(6053, BrokerException.MINOR_SSL_NOT_AVAILABLE_ON_JOIN);
                else if (reply.err_code == AWPR_ERROR_DISCONNECTED)
                    throw new BrokerFailureException(8615, BrokerException.MINOR_JOIN_FAILED, 204, reply.reply_string);
                else if (reply.err_code == AWPR_ERROR_SSL_HANDSHAKE_ERROR)
                    throw new BrokerSSLTerritoryException(6845, BrokerException.MINOR_SSL_HANDSHAKE_ERROR_TERRITORY, temp_name, temp_port);
                else if (reply.err_code == AWPR_ERROR_CONNECT_FAILED)
                    throw new BrokerNotRunningException(9348, BrokerException.MINOR_BROKER_NOT_RUNNING, temp_name, temp_port);
                else if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
                    throw new BrokerNoPermissionException(8575, BrokerException.MINOR_ADMIN_NO_PERMISSION);
                else if (reply.err_code == AWPR_ERROR_NO_STORAGE) {
                    throw new BrokerFailureException(6841, BrokerException.MINOR_STORAGE_FULL);
                }
                else {
                    // Only outer error codes not listed above fall through to
                    // defaultBrokerException.
                    defaultBrokerException(8576, reply);
                }
            } else
                defaultBrokerException(8577, null);
        }
        catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.joinTerritory");
            throw ex;
        }

        return null;
    }

    /**
     * Tells the %Broker to leave the %territory to which it belongs.
     * <p>
     * If the %Broker replies with an error indicating
     * that the client does not have permission to perform the command,
     * a BrokerNoPermissionException is thrown.
     * If this %Broker is not in a %territory, a BrokerNotInTerritoryException
     * is thrown.
     * <p>
     * The code usually looks like this:<br>
     * <pre>
     *  broker.leaveTerritory(1000, false);
     *</pre>
     *
     * @param msecs timeout value in milliseconds to wait for 
     *         communication with the %Broker
     * @param forced whether to force the %Broker to leave
     */
    public void leaveTerritory(int msecs, boolean forced)
        throws BrokerException
    {
        try {
            BrokerReply reply;
            if (!connected)
                throw new BrokerInvalidClientException(8578, BrokerException.MINOR_INVALID_CLIENT);
            String param;
            // Forcing is sent as an extra " -forced" argument. Without it the request carries no
            // arguments.
            if (forced)
                param = " -forced\n";
            else
                param = "\n"; 
            int req_id = sendWithReconnect("br.leaveterr", param, null);
            // This command waits for the caller's msecs rather than default_timeout. A reply
            // arriving later is reported as a timeout.
            reply = conn.getReply(sess_id, req_id, msecs);
            if (reply == null)
                throw new BrokerTimeoutException(8579, BrokerException.MINOR_TIMEOUT);
            if (reply.reply_type == 2)
                return;
            else if (reply.reply_type == 1) {
                if (reply.err_code == AWPR_ERROR_TERRITORY_NOT_SET)
                    throw new BrokerNotInTerritoryException(8580, BrokerException.MINOR_NOT_IN_TERRITORY);
                if (reply.err_code == AWPR_ERROR_BUSY)
                    throw new BrokerFailureException(8860, BrokerException.MINOR_LOCAL_BROKER_BUSY);
                // Error 213 is accepted as a successful leave and returns without an exception.
                if (reply.err_code == AWPR_ERROR_ALREADY_LEAVING)
                    return; 
                if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
                    throw new BrokerNoPermissionException(8581, BrokerException.MINOR_ADMIN_NO_PERMISSION);
                defaultBrokerException(8582, reply);
            } else
                defaultBrokerException(8583, null);
        }
        catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.leaveTerritory");
            throw ex;
        }
    }



/**
 * Class providing access to broker administration.
 * <P>
 * This class provides a convenient way to retrieve administration information about
 * brokers and the surrounding territory.
 */

    /**
     * Disconnect the specified broker from the territory.
     *
     * @param broker_host    the host of the broker to remove, either as <tt>host</tt>
     *                       indicating the host and using the default port,
     *                       or <tt>host:port</tt> indicating the host and the port
     * @param broker_name    name of the broker to remove from the territory
     *
     * @exception BrokerNotInTerritoryException this broker is not a member of
     * a territory.
     * @exception BrokerInvalidClientException this client token is no longer
     * valid.
     * @exception BrokerNullParameterException <tt>broker_host</tt> or
     * <tt>broker_name</tt> is <tt>null</tt>
     * @exception BrokerHostNotFoundException the specified host name could
     * not be resolved to an IP address.
     * @exception BrokerTimeoutException communication timed out
     * @exception BrokerOutOfRangeException the broker reported a value out of range.
     * @exception BrokerNoPermissionException this administrative task is
     * not permitted.
     * @exception BrokerUnknownBrokerNameException the specified broker was
     * not found in the territory.
     * @exception BrokerFailureException some other temporary failure has occurred.
     *
     */
    public void removeBrokerFromTerritory(String broker_host, String broker_name) throws BrokerException {
       try {
        String temp_name;
        int temp_port;
        // The connection check comes first, so a disconnected client always gets an invalid-client
        // error, even when the arguments are also null.
        if (!connected) {
            throw new BrokerInvalidClientException(8584, BrokerException.MINOR_INVALID_CLIENT);
        }
        if (broker_host == null) {
            throw new BrokerNullParameterException(8585, BrokerException.MINOR_NULL_PARAM, "broker_host");
        }
        if (broker_name == null) {
            throw new BrokerNullParameterException(8586, BrokerException.MINOR_NULL_PARAM, "broker_name");
        }
        temp_name = getHostFromString(broker_host);
        temp_port = getPortFromString(broker_host);

        // Convert the host name to an IP address using
        // our Java VM's name resolver.
        InetAddress addr = null;
        try {
            addr = null;
            if (temp_name.equals("localhost") || temp_name.equals("127.0.0.1")) {
                addr = InetAddress.getLocalHost();
            }
            else {
                addr = InetAddress.getByName(temp_name);
            }
        }
        catch (UnknownHostException e) {
            throw new BrokerHostNotFoundException(8659, BrokerException.MINOR_HOST_NOT_FOUND_ON_JOIN, broker_host);
        }
        temp_name = addr.getHostAddress();

        StringBuffer buf = new StringBuffer();
        // Each argument is preceded by a space and quoted, and the line ends in a newline. Here
        // the broker name goes before the address, which is the reverse of br.newgw, so each
        // command keeps its own order.
        buf.append(' ');
        appendQuoted(buf, broker_name);
        buf.append(' ');
        if (temp_port != 6849) {
            appendQuoted(buf, temp_name + ":" + temp_port);
        }
        else {
            appendQuoted(buf, temp_name);
        }
        buf.append('\n');
        int req_id = sendWithReconnect("br.purgebr", buf.toString(), null);
        // A null reply means nothing arrived within default_timeout. That is reported as a
        // timeout; this method makes no retry of its own.
        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if (reply == null) {
            throw new BrokerTimeoutException(8587, BrokerException.MINOR_TIMEOUT);
        }
        // check for success
        if (reply.reply_type != 2) {
            // Only reply_type 2 counts as success, and this request returns no result. Type 1
            // carries err_code, and any other type is handed on without the reply.
            if (reply.reply_type == 1) {
                if (reply.err_code == AWPR_ERROR_TERRITORY_NOT_SET) {
                    throw new BrokerNotInTerritoryException(8588, BrokerException.MINOR_NOT_IN_TERRITORY);
                }
                else if (reply.err_code == AWPR_ERROR_UNKNOWN_BROKER) {
                    // temp_name was overwritten with the resolved address above. This exception
                    // therefore names the dotted address, not the host string the caller passed.
                    throw new BrokerUnknownBrokerNameException(8589, BrokerException.MINOR_BROKER_NOT_FOUND_ON_PURGE, broker_name, temp_name, temp_port);
                }
                else if (reply.err_code == AWPR_ERROR_PURGE_SELF) {
                    throw new BrokerOutOfRangeException(8966, BrokerException.MINOR_CANNOT_PURGE_SELF);
                }
                else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
                    throw new BrokerNoPermissionException(8590, BrokerException.MINOR_ADMIN_NO_PERMISSION);
                }
                defaultBrokerException(8591, reply);
            }
            else {
                defaultBrokerException(8592, null);
            }
        }
       } catch (BrokerException ex) {
         // Every BrokerException raised in the body, including those built above, is tagged with
         // this method's name and rethrown as the same object. Other exception types pass through
         // untagged.
         ex.tag("BrokerAdminClient.removeBrokerFromTerritory");
         throw ex;
       }
    }

    /**
     * Get information about the territory.
     * 
     * @return the current territory information.
     * @exception BrokerInvalidClientException this client token is no longer
     * valid.
     * @exception BrokerTimeoutException communication timed out
     * @exception BrokerNotInTerritoryException this broker is not a member of
     * a territory.
     * @exception BrokerNoPermissionException this administrative task is
     * not permitted.
     * @exception BrokerFailureException some other temporary failure has occurred.
     *
     */
    public BrokerTerritoryInfo getTerritoryInfo() throws BrokerException {
       try {
        if (!connected) {
            throw new BrokerInvalidClientException(9025, BrokerException.MINOR_INVALID_CLIENT);
        }
        // A request with no arguments still sends the terminating newline.
        int req_id = sendWithReconnect("br.getterrinfo", "\n", null);
        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if (reply == null) {
            throw new BrokerTimeoutException(9026, BrokerException.MINOR_TIMEOUT);
        }
        if (reply.reply_type == 2) {
            // parse the reply
            int pos = 0;
            int end = 0;
            BrokerTerritoryInfo info = new BrokerTerritoryInfo();
            // first, parse the territory name
            end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
            info.territory_name = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
            pos = end+1;
            // OK now we have to find out how the broker is secured
            String temp;
            // parse the first parameter
            end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
            temp = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
            pos = end+1;
            // Any value other than "-auth-ssl" reads as 0. An unrecognised flag is therefore
            // reported as no authentication rather than as an error.
            if (temp.equals("-auth-ssl")) {
                info.auth_type = AUTH_TYPE_SSL;
            }
            else {
                info.auth_type = AUTH_TYPE_NONE;
            }
            // parse the second parameter
            end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
            temp = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
            pos = end+1;
            // Unrecognised encryption flags also fall to 0. The resulting values 0 to 2 match the
            // indices of encrypt_strings used when the level is set.
            if (temp.equals("-crypt-dom")) {
                info.encrypt_level = 2;
            }
            else if (temp.equals("-crypt-exp")) {
                info.encrypt_level = 1;
            }
            else {
                info.encrypt_level = 0;
            }
                
            return info;
        }
        // handle error codes
        if (reply.reply_type == 1) {
            if (reply.err_code == AWPR_ERROR_TERRITORY_NOT_SET) {
                throw new BrokerNotInTerritoryException(9027, BrokerException.MINOR_NOT_IN_TERRITORY);
            }
            else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
                throw new BrokerNoPermissionException(9028, BrokerException.MINOR_ADMIN_NO_PERMISSION);
            }
            // guess as to the actual problem...
            defaultBrokerException(9029, reply);
        }
        else {
            defaultBrokerException(9030, null);
        }
        // this line is never reached
        return null;
       } catch (BrokerException ex) {
         ex.tag("BrokerAdminClient.getTerritoryInfo");
         throw ex;
       }
    }

    /**
     * Change the default encryption and authentication settings for the
     * territory.
     *
     * The specified values must be valid levels of encryption and
     * authentication.
     *
     * @param auth_type      0 (none) or 1 (SSL)
     * @param encrypt_level  0 (none), 1 (export) or 2 (domestic)
     * @exception BrokerOutOfRangeException the specified encryption or authentication
     * level is not valid.
     * @exception BrokerSecurityException the security settings are not supported.
     * @exception BrokerTimeoutException communication timed out
     * @exception BrokerInvalidClientException this client token is no longer
     * valid.
     * @exception BrokerNotInTerritoryException this broker is not a member of
     * a territory.
     * @exception BrokerNoPermissionException this administrative task is
     * not permitted.
     * @exception BrokerFailureException some other temporary failure has occurred.
     *
     */
    public void setTerritorySecurity(int auth_type, int encrypt_level) throws BrokerException {
       try {
        if (!connected) {
            throw new BrokerInvalidClientException(9031, BrokerException.MINOR_INVALID_CLIENT);
        }
        if (auth_type < AUTH_TYPE_MIN || auth_type > AUTH_TYPE_MAX) {
            throw new BrokerOutOfRangeException(9032, BrokerException.MINOR_INVALID_AUTH_TYPE);
        }
        if (encrypt_level < 0 || encrypt_level > 2) {
            throw new BrokerOutOfRangeException(9033, BrokerException.MINOR_INVALID_ENCRYPT_LEVEL);
        }
        StringBuffer buf = new StringBuffer();
        // The range checks above keep these array reads in bounds and reject bad levels before
        // anything is sent. For example, auth 1 with level 2 sends " ssl domestic".
        buf.append(" " + auth_strings[auth_type]);
        buf.append(" " + encrypt_strings[encrypt_level]);
        buf.append("\n");
        int req_id = sendWithReconnect("br.setterrsec", buf.toString(), null);
        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if (reply == null) {
            throw new BrokerTimeoutException(9034, BrokerException.MINOR_TIMEOUT);
        }
        if (reply.reply_type != 2) {
            // handle most errors
            if (reply.reply_type == 1) {
                if (reply.err_code == AWPR_ERROR_TERRITORY_NOT_SET) {
                    throw new BrokerNotInTerritoryException(9035, BrokerException.MINOR_NOT_IN_TERRITORY);
                }
                else if (reply.err_code == AWPR_ERROR_SSL_DISABLED) {
                    throw new BrokerSecurityException(9036, BrokerException.MINOR_BROKER_SSL_NOT_AVAILABLE);
                }
                else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
                    throw new BrokerNoPermissionException(9037, BrokerException.MINOR_ADMIN_NO_PERMISSION);
                }
                // guess as to the actual problem...
                defaultBrokerException(9038, reply);
            }
            else {
                defaultBrokerException(9039, null);
            }
        }
       } catch (BrokerException ex) {
         ex.tag("BrokerAdminClient.setTerritorySecurity");
         throw ex;
       }
    }

    /**
     * Get the current access control list for the territory.
     * 
     * @return current access control list.
     * @exception BrokerInvalidClientException this client token is no longer
     * valid.
     * @exception BrokerTimeoutException communication timed out
     * @exception BrokerNotInTerritoryException this broker is not a member of
     * a territory.
     * @exception BrokerSecurityException the connection is not secured.
     * @exception BrokerNoPermissionException this administrative task is
     * not permitted.
     * @exception BrokerFailureException some other temporary failure has occurred.
     *
     */
    public BrokerAccessControlList getTerritoryACL() throws BrokerException {
       try {
        if (!connected) {
            throw new BrokerInvalidClientException(9040, BrokerException.MINOR_INVALID_CLIENT);
        }
        int req_id = sendWithReconnect("br.getterracl", "\n", null);
        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if (reply == null) {
            throw new BrokerTimeoutException(9041, BrokerException.MINOR_TIMEOUT);
        }
        if (reply.reply_type == 2) {
            // create the ACL object
            return BrokerAccessControlList.createFromString(reply.reply_string);
        }
        // report any errors
        if (reply.reply_type == 1) {
            if (reply.err_code == AWPR_ERROR_TERRITORY_NOT_SET) {
                throw new BrokerNotInTerritoryException(9042, BrokerException.MINOR_NOT_IN_TERRITORY);
            }
            else if (reply.err_code == AWPR_ERROR_SSL_DISABLED) {
                throw new BrokerSecurityException(9043, BrokerException.MINOR_BROKER_SSL_NOT_AVAILABLE);
            }
            else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
                throw new BrokerNoPermissionException(9044, BrokerException.MINOR_ADMIN_NO_PERMISSION);
            }
            // guess as to the actual problem...
            defaultBrokerException(9045, reply);
        }
        else {
            defaultBrokerException(9046, null);
        }
        // the line will not be reached
        return null;
       } catch (BrokerException ex) {
         ex.tag("BrokerAdminClient.getTerritoryACL");
         throw ex;
       }
    }

    /**
     * Set the current access control list for the territory. This will replace
     * the entire current access control list.
     * 
     * @param acl   The access control list to use. This may not be <tt>null</tt>.
     * @exception BrokerNullParameterException <tt>acl</tt> is <tt>null</tt>.
     * @exception BrokerTimeoutException communication timed out
     * @exception BrokerInvalidClientException this client token is no longer
     * valid.
     * @exception BrokerInvalidAccessListException the specified access control
     * list is invalid and cannot be used.
     * @exception BrokerNotInTerritoryException this broker is not a member of
     * a territory.
     * @exception BrokerSecurityException the connection is not secured.
     * @exception BrokerNoPermissionException this administrative task is
     * not permitted.
     * @exception BrokerFailureException some other temporary failure has occurred.
     *
     */
    public void setTerritoryACL(BrokerAccessControlList acl) throws BrokerException {
       try {
        if (!connected) {
            throw new BrokerInvalidClientException(9047, BrokerException.MINOR_INVALID_CLIENT);
        }
        if (acl == null) {
            throw new BrokerNullParameterException(9048, BrokerException.MINOR_NULL_PARAM, "acl");
        }
        StringBuffer buf = new StringBuffer();
        // acl writes its own text form; only the terminating newline is added here.
        acl.appendString(buf);
        buf.append("\n");
        int req_id = sendWithReconnect("br.setterracl", buf.toString(), null);
        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if (reply == null) {
            throw new BrokerTimeoutException(9049, BrokerException.MINOR_TIMEOUT);
        }
        if (reply.reply_type != 2) {
            // handle most errors
            if (reply.reply_type == 1) {
                if (reply.err_code == AWPR_ERROR_TERRITORY_NOT_SET) {
                    throw new BrokerNotInTerritoryException(9050, BrokerException.MINOR_NOT_IN_TERRITORY);
                }
                else if (reply.err_code == AWPR_ERROR_DN_FORMAT) {
                    throw new BrokerInvalidAccessListException(9051, BrokerException.MINOR_INVALID_ACCESS_LIST);
                }
                else if (reply.err_code == AWPR_ERROR_SSL_DISABLED) {
                    throw new BrokerSecurityException(9052, BrokerException.MINOR_BROKER_SSL_NOT_AVAILABLE);
                }
                else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
                    throw new BrokerNoPermissionException(9053, BrokerException.MINOR_ADMIN_NO_PERMISSION);
                }
                // guess as to the actual problem...
                defaultBrokerException(9054, reply);
            }
            else {
                defaultBrokerException(9055, null);
            }
        }
       } catch (BrokerException ex) {
         ex.tag("BrokerAdminClient.setTerritoryACL");
         throw ex;
       }
    }

    /**
     * Create a territory gateway.
     * 
     * @param territory_name the name of the territory to connect to.
     * @param broker_host    the hostname or IP address of the remote
     * broker that this broker will connect to.
     * @param broker_name    the name of the broker that this broker
     * will connect to.
     * @exception BrokerNullParameterException <tt>territory_name</tt>,
     * <tt>broker_host</tt>, or <tt>broker_name</tt>
     * is <tt>null</tt>.
     * @exception BrokerHostNotFoundException the specified host name could
     * not be resolved.
     * @exception BrokerUnknownBrokerNameException the specified broker
     * was not found in the specified territory.
     * @exception BrokerTimeoutException communication timed out
     * @exception BrokerInvalidClientException this client token is no longer
     * valid.
     * @exception BrokerNotInTerritoryException this broker is not a member of
     * a territory.
     * @exception BrokerNoPermissionException this administrative task is
     * not permitted.
     * @exception BrokerUnknownTerritoryException the specified territory
     * cannot be found.
     * @exception BrokerSSLGatewayException the gateway requires SSL.
     * @exception BrokerNotRunningException the broker specified by
     * <tt>broker_host</tt> and <tt>broker_name</tt> is not active.
     * @exception BrokerOutOfRangeException the specified address or broker name is out of range
     * @exception BrokerFailureException some other temporary failure has occurred.
     *
     */
    public void createTerritoryGateway(String territory_name, String broker_host, String broker_name) throws BrokerException {
       try {
        String temp_name;
        int temp_port;
        if (!connected) {
            throw new BrokerInvalidClientException(8861, BrokerException.MINOR_INVALID_CLIENT);
        }
        if (territory_name == null) {
            throw new BrokerNullParameterException(8862, BrokerException.MINOR_NULL_PARAM, "territory_name");
        }
        if (broker_host == null) {
            throw new BrokerNullParameterException(8863, BrokerException.MINOR_NULL_PARAM, "broker_host");
        }
        if (broker_name == null) {
            throw new BrokerNullParameterException(8864, BrokerException.MINOR_NULL_PARAM, "broker_name");
        }
        temp_name = getHostFromString(broker_host);
        temp_port = getPortFromString(broker_host);

        // Convert the host name to an IP address using
        // our Java VM's name resolver.
        InetAddress addr = null;
        try {
            addr = null;
            // Same loopback handling as in removeBrokerFromTerritory.
            if (temp_name.equals("localhost") || temp_name.equals("127.0.0.1")) {
                addr = InetAddress.getLocalHost();
            }
            else {
                addr = InetAddress.getByName(temp_name);
            }
        }
        catch (UnknownHostException e) {
            throw new BrokerHostNotFoundException(8865, BrokerException.MINOR_HOST_NOT_FOUND_ON_GATEWAY, broker_host);
        }
        // temp_name keeps the host as the caller gave it, and the resolved address goes into
        // new_name. That is why the exceptions below name the caller's host and port, while the
        // request itself carries the numeric address.
        String new_name = addr.getHostAddress();

        StringBuffer buf = new StringBuffer();
        // br.newgw takes its arguments in a fixed order: address (with port when not 6849), then
        // broker name, then territory name.
        buf.append(' ');
        if (temp_port != 6849) {
            appendQuoted(buf, new_name + ":" + temp_port);
        }
        else {
            appendQuoted(buf, new_name);
        }
        buf.append(' ');
        appendQuoted(buf, broker_name);
        buf.append(' ');
        appendQuoted(buf, territory_name);
        buf.append('\n');
        int req_id = sendWithReconnect("br.newgw", buf.toString(), null);
        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if (reply == null) {
            throw new BrokerTimeoutException(8866, BrokerException.MINOR_TIMEOUT);
        }
        // OK, now this is another case where the return code varies
        if (reply.reply_type != 2) {
            if (reply.reply_type == 1) {
                if (reply.err_code == AWPR_ERROR_TERRITORY_NOT_SET) {
                    throw new BrokerNotInTerritoryException(8867, BrokerException.MINOR_NOT_IN_TERRITORY);
                }
                else if (reply.err_code == AWPR_ERROR_CONNECT_GATEWAY) {
                    // the string contains an error code to extract
                    int end = BrokerConnection.findNumericParamEnd(reply.reply_string, 0);
                    // now the integer
                    int err_code = BrokerConnection.parseNumberFromString(reply.reply_string, 0, end);
                    // now to translate the internal error code
                    if (err_code == AWPR_ERROR_TERRITORY_NOT_SET) {
                        // Nested codes are mapped separately from top-level ones, so the same
                        // number can mean different things. A nested 208 means the named territory
                        // is unknown, while a top-level 208 means this broker is not in a
                        // territory.
                        throw new BrokerUnknownTerritoryException(8868, BrokerException.MINOR_UNKNOWN_TERRITORY_ON_GATEWAY, territory_name);
                    }
                    else if (err_code == AWPR_ERROR_TERRITORY_MISMATCH) {
                        throw new BrokerUnknownTerritoryException(8844, BrokerException.MINOR_UNKNOWN_TERRITORY_ON_GATEWAY, territory_name);
                    }
                    else if (err_code == AWPR_ERROR_SSL_HANDSHAKE_ERROR) {
                        throw new BrokerSSLGatewayException(6846, BrokerException.MINOR_SSL_HANDSHAKE_ERROR_GATEWAY, temp_name, temp_port);
                    }
                    else if (err_code == AWPR_ERROR_CONNECT_FAILED) {
                        throw new BrokerNotRunningException(8873, BrokerException.MINOR_BROKER_NOT_RUNNING, temp_name, temp_port);
                    }
                    else if (err_code == AWPR_ERROR_UNKNOWN_BROKER) {
                        throw new BrokerUnknownBrokerNameException(8869, BrokerException.MINOR_UNKNOWN_BROKER_NAME, broker_name, temp_name, temp_port);
                    }
                    else if (err_code == AWPR_ERROR_BUSY) {
                        throw new BrokerFailureException(8870, BrokerException.MINOR_GATEWAY_FAILED_BUSY, 0, reply.reply_string);
                    }
                    else if (err_code == AWPR_ERROR_WRONG_VERSION) {
                        throw new BrokerFailureException(8871, BrokerException.MINOR_GATEWAY_FAILED_VERSION);
                    }
                    else if (err_code == AWPR_ERROR_GATEWAY_EXISTS) {
                        throw new BrokerOutOfRangeException(8945, BrokerException.MINOR_DUPLICATE_GATEWAY);
                    }
                    // and fail all other cases
                    else {
                        // Any other nested code ends here as a failure carrying the raw
                        // reply_string. A nested code never falls through to
                        // defaultBrokerException.
                        throw new BrokerFailureException(8872, BrokerException.MINOR_GATEWAY_FAILED, 0, reply.reply_string);
                    }
                }
                else if (reply.err_code == AWPR_ERROR_SSL_HANDSHAKE_ERROR) {
                    throw new BrokerSSLGatewayException(6847, BrokerException.MINOR_SSL_HANDSHAKE_ERROR_GATEWAY, temp_name, temp_port);
                }
                else if (reply.err_code == AWPR_ERROR_CONNECT_FAILED) {
                    throw new BrokerNotRunningException(9347, BrokerException.MINOR_BROKER_NOT_RUNNING, temp_name, temp_port);
                }
                else if (reply.err_code == AWPR_ERROR_GATEWAY_EXISTS) {
                    throw new BrokerOutOfRangeException(8874, BrokerException.MINOR_DUPLICATE_GATEWAY);
                }
                else if (reply.err_code == AWPR_ERROR_LOCAL_GATEWAY_EXISTS) {
                    throw new BrokerOutOfRangeException(8875, BrokerException.MINOR_DUPLICATE_GATEWAY);
                }
                else if (reply.err_code == AWPR_ERROR_GATEWAY_SELF) {
                    throw new BrokerOutOfRangeException(8876, BrokerException.MINOR_GATEWAY_SELF);
                }
                else if (reply.err_code == AWPR_ERROR_BUSY) {
                    throw new BrokerFailureException(8877, BrokerException.MINOR_LOCAL_BROKER_BUSY);
                }
                else if (reply.err_code == AWPR_ERROR_INVALID_VALUE) {
                    throw new BrokerUnknownBrokerNameException(8878, BrokerException.MINOR_UNKNOWN_BROKER_NAME, broker_name, temp_name, temp_port);
                }
                else if (reply.err_code == AWPR_ERROR_NO_LICENSE) {
                    throw new BrokerNoPermissionException(8879, BrokerException.MINOR_NO_MB_LICENSE);
                }
                else if (reply.err_code == AWPR_ERROR_HOST_NOT_FOUND) {
                    throw new BrokerHostNotFoundException(8880, BrokerException.MINOR_HOST_NOT_FOUND_ON_JOIN, broker_host);
                }
                else if (reply.err_code == AWPR_ERROR_DISCONNECTED) {
                    throw new BrokerFailureException(8881, BrokerException.MINOR_GATEWAY_FAILED, 0, reply.reply_string);
                }
                else if (reply.err_code == AWPR_ERROR_HELO_CONFLICT) {
                    throw new BrokerFailureException(9346, BrokerException.MINOR_HELO_CONFLICT);
                }
                else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
                    throw new BrokerNoPermissionException(8882, BrokerException.MINOR_ADMIN_NO_PERMISSION);
                }
                // guess as to the actual problem...
                defaultBrokerException(8883, reply);
            }
            else {
                defaultBrokerException(8884, null);
            }
        }
       } catch (BrokerException ex) {
         ex.tag("BrokerAdminClient.createTerritoryGateway");
         throw ex;
       }
    }

    /**
     * Destroy the specified territory gateway.
     *
     * @param territory_name the name of the territory that this broker will
     * no longer be able to use.
     * @exception BrokerNullParameterException <tt>territory_name</tt> is null.
     * @exception BrokerTimeoutException communication timed out
     * @exception BrokerInvalidClientException this client token is no longer
     * valid.
     * @exception BrokerNotInTerritoryException this broker is not a member of
     * a territory.
     * @exception BrokerNoPermissionException this administrative task is
     * not permitted.
     * @exception BrokerUnknownTerritoryException the specified territory
     * cannot be found.
     * @exception BrokerFailureException some other temporary failure has occurred.
     *
     */
    public void destroyTerritoryGateway(String territory_name) throws BrokerException {
       try {
        if (!connected) {
            throw new BrokerInvalidClientException(8885, BrokerException.MINOR_INVALID_CLIENT);
        }
        if (territory_name == null) {
            throw new BrokerNullParameterException(8886, BrokerException.MINOR_NULL_PARAM, "territory_name");
        }
        StringBuffer buf = new StringBuffer();
        buf.append(' ');
        appendQuoted(buf, territory_name);
        buf.append('\n');
        int req_id = sendWithReconnect("br.delgw", buf.toString(), null);
        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if (reply == null) {
            throw new BrokerTimeoutException(8887, BrokerException.MINOR_TIMEOUT);
        }
        if (reply.reply_type != 2) {
            if (reply.reply_type == 1) {
                if (reply.err_code == AWPR_ERROR_TERRITORY_NOT_SET) {
                    throw new BrokerNotInTerritoryException(8888, BrokerException.MINOR_NOT_IN_TERRITORY);
                }
                else if (reply.err_code == AWPR_ERROR_INVALID_VALUE) {
                    // Codes 44 and 219 both report the territory as unknown. Code 213 below
                    // returns normally, so the caller sees the same result as a success.
                    throw new BrokerUnknownTerritoryException(8889, BrokerException.MINOR_UNKNOWN_GATEWAY, territory_name);
                }
                else if (reply.err_code == AWPR_ERROR_UNKNOWN_LOCAL_GATEWAY) {
                    throw new BrokerUnknownTerritoryException(8890, BrokerException.MINOR_UNKNOWN_GATEWAY, territory_name);
                }
                else if (reply.err_code == AWPR_ERROR_BUSY) {
                    throw new BrokerFailureException(8891, BrokerException.MINOR_LOCAL_BROKER_BUSY);
                }
                else if (reply.err_code == AWPR_ERROR_ALREADY_LEAVING) {
                    // this error is actually not an error
                    return;
                }
                else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
                    throw new BrokerNoPermissionException(8892, BrokerException.MINOR_ADMIN_NO_PERMISSION);
                }
                // guess as to the actual problem...
                defaultBrokerException(8893, reply);
            }
            else {
                defaultBrokerException(8894, null);
            }
        }
       } catch (BrokerException ex) {
         ex.tag("BrokerAdminClient.destroyTerritoryGateway");
         throw ex;
       }
    }

    /**
     * Get information about territory gateways attached to this broker
     * or cluster.
     * 
     * @return array of <tt>BrokerTerritoryGatewayInfo</tt> objects representing
     * the territory gateways that the local broker or cluster is using
     * 
     * @exception BrokerInvalidClientException this client token is no longer
     * valid.
     * @exception BrokerTimeoutException communication timed out
     * @exception BrokerNotInTerritoryException this broker is not a member of
     * a territory.
     * @exception BrokerNoPermissionException this administrative task is
     * not permitted.
     * @exception BrokerFailureException some other temporary failure has occurred.
     *
     */
    public BrokerTerritoryGatewayInfo[] getLocalTerritoryGateways() throws BrokerException {
       try {
        if (!connected) {
            throw new BrokerInvalidClientException(8895, BrokerException.MINOR_INVALID_CLIENT);
        }
        // This differs from getAllTerritoryGateways only by the " -local" argument.
        int req_id = sendWithReconnect("br.listgw", " -local\n", null);
        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if (reply == null) {
            throw new BrokerTimeoutException(8896, BrokerException.MINOR_TIMEOUT);
        }
        if (reply.reply_type == 2) {
            // parse the reply
            return BrokerTerritoryGatewayInfo.parseInfos(reply.reply_string);
        }
        // unknown failure
        if (reply.reply_type == 1) {
            if (reply.err_code == AWPR_ERROR_TERRITORY_NOT_SET) {
                throw new BrokerNotInTerritoryException(8897, BrokerException.MINOR_NOT_IN_TERRITORY);
            }
            else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
                throw new BrokerNoPermissionException(8898, BrokerException.MINOR_ADMIN_NO_PERMISSION);
            }
            // guess as to the actual problem...
            defaultBrokerException(8899, reply);
        }
        else {
            defaultBrokerException(8900, null);
        }
        // this statement is never reached.
        return null;
       } catch (BrokerException ex) {
         ex.tag("BrokerAdminClient.getLocalTerritoryGateways");
         throw ex;
       }
    }

    /**
     * Get information about all territory gateways.
     * 
     * @return array of <tt>BrokerTerritoryGatewayInfo</tt> objects representing
     * each territory gateway.
     * 
     * @exception BrokerInvalidClientException this client token is no longer
     * valid.
     * @exception BrokerTimeoutException communication timed out
     * @exception BrokerNotInTerritoryException this broker is not a member of
     * a territory.
     * @exception BrokerNoPermissionException this administrative task is
     * not permitted.
     * @exception BrokerFailureException some other temporary failure has occurred.
     *
     */
    public BrokerTerritoryGatewayInfo[] getAllTerritoryGateways() throws BrokerException {
       try {
        if (!connected) {
            throw new BrokerInvalidClientException(8901, BrokerException.MINOR_INVALID_CLIENT);
        }
        int req_id = sendWithReconnect("br.listgw", "\n", null);
        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if (reply == null) {
            throw new BrokerTimeoutException(8902, BrokerException.MINOR_TIMEOUT);
        }
        if (reply.reply_type == 2) {
            // parse the reply
            return BrokerTerritoryGatewayInfo.parseInfos(reply.reply_string);
        }
        // report any errors
        if (reply.reply_type == 1) {
            if (reply.err_code == AWPR_ERROR_TERRITORY_NOT_SET) {
                throw new BrokerNotInTerritoryException(8903, BrokerException.MINOR_NOT_IN_TERRITORY);
            }
            else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
                throw new BrokerNoPermissionException(8904, BrokerException.MINOR_ADMIN_NO_PERMISSION);
            }
            // guess as to the actual problem...
            defaultBrokerException(8905, reply);
        }
        else {
            defaultBrokerException(8906, null);
        }
        // the line will not be reached
        return null;
       } catch (BrokerException ex) {
         ex.tag("BrokerAdminClient.getAllTerritoryGateways");
         throw ex;
       }
    }

    /**
     * Change security settings for an existing territory gateway.
     * 
     * @param territory_name the name of the territory that we are configuring
     * security for.
     * @param auth_type      0 (none) or 1 (SSL)
     * @param encrypt_level  0 (none), 1 (export) or 2 (domestic)
     * @exception BrokerNullParameterException <tt>territory_name</tt> is
     * <tt>null</tt>.
     * @exception BrokerOutOfRangeException the security setting is invalid.
     * @exception BrokerTimeoutException communication timed out
     * @exception BrokerInvalidClientException this client token is no longer
     * valid.
     * @exception BrokerNotInTerritoryException this broker is not a member of
     * a territory.
     * @exception BrokerSecurityException the security settings are not supported.
     * @exception BrokerNoPermissionException this administrative task is
     * not permitted.
     * @exception BrokerUnknownTerritoryException the specified territory
     * was not found in the configuration, or the name includes an unprintable character.
     * @exception BrokerFailureException some other temporary failure has occurred.
     *
     */
    public void setTerritoryGatewaySecurity(String territory_name, int auth_type, int encrypt_level) throws BrokerException {
       try {
        if (!connected) {
            throw new BrokerInvalidClientException(9056, BrokerException.MINOR_INVALID_CLIENT);
        }
        if (territory_name == null) {
            throw new BrokerNullParameterException(9057, BrokerException.MINOR_NULL_PARAM, "territory_name");
        }
        if (auth_type < AUTH_TYPE_MIN || auth_type > AUTH_TYPE_MAX) {
            throw new BrokerOutOfRangeException(9058, BrokerException.MINOR_INVALID_AUTH_TYPE);
        }
        if (encrypt_level < 0 || encrypt_level > 2) {
            throw new BrokerOutOfRangeException(9059, BrokerException.MINOR_INVALID_ENCRYPT_LEVEL);
        }
        // A territory name with an unprintable character is refused here as an unknown territory,
        // and no request is sent. The null and range checks come first, so their errors take
        // precedence.
        if (!BrokerPacked.isPrintable(territory_name)) {
            throw new BrokerUnknownTerritoryException(9060, BrokerException.MINOR_UNKNOWN_GATEWAY, territory_name);
        }
        StringBuffer buf = new StringBuffer();
        buf.append(" ");
        appendQuoted(buf, territory_name);
        // Same word mapping as setTerritorySecurity, placed after the quoted territory name.
        buf.append(" " + auth_strings[auth_type]);
        buf.append(" " + encrypt_strings[encrypt_level]);
        buf.append("\n");
        int req_id = sendWithReconnect("gw.setsec", buf.toString(), null);
        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if (reply == null) {
            throw new BrokerTimeoutException(9061, BrokerException.MINOR_TIMEOUT);
        }
        if (reply.reply_type != 2) {
            // handle most errors
            if (reply.reply_type == 1) {
                if (reply.err_code == AWPR_ERROR_TERRITORY_NOT_SET) {
                    throw new BrokerNotInTerritoryException(9062, BrokerException.MINOR_NOT_IN_TERRITORY);
                }
                else if (reply.err_code == AWPR_ERROR_SSL_DISABLED) {
                    throw new BrokerSecurityException(9063, BrokerException.MINOR_BROKER_SSL_NOT_AVAILABLE);
                }
                else if (reply.err_code == AWPR_ERROR_INVALID_VALUE) {
                    throw new BrokerUnknownTerritoryException(9064, BrokerException.MINOR_UNKNOWN_GATEWAY, territory_name);
                }
                else if (reply.err_code == AWPR_ERROR_UNKNOWN_LOCAL_GATEWAY) {
                    throw new BrokerUnknownTerritoryException(9129, BrokerException.MINOR_UNKNOWN_GATEWAY, territory_name);
                }
                else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
                    throw new BrokerNoPermissionException(9065, BrokerException.MINOR_ADMIN_NO_PERMISSION);
                }
                // guess as to the actual problem...
                defaultBrokerException(9066, reply);
            }
            else {
                defaultBrokerException(9067, null);
            }
        }
       } catch (BrokerException ex) {
         ex.tag("BrokerAdminClient.setTerritoryGatewaySecurity");
         throw ex;
       }
    }

    /**
     * Get the current access control list for a territory gateway.
     * 
     * @param territory_name the name of the territory we are configuring.
     * @return current access control list.
     * @exception BrokerNullParameterException <tt>territory_name</tt> is
     * <tt>null</tt>.
     * @exception BrokerTimeoutException communication timed out
     * @exception BrokerInvalidClientException this client token is no longer
     * valid.
     * @exception BrokerNotInTerritoryException this broker is not a member of
     * a territory.
     * @exception BrokerSecurityException the connection is not secured.
     * @exception BrokerNoPermissionException this administrative task is
     * not permitted.
     * @exception BrokerUnknownTerritoryException the specified territory
     * was not found in the configuration, or the name includes an unprintable character.
     * @exception BrokerFailureException some other temporary failure has occurred.
     *
     */
    public BrokerAccessControlList getTerritoryGatewayACL(String territory_name) throws BrokerException {
       try {
        if (!connected) {
            throw new BrokerInvalidClientException(9068, BrokerException.MINOR_INVALID_CLIENT);
        }
        if (territory_name == null) {
            throw new BrokerNullParameterException(9069, BrokerException.MINOR_NULL_PARAM, "territory_name");
        }
        // Same local refusal of unprintable names as in setTerritoryGatewaySecurity; no request is
        // sent for them.
        if (!BrokerPacked.isPrintable(territory_name)) {
            throw new BrokerUnknownTerritoryException(9070, BrokerException.MINOR_UNKNOWN_GATEWAY, territory_name);
        }
        StringBuffer buf = new StringBuffer();
        buf.append(" ");
        appendQuoted(buf, territory_name);
        buf.append("\n");
        int req_id = sendWithReconnect("gw.getacl", buf.toString(), null);
        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if (reply == null) {
            throw new BrokerTimeoutException(9071, BrokerException.MINOR_TIMEOUT);
        }
        if (reply.reply_type == 2) {
            // create the ACL object
            return BrokerAccessControlList.createFromString(reply.reply_string);
        }
        // report any errors
        if (reply.reply_type == 1) {
            if (reply.err_code == AWPR_ERROR_TERRITORY_NOT_SET) {
                throw new BrokerNotInTerritoryException(9072, BrokerException.MINOR_NOT_IN_TERRITORY);
            }
            else if (reply.err_code == AWPR_ERROR_INVALID_VALUE) {
                throw new BrokerUnknownTerritoryException(9073, BrokerException.MINOR_UNKNOWN_GATEWAY, territory_name);
            }
            else if (reply.err_code == AWPR_ERROR_UNKNOWN_LOCAL_GATEWAY) {
                throw new BrokerUnknownTerritoryException(9130, BrokerException.MINOR_UNKNOWN_GATEWAY, territory_name);
            }
            else if (reply.err_code == AWPR_ERROR_SSL_DISABLED) {
                throw new BrokerSecurityException(9074, BrokerException.MINOR_BROKER_SSL_NOT_AVAILABLE);
            }
            else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
                throw new BrokerNoPermissionException(9075, BrokerException.MINOR_ADMIN_NO_PERMISSION);
            }
            // guess as to the actual problem...
            defaultBrokerException(9076, reply);
        }
        else {
            defaultBrokerException(9077, null);
        }
        // the line will not be reached
        return null;
       } catch (BrokerException ex) {
         ex.tag("BrokerAdminClient.getTerritoryGatewayACL");
         throw ex;
       }
    }



/**
 * Admin operations on a territory gateway. Each method checks its arguments, sends one text
 * command line through sendWithReconnect, waits default_timeout for the matching reply, and maps
 * the reply's err_code to a typed BrokerException. A reply_type of 2 is treated as success and 1
 * as an error that carries err_code.
 */

    public void setTerritoryGatewayACL(
        String territory_name,
        BrokerAccessControlList acl)
        throws BrokerException {

        // Every precondition below is checked before anything is sent, so a rejected call leaves
        // the gateway ACL untouched.
        try {

            // Make sure we are connected.
        
            if (!connected) {
                throw new BrokerInvalidClientException(
                    9078, 
                    BrokerException.MINOR_INVALID_CLIENT);
            }
        
            // Make sure we are supplied with a territory name and ACL.
            
            if (territory_name == null) {
                throw new BrokerNullParameterException(
                    9079,
                    BrokerException.MINOR_NULL_PARAM,
                    "territory_name");
            }
            
            if (acl == null) {
                throw new BrokerNullParameterException(
                    9080,
                    BrokerException.MINOR_NULL_PARAM,
                    "acl");
            }
        
            // Make sure the territory name is printable.
            
            if (!BrokerPacked.isPrintable(territory_name)) {
                throw new BrokerUnknownTerritoryException(
                    9081,
                    BrokerException.MINOR_UNKNOWN_GATEWAY,
                    territory_name);
            }
    
            // Make sure the ACL doesn't specify multiple users and/or
            // multiple authorization classes.
    
            if ((acl.getUserNames().length > 1) ||
                (acl.getAuthNames().length > 1)) {
                throw new BrokerOutOfRangeException(
                    9082,
                    BrokerException.MINOR_TOO_MANY_ACL_ENTRIES);
            }
        
            // Send the server a request.
            
            StringBuffer buf = new StringBuffer();
            // The leading space separates the command name from its arguments. The line ends with
            // the newline appended below.
            buf.append(" ");
            appendQuoted(buf, territory_name);
            acl.appendString(buf);
            buf.append("\n");
            // The returned id is what getReply matches the reply against, so this send and the
            // wait must stay paired.
            int req_id = sendWithReconnect("gw.setacl", buf.toString(), null);
            
            // Get the reply from the server and check its status.

            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
            
            // A null reply means nothing arrived within default_timeout.
            if (reply == null) {
                throw new BrokerTimeoutException(9083, 
                    BrokerException.MINOR_TIMEOUT);
            } else if (reply.reply_type != 2) {
                if (reply.reply_type == 1) {
                    if (reply.err_code == AWPR_ERROR_TERRITORY_NOT_SET) {
                       throw new BrokerNotInTerritoryException(9084,
                           BrokerException.MINOR_NOT_IN_TERRITORY);
                    } else if (reply.err_code == AWPR_ERROR_INVALID_VALUE) {
                        throw new BrokerUnknownTerritoryException(9085,
                            BrokerException.MINOR_UNKNOWN_GATEWAY, territory_name);
                    } else if (reply.err_code == AWPR_ERROR_UNKNOWN_LOCAL_GATEWAY) {
                       throw new BrokerUnknownTerritoryException(9131,
                           BrokerException.MINOR_UNKNOWN_GATEWAY, territory_name);
                    } else if (reply.err_code == AWPR_ERROR_DN_FORMAT) {
                        throw new BrokerInvalidAccessListException(9086,
                            BrokerException.MINOR_INVALID_ACCESS_LIST);
                    } else if (reply.err_code == AWPR_ERROR_SSL_DISABLED) {
                        throw new BrokerSecurityException(9087,
                            BrokerException.MINOR_BROKER_SSL_NOT_AVAILABLE); 
                    } else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
                        throw new BrokerNoPermissionException(9088,
                            BrokerException.MINOR_ADMIN_NO_PERMISSION);
                    } else {
                        defaultBrokerException(9089, reply);
                    }
                } else {
                    defaultBrokerException(9090, null);
                }
            }            
        } catch (BrokerException ex) {
            // Any BrokerException, including those from the argument checks, is tagged with this
            // method's name and rethrown unchanged.
            ex.tag("BrokerAdminClient.setTerritoryGatewayACL");
            throw ex;
        }
    }    

    public boolean getTerritoryGatewayRefuseAllUpdates(String territory_name)
        throws BrokerException {

        try {
            if (!connected) {
                throw new BrokerInvalidClientException(
                    6692, 
                    BrokerException.MINOR_INVALID_CLIENT);
            }
            if (territory_name == null) {
                throw new BrokerNullParameterException(6693,
                    BrokerException.MINOR_NULL_PARAM, "territory_name");
            }

            // Brokers reporting a version below 9 are rejected before any request is sent.
            if (getBrokerVersionNumber() < 9) {
                throw new BrokerIncompatibleVersionException(6694, 
                    BrokerException.MINOR_NOT_IMPLEMENTED);
            }

            StringBuffer buf = new StringBuffer();
            buf.append(' ');
            appendQuoted(buf, territory_name);
            buf.append('\n');
            int req_id = sendWithReconnect("gw.getrefuseany", buf.toString(),
                                       null);

            BrokerReply reply = conn.getReply(sess_id, req_id,
                                                 default_timeout);
            if (reply == null) {
                throw new BrokerTimeoutException(6695, 
                    BrokerException.MINOR_TIMEOUT);
            } else if (reply.reply_type == 2) {

                // Only a reply string beginning with "1" means refusing; a null or any other reply
                // string yields false. This pairs with the '1'/'0' flag written by the setter.
                if (reply.reply_string != null &&
                    reply.reply_string.startsWith("1")) {
                    return true;
                } else {
                    return false;
                }
 
            } else if (reply.reply_type == 1) {
                if (reply.err_code == AWPR_ERROR_TERRITORY_NOT_SET) {
                    throw new BrokerNotInTerritoryException(6696,
                        BrokerException.MINOR_NOT_IN_TERRITORY);
	        } else if (reply.err_code == AWPR_ERROR_UNKNOWN_LOCAL_GATEWAY) {
       	            throw new BrokerUnknownTerritoryException(6697, 
                        BrokerException.MINOR_UNKNOWN_GATEWAY, territory_name);
	        } else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
                    throw new BrokerNoPermissionException(6698,
                        BrokerException.MINOR_ADMIN_NO_PERMISSION);
                } else {
                    defaultBrokerException(6699, reply);
                }
            } else {
                defaultBrokerException(6700, null);
            }

            // should never get here
            return false;
        } catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.getTerritoryGatewayRefuseAnyUpdates");
            throw ex;
        }
    }

    public void setTerritoryGatewayRefuseAllUpdates(String territory_name, 
                                                    boolean refuse_updates) 
        throws BrokerException {

        try {
            if (!connected) {
                throw new BrokerInvalidClientException(
                    6701, BrokerException.MINOR_INVALID_CLIENT);
            }
            if (territory_name == null) {
                throw new BrokerNullParameterException(6702,
                   BrokerException.MINOR_NULL_PARAM, "territory_name");
            }
            if (getBrokerVersionNumber() < 9) {
                throw new BrokerIncompatibleVersionException(6703, 
                    BrokerException.MINOR_NOT_IMPLEMENTED);
            }

            StringBuffer buf = new StringBuffer();
            buf.append(' ');
            appendQuoted(buf, territory_name);
            buf.append(' ');
            // The flag is a single character: '1' when refusing, '0' otherwise. The getter reads
            // it back by testing for a leading "1".
            if (refuse_updates) {
                buf.append('1');
            } else {
                buf.append('0');
            }
            buf.append('\n');
            int req_id = sendWithReconnect("gw.setrefuseany",
                                           buf.toString(),
                                           null);

            BrokerReply reply = conn.getReply(sess_id, req_id,
                                              default_timeout);
            if (reply == null) {
                throw new BrokerTimeoutException(6704, 
                    BrokerException.MINOR_TIMEOUT);
            } else if (reply.reply_type != 2) {
                if (reply.reply_type == 1) {
                    if (reply.err_code == AWPR_ERROR_TERRITORY_NOT_SET) {
                        throw new BrokerNotInTerritoryException(6705,
                            BrokerException.MINOR_NOT_IN_TERRITORY);
                    } else if (reply.err_code == AWPR_ERROR_UNKNOWN_LOCAL_GATEWAY) {
                        throw new BrokerUnknownTerritoryException(6706, 
                            BrokerException.MINOR_UNKNOWN_GATEWAY, territory_name);
                    } else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
                        throw new BrokerNoPermissionException(6707,
                            BrokerException.MINOR_ADMIN_NO_PERMISSION);
                    } else {
                        defaultBrokerException(6708, reply);
                    }
                } else {
                    defaultBrokerException(6709, null);
                }            
            }
        } catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.setTerritoryGatewayRefuseAnyUpdates");
            throw ex;
        }
    }


    public BrokerSharedEventTypeRefuseUpdateInfo []
                         getTerritoryGatewayRefuseEventTypeUpdates(
                                                   String territory_name) 
        throws BrokerException {

        try {
            if (!connected) {
                throw new BrokerInvalidClientException(6671, 
                    BrokerException.MINOR_INVALID_CLIENT);
            }
            if (territory_name == null) {
                throw new BrokerNullParameterException(6672,
                   BrokerException.MINOR_NULL_PARAM, "territory_name");
            }

            if (getBrokerVersionNumber() < 9) {
                throw new BrokerIncompatibleVersionException(6673, 
                    BrokerException.MINOR_NOT_IMPLEMENTED);
            }

            StringBuffer buf = new StringBuffer();
            buf.append(' ');
            appendQuoted(buf, territory_name);
            buf.append('\n');
            int req_id = sendWithReconnect("gw.getrefuseet", buf.toString(),
                                   null);

            BrokerReply reply = conn.getReply(sess_id, req_id,
                                                 default_timeout);

            if (reply == null) {
                throw new BrokerTimeoutException(6674, 
                    BrokerException.MINOR_TIMEOUT);

            } else if (reply.reply_type == 2) {

                // The reply is a count followed by, for each event type, a quoted name and a
                // quoted permission string. For example, 2 "A" "r" "B" "re" gives two entries: A
                // refuses updates only, and B refuses both updates and events.
                int pos = 0;
                int end = 0;
                int size = 0;
                String et_name;
                String perm;
                BrokerSharedEventTypeRefuseUpdateInfo[] infos;

                // Determine how many event types are in the reply
                end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                size = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);

                // Build an array of BrokerSharedEventTypeRefuseUpdateInfo objects
                // to return
                pos = end + 1;
                // A count of 0 yields an empty array, not null.
                infos = new BrokerSharedEventTypeRefuseUpdateInfo[size];
                for (int i = 0; i < size; i++) {
                    int value = 0;
                    // The end of each field is found before parsing it, so pos can be moved one
                    // character past it onto the next field.
                    end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                    et_name = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
                    pos = end + 1;
                    end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                    perm  = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
                    pos = end + 1;
                    infos[i] = new BrokerSharedEventTypeRefuseUpdateInfo();
                    infos[i].event_type_name = et_name;
                    // Permission letters are tested by presence, not position. 'r' sets
                    // refuse_updates and 'e' sets refuse_events.
                    infos[i].refuse_updates = perm.indexOf('r') >= 0;
                    infos[i].refuse_events = perm.indexOf('e') >= 0;
                }
                return infos;

            } else if (reply.reply_type == 1) {
                if (reply.err_code == AWPR_ERROR_TERRITORY_NOT_SET) {
                    throw new BrokerNotInTerritoryException(6675,
                        BrokerException.MINOR_NOT_IN_TERRITORY);
                } else if (reply.err_code == AWPR_ERROR_UNKNOWN_LOCAL_GATEWAY) {
                    throw new BrokerUnknownTerritoryException(6676, 
                        BrokerException.MINOR_UNKNOWN_GATEWAY, territory_name);
                } else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
                    throw new BrokerNoPermissionException(6677,
                        BrokerException.MINOR_ADMIN_NO_PERMISSION);
                } else {
                    defaultBrokerException(6678, reply);
                }

            // Something else besides ERR or OK!
            } else {
                defaultBrokerException(6679, null);
            }

            // should never get here
            return null;

        } catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.getTerritoryGatewayRefuseEventTypeUpdates");
            throw ex;
        }
    }


    public void setTerritoryGatewayRefuseEventTypeUpdates(
                          String territory_name, 
                          BrokerSharedEventTypeRefuseUpdateInfo[] infos) 
        throws BrokerException {

        try {
            if (!connected) {
                throw new BrokerInvalidClientException(6680, 
                    BrokerException.MINOR_INVALID_CLIENT);
            }
            if (territory_name == null) {
                throw new BrokerNullParameterException(6681,
                   BrokerException.MINOR_NULL_PARAM, "territory_name");
            }
            // An empty infos array is accepted and sends only the territory name.
            if (infos == null) {
                throw new BrokerNullParameterException(6682,
                    BrokerException.MINOR_NULL_PARAM,
                    "infos");
            }
            if (getBrokerVersionNumber() < 9) {
                throw new BrokerIncompatibleVersionException(6683, 
                    BrokerException.MINOR_NOT_IMPLEMENTED);
            }

            StringBuffer buf = new StringBuffer();
            buf.append(' ');
            appendQuoted(buf, territory_name);

            for (int i = 0; i < infos.length; i++) {
                // Null entries are rejected while the buffer is being built, which is still before
                // the request is sent.
                if (infos[i] == null) {
                    throw new BrokerNullParameterException(6710, 
                        BrokerException.MINOR_NULL_PARAM,
                        "infos[" + i + "]");
                }

                String et_name = infos[i].event_type_name;

                if (et_name == null) {
                    throw new BrokerNullParameterException(6711, 
                        BrokerException.MINOR_NULL_PARAM,
                        "infos[" + i + "].event_type_name");
                }

                // A name that fails isValidEventString is sent as the token "0bad" rather than as
                // given. No client-side exception is raised for it, so any complaint comes back in
                // the server's reply.
                if (!BrokerPacked.isValidEventString(et_name)) {
                    et_name = "0bad";
                }
                buf.append(' ');
                buf.append(et_name);
                // Only refuse_updates is encoded, as -r or -a. refuse_events on the input is not
                // sent.
                if (infos[i].refuse_updates) {
                    buf.append(" -r");
                } else {
                    buf.append(" -a");
                }
            }
            buf.append('\n');
            int req_id = sendWithReconnect("gw.setrefuseet",
                                           buf.toString(),
                                           null);

            BrokerReply reply = conn.getReply(sess_id, req_id,
                                              default_timeout);

            if (reply == null) {
                throw new BrokerTimeoutException(6684, 
                    BrokerException.MINOR_TIMEOUT);
            } else if (reply.reply_type != 2) {
                if (reply.reply_type == 1) {
                    if (reply.err_code == AWPR_ERROR_TERRITORY_NOT_SET) {
                        throw new BrokerNotInTerritoryException(6685,
                            BrokerException.MINOR_NOT_IN_TERRITORY);
                    } else if (reply.err_code == AWPR_ERROR_UNKNOWN_LOCAL_GATEWAY) {
                        throw new BrokerUnknownTerritoryException(6686, 
                            BrokerException.MINOR_UNKNOWN_GATEWAY, territory_name);
                    } else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
                        throw new BrokerNoPermissionException(6687,
                            BrokerException.MINOR_ADMIN_NO_PERMISSION);
                    } else if (reply.err_code == AWPR_ERROR_GATEWAY_PERMISSIONS) {
                        // For this error, the reply string holds a nested numeric code followed by
                        // a quoted value. If the value cannot be parsed, err_value stays "" and
                        // the typed exception is still thrown.
                        int pos = 0;
                        int end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                        int err_code = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
                        String err_value = "";
                        try {
                            err_value = BrokerConnection.parseQuotedStringFromString(reply.reply_string, end);
                        }
                        catch (Exception ex) {}

                        // Nested code 53 maps to an unknown event type. Any other nested code maps
                        // to an invalid type definition.
                        if (err_code == AWPR_ERROR_UNKNOWN_TYPE) {
                            throw new BrokerUnknownEventTypeException(6688,
                               BrokerException.MINOR_UNKNOWN_EVENT_TYPE, err_value);
                        } else {
                            throw new BrokerInvalidTypeDefException(6689,
                                BrokerException.MINOR_GATEWAY_UNKNOWN_TYPE, err_value);
                        }
                   } else {
                        defaultBrokerException(6690, reply);
                    }
                } else {
                    defaultBrokerException(6691, null);
               }
            } 
            return;
        } catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.setTerritoryGatewayRefuseEventTypeUpdates");
            throw ex;
        }
    }


    public BrokerSharedEventTypeInfo[] getTerritoryGatewaySharedEventTypes(
                                           String territory_name)
        throws BrokerException {

        try {
            if (!connected) {
                throw new BrokerInvalidClientException(8915, 
                    BrokerException.MINOR_INVALID_CLIENT);
            }
            if (territory_name == null) {
                throw new BrokerNullParameterException(8916,
                    BrokerException.MINOR_NULL_PARAM, "territory_name");
            }

            StringBuffer buf = new StringBuffer();
            buf.append(' ');
            appendQuoted(buf, territory_name);
            buf.append('\n');
            int req_id = sendWithReconnect("gw.getperm", buf.toString(),
                                   null);

            BrokerReply reply = conn.getReply(sess_id, req_id,
                                                 default_timeout);

            if (reply == null) {
                throw new BrokerTimeoutException(8917, 
                    BrokerException.MINOR_TIMEOUT);

            } else if (reply.reply_type == 2) {

                // The layout is the same as the refuse-update reply, but each entry may also carry
                // a third quoted field, the subscribe filter.
                int pos = 0;
                int end;
                String perm;
                int size;
                BrokerSharedEventTypeInfo [] infos;

                end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                size = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);

                pos = end + 1;

                infos = new BrokerSharedEventTypeInfo[size];
                for(int i = 0; i < size; i++) {
                    infos[i] = new BrokerSharedEventTypeInfo();
                    end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                    infos[i].event_type_name = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
                    pos = end + 1;
                    end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                    perm  = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
                    pos = end + 1;                
                    // Permission letters: 'i' means accept_publish, 'o' means accept_subscribe,
                    // 's' means is_synchronized. For example, "io" sets the first two and leaves
                    // is_synchronized false.
                    infos[i].accept_publish = perm.indexOf('i') >= 0;
                    infos[i].accept_subscribe = perm.indexOf('o') >= 0;
                    infos[i].is_synchronized = perm.indexOf('s') >= 0;
                    // Only brokers at version 1 or above include the filter field. For version 0
                    // the filter is reported as "", so reading a field here would shift every
                    // later entry.
                    if(getBrokerVersionNumber () >= 1)
                    {
                        end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                        infos[i].subscribe_filter = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
                        pos = end + 1;                                    
                       
                    } else {
                        infos[i].subscribe_filter = "";
                    }
                }

                return infos;

            } else if (reply.reply_type == 1) {
                if (reply.err_code == AWPR_ERROR_TERRITORY_NOT_SET) {
                    throw new BrokerNotInTerritoryException(8918,
                        BrokerException.MINOR_NOT_IN_TERRITORY);
                } else if (reply.err_code == AWPR_ERROR_UNKNOWN_LOCAL_GATEWAY) {
                    throw new BrokerUnknownTerritoryException(8919, 
                        BrokerException.MINOR_UNKNOWN_GATEWAY, territory_name);
                } else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
                    throw new BrokerNoPermissionException(8920,
                        BrokerException.MINOR_ADMIN_NO_PERMISSION);
                } else {
                    defaultBrokerException(8921, reply);
                }
            } else {
                defaultBrokerException(8922, null);
            }

            // should never get here
            return null;

        } catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.getTerritoryGatewaySharedEventTypes");
            throw ex;
        }
    }    


    public void setTerritoryGatewaySharedEventTypes(
                          String territory_name, 
                          BrokerSharedEventTypeInfo[] infos) 
        throws BrokerException {

        try {

            // Version 0 is flagged under this name. It disables filters entirely: a non-empty
            // filter throws, and no filter request is ever sent.
            boolean is_version_31 = false;
            int n_valid_filters = 0;
            if (!connected) {
                throw new BrokerInvalidClientException(8923, 
                    BrokerException.MINOR_INVALID_CLIENT);
            }
            if (territory_name == null) {
                throw new BrokerNullParameterException(8924,
                    BrokerException.MINOR_NULL_PARAM, "territory_name");
            }
            if (infos == null) {
                throw new BrokerNullParameterException(8925,
                    BrokerException.MINOR_NULL_PARAM,
                    "infos");
            }
            
            if (getBrokerVersionNumber () == 0)
                is_version_31 = true;

            // This pass only validates filters and counts subscribe entries, skipping null
            // entries. Nulls are rejected by the loop that builds the request, so both loops run
            // before anything is sent.
            for (int i = 0; i < infos.length; i++) {
                if (infos[i] != null) {
                    if (infos[i].subscribe_filter != null &&
                        infos[i].subscribe_filter.length() != 0) {
                        if(is_version_31)
                            throw new BrokerIncompatibleVersionException(9294, 
                               BrokerException.MINOR_TERRGW_FILTERS_NOT_SUPPORTED);
                        else {
                            // A non-empty filter is only allowed on an entry that accepts
                            // subscribe.
                            if(!infos[i].accept_subscribe)
                                throw new BrokerOutOfRangeException(9345, 
                                    BrokerException.MINOR_ET_NOT_ACCEPT_SUBSCRIBE_WITH_FILTER_SET); 
                        }
                    }

                    // Every accept_subscribe entry is counted, including those with an empty or
                    // null filter. Each one is sent in the filter request, so their filters are
                    // set to "".
                    if(!is_version_31 && infos[i].accept_subscribe) 
                        n_valid_filters++;
                }
            }

            StringBuffer buf = new StringBuffer();
            buf.append(' ');
            appendQuoted(buf, territory_name);

            // Every entry reaching this loop has passed the filter checks above.
            for (int i = 0; i < infos.length; i++) {
                if (infos[i] == null) {
                    throw new BrokerNullParameterException(8926, 
                        BrokerException.MINOR_NULL_PARAM,
                        "infos[" + i + "]");
                }

                String et_name = infos[i].event_type_name;

                if (et_name == null) {
                    throw new BrokerNullParameterException(8927, 
                        BrokerException.MINOR_NULL_PARAM,
                        "infos[" + i + "].event_type_name");
                }

                if (!BrokerPacked.isValidEventString(et_name)) {
                    et_name = "0bad";
                }
                buf.append(' ');
                buf.append(et_name);
                // Flag encoding: "-io" for both, "-i" for publish only, "-o" for subscribe only,
                // and a bare "-" for neither. is_synchronized is not sent.
                if (infos[i].accept_publish && infos[i].accept_subscribe) {
                    buf.append(" -io");
                } else if (infos[i].accept_publish) {
                    buf.append(" -i");
                } else if (infos[i].accept_subscribe) {
                    buf.append(" -o");
                } else {
                    buf.append(" -");
                }
            }
            buf.append('\n');
            int req_id = sendWithReconnect("gw.setperm",
                                           buf.toString(),
                                           null);

            BrokerReply reply = conn.getReply(sess_id, req_id,
                                              default_timeout);

            if (reply == null) {
                throw new BrokerTimeoutException(8928, 
                    BrokerException.MINOR_TIMEOUT);
            } else if (reply.reply_type != 2) {

                if (reply.reply_type == 1) {
                    if (reply.err_code == AWPR_ERROR_TERRITORY_NOT_SET) {
                        throw new BrokerNotInTerritoryException(8929,
                            BrokerException.MINOR_NOT_IN_TERRITORY);
                    } else if (reply.err_code == AWPR_ERROR_UNKNOWN_LOCAL_GATEWAY) {
                        throw new BrokerUnknownTerritoryException(8930, 
                            BrokerException.MINOR_UNKNOWN_GATEWAY, territory_name);
                    } else if (reply.err_code == AWPR_ERROR_GATEWAY_PERMISSIONS
                               ||
                               reply.err_code == AWPR_ERROR_GATEWAY_PERMISSIONS_REMOTE) {
                        // The nested code follows the same layout as in the refuse-update setter.
                        // Code 53 means different things under the two outer codes: an unknown
                        // event type for 221, an invalid type definition for 228.
                        int pos = 0;
                        int end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                        int err_code = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
                        String err_value = "";
                        try {
                            err_value = BrokerConnection.parseQuotedStringFromString(reply.reply_string, end);
                        }
                        catch (Exception ex) {}
                        
                        if (err_code == AWPR_ERROR_UNKNOWN_TYPE)
                        {
                            if(reply.err_code == AWPR_ERROR_GATEWAY_PERMISSIONS)
                                throw new BrokerUnknownEventTypeException(
                                   8931, BrokerException.MINOR_UNKNOWN_EVENT_TYPE, err_value);
                            else
                                throw new BrokerInvalidTypeDefException(
                                   8933, BrokerException.MINOR_GATEWAY_UNKNOWN_TYPE, err_value);
                        } else if (err_code == AWPR_ERROR_LOCAL_TYPE) {
                            throw new BrokerOutOfRangeException(8932,
                                BrokerException.MINOR_LOCAL_ONLY_TYPE, err_value);
                        } else if (err_code == AWPR_ERROR_DIFFERENT_TYPECODE) {
                            throw new BrokerInvalidTypeDefException(8934,
                                BrokerException.MINOR_GATEWAY_DIFF_TYPECODE, err_value);
                        } else if (err_code == AWPR_ERROR_DIFFERENT_STORAGE) {
                            throw new BrokerInvalidTypeDefException(8935,
                                BrokerException.MINOR_GATEWAY_DIFF_STORAGE, err_value);
                        } else if (err_code == AWPR_ERROR_DIFFERENT_VALIDATION) {
                            throw new BrokerInvalidTypeDefException(9656, BrokerException.MINOR_GATEWAY_DIFF_VALIDATION, err_value);
                        } else if (err_code == AWPR_ERROR_DIFFERENT_TTL) {
                            throw new BrokerInvalidTypeDefException(8936,
                                BrokerException.MINOR_GATEWAY_DIFF_TTL, err_value);
                        } else if (err_code == AWPR_ERROR_DIFFERENT_DESCRIPTION) {
                            throw new BrokerInvalidTypeDefException(8937,
                                BrokerException.MINOR_GATEWAY_DIFF_DESCRIPTION, err_value);
                        } else if (err_code == AWPR_ERROR_DIFFERENT_INFOSET) {
                            throw new BrokerInvalidTypeDefException(8938,
                                BrokerException.MINOR_GATEWAY_DIFF_INFOSET, err_value);
                        } else {
                            // Unrecognized nested codes carry the raw reply string instead of
                            // err_value.
                            throw new BrokerFailureException(8939,
                                BrokerException.MINOR_GATEWAY_FAILED, 0, reply.reply_string);
                        }
                     } else if (reply.err_code == AWPR_ERROR_GATEWAY_NOT_CONNECTED) {
                        throw new BrokerNotRunningException(8940, BrokerException.MINOR_GATEWAY_NOT_CONNECTED);
                     } else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
                        throw new BrokerNoPermissionException(8941,
                             BrokerException.MINOR_ADMIN_NO_PERMISSION);
                     } else {
                        defaultBrokerException(8942, reply);
                    }
                } else {
                    defaultBrokerException(8943, null);
                }
            } 
            
            // The filter request is a second, separate request sent only after gw.setperm
            // succeeded. If it fails, the permissions stay changed. With no subscribe entries, or
            // on version 0, the call ends here.
            if(n_valid_filters == 0)
                return;

            //set subscribe filters
            buf = new StringBuffer();
            buf.append(' ');
            appendQuoted(buf, territory_name);
            buf.append(' ');
            // The count goes before the entries and must equal the number of entries appended
            // below. Both are driven by the same accept_subscribe test.
            buf.append(n_valid_filters);

            // infos[i] cannot be null here, because the earlier loop threw on null entries. The
            // loop stops once every counted entry has been written.
            for (int i=0; i < infos.length && n_valid_filters > 0; i++) {
                if(!infos[i].accept_subscribe)
                    continue;
                String et_name = infos[i].event_type_name;
                if (!BrokerPacked.isValidEventString(et_name)) {
                    et_name = "0bad";
                }
                buf.append(' ');
                buf.append(et_name);
                String sub_filter = infos[i].subscribe_filter;
                // A null filter is sent as an empty quoted string.
                if (sub_filter == null) {
                    sub_filter = "";
                }
                buf.append(' ');
                appendQuoted(buf, sub_filter);

                --n_valid_filters;
            }

            buf.append('\n');
            req_id = sendWithReconnect("gw.setetfilt", buf.toString(), null);
            reply = conn.getReply(sess_id, req_id, default_timeout);

            if(reply == null)
            {
                throw new BrokerTimeoutException(9295, 
                    BrokerException.MINOR_TIMEOUT);
            }else if (reply.reply_type != 2)
            {
                if(reply.reply_type == 1)
                {
                    if(reply.err_code == AWPR_ERROR_TERRITORY_NOT_SET)
                    {
                        throw new BrokerNotInTerritoryException(9296,
                              BrokerException.MINOR_NOT_IN_TERRITORY); 
                    }
                    else if(reply.err_code == AWPR_ERROR_UNKNOWN_LOCAL_GATEWAY)
                    {
                        throw new BrokerUnknownTerritoryException(9297,
                              BrokerException.MINOR_UNKNOWN_GATEWAY, territory_name);
                    }
                    else if(reply.err_code == AWPR_ERROR_INVALID_SUBSCRIPTION)
                    {

                        // This error's reply holds an error type, the index of the failing entry,
                        // and a quoted reason word.
                        int pos = 0;
                        int end;
                        String errinfo;
                        int index;

                        // skip the error type
                        end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                        // The value is discarded. The call only moves pos past the error type.
                        BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);                        
                        pos = end + 1;

                        // parse the index
                        end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                        index = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);                        
                        pos = end + 1;

                        // parse the error string
                        end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                        errinfo = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
                        pos = end + 1;

                        // The server's index is used directly to pick the entry whose name or
                        // filter goes into the exception. A reason word other than the three
                        // tested here throws nothing in this branch.
                        if(errinfo.equals("etunknown"))
                            throw new BrokerUnknownEventTypeException(9299,
                                          BrokerException.MINOR_UNKNOWN_EVENT_TYPE, infos[index].event_type_name);
                        if(errinfo.equals("noperm"))
                            throw new BrokerNoPermissionException(6058,
                                                 BrokerException.MINOR_CANNOT_SUBSCRIBE, infos[index].event_type_name);
                        if(errinfo.equals("badfilter"))
                            if(infos[index].subscribe_filter == null)
                                throw new BrokerInvalidSubscriptionException(9300,
                                                     BrokerException.MINOR_BAD_SUBSCRIPTION_FILTER, "");
                            else
                                throw new BrokerInvalidSubscriptionException(9301,
                                                     BrokerException.MINOR_BAD_SUBSCRIPTION_FILTER, infos[index].subscribe_filter);                            
                    }
                    else if(reply.err_code == AWPR_ERROR_NO_PERMISSION)
                    {
                        throw new BrokerNoPermissionException(9302,
                                              BrokerException.MINOR_ADMIN_NO_PERMISSION);
                    }
                    else
                    {
                        defaultBrokerException(9303, reply);
                    }
                }
                else
                    defaultBrokerException(9304, null);

            }

        } catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.setTerritoryGatewaySharedEventTypes");
            throw ex;
        }
    }


// Administrative calls for territory gateway statistics, activity traces, host and port
// parsing, client group log lists, and event log reading, filtering and enabling.

    // ***************************************************************************
    // Gateway Request Methods
    // ***************************************************************************

    /**
     * Returns runtime statistics for a gateway territory.
     * 
     * @param territory_name Name of the territory.
     * @return BrokerEvent Runtime statistics for the territory.
     * @throws BrokerNoPermissionException Indicates that you have insufficient 
     * permissions.
     * @throws BrokerTimeoutException Indicates that no reply arrived from the broker
     * within the default timeout.
     * @throws BrokerNotInTerritoryException Indicates that the broker is not in a territory.
     * @throws BrokerUnknownTerritoryException Indicates that the territory_name
     * parameter does not name a known territory.
     */
    // Command: gw.stats
    public BrokerEvent getTerritoryGatewayStats(String territory_name) 
    throws BrokerException
    {
	StringBuffer buf;
	int id;
	BrokerReply reply;

	try{

	    if (connected == false) {
		throw new BrokerInvalidClientException 
		    (8907,
		     BrokerException.MINOR_INVALID_CLIENT);
	    }

	    if (territory_name == null) {
		throw new BrokerNullParameterException 
		    (8908,
		     BrokerException.MINOR_NULL_PARAM, "territory_name");
	    }

	    // Build & Send Command

	    buf = new StringBuffer();

	    // The leading space separates the command from its argument and the newline ends the
	    // request; the other builders here follow the same layout.
	    buf.append(' ');
	    appendQuoted(buf, territory_name);
	    buf.append('\n');

	    // The reply is matched to this request by the returned id.
	    id = sendWithReconnect("gw.stats", buf.toString(), null);

	    reply = conn.getReply(sess_id, id, default_timeout);

	    if (reply == null) {
		throw new BrokerTimeoutException 
		    (8909, 
		     BrokerException.MINOR_TIMEOUT);
	    }

	    // Reply type 2 is success and carries the statistics as binary event data. Type 1 is a
	    // broker error whose err_code picks the exception. Any other type goes to the generic
	    // handler.
	    if (reply.reply_type == 2) {
		return BrokerEvent.fromBinData(null, reply.data);
	    }
	    else if (reply.reply_type == 1) {
            
		if (reply.err_code == AWPR_ERROR_TERRITORY_NOT_SET) {
		    throw new BrokerNotInTerritoryException 
			(8910,
			 BrokerException.MINOR_NOT_IN_TERRITORY);
		}
		else if (reply.err_code == AWPR_ERROR_UNKNOWN_LOCAL_GATEWAY) {
		    throw new BrokerUnknownTerritoryException
			(8911,
			 BrokerException.MINOR_UNKNOWN_GATEWAY,  
                         territory_name);
		}
		else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
		    throw new BrokerNoPermissionException 
			(8912,
			 BrokerException.MINOR_ADMIN_NO_PERMISSION);
		}
		else {
		    defaultBrokerException(8913,
                                           reply);
		}

	    }
	    else {
		defaultBrokerException(8914, 
				       null);
	    }

	    // Reached only if defaultBrokerException returns instead of throwing.
	    return null;
	}
	catch (BrokerException ex) {
	    // The method name is added to the exception before it is rethrown, so callers can see
	    // which call failed.
	    ex.tag("BrokerAdminClient.getTerritoryGatewayStats");
	    throw ex;
	}
    }


    // ***************************************************************************
    // Activity Trace Methods
    // ***************************************************************************

    /**
     * Returns the activity traces of the broker following the given sequence number.
     * 
     * @param seqn The trace sequence number sent to the broker with the request.
     * @param msecs The number of milliseconds to wait for the reply before
     * throwing BrokerTimeoutException.
     * @return BrokerTraceEvent[]The array of BrokerTraceEvent objects.
     * @throws BrokerNoPermissionException Indicates that you have insufficient permissions.
     * @throws BrokerTimeoutException Indicates that no reply arrived within msecs.
     * @throws BrokerInterruptedException Indicates that the request was interrupted.
     */
    // Command: br.acttrace
    public BrokerTraceEvent[] getActivityTraces(int seqn, int msecs)
    throws BrokerException
    {
	    try{
	
		if (connected == false) {
			throw new BrokerInvalidClientException
	    				(7873, BrokerException.MINOR_INVALID_CLIENT);
		}
	
		// Unlike the other commands in this class, this one is sent through sendWithNoReconnect.
		// It waits for the caller's msecs rather than default_timeout. The sequence number goes
		// out as plain decimal text, for example " 42\n".
		int id = sendWithNoReconnect("br.acttrace", " " + seqn + "\n", null);
	
		BrokerReply reply = conn.getReply(sess_id, id, msecs);
	
		if (reply == null) {
	    		throw new BrokerTimeoutException 
				(7874, BrokerException.MINOR_TIMEOUT);
		}
	
		if (reply.reply_type == 2) {
	    		// A successful reply carries the traces as text, not binary event data.
	    		return BrokerTraceEvent.parseTraces(reply.reply_string);
		}
		else if (reply.reply_type == 1) {
	    		// Error code 101 means the request was interrupted on the broker side.
	    		if (reply.err_code == AWPR_ERROR_CANCELED){ 
				throw new BrokerInterruptedException
					(8740, BrokerException.MINOR_INTERRUPTED);
			}
	    		else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
				throw new BrokerNoPermissionException 
		    			(8166, BrokerException.MINOR_ADMIN_NO_PERMISSION);
			}
	    		else {
				defaultBrokerException(7875, reply);
			}
		}
		else{
            		defaultBrokerException(7876, null);
		}
	
		return null;
    	}
    	catch (BrokerException ex) {
        	ex.tag("BrokerAdminClient.getActivityTraces");
       		throw ex;
    	}
    }


    // ***************************************************************************
    // Utility Methods
    // ***************************************************************************

    // Extract the hostname from the connect information.
    static String getHostFromString(String broker_host)
    {

	try{

            // Only the first colon splits host from port. For example, "brk1:6849" gives "brk1".
            int index = broker_host.indexOf(':');

	    // Use the hostname from the string

            if (index >= 0) {
                String temp_name = broker_host.substring(0,index);
                // A leading colon, as in ":6849", leaves an empty host, so localhost is used.
                if (temp_name.length() == 0) {
                    return "localhost";
                }
                else {
                    return temp_name;
                }
            }
        }
	catch(Exception ex){
            // Ignored; fall back to the checks below
	}

        // Use "localhost" if no hostname or ":"

        if (broker_host.length() == 0) {
            // An empty string also means localhost. A string with no colon is returned whole as
            // the host name.
            return "localhost";
        }
        return broker_host;
    }


    // Extract the port number from the connect information
    static int getPortFromString(String broker_host)
    	throws BrokerException
    {
	try{

            //Get the port from the string
            int index=broker_host.indexOf(':');
            if(index>=0){
            	try{
                	// "host:" leaves an empty port string. The digit loop then passes, parseInt
                	// throws NumberFormatException, and default_port is returned.
                	String port_string = broker_host.substring(index+1);
                    char[] port_chars = port_string.toCharArray();
                    for(int i = 0; i < port_chars.length; i++){
                    	if(!Character.isDigit(port_chars[i])){
                        	throw new BrokerInvalidPortException 
					(8964, BrokerException.MINOR_INVALID_PORT_CHAR, 
                                    	port_string);
                    	}
                    }
                    // All characters are digits, so parseInt can still fail only on overflow, for
                    // example "host:99999999999". That case also falls back to default_port.
                    return(Integer.parseInt(port_string));
                }
               	catch(BrokerException ex){
                	throw ex;
                }
                catch(Exception ex){
                	return default_port;
                }
            }
        }
	catch(Exception ex){
            // Ignored; fall back to the default port
        }
        // A string without a colon uses default_port.
        return default_port;
    }

    // ***********************************************************************
    // Methods that are not implemented.
    // ***********************************************************************
    /**
     * Not implemented; always throws BrokerNotImplementedException.
     */

    public BrokerClientQueueLock getClientQueueLock(String client_id)
   	throws BrokerException { throw new BrokerNotImplementedException(6574, BrokerException.MINOR_NOT_IMPLEMENTED); }


    /**
     * Not implemented; always throws BrokerNotImplementedException.
     */

    public BrokerEvent[] browseEvents(String client_id, int from_index, int max_events,BrokerFilterDescriptor[] filters)
    	throws BrokerException { throw new BrokerNotImplementedException(6575, BrokerException.MINOR_NOT_IMPLEMENTED); }
	
	
    // *****************************************************************************	
    // Methods for the event log.
    // *****************************************************************************	
	
    /** 
     * Returns the list of event types for the given client group that the client group is configured to 
     * write to its log.
     */
    // Command: cg.getlogpub
    public String[] getClientGroupLogPublishList(String client_group_name)
    	throws BrokerException{
 
    	try{
		// The version check comes before the connection check, so an old broker is reported as
		// incompatible even on a disconnected client.
		if ( getBrokerVersionNumber() < 2 ){
			throw new BrokerIncompatibleVersionException 
				(9460, 
				BrokerException.MINOR_NOT_IMPLEMENTED);
    		}
    		if (connected == false) {
			throw new BrokerInvalidClientException 
				(6079, 
				BrokerException.MINOR_INVALID_CLIENT);
    		}
    		if (client_group_name == null) {
			throw new BrokerNullParameterException
				(6080, 
				BrokerException.MINOR_NULL_PARAM, "client_group_name");
    		}
    		// A group name that BrokerPacked.isPrintable rejects is reported as an unknown client
    		// group without contacting the broker.
    		if ( !BrokerPacked.isPrintable(client_group_name) ){
			throw new BrokerUnknownClientGroupException 
				(6081, 
				BrokerException.MINOR_NO_SUCH_CLIENT_GROUP,
				client_group_name);
    		}
    		StringBuffer buf = new StringBuffer();
    		buf.append(" ");
    		appendQuoted(buf, client_group_name);
    		buf.append("\n");
    		int id = sendWithReconnect("cg.getlogpub", buf.toString(), null);
    		BrokerReply reply = conn.getReply(sess_id, id, default_timeout);
    		if (reply == null) {
			throw new BrokerTimeoutException (6082,
							BrokerException.MINOR_TIMEOUT);
    		}
    		if (reply.reply_type == 2) {
			// A successful reply is a list of event type names, decoded by parseNameList.
			return parseNameList(reply.reply_string);
    		}
    		else if (reply.reply_type == 1) {
			// Error code 47 means the broker does not know the client group.
			if (reply.err_code == AWPR_ERROR_UNKNOWN_CLIENTGROUP) {
				throw new BrokerUnknownClientGroupException 
					(6083,
					BrokerException.MINOR_NO_SUCH_CLIENT_GROUP,
					client_group_name);
             		}
			else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
				throw new BrokerNoPermissionException
					(6084, 
					BrokerException.MINOR_ADMIN_NO_PERMISSION);
			} 
			else {
	  			defaultBrokerException(7923, reply);
			}
    		}
    		else {
	 		defaultBrokerException(7924, null);
    		}
    		return null;
  	}
	catch(BrokerException ex) {
      		ex.tag("BrokerAdminClient.getClientGroupLogPublishList");
        	throw ex;
    	}
    }


    /**
     * Sets the list of event types for the given client group that the client group is configured 
     * to write to its log.
     */
    // Command: cg.setlogpub
    public void setClientGroupLogPublishList(String client_group_name, String[] event_type_names)
    	throws BrokerException{
	
	try{
    		if ( getBrokerVersionNumber() < 2 ){
			throw new BrokerIncompatibleVersionException
				(9461,
				BrokerException.MINOR_NOT_IMPLEMENTED);
    		}
    		if (connected == false) {
			throw new BrokerInvalidClientException
				(6085,
				BrokerException.MINOR_INVALID_CLIENT);
    		}
    		if (client_group_name == null) {
			throw new BrokerNullParameterException
				(6086,
				BrokerException.MINOR_NULL_PARAM, "client_group_name");
    		}
    		if (event_type_names == null) {
			throw new BrokerNullParameterException 
				(6087, 
				BrokerException.MINOR_NULL_PARAM, "event_type_names");
    		}
    		// The checks run in a fixed order: version, connection, null group, null list, then
    		// printable group name.
    		if ( !BrokerPacked.isPrintable(client_group_name) ){
			throw new BrokerUnknownClientGroupException
				(6088, 
				BrokerException.MINOR_NO_SUCH_CLIENT_GROUP, 
				client_group_name);
	    	}
    		StringBuffer buf = new StringBuffer();
    		buf.append(" ");
    		appendQuoted(buf, client_group_name);
    		// Event type names are appended unquoted and separated by spaces. Each one must pass
    		// isValidEventString first so that it cannot break the request line.
    		for (int i = 0; i < event_type_names.length; i++) {
      			// A null entry is reported with its index, for example "event_type_names[2]".
      			// Entries before it have already been appended to the buffer, but nothing has been
      			// sent yet.
      			if (event_type_names[i] == null) {
				throw new BrokerNullParameterException
					(6089, 
					BrokerException.MINOR_NULL_PARAM, 
					"event_type_names[" + i + "]");
      			}
      			if (BrokerPacked.isValidEventString(event_type_names[i]) == false) {
				throw new BrokerUnknownEventTypeException
					(6090,
					BrokerException.MINOR_UNKNOWN_EVENT_TYPE,
					event_type_names[i]);
      			}
      			buf.append(" " + event_type_names[i]);
    		} 
	  	// An empty array sends only the quoted group name.
	  	buf.append("\n");
    		int id = sendWithReconnect("cg.setlogpub", buf.toString(), null);
    		BrokerReply reply = conn.getReply(sess_id, id, default_timeout);
    		if (reply == null) {
			throw new BrokerTimeoutException (6091, BrokerException.MINOR_TIMEOUT);
    		}
    		// A successful reply carries no data.
    		if (reply.reply_type == 2) {
    		}
    		else if (reply.reply_type == 1) {
      			if (reply.err_code == AWPR_ERROR_UNKNOWN_CLIENTGROUP) {
				throw new BrokerUnknownClientGroupException
					(6092, 
					BrokerException.MINOR_NO_SUCH_CLIENT_GROUP, client_group_name);
      			}
      			else if (reply.err_code == AWPR_ERROR_UNKNOWN_TYPE) {
	 			// For error 53 the broker puts the rejected event type name as a quoted string at
	 			// the start of reply_string. That name is reported instead of the caller's whole
	 			// list.
	 			String et_name = BrokerConnection.parseQuotedStringFromString
					(reply.reply_string, 0);
        			throw new BrokerUnknownEventTypeException
					(6093,
					BrokerException.MINOR_UNKNOWN_EVENT_TYPE, et_name);
      			}
      			else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
				throw new BrokerNoPermissionException 
					(6094, 
					BrokerException.MINOR_ADMIN_NO_PERMISSION);
			} 
			else {
	  			defaultBrokerException(7931, reply);
			}
    		}
    		else {
	 		defaultBrokerException(7932, null);
    		}
    		return;
	
	}
	catch(BrokerException ex){
      		ex.tag("BrokerAdminClient.setClientGroupLogPublishList");
    		throw ex;
	}
    }


    /**
     * Returns the list of event types for the given client group whose acknowledgements the client group 
     * is configured to write to its log.
     */
    // Command: cg.getlogack
    public String[] getClientGroupLogAcknowledgeList(String client_group_name)
    	throws BrokerException{
	
	try{
    		if ( getBrokerVersionNumber() < 2 ){
			throw new BrokerIncompatibleVersionException 
				(9462, 
				BrokerException.MINOR_NOT_IMPLEMENTED);
    		}
    		if (connected == false) {
			throw new BrokerInvalidClientException 
				(6095, 
				BrokerException.MINOR_INVALID_CLIENT);
    		}
    		if (client_group_name == null) {
			throw new BrokerNullParameterException
				(6096, 
				BrokerException.MINOR_NULL_PARAM, "client_group_name");
    		}
    		if ( !BrokerPacked.isPrintable(client_group_name) ){
			throw new BrokerUnknownClientGroupException
				(6097, 
				BrokerException.MINOR_NO_SUCH_CLIENT_GROUP, client_group_name);
    		}
    		StringBuffer buf = new StringBuffer();
    		buf.append(" ");
    		appendQuoted(buf, client_group_name);
    		buf.append("\n");
    		int id = sendWithReconnect("cg.getlogack", buf.toString(), null);
    		BrokerReply reply = conn.getReply(sess_id, id, default_timeout);
    		if (reply == null) {
			throw new BrokerTimeoutException (6098, 
								BrokerException.MINOR_TIMEOUT);
    		}
    		if (reply.reply_type == 2) {
			return parseNameList(reply.reply_string);
    		}
    		else if (reply.reply_type == 1) {
      			if (reply.err_code == AWPR_ERROR_UNKNOWN_CLIENTGROUP) {
				throw new BrokerUnknownClientGroupException
					(6099, 
					BrokerException.MINOR_NO_SUCH_CLIENT_GROUP,
					client_group_name);
    		      	}
	    		else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
				throw new BrokerNoPermissionException
					(6100, 
					BrokerException.MINOR_ADMIN_NO_PERMISSION);
			} 
			else {
	  			defaultBrokerException(7923, reply);
			}
    		}
    		else {
	 		defaultBrokerException(7924, null);
    		}
    		return null;
	}
	catch(BrokerException ex) {
      		ex.tag("BrokerAdminClient.getClientGroupLogAcknowledgeList");
 		throw ex;
 	}
    }


    /**
    * Sets the list of event types for the given client group whose acknowledgements the client group 
    * is configured to write to its log.
    */
    // Command: cg.setlogack
    public void setClientGroupLogAcknowledgeList(String client_group_name, String[] event_type_names)
	throws BrokerException{
	
	try{
    		if ( getBrokerVersionNumber() < 2 ){
			throw new BrokerIncompatibleVersionException 
				(9463, 
				BrokerException.MINOR_NOT_IMPLEMENTED);
    		}
    		if (connected == false) {
			throw new BrokerInvalidClientException 
				(6101, 
				BrokerException.MINOR_INVALID_CLIENT);
    		}
    		if (client_group_name == null) {
			throw new BrokerNullParameterException 
				(6102, 
				BrokerException.MINOR_NULL_PARAM, "client_group_name");
    		}
    		if (event_type_names == null) {
			throw new BrokerNullParameterException
				(6103, 
				BrokerException.MINOR_NULL_PARAM, "event_type_names");
    		}
    		if ( !BrokerPacked.isPrintable(client_group_name) ){
			throw new BrokerUnknownClientGroupException 
				(6104, 
				BrokerException.MINOR_NO_SUCH_CLIENT_GROUP, 
				client_group_name);
    		}
		StringBuffer buf = new StringBuffer();
    		buf.append(" ");
    		appendQuoted(buf, client_group_name);
    		// Same rules as in setClientGroupLogPublishList: no null entries, each name must pass
    		// isValidEventString, names go unquoted and space-separated.
    		for (int i = 0; i < event_type_names.length; i++) {
      			if (event_type_names[i] == null) {
			 	throw new BrokerNullParameterException 
					(6105, 
					BrokerException.MINOR_NULL_PARAM, "event_type_names[" + i + "]");
			}
      			if (BrokerPacked.isValidEventString(event_type_names[i]) == false) {
        			throw new BrokerUnknownEventTypeException
					(6106, 
					BrokerException.MINOR_UNKNOWN_EVENT_TYPE,
					event_type_names[i]);
			}
      			buf.append(" " + event_type_names[i]);
    		}
    		buf.append("\n");
    		int id = sendWithReconnect("cg.setlogack", buf.toString(), null);
    		BrokerReply reply = conn.getReply(sess_id, id, default_timeout);
    		if (reply == null) {
			throw new BrokerTimeoutException (6107,
							BrokerException.MINOR_TIMEOUT);
    		}
    		if (reply.reply_type == 2) {
    		}
    		else if (reply.reply_type == 1) {
     	 		if (reply.err_code == AWPR_ERROR_UNKNOWN_CLIENTGROUP) {
				throw new BrokerUnknownClientGroupException
					(6108, 
					BrokerException.MINOR_NO_SUCH_CLIENT_GROUP, client_group_name);
			}
      			else if (reply.err_code == AWPR_ERROR_UNKNOWN_TYPE){
	 			// The rejected event type name is read from the start of the reply, as in
	 			// setClientGroupLogPublishList.
	 			String et_name = BrokerConnection.parseQuotedStringFromString
					(reply.reply_string, 0);
			 	throw new BrokerUnknownEventTypeException 
					(6109, 
					BrokerException.MINOR_UNKNOWN_EVENT_TYPE, et_name);
      			}
			else if (reply.err_code == AWPR_ERROR_NO_PERMISSION) {
				throw new BrokerNoPermissionException
					(6110, 
					BrokerException.MINOR_ADMIN_NO_PERMISSION);
			} 
			else {
	  			defaultBrokerException(7931, reply);
			}
		}
    		else {
	 		defaultBrokerException(7932, null);
    		}
    		return;
 	}
	catch(BrokerException ex){	
      		ex.tag("BrokerAdminClient.setClientGroupLogAcknowledgeList");
  		throw ex;
 	}

    }

    // *****************************************************************************	
    // Event log access methods
    // *****************************************************************************	

    /**
     *  Retrieves events from the event log stored in the broker.
     *
     *  from_index : Specifies the index within the event log from which to retrieve
     *               events. It must not be negative.
     *
     *  max_events : specifies the maximum number of events to retrieve.
     *
     *  msecs      : specifies the time to wait for the events; a negative value
     *               waits without a time limit.
     */
    // Commands: el.events
    //    Throws BrokerTimeoutException if the first event does not arrive in time.
    //    The following events are collected until max_events is reached, the
    //    broker reports the last event, or the time runs out.

    public BrokerEvent[] getLogEvents(int from_index, int max_events, int msecs)
	throws BrokerException{

	int req_id=0;
	
	// Highest receipt sequence number among the received events.
	long recv_seqn = 0;
	long temp_seqn = 0;
	    
	if (connected == false) {
	    throw new BrokerInvalidClientException 
		(9464, 
		 BrokerException.MINOR_INVALID_CLIENT);
	}

	// The argument checks run before the try block, so their exceptions are not tagged. This
	// method tags none of its exceptions.
	if (from_index < 0) {
            throw new BrokerOutOfRangeException 
		(9465, 
		 BrokerException.MINOR_INDEX_PARAM_OUT_OF_RANGE);
	}

	 // Zero events is rejected as a missing parameter.
	 if (max_events == 0) {
	            throw new BrokerNullParameterException 
			(9466, 
			BrokerException.MINOR_NULL_PARAM, "max_events");
	  }

	// msecs of 0 is rejected. A negative value means no time limit and skips the remaining-time
	// bookkeeping below.
	if (msecs == 0) {
	            throw new BrokerNullParameterException 
			(9467, 
			BrokerException.MINOR_NULL_PARAM, "msecs");
        }

	try{
		StringBuffer buf = new StringBuffer();
	   	 	
	   	buf.append(" " + from_index + " " + max_events + "\n");
	   	 	
	   	req_id = sendWithReconnect("el.events", buf.toString(), null);
		// The request id is also stored in event_req_id.
		event_req_id= req_id;
			   	 	
	   	// The array is sized for the full request and trimmed to the number actually received
	   	// before it is returned.
	   	BrokerEvent events[] = new BrokerEvent[max_events];
	   	int count = 0;
	   	long time = System.currentTimeMillis();
			   	 		
	   	// The events arrive as session events, not as a reply to req_id.
	   	BrokerReply r = conn.getSessionEvent(sess_id, msecs);
	   	// Only a missing first event is a timeout. Later gaps just end the collection.
	   	if (r == null)  {
	   		throw new BrokerTimeoutException 
				(9468, 
				BrokerException.MINOR_TIMEOUT);
		}
	   
	   	r.parseEvent(null, getBrokerVersionNumber());
			   
	   	events[count] = r.event;
	   	recv_seqn = events[count].getReceiptSequenceNumber();
	   	count++;
	   	// A count of 0 marks the last event. Setting max_events to 1 stops the loop from running
	   	// at all.
	   	if(r.count==0) {
	   		req_id=0;
			max_events=1;
		}
	
		// The time spent waiting is taken off the budget. For example, with msecs 5000 and a first
		// event after 1200 ms, 3800 ms remain. If the budget is used up, msecs becomes 0 for the
		// following reads.
		if (msecs >= 0) {
				
	                long time_diff = (int)(System.currentTimeMillis() - time);
	                if (time_diff >= msecs) msecs = 0;
	                else msecs = (int)(msecs - time_diff);
	   	}
	   	while (count < max_events) {
				
	                time = System.currentTimeMillis();
	                r = conn.getSessionEvent(sess_id, msecs);
	
	                if (r == null) {
				break;
			}
	                r.parseEvent(null, getBrokerVersionNumber());
	                events[count] = r.event;
	                temp_seqn = events[count].getReceiptSequenceNumber();
	
	                // The events are not assumed to arrive in order, so the highest receipt
	                // sequence number is kept rather than the last one.
	                if(temp_seqn > recv_seqn)  {
				recv_seqn = temp_seqn;
			}
							
	                count++;
	                // The broker reports the last event. The event just received is kept, since
	                // count was already incremented.
	                if(r.count==0) {
				req_id=0;
				break;
			}
	
	                if (msecs >= 0) {
	
	                        long time_diff = (int)(System.currentTimeMillis() - 
				time);
    	                        // When the budget runs out, the events collected so far are
    	                        // returned rather than a timeout.
    	                        if (time_diff >= msecs)      break; // Out of the loop
	                        else msecs = (int)(msecs - time_diff);
	                }
	 	}
	
	 	// For example, max_events 10 with 3 events received returns an array of length 3.
	 	BrokerEvent e[] = new BrokerEvent[count];
	    	System.arraycopy(events, 0, e, 0, count);
				
				return e;
		}			
	
		catch(BrokerException ex)
		{
			if ( ex instanceof BrokerConnectionClosedException)
				req_id=0;
			throw ex;
		}	
	
    } //Declaration of method getLogEvents() ends.


    /**
     * Deletes a segment out of the event log stored in the broker.
     */
    // Command: el.delete
    public int deleteLogEvents(int from_index, int num_events)
    	throws BrokerException{
	
	if (connected == false) {
		throw new BrokerInvalidClientException
			(9469, 
			BrokerException.MINOR_INVALID_CLIENT);
    	}
    	if (from_index < 0) {
		throw new BrokerOutOfRangeException
			(9470, 
			BrokerException.MINOR_INDEX_PARAM_OUT_OF_RANGE);
	}
	// num_events of 0 is rejected, but it is reported under the name "max_events".
	if (num_events == 0) {
		throw new BrokerNullParameterException 
			(9471,	
			BrokerException.MINOR_NULL_PARAM, "max_events");
	}
    	try{
    		StringBuffer buf = new StringBuffer();
	    	buf.append(" " + from_index + " " + num_events + "\n");
		int id = sendWithReconnect("el.delete", buf.toString(), null);
    		BrokerReply reply = conn.getReply(sess_id, id, default_timeout);
    		if (reply == null) {
     			throw new BrokerTimeoutException
				(6031, BrokerException.MINOR_TIMEOUT);
		}
    		if (reply.reply_type == 2) {
      			// The reply starts with a decimal number, which is returned.
      			int end = BrokerConnection.findNumericParamEnd(reply.reply_string, 0);
      			return(BrokerConnection.parseNumberFromString(reply.reply_string, 
								0, end));
    		}
    		else if (reply.reply_type == 1){
      			// Error code 46 is reported as an unknown client id.
      			if (reply.err_code == AWPR_ERROR_UNKNOWN_CLIENT) {
		        	throw new BrokerUnknownClientIdException
					(9472, 
					BrokerException.MINOR_UNKNOWN_CLIENT_ID, "client_id");
      			}
      			else {
	 			defaultBrokerException(9473, reply);
			}
   		}
    		else {
      			defaultBrokerException(9474, null);
    		}
    		return 0;
	}
	catch(BrokerException ex){
      		ex.tag("BrokerAdminClient.deleteLogEvents");
		throw ex;
    	}

    }
	

    /**
     * Gets the length of the event log stored in the broker.
     */
    // Command: el.len
    public int getLogLength()
    	throws BrokerException{

    	try{
    		if (connected == false) {
	 		throw new BrokerInvalidClientException 
				(6420, 
				BrokerException.MINOR_INVALID_CLIENT);
    		}
    		int id = sendWithReconnect("el.len", "\n", null);
    		BrokerReply reply = conn.getReply(sess_id, id, default_timeout);
    		if (reply == null) {
      			throw new BrokerTimeoutException (6421,
							 BrokerException.MINOR_TIMEOUT);
    		}
    		if (reply.reply_type == 2) {
      			// The log length is the leading decimal number of the reply.
      			int end = BrokerConnection.findNumericParamEnd(reply.reply_string, 0);
      			return(BrokerConnection.parseNumberFromString(reply.reply_string, 
								0,end));
    		}
    		else if (reply.reply_type == 1){
     			defaultBrokerException(6422, reply);
    		}
    		else {
     			defaultBrokerException(6423, null);
    		}
    		return 0;
    	}
	catch(BrokerException ex) {
      		ex.tag("BrokerAdminClient.getLogLength");
 		throw ex;
  	}
    }

    /**
     * Sets the filter that the event log uses for the given event type.
     */
    // Command: el.setfilter
    protected void setLogFilter(String event_name, String filter_expr)
    	throws BrokerException{

    	if (connected == false) {
    		throw new BrokerInvalidClientException 
			(9475,
			BrokerException.MINOR_INVALID_CLIENT);
    	}
    	StringBuffer buf = new StringBuffer();
    	// The leading 1 is the filter count, using the same layout that setLogFilters sends for a
    	// batch. The event type name is sent unquoted and the filter expression quoted.
    	buf.append(" 1 ");
      	buf.append(event_name);
    	buf.append(" ");
    	appendQuoted(buf, filter_expr);
    	buf.append("\n");
    	int id = sendWithReconnect("el.setfilter", buf.toString(), null);
    	BrokerReply reply = conn.getReply(sess_id, id, default_timeout);
    	if (reply == null) {
      		throw new BrokerTimeoutException 
			(6032,
			BrokerException.MINOR_TIMEOUT);
    	}
    	if (reply.reply_type == 2) {
    	}
    	else if (reply.reply_type == 1){
      		// Error code 12 maps to BrokerFailureException here and in the other event log calls.
      		// Code 44 maps to out-of-range, and code 43 to an invalid event type name.
      		if (reply.err_code == AWPR_ERROR_NO_MEMORY){
			throw new BrokerFailureException 
		    		(9476, BrokerException.MINOR_BROKER_OUT_OF_MEMORY);
		}
	
      		else if (reply.err_code == AWPR_ERROR_INVALID_VALUE) {
	 		throw new BrokerOutOfRangeException 
		    		(6033, 
				BrokerException.MINOR_INVALID_FILTER_STRING);
		}
      		else if (reply.err_code == AWPR_ERROR_INVALID_TYPE_NAME) {
	 		throw new BrokerInvalidEventTypeNameException
                           	(9477, 
				BrokerException.MINOR_UNKNOWN_EVENT_TYPE, event_name);
		}
      		else {
	 		defaultBrokerException(9478, reply);
		}
    	}
    	else {
            defaultBrokerException(9479, null);
    	}
    }
	
    /**
     * Sets multiple event log filters with one request.
     */
    /**
     ** Command: el.setfilter (multiple)
     ** 	  sends the number of filters followed by each event type name and filter string
     */
     protected void setLogFilters(BrokerFilter[] filters)
		throws BrokerException{

        if (connected == false) {
            throw new BrokerInvalidClientException 
			(9480, 
			BrokerException.MINOR_INVALID_CLIENT);
        }
        try{
            StringBuffer buf = new StringBuffer();
            // The filter count comes first, then each event type name followed by its quoted
            // filter string. An empty array sends " 0\n".
            buf.append(" " + filters.length);
            for(int i = 0; i < filters.length; i++) {
                buf.append(" ");
                buf.append(filters[i].getEventTypeName());
                buf.append(" ");
                appendQuoted(buf, filters[i].getFilterString());
            }
            buf.append("\n");
            int id = sendWithReconnect("el.setfilter", buf.toString(), null);
            BrokerReply reply = conn.getReply(sess_id, id, default_timeout);
            if (reply == null) {
                throw new BrokerTimeoutException 
                   (9481, 
		   BrokerException.MINOR_TIMEOUT);
            }
            if (reply.reply_type == 2) {
            }
            else if (reply.reply_type == 1) {
                if (reply.err_code == AWPR_ERROR_NO_MEMORY) {
	            throw new BrokerFailureException 
	                (9482, 
			BrokerException.MINOR_BROKER_OUT_OF_MEMORY);
	        }
            
                else if (reply.err_code == AWPR_ERROR_INVALID_VALUE) {
		    throw new BrokerOutOfRangeException 
		    	(6034, 
                         BrokerException.MINOR_FILTER_INVALID_VALUE);
	        }
		else if (reply.err_code == AWPR_ERROR_INVALID_TYPE_NAME) {
		    // The reply does not say which filter failed, so a blank name is reported.
		    throw new BrokerInvalidEventTypeNameException 
			(9483, 
			BrokerException.MINOR_UNKNOWN_EVENT_TYPE, " ");
	        }
                else {
                    defaultBrokerException(9484, reply);
                }
            } 
            else {
                defaultBrokerException(9485, null);
            }
        }
        catch(BrokerException ex){
            ex.tag("BrokerAdminClient.setLogFilters");
            throw ex;
        }
    }

    /**
     ** Command: el.setenabled 
     ** 	1 = eventlog enabled
     ** 	0 = eventlog disabled
     */
    public void setEventLogging(boolean enabled)
	throws BrokerException{
    	if (connected == false) {
		throw new BrokerInvalidClientException (9612, 
							BrokerException.MINOR_INVALID_CLIENT);
	}
	try{
	    	StringBuffer buf = new StringBuffer();

	    	// Logging state is sent as 1 for enabled and 0 for disabled.
	    	if (enabled)  buf.append(" 1");
	    	else          buf.append(" 0");
	    	buf.append("\n");

	    	int id = sendWithReconnect("el.setenabled", buf.toString(), null);
	    	BrokerReply reply = conn.getReply(sess_id, id, default_timeout);
	
	    	if (reply == null) {
	        	throw new BrokerTimeoutException 
				(9613, BrokerException.MINOR_TIMEOUT);
		}
	
	    	if (reply.reply_type == 2) {
	    	}
	    	else if (reply.reply_type == 1) {
       			if (reply.err_code == AWPR_ERROR_NO_MEMORY) {
	     			throw new BrokerFailureException 
					(9614, BrokerException.MINOR_BROKER_OUT_OF_MEMORY);
	   		}
       			else {
	     			defaultBrokerException(9615, reply);
	    		}
	 	}
    	     	else {
                  	defaultBrokerException(9616, null);
	 	}
	}
	catch(BrokerException ex){
       		ex.tag("BrokerAdminClient.setEventLogging");
 		throw ex;
 	}
    }

    /**
     ** Command: el.getenabled 
     ** Returns:
     ** 	true when the reply starts with 1 (eventlog enabled)
     ** 	false otherwise
     */
    @Override
    public boolean getEventLogging()
	throws BrokerException{
	
    	if (connected == false) {
		throw new BrokerInvalidClientException (9617, 
							BrokerException.MINOR_INVALID_CLIENT);
	}

    	try{
		int id = sendWithReconnect("el.getenabled", "\n", null);
		BrokerReply reply = conn.getReply(sess_id, id, default_timeout);
	
		if (reply == null) {
	    		throw new BrokerTimeoutException 
				(9618, BrokerException.MINOR_TIMEOUT);
		}
	
		if (reply.reply_type == 2) {
	    		// Only a reply that starts with "1" means enabled. A null or any other reply
	    		// string gives false.
	    		if ( (reply.reply_string != null) 
	      				&& reply.reply_string.startsWith("1") )
				return true;
	    		else
				return false;
		}
		else if (reply.reply_type == 1) {
			if (reply.err_code == AWPR_ERROR_NO_MEMORY) {
				throw new BrokerFailureException 
					(9619, BrokerException.MINOR_BROKER_OUT_OF_MEMORY);
	  		}
			else { 
				defaultBrokerException(9620, reply);
	  		}
		} 
		else {
	  		defaultBrokerException(9621, null);
		}

    		return false;
    	}
	catch(BrokerException ex){
       		ex.tag("BrokerAdminClient.getEventLoggingState");
  		throw ex;
 	}
    }
	


/**
 * Administrative commands for territory gateways, forwarding and transactions. Each method checks
 * the connection and broker version, then sends one text command. A type 2 reply is success. A
 * type 1 reply carries an err_code that maps to a specific exception, and anything else goes to
 * defaultBrokerException.
 */

	public void setTerritoryGatewayKeepAlive(String territory_name, int KeepAlive)
	throws BrokerException
	{
		try
		{
			if (!connected)
				throw new BrokerInvalidClientException(9868,BrokerException.MINOR_INVALID_CLIENT);
			// Keep-alive commands need broker version 5. The connection is checked first, so an
			// unconnected client gets the client error rather than a version error.
			if (getBrokerVersionNumber() < 5)
				throw new BrokerIncompatibleVersionException(9867,BrokerException.MINOR_KEEPALIVE_NOT_SUPPORTED);
			if (territory_name == null)
				throw new BrokerNullParameterException(9869,BrokerException.MINOR_NULL_PARAM,"territory_name");
			// Zero is let through. Only negative values are refused before anything is sent.
			if (KeepAlive < 0)
				throw new BrokerOutOfRangeException(9870,BrokerException.MINOR_KEEPALIVE_OUT_OF_RANGE);

			// The request is a leading space, the quoted territory name, a space and the value,
			// ending in a newline. For example, a keep-alive of 30 gives " <quoted name> 30\n".
			StringBuffer buf = new StringBuffer();
 			buf.append(" ");
			appendQuoted(buf,territory_name);
			buf.append(" ");
			buf.append(KeepAlive);
			buf.append("\n");

			// The reply is fetched by req_id within sess_id and waited for up to default_timeout.
			// A null reply is reported as a timeout.
			int req_id = sendWithReconnect("gw.setkeepalive",buf.toString(),null);
			BrokerReply reply = conn.getReply(sess_id,req_id,default_timeout);
			// reply type 2 is success, 1 is failure
			if (reply == null)
				throw new BrokerTimeoutException(9871,BrokerException.MINOR_TIMEOUT);
			else if (reply.reply_type == 2)
				return;
			else if (reply.reply_type == 1)
			{
				// Codes 219, 13 and 208 map to unknown territory, no permission and not in
				// territory. Any other code goes to defaultBrokerException with the reply.
				if (reply.err_code == AWPR_ERROR_UNKNOWN_LOCAL_GATEWAY)
					throw new BrokerUnknownTerritoryException(9872,BrokerException.MINOR_UNKNOWN_GATEWAY,territory_name);
				if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
					throw new BrokerNoPermissionException(9873,BrokerException.MINOR_ADMIN_NO_PERMISSION);
				if (reply.err_code == AWPR_ERROR_TERRITORY_NOT_SET)
					throw new BrokerNotInTerritoryException(9874,BrokerException.MINOR_NOT_IN_TERRITORY);
				defaultBrokerException(9875,reply);
			}
			else
				defaultBrokerException(9876,null);
		}
		catch (BrokerException ex)
		{
			// Adds the method name to the exception and rethrows the same object, so the codes set
			// above are kept.
			ex.tag("BrokerAdminClient.setTerritoryGatewayKeepAlive");
			throw ex;
		}
	}

	public int getTerritoryGatewayKeepAlive(String territory_name)
	throws BrokerException
	{
		try
		{
			if (!connected)
				throw new BrokerInvalidClientException(9878,BrokerException.MINOR_INVALID_CLIENT);
			if (getBrokerVersionNumber() < 5)
				throw new BrokerIncompatibleVersionException(9877,BrokerException.MINOR_KEEPALIVE_NOT_SUPPORTED);
			if (territory_name == null)
				throw new BrokerNullParameterException(9879,BrokerException.MINOR_NULL_PARAM,"territory_name");

			StringBuffer buf = new StringBuffer();
 			buf.append(" ");
			appendQuoted(buf,territory_name);
			buf.append("\n");

			int req_id = sendWithReconnect("gw.getkeepalive",buf.toString(),null);
			BrokerReply reply = conn.getReply(sess_id,req_id,default_timeout);
			if (reply == null)
				throw new BrokerTimeoutException(9880,BrokerException.MINOR_TIMEOUT);
			else if (reply.reply_type == 2)
			{
				int end = BrokerConnection.findNumericParamEnd(reply.reply_string,0);
				int interval = BrokerConnection.parseNumberFromString(reply.reply_string,0,end);
				return interval;
			}
			else if (reply.reply_type == 1)
			{
				if (reply.err_code == AWPR_ERROR_UNKNOWN_LOCAL_GATEWAY)
					throw new BrokerUnknownTerritoryException(9881,BrokerException.MINOR_UNKNOWN_GATEWAY,territory_name);
				if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
					throw new BrokerNoPermissionException(9882,BrokerException.MINOR_ADMIN_NO_PERMISSION);
				if (reply.err_code == AWPR_ERROR_TERRITORY_NOT_SET)
					throw new BrokerNotInTerritoryException(9883,BrokerException.MINOR_NOT_IN_TERRITORY);
				defaultBrokerException(9884,reply);
			}
			else
				defaultBrokerException(9885,null);
			// Returned only if defaultBrokerException comes back without throwing. A type 2 reply
			// always returns from its own branch above.
			return 0;
		}
		catch (BrokerException ex)
		{
			ex.tag("BrokerAdminClient.getTerritoryGatewayKeepAlive");
			throw ex;
		}
	}

	public boolean getStaticGatewayForwarding(String territory_name)
	throws BrokerException
	{
		try
		{
			if (!connected)
				throw new BrokerInvalidClientException(6524,BrokerException.MINOR_INVALID_CLIENT);

			// Here the null check comes before the version check, so a null name on an old broker
			// reports the null parameter.
			if (territory_name == null)
				throw new BrokerNullParameterException(6525,BrokerException.MINOR_NULL_PARAM,"territory_name");

			// Static gateway forwarding needs broker version 7 or later.
			if (getBrokerVersionNumber() < 7)
				throw new BrokerIncompatibleVersionException(6526,BrokerException.MINOR_STATIC_GW_SUB_NOT_SUPPORTED);

			StringBuffer buf = new StringBuffer();
 			buf.append(" ");
			appendQuoted(buf,territory_name);
			buf.append("\n");

			int req_id = sendWithReconnect("br.getgwssub",buf.toString(),null);
			BrokerReply reply = conn.getReply(sess_id,req_id,default_timeout);
			if (reply == null)
				throw new BrokerTimeoutException(6527,BrokerException.MINOR_TIMEOUT);
			else if (reply.reply_type == 2)
			{
				int end = BrokerConnection.findNumericParamEnd(reply.reply_string,0);
				int val = BrokerConnection.parseNumberFromString(reply.reply_string,0,end);
				// Any nonzero number reads as enabled, and 0 reads as disabled.
				return (val != 0);
			}
			else if (reply.reply_type == 1)
			{
				if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
					throw new BrokerNoPermissionException(6528,BrokerException.MINOR_ADMIN_NO_PERMISSION);
				if (reply.err_code == AWPR_ERROR_TERRITORY_NOT_SET)
					throw new BrokerNotInTerritoryException(6529,BrokerException.MINOR_NOT_IN_TERRITORY);
				if (reply.err_code == AWPR_ERROR_UNKNOWN_LOCAL_GATEWAY)
					throw new BrokerUnknownTerritoryException(6530,BrokerException.MINOR_UNKNOWN_GATEWAY,territory_name);
				defaultBrokerException(6531,reply);
			}
			else
				defaultBrokerException(6532,null);
			// Returned only if defaultBrokerException comes back without throwing. A type 2 reply
			// returns from its branch above.
			return false;
		}
		catch (BrokerException ex)
		{
			ex.tag("BrokerAdminClient.getStaticGatewayForwarding");
			throw ex;
		}
	}

	public void setStaticGatewayForwarding(String territory_name, boolean enable)
	throws BrokerException
	{
		try
		{
			if (!connected)
				throw new BrokerInvalidClientException(6533,BrokerException.MINOR_INVALID_CLIENT);

			if (territory_name == null)
				throw new BrokerNullParameterException(6534,BrokerException.MINOR_NULL_PARAM,"territory_name");

			if (getBrokerVersionNumber() < 7)
				throw new BrokerIncompatibleVersionException(6535,BrokerException.MINOR_STATIC_GW_SUB_NOT_SUPPORTED);

			StringBuffer buf = new StringBuffer();
 			buf.append(" ");
			appendQuoted(buf,territory_name);
			buf.append(" ");
			// Sent as 1 or 0, which the getter reads back as nonzero or zero.
			buf.append((enable ? 1 : 0));
			buf.append("\n");

			int req_id = sendWithReconnect("br.setgwssub",buf.toString(),null);
			BrokerReply reply = conn.getReply(sess_id,req_id,default_timeout);
			if (reply == null)
				throw new BrokerTimeoutException(6536,BrokerException.MINOR_TIMEOUT);
			else if (reply.reply_type == 2)
				return;
			else if (reply.reply_type == 1)
			{
				if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
					throw new BrokerNoPermissionException(6537,BrokerException.MINOR_ADMIN_NO_PERMISSION);
				if (reply.err_code == AWPR_ERROR_TERRITORY_NOT_SET)
					throw new BrokerNotInTerritoryException(6538,BrokerException.MINOR_NOT_IN_TERRITORY);
				if (reply.err_code == AWPR_ERROR_UNKNOWN_LOCAL_GATEWAY)
					throw new BrokerUnknownTerritoryException(6539,BrokerException.MINOR_UNKNOWN_GATEWAY,territory_name);
				defaultBrokerException(6540,reply);
			}
			else
				defaultBrokerException(6541,null);
		}
		catch (BrokerException ex)
		{
			ex.tag("BrokerAdminClient.setStaticGatewayForwarding");
			throw ex;
		}
	}

	public int checkAndRestartForwarding(String remote_broker_name)
	throws BrokerException
	{
		return (checkAndRestartForwardingInternal(remote_broker_name));
	}

	public int checkAndRestartForwarding()
	throws BrokerException
	{
		return (checkAndRestartForwardingInternal(null));
	}

	/**
	 * Shared by both public overloads, so both tag with the same name. It needs broker version 8
	 * or later and returns the number the broker sends on success.
	 */
	private int checkAndRestartForwardingInternal(String remote_broker_name)
	throws BrokerException
	{
		try
		{
			if (!connected)
				throw new BrokerInvalidClientException(6517,BrokerException.MINOR_INVALID_CLIENT);

			if (getBrokerVersionNumber() < 8)
				throw new BrokerIncompatibleVersionException(6518,BrokerException.MINOR_RESTART_FORWARDING_NOT_SUPPORTED);

			StringBuffer buf = new StringBuffer();
			// With no name, the argument is left out and the request is a bare newline. With a
			// name, it is a space, the quoted name, then the newline.
			if (remote_broker_name != null)
			{
	 			buf.append(" ");
				appendQuoted(buf,remote_broker_name);
			}
			
			buf.append("\n");

			int req_id = sendWithReconnect("br.restartfw",buf.toString(),null);
			BrokerReply reply = conn.getReply(sess_id,req_id,default_timeout);
			if (reply == null)
				throw new BrokerTimeoutException(6518,BrokerException.MINOR_TIMEOUT);
			else if (reply.reply_type == 2)
			{
				int end = BrokerConnection.findNumericParamEnd(reply.reply_string,0);
				return (BrokerConnection.parseNumberFromString(reply.reply_string,0,end));
			}
			else if (reply.reply_type == 1)
			{
				if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
					throw new BrokerNoPermissionException(6519,BrokerException.MINOR_ADMIN_NO_PERMISSION);
				if (reply.err_code == AWPR_ERROR_TERRITORY_NOT_SET)
					throw new BrokerNotInTerritoryException(6520,BrokerException.MINOR_NOT_IN_TERRITORY);
				// Code 45 means the named remote broker is unknown.
				if (reply.err_code == AWPR_ERROR_UNKNOWN_BROKER)
					throw new BrokerUnknownBrokerNameException(6521,BrokerException.MINOR_UNKNOWN_REMOTE_BROKER_NAME);
				defaultBrokerException(6522,reply);
			}
			else
				defaultBrokerException(6523,null);
			// Returned only if defaultBrokerException comes back without throwing. A type 2 reply
			// returns from its branch above.
			return 0;
		}
		catch (BrokerException ex)
		{
			ex.tag("BrokerAdminClient.checkAndRestartForwarding");
			throw ex;
		}
	}

	public void setTerritoryGatewayPause(String territory_name, boolean pause)
	throws BrokerException
	{
		try
		{
			if (!connected)
				throw new BrokerInvalidClientException(9897,BrokerException.MINOR_INVALID_CLIENT);
			if (getBrokerVersionNumber() < 5)
				throw new BrokerIncompatibleVersionException(9898,BrokerException.MINOR_GATEWAY_PAUSE_NOT_SUPPORTED);
			if (territory_name == null)
				throw new BrokerNullParameterException(9899,BrokerException.MINOR_NULL_PARAM,"territory_name");

			StringBuffer buf = new StringBuffer();
 			buf.append(" ");
			appendQuoted(buf,territory_name);
			// The flag goes out as " 1" or " 0" right after the name, and the newline ends the
			// request.
			if (pause)
				buf.append(" 1\n");
			else
				buf.append(" 0\n");

			int req_id = sendWithReconnect("gw.setpause",buf.toString(),null);
			BrokerReply reply = conn.getReply(sess_id,req_id,default_timeout);
			if (reply == null)
				throw new BrokerTimeoutException(9900,BrokerException.MINOR_TIMEOUT);
			else if (reply.reply_type == 2)
				return;
			else if (reply.reply_type == 1)
			{
				if (reply.err_code == AWPR_ERROR_UNKNOWN_LOCAL_GATEWAY)
					throw new BrokerUnknownTerritoryException(9902,BrokerException.MINOR_UNKNOWN_GATEWAY,territory_name);
				if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
					throw new BrokerNoPermissionException(6035,BrokerException.MINOR_ADMIN_NO_PERMISSION);
				if (reply.err_code == AWPR_ERROR_TERRITORY_NOT_SET)
					throw new BrokerNotInTerritoryException(9903,BrokerException.MINOR_NOT_IN_TERRITORY);
				// 232 and 233 both become a bad-state error. Only the message code differs between
				// them.
				if (reply.err_code == AWPR_ERROR_GATEWAY_ALREADY_PAUSED)
					throw new BrokerBadStateException(9906,BrokerException.MINOR_GATEWAY_ALREADY_PAUSED);
				if (reply.err_code == AWPR_ERROR_GATEWAY_ALREADY_RESUMED)
					throw new BrokerBadStateException(9907,BrokerException.MINOR_GATEWAY_ALREADY_RESUMED);
				defaultBrokerException(9904,reply);
			}
			else
				defaultBrokerException(9905,null);
		}
		catch (BrokerException ex)
		{
			ex.tag("BrokerAdminClient.setTerritoryGatewayPause");
			throw ex;
		}

	}

	public int getPrePrepareTimeout()
	throws BrokerException
	{
		try
		{
			if (!connected)
				throw new BrokerInvalidClientException(9921,BrokerException.MINOR_INVALID_CLIENT);
			if (getBrokerVersionNumber() < 5)
				throw new BrokerIncompatibleVersionException(9985,BrokerException.MINOR_TX_ADMIN_NOT_SUPPORTED);

			// Query commands carry no arguments, only the terminating newline.
			int req_id = sendWithReconnect("tx.getdefaultpretimeout","\n",null);
			BrokerReply reply = conn.getReply(sess_id,req_id,default_timeout);
			if (reply == null)
				throw new BrokerTimeoutException(9922,BrokerException.MINOR_TIMEOUT);
			else if (reply.reply_type == 1)
			{
				if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
					throw new BrokerNoPermissionException(9923,BrokerException.MINOR_ADMIN_NO_PERMISSION);
				defaultBrokerException(9924,reply);
			}
			else if (reply.reply_type != 2)
				defaultBrokerException(9925,null);

			// Runs after the reply checks. The timeout is the leading number of reply_string, read
			// from index 0 up to the end that findNumericParamEnd reports.
			int end = BrokerConnection.findNumericParamEnd(reply.reply_string,0);
			int timeout = BrokerConnection.parseNumberFromString(reply.reply_string,0,end);
			return timeout;
		}
		catch (BrokerException ex)
		{
			ex.tag("BrokerAdminClient.getPrePrepareTimeout");
			throw ex;
		}

	}

	public void setPrePrepareTimeout(int timeout_secs)
	throws BrokerException
	{
		try
		{
			if (!connected)
				throw new BrokerInvalidClientException(9926,BrokerException.MINOR_INVALID_CLIENT);
			if (getBrokerVersionNumber() < 5)
				throw new BrokerIncompatibleVersionException(9986,BrokerException.MINOR_TX_ADMIN_NOT_SUPPORTED);

 			// There is no local range check, so any int, negative included, goes to the broker.
 			// The broker answers err_code 44 when the value is out of range.
 			StringBuffer buf = new StringBuffer();
			buf.append(" ");
			buf.append(timeout_secs);
			buf.append("\n");

			int req_id = sendWithReconnect("tx.setdefaultpretimeout",buf.toString(),null);
			BrokerReply reply = conn.getReply(sess_id,req_id,default_timeout);
			if (reply == null)
				throw new BrokerTimeoutException(9927,BrokerException.MINOR_TIMEOUT);
			else if (reply.reply_type == 1)
			{
				if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
					throw new BrokerNoPermissionException(9928,BrokerException.MINOR_ADMIN_NO_PERMISSION);
				// Code 44 is the broker rejecting the timeout value as out of range.
				if (reply.err_code == AWPR_ERROR_INVALID_VALUE)
					throw new BrokerOutOfRangeException(9929,BrokerException.MINOR_INVALID_PREPARE_TIMEOUT);
				defaultBrokerException(9930,reply);
			}
			else if (reply.reply_type != 2)
				defaultBrokerException(9931,null);
		}
		catch (BrokerException ex)
		{
			ex.tag("BrokerAdminClient.setPrePrepareTimeout");
			throw ex;
		}

	}

	public int getPostPrepareTimeout()
	throws BrokerException
	{
		try
		{
			if (!connected)
				throw new BrokerInvalidClientException(9932,BrokerException.MINOR_INVALID_CLIENT);
			if (getBrokerVersionNumber() < 5)
				throw new BrokerIncompatibleVersionException(9987,BrokerException.MINOR_TX_ADMIN_NOT_SUPPORTED);

			int req_id = sendWithReconnect("tx.getdefaultposttimeout","\n",null);
			BrokerReply reply = conn.getReply(sess_id,req_id,default_timeout);
			if (reply == null)
				throw new BrokerTimeoutException(9933,BrokerException.MINOR_TIMEOUT);
			else if (reply.reply_type == 1)
			{
				if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
					throw new BrokerNoPermissionException(9934,BrokerException.MINOR_ADMIN_NO_PERMISSION);
				defaultBrokerException(9935,reply);
			}
			else if (reply.reply_type != 2)
				defaultBrokerException(9936,null);

			// Runs after the reply checks. The timeout is the leading number of reply_string, read
			// from index 0.
			int end = BrokerConnection.findNumericParamEnd(reply.reply_string,0);
			int timeout = BrokerConnection.parseNumberFromString(reply.reply_string,0,end);
			return timeout;
		}
		catch (BrokerException ex)
		{
			ex.tag("BrokerAdminClient.getPostPrepareTimeout");
			throw ex;
		}

	}

	public void setPostPrepareTimeout(int timeout_secs)
	throws BrokerException
	{
		try
		{
			if (!connected)
				throw new BrokerInvalidClientException(9937,BrokerException.MINOR_INVALID_CLIENT);
			if (getBrokerVersionNumber() < 5)
				throw new BrokerIncompatibleVersionException(9988,BrokerException.MINOR_TX_ADMIN_NOT_SUPPORTED);

 			StringBuffer buf = new StringBuffer();
			buf.append(" ");
			buf.append(timeout_secs);
			buf.append("\n");

			int req_id = sendWithReconnect("tx.setdefaultposttimeout",buf.toString(),null);
			BrokerReply reply = conn.getReply(sess_id,req_id,default_timeout);
			if (reply == null)
				throw new BrokerTimeoutException(9938,BrokerException.MINOR_TIMEOUT);
			else if (reply.reply_type == 1)
			{
				if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
					throw new BrokerNoPermissionException(9939,BrokerException.MINOR_ADMIN_NO_PERMISSION);
				if (reply.err_code == AWPR_ERROR_INVALID_VALUE)
					throw new BrokerOutOfRangeException(9940,BrokerException.MINOR_INVALID_PREPARE_TIMEOUT);
				defaultBrokerException(9941,reply);
			}
			else if (reply.reply_type != 2)
				defaultBrokerException(9942,null);
		}
		catch (BrokerException ex)
		{
			ex.tag("BrokerAdminClient.setPostPrepareTimeout");
			throw ex;
		}

	}

	public void setPostPrepareTimeoutAction(int action)
	throws BrokerException
	{
		try
		{
			if (!connected)
				throw new BrokerInvalidClientException(9943,BrokerException.MINOR_INVALID_CLIENT);
			if (getBrokerVersionNumber() < 5)
				throw new BrokerIncompatibleVersionException(9989,BrokerException.MINOR_TX_ADMIN_NOT_SUPPORTED);

 			StringBuffer buf = new StringBuffer();
			buf.append(" ");
			buf.append(action);
			buf.append("\n");

			int req_id = sendWithReconnect("tx.setdefaultpostaction",buf.toString(),null);
			BrokerReply reply = conn.getReply(sess_id,req_id,default_timeout);
			if (reply == null)
				throw new BrokerTimeoutException(9944,BrokerException.MINOR_TIMEOUT);
			else if (reply.reply_type == 1)
			{
				if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
					throw new BrokerNoPermissionException(9945,BrokerException.MINOR_ADMIN_NO_PERMISSION);
				// Code 44 here means the action value is out of range, with its own message code.
				if (reply.err_code == AWPR_ERROR_INVALID_VALUE)
					throw new BrokerOutOfRangeException(9946,BrokerException.MINOR_INVALID_PREPARE_TIMEOUT_ACTION);
				defaultBrokerException(9947,reply);
			}
			else if (reply.reply_type != 2)
				defaultBrokerException(9948,null);
		}
		catch (BrokerException ex)
		{
			ex.tag("BrokerAdminClient.setPostPrepareAction");
			throw ex;
		}

	}

	public int getPostPrepareTimeoutAction()
	throws BrokerException
	{
		try
		{
			if (!connected)
				throw new BrokerInvalidClientException(9949,BrokerException.MINOR_INVALID_CLIENT);
			if (getBrokerVersionNumber() < 5)
				throw new BrokerIncompatibleVersionException(9990,BrokerException.MINOR_TX_ADMIN_NOT_SUPPORTED);

			int req_id = sendWithReconnect("tx.getdefaultpostaction","\n",null);
			BrokerReply reply = conn.getReply(sess_id,req_id,default_timeout);
			if (reply == null)
				throw new BrokerTimeoutException(9950,BrokerException.MINOR_TIMEOUT);
			else if (reply.reply_type == 1)
			{
				if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
					throw new BrokerNoPermissionException(9951,BrokerException.MINOR_ADMIN_NO_PERMISSION);
				defaultBrokerException(9952,reply);
			}
			else if (reply.reply_type != 2)
				defaultBrokerException(9953,null);

			// Runs after the reply checks. The action is the leading number of reply_string, read
			// from index 0.
			int end = BrokerConnection.findNumericParamEnd(reply.reply_string,0);
			int action = BrokerConnection.parseNumberFromString(reply.reply_string,0,end);
			return action;
		}
		catch (BrokerException ex)
		{
			ex.tag("BrokerAdminClient.getPostPrepareAction");
			throw ex;
		}

	}

	public BrokerEvent getTransactions()
	throws BrokerException
	{
		try
		{
			// type 0 lists all transactions
			return getTransactionsInternal(0,
				null);
		}
		catch (BrokerException ex)
		{
			ex.tag("BrokerAdminClient.getTransactions");
			throw ex;
		}
	}

	public BrokerEvent getTransactionsByClient(String client_id)
	throws BrokerException
	{
		try
		{
			if (client_id == null)
				throw new BrokerNullParameterException(9954,BrokerException.MINOR_NULL_PARAM,"client_id");
			// Checked before sending, so an unprintable id fails locally with the invalid client
			// id error.
			if (!BrokerPacked.isPrintable(client_id))
				throw new BrokerInvalidClientIdException(9955,BrokerException.MINOR_INVALID_CLIENT_ID,client_id);
			return getTransactionsInternal(0,
				client_id);
		}
		catch (BrokerException ex)
		{
			ex.tag("BrokerAdminClient.getTransactionsByClient");
			throw ex;
		}
	}

	public BrokerEvent getHeuristicTransactions()
	throws BrokerException
	{
		try
		{
			// type 1 lists heuristic transactions only
			return getTransactionsInternal(1,
				null);
		}
		catch (BrokerException ex)
		{
			ex.tag("BrokerAdminClient.getHeuristicTransactions");
			throw ex;
		}
	}

	/**
	 * This method does not tag exceptions itself; its public callers do. The type goes first, and
	 * client_id, when given, follows as a second quoted argument.
	 */
	BrokerEvent getTransactionsInternal(int type,
		String client_id)
	throws BrokerException
	{
		if (!connected)
			throw new BrokerInvalidClientException(9956,BrokerException.MINOR_INVALID_CLIENT);
		if (getBrokerVersionNumber() < 5)
			throw new BrokerIncompatibleVersionException(6000,BrokerException.MINOR_TX_ADMIN_NOT_SUPPORTED);

		// For example, type 1 with no client gives " 1\n".
		StringBuffer buf = new StringBuffer();
		buf.append(" ");
		buf.append(type);
		if (client_id != null)
		{
 			buf.append(" ");
			appendQuoted(buf,client_id);
		}
		
		buf.append("\n");

		int req_id = sendWithReconnect("tx.listctx",buf.toString(),null);
		BrokerReply reply = conn.getReply(sess_id,req_id,default_timeout);
		if (reply == null)
			throw new BrokerTimeoutException(9957,BrokerException.MINOR_TIMEOUT);
		else if (reply.reply_type == 1)
		{
			if (reply.err_code == AWPR_ERROR_NO_PERMISSION)
				throw new BrokerNoPermissionException(9958,BrokerException.MINOR_ADMIN_NO_PERMISSION);
			else if (reply.err_code == AWPR_ERROR_INVALID_VALUE)
				throw new BrokerOutOfRangeException(9978,BrokerException.MINOR_INVALID_TRANSACTION_TYPE);
			defaultBrokerException(9959,reply);
		}
		else if (reply.reply_type != 2)
			defaultBrokerException(9960,null);

		// The listing comes from the reply's binary data, not from reply_string.
		return (BrokerEvent.fromBinData(null,reply.data));
	}

	public void commitForced(long tx_id)
	throws BrokerException
	{
		try
		{
			// A single id is wrapped in a one-element array so that both overloads go through
			// endForced.
			long[] tx_ids = new long[1];
			tx_ids[0] = tx_id;
			// action 1 commits
			endForced(1,tx_ids);
		}
		catch (BrokerException ex)
		{
			ex.tag("BrokerAdminClient.commitForced");
			throw ex;
		}
	}

	public void commitForced(long [] tx_ids)
	throws BrokerException
	{
		try
		{
			// The array is passed on as given, with no null or empty check here.
			endForced(1,tx_ids);
		}
		catch (BrokerException ex)
		{
			ex.tag("BrokerAdminClient.commitForced");
			throw ex;
		}
	}

	public void abortForced(long tx_id)
	throws BrokerException
	{
		try
		{
			// A single id is wrapped in a one-element array so that both overloads go through
			// endForced.
			long[] tx_ids = new long[1];
			tx_ids[0] = tx_id;
			// action 2 aborts
			endForced(2,tx_ids);
		}
		catch (BrokerException ex)
		{
			ex.tag("BrokerAdminClient.abortForced");
			throw ex;
		}
	}

	public void abortForced(long [] tx_ids)
	throws BrokerException
	{
		try
		{
			endForced(2,tx_ids);
		}
		catch (BrokerException ex)
		{
			ex.tag("BrokerAdminClient.abortForced");
			throw ex;
		}
	}

    //
    // Force the ends of the given transactions, using the given action code.
    //
    void endForced( int action, long[] tx_ids ) throws BrokerException
    {
        if( !connected )
            throw new BrokerInvalidClientException(9961, BrokerException.MINOR_INVALID_CLIENT);

        // Forced transaction ends need broker version 5 or later. This check and the null check
        // run before any request is built.
        if( getBrokerVersionNumber() < 5 )
            throw new BrokerIncompatibleVersionException(6001, BrokerException.MINOR_TX_ADMIN_NOT_SUPPORTED);

        if( tx_ids == null )
            throw new BrokerNullParameterException(9962, BrokerException.MINOR_NULL_PARAM, "tx_ids");

        // The request body is " action count id..." ending in a newline. For example, action 1
        // with ids {5, 9} gives " 1 2 5 9\n". An empty array is accepted and sends a count of 0.
        StringBuffer buf = new StringBuffer();

        buf.append(" ");
        buf.append(action);

        buf.append(" ");
        buf.append(tx_ids.length);
        for( int i=0; i<tx_ids.length; i++ )
        {
            buf.append(" ");
            buf.append(tx_ids[i]);
        }
        buf.append("\n");

        // The reply is awaited on this session for at most default_timeout; a null reply is
        // reported as a timeout.
        int req_id = sendWithReconnect( "tx.endforced", buf.toString(), null );
        BrokerReply reply = conn.getReply( sess_id, req_id, default_timeout );

        if( reply == null )
            throw new BrokerTimeoutException(9963, BrokerException.MINOR_TIMEOUT);
        else if( reply.reply_type == 1 )
        {
            // Error codes 430, 433, 438 and 439 all raise an invalid-transaction exception, each
            // with its own message code. Code 13 is a permission failure and 44 is out of range;
            // any other error code goes to the default mapping.
            if( reply.err_code == AWPR_ERROR_NO_PERMISSION )
                throw new BrokerNoPermissionException( 9964, BrokerException.MINOR_ADMIN_NO_PERMISSION );
            else if( reply.err_code == AWPR_ERROR_TX_UNKNOWN )
                throw new BrokerInvalidTxException( 9965, BrokerException.MINOR_UNKNOWN_TRANSACTION );
            else if( reply.err_code == AWPR_ERROR_TX_INVALID_STATE )
                throw new BrokerInvalidTxException( 9966, BrokerException.MINOR_TRANSACTION_STATE_MISMATCH );
            else if( reply.err_code == AWPR_ERROR_TX_HEURROLLBACK )
                throw new BrokerInvalidTxException( 9967, BrokerException.MINOR_TRANSACTION_HEURISTICALLY_ROLLED_BACK );
            else if( reply.err_code == AWPR_ERROR_TX_HEURCOMMIT )
                throw new BrokerInvalidTxException( 9968, BrokerException.MINOR_TRANSACTION_HEURISTICALLY_COMMITTED );
            else if( reply.err_code == AWPR_ERROR_INVALID_VALUE )
                throw new BrokerOutOfRangeException( 9979, BrokerException.MINOR_INVALID_TRANSACTION_OPERATION );
            defaultBrokerException( 9969, reply );
        }
        else if( reply.reply_type != 2 )
            defaultBrokerException( 9970, null );
    }

    //
    // Forget the heuristics of the transaction.
    //
    public void forgetForced( long tx_id )
    throws BrokerException
    {
        try
        {
            // A single id is sent as a one-element array, so 42 becomes " 1 42\n".
            long[]  tx_ids = new long[1];

            tx_ids[0] = tx_id;
            forgetForced(tx_ids);
        }
        catch( BrokerException ex )
        {
            ex.tag( "BrokerAdminClient.forcedForget" );
            throw ex;
        }
    }

    //
    // Forget the heuristics of the transactions.
    //
    public void forgetForced( long[] tx_ids ) throws BrokerException
    {
        try
        {
            if( !connected )
                throw new BrokerInvalidClientException(9971, BrokerException.MINOR_INVALID_CLIENT);

            // The transaction calls here, and the recover-mode calls, all require broker version
            // 5.
            if( getBrokerVersionNumber() < 5 )
                throw new BrokerIncompatibleVersionException(6002, BrokerException.MINOR_TX_ADMIN_NOT_SUPPORTED);

            if( tx_ids == null )
                throw new BrokerNullParameterException(9972, BrokerException.MINOR_NULL_PARAM, "tx_ids");

            // The body is " count id..." ending in a newline, so ids {5, 9} give " 2 5 9\n". An
            // empty array sends " 0\n".
            StringBuffer buf = new StringBuffer();

            buf.append(" ");
            buf.append(tx_ids.length);
            for( int i=0; i<tx_ids.length; i++ )
            {
                buf.append(" ");
                buf.append(tx_ids[i]);
            }

            buf.append("\n");
            int req_id = sendWithReconnect( "tx.forgetforced", buf.toString(), null );
            BrokerReply reply = conn.getReply( sess_id, req_id, default_timeout );

            if( reply == null )
                throw new BrokerTimeoutException(9973, BrokerException.MINOR_TIMEOUT);
            else if( reply.reply_type == 1 )
            {
                if( reply.err_code == AWPR_ERROR_NO_PERMISSION )
                    throw new BrokerNoPermissionException( 9974, BrokerException.MINOR_ADMIN_NO_PERMISSION );
                else if( reply.err_code == AWPR_ERROR_TX_UNKNOWN )
                    throw new BrokerInvalidTxException( 9975, BrokerException.MINOR_UNKNOWN_TRANSACTION );

                defaultBrokerException( 9976, reply );
            }
            else if( reply.reply_type != 2 )
                defaultBrokerException( 9977, null );
        }
        catch( BrokerException ex )
        {
            ex.tag( "BrokerAdminClient.forcedForget" );
            throw ex;
        }
    }

    //
    // Forget the heuristics, sending the transaction id -1.
    //
    public void forgetForced()  throws BrokerException
    {
        try
        {
            long[]  tx_ids = new long[1];

            // The single id -1 goes through the array overload, so the broker receives " 1 -1\n"
            // and the same checks and error mapping apply.
            tx_ids[0] = -1L;
            forgetForced(  tx_ids );
        }
        catch( BrokerException ex )
        {
            ex.tag( "BrokerAdminClient.forcedForget" );
            throw ex;
        }
    }

    //
    // Set the global value for the recover mode.
    //
    public void setRecoverMode( int mode )
    throws BrokerException
    {
        try
        {
            if( !connected )
                throw new BrokerInvalidClientException(6003, BrokerException.MINOR_INVALID_CLIENT);

            if( getBrokerVersionNumber() < 5 )
                throw new BrokerIncompatibleVersionException(6004, BrokerException.MINOR_TX_ADMIN_NOT_SUPPORTED);

            StringBuffer buf = new StringBuffer();

            buf.append(" ");
            // The body is the mode as a single decimal field, so mode 2 gives " 2\n".
            buf.append(mode);
            buf.append("\n");

            int req_id = sendWithReconnect( "tx.setglobalrecover", buf.toString(), null );
            BrokerReply reply = conn.getReply( sess_id, req_id, default_timeout );

            if( reply == null )
                throw new BrokerTimeoutException(6005, BrokerException.MINOR_TIMEOUT);
            else if( reply.reply_type == 1 )
            {
                // Error 44 is reported as out of range, with its own message code distinct from
                // the one used in endForced.
                if( reply.err_code == AWPR_ERROR_NO_PERMISSION )
                    throw new BrokerNoPermissionException( 6006, BrokerException.MINOR_ADMIN_NO_PERMISSION );
                else if( reply.err_code == AWPR_ERROR_INVALID_VALUE )
                    throw new BrokerOutOfRangeException( 6007, BrokerException.MINOR_INVALID_PREPARE_TIMEOUT_ACTION );

                defaultBrokerException( 6008, reply );
            }
            else if( reply.reply_type != 2 )
                defaultBrokerException( 6009, null );
        }
        catch( BrokerException ex )
        {
            ex.tag( "BrokerAdminClient.setRecoverMode" );
            throw ex;
        }
    }

    //
    // Get the global value for the recover mode.
    //
    // The global recover value is returned.
    //
    public int getRecoverMode()
    throws BrokerException
    {
        try
        {
            if( !connected )
                throw new BrokerInvalidClientException(6010, BrokerException.MINOR_INVALID_CLIENT);

            if( getBrokerVersionNumber() < 5 )
                throw new BrokerIncompatibleVersionException(6011, BrokerException.MINOR_TX_ADMIN_NOT_SUPPORTED);

            // This request takes no arguments, so the body is just the newline.
            int req_id = sendWithReconnect( "tx.getglobalrecover", "\n", null );
            BrokerReply reply = conn.getReply( sess_id, req_id, default_timeout );

            if( reply == null )
                throw new BrokerTimeoutException(6012, BrokerException.MINOR_TIMEOUT);
            else if( reply.reply_type == 1 )
            {
                if( reply.err_code == AWPR_ERROR_NO_PERMISSION )
                    throw new BrokerNoPermissionException( 6013, BrokerException.MINOR_ADMIN_NO_PERMISSION );

                defaultBrokerException( 6014, reply );
            }
            else if( reply.reply_type != 2 )
                defaultBrokerException( 6015, null );

            // The mode is the first numeric field of reply_string, parsed from offset 0 up to the
            // end of that field.
            int end = BrokerConnection.findNumericParamEnd( reply.reply_string, 0 );

            int mode = BrokerConnection.parseNumberFromString( reply.reply_string, 0, end );
            return( mode );
        }
        catch( BrokerException ex )
        {
            ex.tag( "BrokerAdminClient.getRecoverMode" );
            throw ex;
        }
    }

    //
    // Translate a transaction state into a character string.
    //
    public static String transactionStateToString( int state )
    {
        // States 0 through 10 have names. Any other value, including a negative one, yields
        // "unknown".
        switch( state )
        {
            case 0:
                return( "open" );
            case 1:
                return( "commit" );
            case 2:
                return( "rollback" );
            case 3:
                return( "end success" );
            case 4:
                return( "rollback only" );
            case 5:
                return( "prepared" );
            case 6:
                return( "heuristic commit" );
            case 7:
                return( "heuristic rollback" );
            case 8:
                return( "failing" );
            case 9:
                return( "preparing" );
            case 10:
                return( "finishing" );
        }
        return( "unknown" );
    }

    //
    // Get details about broker subscription.
    //

    BrokerEvent getBrokerSubscriptionDetails( String []names ) throws BrokerException
    {
        try
        {
            if(!connected)
                throw new BrokerInvalidClientException(6544, BrokerException.MINOR_INVALID_CLIENT);

            StringBuffer buf = new StringBuffer();
            // Names are sent as a count followed by each name, unquoted and space-separated.
            buf.append(" " + names.length);
            for(int i = 0; i < names.length; i++)
            {
                buf.append(" ");
                buf.append(names[i]);
            }
            buf.append("\n");

            int req_id = sendWithReconnect("br.subinfo", buf.toString(), null);
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

            // A success reply carries the details as binary event data in reply.data, not in
            // reply_string.
            if(reply == null)
                throw new BrokerTimeoutException(6545, BrokerException.MINOR_TIMEOUT);
            else if(reply.reply_type == 2 )
                return BrokerEvent.fromBinData(null, reply.data);
            else if(reply.reply_type == 1)
            {
                if(reply.err_code == AWPR_ERROR_NO_PERMISSION)
                    throw new BrokerNoPermissionException( 8163, BrokerException.MINOR_ADMIN_NO_PERMISSION );
                defaultBrokerException(6546, reply);
            }
            else
                defaultBrokerException( 6547, null );
        }
        catch(BrokerException ee)
        {
            ee.tag("BrokerAdminClient.getBrokerSubscriptionDetails");
            throw ee;
        }
        return null;
    }

    //
    // Get an instance of BrokerClientQueueBrowser
    //
    public BrokerClientQueueBrowser createClientQueueBrowser(String client_id) throws BrokerException
    {
        // Queue browsers need broker version 8 or later, checked before the browser object is
        // built with this client.
        if( getBrokerVersionNumber() < 8 )
            throw new BrokerIncompatibleVersionException( 6576, BrokerException.MINOR_QUEUE_BROWSER_NOT_SUPPORTED );
        return( new BrokerClientQueueBrowser(this, client_id) );
    }

    //
    // Get an instance of BrokerLockedClientQueueBrowser
    //
    public BrokerLockedClientQueueBrowser createLockedClientQueueBrowser(String client_id) throws BrokerException
    {
        if( getBrokerVersionNumber() < 8 )
            throw new BrokerIncompatibleVersionException( 6577, BrokerException.MINOR_QUEUE_BROWSER_NOT_SUPPORTED );
        return( new BrokerLockedClientQueueBrowser(this, client_id) );
    }

    //
    // Get all queue browsers for a client.
    //
    public BrokerClientQueueBrowserInfo[] getClientQueueBrowsers(String client_id) throws BrokerException
    {
        try
        {
            if( !connected )
                throw new BrokerInvalidClientException( 6578, BrokerException.MINOR_INVALID_CLIENT );

            if( getBrokerVersionNumber() < 8 )
                throw new BrokerIncompatibleVersionException( 6579, BrokerException.MINOR_QUEUE_BROWSER_NOT_SUPPORTED );

            // build message...
            StringBuffer buf = new StringBuffer();
            buf.append(" ");
            // The client id is quoted so it travels as one field.
            appendQuoted( buf, client_id );
            buf.append("\n");

            // send request...
            int req_id = sendWithReconnect("qb.list", buf.toString(), null);
            BrokerReply reply = conn.getReply( sess_id, req_id, default_timeout );

            // get reply...
            if( reply == null )
                throw new BrokerTimeoutException( 6580, BrokerException.MINOR_TIMEOUT );
            else if( reply.reply_type == 1 )
            {
                if( reply.err_code == AWPR_ERROR_NO_PERMISSION )
                    throw new BrokerNoPermissionException( 6581, BrokerException.MINOR_ADMIN_NO_PERMISSION );
                defaultBrokerException( 6582, reply );
            }
            else
            {
                int pos = 0, end = 0;

                // Get number of browser objects...
                end = BrokerConnection.findNumericParamEnd( reply.reply_string, pos );
                int nbrowsers = BrokerConnection.parseNumberFromString( reply.reply_string, pos, end );
                // A count of zero returns an empty array, so a client with no browsers yields a
                // zero-length result rather than null.
                if (nbrowsers == 0)
                {
                    return (new BrokerClientQueueBrowserInfo[0]);
                }
                // The reply is space-separated: the browser count, then six fields per browser
                // (lock id, quoted client id, quoted browser id, session id, locked flag, creation
                // time). Adding 1 to end steps over the single separator, so a count of 2 means
                // twelve fields follow.
                pos = end + 1;

                BrokerClientQueueBrowserInfo[] browserInfo = new BrokerClientQueueBrowserInfo[nbrowsers];

                for (int i = 0; i < nbrowsers; i++)
                {
                    browserInfo[i] = new BrokerClientQueueBrowserInfo();

                    // get the lock ID...
                    end = BrokerConnection.findNumericParamEnd( reply.reply_string, pos );
                    browserInfo[i].lockId = BrokerConnection.parseNumberFromString( reply.reply_string, pos, end );
                    pos = end + 1;

                    // get the lock client ID...
                    end = BrokerConnection.findQuotedStringEnd( reply.reply_string, pos );
                    // The end of the quoted string is found first so pos can move past the closing
                    // quote; the parser itself starts at pos.
                    browserInfo[i].clientId = BrokerConnection.parseQuotedStringFromString( reply.reply_string, pos );
                    pos = end + 1;

                    // get the lock browser ID...
                    end = BrokerConnection.findQuotedStringEnd( reply.reply_string, pos );
                    browserInfo[i].browserId = BrokerConnection.parseQuotedStringFromString( reply.reply_string, pos );
                    pos = end + 1;

                    // get the browser session ID...
                    end = BrokerConnection.findNumericParamEnd( reply.reply_string, pos );
                    browserInfo[i].browserSessionId = BrokerConnection.parseNumberFromString( reply.reply_string, pos, end );
                    pos = end + 1;

                    // get the locked flag...
                    end = BrokerConnection.findNumericParamEnd( reply.reply_string, pos );
                    int temp = BrokerConnection.parseNumberFromString( reply.reply_string, pos, end );
                    // Any nonzero flag reads as locked, not just 1.
                    browserInfo[i].locked = (temp==0?false:true);
                    pos = end + 1;

                    // get the lock creation time...
                    end = BrokerConnection.findNumericParamEnd( reply.reply_string, pos );
                    browserInfo[i].createTime = BrokerConnection.parseNumberFromString( reply.reply_string, pos, end );
                    pos = end + 1;

                    // Every entry built from this reply is marked acquired.
                    browserInfo[i].acquired =  true;
                }
                return( browserInfo );
            }
        }
        catch( BrokerException ex )
        {
            throw ex;
        }
        return( null );
    }

    //
    // set remote broker keep alive
    //
    public void setRemoteBrokerKeepAlive(String broker_name, int KeepAlive) throws BrokerException
    {
        try
        {
            if( !connected )
                throw new BrokerInvalidClientException( 9868, BrokerException.MINOR_INVALID_CLIENT );

            // Keep-alive settings need broker version 9 or later.
            if( getBrokerVersionNumber() < 9 )
                throw new BrokerIncompatibleVersionException( 9867, BrokerException.MINOR_KEEPALIVE_NOT_SUPPORTED );

            if( broker_name == null )
                throw new BrokerNullParameterException( 9869, BrokerException.MINOR_NULL_PARAM, "broker_name" );

            // Negative values are rejected before anything is sent; zero is accepted.
            if(KeepAlive<0)
                throw new BrokerOutOfRangeException( 9870, BrokerException.MINOR_KEEPALIVE_OUT_OF_RANGE );

            StringBuffer buf = new StringBuffer();

            buf.append(" ");
            appendQuoted( buf, broker_name );

            buf.append(" ");
            buf.append(KeepAlive);

            buf.append("\n");

            int req_id = sendWithReconnect("br.setrbkeepalive", buf.toString(), null);
            BrokerReply reply = conn.getReply( sess_id, req_id, default_timeout );

            if( reply == null )
                throw new BrokerTimeoutException( 9871, BrokerException.MINOR_TIMEOUT );
            else if( reply.reply_type == 2 )
                return;
            else if( reply.reply_type == 1 )
            {
                // Error 45 maps to an unknown broker name, 13 to missing permission and 208 to a
                // broker outside the territory. Any other error code goes to the default mapping.
                if( reply.err_code == AWPR_ERROR_UNKNOWN_BROKER)
                    throw new BrokerUnknownBrokerNameException( 9881, BrokerException.MINOR_UNKNOWN_REMOTE_BROKER_NAME );
                if( reply.err_code == AWPR_ERROR_NO_PERMISSION )
                    throw new BrokerNoPermissionException( 9873, BrokerException.MINOR_ADMIN_NO_PERMISSION );
                if( reply.err_code == AWPR_ERROR_TERRITORY_NOT_SET)
                    throw new BrokerNotInTerritoryException( 9874, BrokerException.MINOR_NOT_IN_TERRITORY );
                defaultBrokerException(9875, reply);
            }
            else
                defaultBrokerException(9876, null);
        }
        catch( BrokerException ex )
        {
            ex.tag( "BrokerAdminClient.setRemoteBrokeryKeepAlive" );
            throw ex;
        }
    }

    //
    // get remote broker keep alive
    //
    public int getRemoteBrokerKeepAlive(String broker_name) throws BrokerException
    {
        try
        {

            if( !connected )
                throw new BrokerInvalidClientException( 9878, BrokerException.MINOR_INVALID_CLIENT );

            if( getBrokerVersionNumber() < 9 )
                throw new BrokerIncompatibleVersionException( 9877, BrokerException.MINOR_KEEPALIVE_NOT_SUPPORTED );

            if( broker_name == null )
                throw new BrokerNullParameterException( 9879, BrokerException.MINOR_NULL_PARAM, "broker_name" );

            StringBuffer buf = new StringBuffer();
            buf.append(" ");
            appendQuoted( buf, broker_name );
            buf.append("\n");

            int req_id = sendWithReconnect("br.getrbkeepalive", buf.toString(), null);
            BrokerReply reply = conn.getReply( sess_id, req_id, default_timeout );

            if( reply == null )
                throw new BrokerTimeoutException( 9880, BrokerException.MINOR_TIMEOUT );
            else if( reply.reply_type == 2 )
            {
                // The interval is the leading numeric field of reply_string.
                int end = BrokerConnection.findNumericParamEnd( reply.reply_string, 0 );
                int interval = BrokerConnection.parseNumberFromString( reply.reply_string, 0, end );
                return interval;
            }
            else if( reply.reply_type == 1 )
            {
                // The error mapping matches the one used when setting the keep-alive.
                if( reply.err_code == AWPR_ERROR_UNKNOWN_BROKER)
                    throw new BrokerUnknownBrokerNameException( 9881, BrokerException.MINOR_UNKNOWN_REMOTE_BROKER_NAME );
                if( reply.err_code == AWPR_ERROR_NO_PERMISSION )
                    throw new BrokerNoPermissionException( 9882, BrokerException.MINOR_ADMIN_NO_PERMISSION );
                if( reply.err_code == AWPR_ERROR_TERRITORY_NOT_SET)
                    throw new BrokerNotInTerritoryException( 9883, BrokerException.MINOR_NOT_IN_TERRITORY );
                defaultBrokerException(9884, reply);
            }
            else
                defaultBrokerException(9885, null);
        }
        catch( BrokerException ex )
        {
            ex.tag( "BrokerAdminClient.getRemoteBrokerKeepAlive" );
            throw ex;
        }
        return 0;
    }
}
