package COM.velderia.api.client;

/**
 * Administrative operations on client groups and clients. Each method checks the connection and
 * its arguments, sends one text command, waits up to default_timeout for the reply and turns the
 * broker's error codes into specific exceptions.
 */
public class BrokerAdminClient extends BrokerClient {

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
				7967, 1230);
	}

	if (client_group_name == null) {
			throw new BrokerNullParameterException(
				7968, 1400, "client_group_name");
	}

	if (acl == null) {
			throw new BrokerNullParameterException(
				7969, 1400, "acl");
	}

	// Unprintable names are refused locally with the unknown-group exception, before any request
	// goes out. The methods below do the same for their own names.
	if (! BrokerPacked.isPrintable(client_group_name)) {
    	throw new BrokerUnknownClientGroupException(
				8053, 1471, client_group_name);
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
				7970, 1450);

	// reply_type 2 means success. Type 1 carries an err_code that is mapped to a specific
	// exception. Any other type goes to defaultBrokerException without the reply.
	if (reply.reply_type == 2) {
	    // success
	    return;
	} else if (reply.reply_type == 1) {
            if (reply.err_code == 47) {
	    	throw new BrokerUnknownClientGroupException(
				8054, 1471, client_group_name);
            }
            else if (reply.err_code == 31) {
	    	throw new BrokerInvalidAccessListException(
				8055, 1580);
            }
            else if (reply.err_code == 81) {
	    	throw new BrokerSecurityException(
				8056, 1443);
            }
            else if (reply.err_code == 13) {
	    	throw new BrokerNoPermissionException(
				8057, 1382);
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
			7973, 1230);
	}

	if (client_group_name == null) {
		throw new BrokerNullParameterException(
		7974, 1400, "client_group_name");
	}

	if (! BrokerPacked.isPrintable(client_group_name)) {
		throw new BrokerUnknownClientGroupException(
			8058, 1471, client_group_name);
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
			7975, 1450);
	if (reply.reply_type == 2) {
		// On success the permissions come back as binary event data in reply.data.
		return BrokerEvent.fromBinData(null, reply.data);
	} else if (reply.reply_type == 1) {
            if (reply.err_code == 47) {
	    	throw new BrokerUnknownClientGroupException(
				8059, 1471, client_group_name);
            }
            else if (reply.err_code == 13) {
	    	throw new BrokerNoPermissionException(
				8060, 1382);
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
			7978, 1230);
	}

	if (client_group_name == null) {
		throw new BrokerNullParameterException(
		7979, 1400, "client_group_name");
	}

	if (permissions == null) {
		throw new BrokerNullParameterException(
		7980, 1400, "permissions");
	}

	if (! BrokerPacked.isPrintable(client_group_name)) {
		throw new BrokerUnknownClientGroupException(
			8061, 1471, client_group_name);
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
				7981, 1450);
			
	if (reply.reply_type == 2) {
	    return;
	} else if (reply.reply_type == 1) {
            if (reply.err_code == 47) {
	    	throw new BrokerUnknownClientGroupException(
				8062, 1471, client_group_name);
            }
            else if (reply.err_code == 40) {
	    	throw new BrokerInvalidPermissionException(
				8063, 1640);
            }
            else if (reply.err_code == 13) {
	    	throw new BrokerNoPermissionException(
				8064, 1382);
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
			7984, 1230);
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
			7985, 1450);

	if (reply.reply_type == 2) {
		// On success the client ids come back as a name list in reply_string, not in the binary
		// data.
		return parseNameList(reply.reply_string);
	} else if (reply.reply_type == 1) {
            if (reply.err_code == 13) {
	    	throw new BrokerNoPermissionException(
				8167, 1382);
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
			7988, 1230);
	}

	if (client_group_name == null) {
		throw new BrokerNullParameterException(
		7989, 1400, "client_group_name");
	}

	if (! BrokerPacked.isPrintable(client_group_name)) {
		throw new BrokerUnknownClientGroupException(
			8168, 1471, client_group_name);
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
			7990, 1450);

	if (reply.reply_type == 2) {
		return parseNameList(reply.reply_string);
	} else if (reply.reply_type == 1) {
            if (reply.err_code == 47) {
	    	throw new BrokerUnknownClientGroupException(
				8169, 1471, client_group_name);
            }
            else if (reply.err_code == 13) {
	    	throw new BrokerNoPermissionException(
				8170, 1382);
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
			6037, 1230);
	}

	if (event_type_name == null) {
		throw new BrokerNullParameterException(
		7994, 1400, "event_type_name");
	}

	if (! BrokerPacked.isValidEventString(event_type_name)) {
		throw new BrokerUnknownEventTypeException(
			8171, 1490, event_type_name);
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
			7995, 1450);

	if (reply.reply_type == 2) {
		return parseNameList(reply.reply_string);
	} else if (reply.reply_type == 1) {
            if (reply.err_code == 53) {
	    	throw new BrokerUnknownEventTypeException(
				8172, 1490, event_type_name);
            }
            else if (reply.err_code == 13) {
	    	throw new BrokerNoPermissionException(
				8173, 1382);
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
			8600, 1230);
	}

	if (client_id == null) {
		throw new BrokerNullParameterException(
		8601, 1400, "client_id");
	}

	if (client_group == null) {
		throw new BrokerNullParameterException(
		8602, 1400, "client_group");
	}

	if (app_name == null) {
		throw new BrokerNullParameterException(
		8603, 1400, "app_name");
	}

	// The credentials are sent as a pair. If either is null, both become empty strings, so a user
	// name without an authenticator name is dropped.
	if (user_name == null || authenticator_name == null) {
		user_name = "";
		authenticator_name = "";
	}

	if (! BrokerPacked.isPrintable(client_id)) {
		throw new BrokerInvalidClientIdException(
			8604, 1240, client_id);
	}

	// An empty group name is refused here with the same exception as an unknown group. client_id
	// and app_name have no such length check.
	if (! BrokerPacked.isPrintable(client_group) || client_group.length() < 1) {
		throw new BrokerUnknownClientGroupException(
			8605, 1470, client_group);
	}

	if (! BrokerPacked.isPrintable(app_name)) {
		throw new BrokerInvalidNameException(
			8606, 1630);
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
	    if (desc.getClientStorage() == 1)
	       buf.append(" Volatile");
	    else if (desc.getClientStorage() == 2)
	       buf.append(" Persistent");
	    else if (desc.getClientStorage() == 3)
	       buf.append(" Guaranteed");
	    else
	       throw new BrokerOutOfRangeException(-889275714, 1426);
	}
	// Lifecycle 0 adds no option. Values other than 1 and 2 throw before the request is sent.
	if (desc != null && desc.getClientLifeCycle() != 0) {
	    buf.append(" -lifecycle");
	    if (desc.getClientLifeCycle() == 1){
	       buf.append(" DestroyOnDisconnect");
	    }
	    else if (desc.getClientLifeCycle() == 2){
	       buf.append(" ExplicitDestroy");
	    }
	    else{
	       throw new BrokerOutOfRangeException(-889275714, 1427);
	    }
	}
	buf.append("\n");

	int req_id = sendWithReconnect(
		    "cl.new", buf.toString(), null);

	BrokerReply reply = this.conn.getReply(this.sess_id, req_id,
	    this.default_timeout);

	if (reply == null)
			throw new BrokerTimeoutException(
			8607, 1450);

	if (reply.reply_type == 2) {
	    // success
		return;
	} else if (reply.reply_type == 1) {
            if (reply.err_code == 73) {
	    	throw new BrokerClientExistsException(
				8608, 1040, client_id);
            }
            else if (reply.err_code == 34) {
	    	throw new BrokerInvalidClientIdException(
				8609, 1240, client_id);
            }
            else if (reply.err_code == 44) {
	    	throw new BrokerOutOfRangeException(
				8610, 2424);
            }
            else if(reply.err_code == 67) {
	          throw new BrokerOutOfRangeException(
				9000, 3429);
            }
            else if (reply.err_code == 47) {
	    	throw new BrokerUnknownClientGroupException(
				8611, 1470, client_group);
            }
            else if (reply.err_code == 13) {
	    	throw new BrokerNoPermissionException(
				8612, 1382);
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
			7998, 1230);
	}

	if (client_id == null) {
		throw new BrokerNullParameterException(
		7999, 1400, "client_id");
	}

	if (! BrokerPacked.isPrintable(client_id)) {
		throw new BrokerUnknownClientIdException(
			8174, 1481, client_id);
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
			8000, 1450);

	if (reply.reply_type == 2) {
	    // success
	    return;
	} else if (reply.reply_type == 1) {
            if (reply.err_code == 46) {
	    	throw new BrokerUnknownClientIdException(
				8175, 1481, client_id);
            }
            else if (reply.err_code == 13) {
	    	throw new BrokerNoPermissionException(
				8176, 1382);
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
			8177, 1230);
	}

	if (client_id == null) {
		throw new BrokerNullParameterException(
		8178, 1400, "client_id");
	}


	if (! BrokerPacked.isPrintable(client_id)) {
		throw new BrokerUnknownClientIdException(
			8179, 1481, client_id);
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
			8180, 1450);

	if (reply.reply_type == 2) {
	    // success
	    return;
	} else if (reply.reply_type == 1) {
            if (reply.err_code == 46) {
	    	throw new BrokerUnknownClientIdException(
				8181, 1481, client_id);
            }
            else if (reply.err_code == 13) {
	    	throw new BrokerNoPermissionException(
				8182, 1382);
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
			8185, 1230);
	}

	if (client_id == null) {
		throw new BrokerNullParameterException(
		8186, 1400, "client_id");
	}


	if (! BrokerPacked.isPrintable(client_id)) {
		throw new BrokerUnknownClientIdException(
			8187, 1481, client_id);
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
			8188, 1450);

	if (reply.reply_type == 2) {
	    // success
	    return;
	} else if (reply.reply_type == 1) {
            if (reply.err_code == 46) {
	    	throw new BrokerUnknownClientIdException(
				8189, 1481, client_id);
            }
            else if (reply.err_code == 51) {
	    	throw new BrokerUnknownSessionIdException(
				8190, 1710, client_id, session_id);
            }
            else if (reply.err_code == 13) {
	    	throw new BrokerNoPermissionException(
				8191, 1382);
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
			8194, 1230);
	}

	if (client_id == null) {
		throw new BrokerNullParameterException(
		8195, 1400, "client_id");
	}


	if (! BrokerPacked.isPrintable(client_id)) {
		throw new BrokerUnknownClientIdException(
			8196, 1481, client_id);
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
			8197, 1450);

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
			8198, 1433);

		// decode event descriptor
		BrokerEvent event = BrokerEvent.fromBinData(null, reply.data);
		// At this point reply.data has been checked to hold exactly one descriptor of the
		// announced size.
		BrokerClientInfo info = new BrokerClientInfo(event);
		return info;
	} else if (reply.reply_type == 1) {
            if (reply.err_code == 46) {
	    	throw new BrokerUnknownClientIdException(
				8199, 1481, client_id);
            }
            else if (reply.err_code == 13) {
	    	throw new BrokerNoPermissionException(
				8200, 1382);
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
			8203, 1230);
	}

	StringBuffer buf = new StringBuffer();
	// A null array sends no ids, and the result then has one slot per descriptor in reply order.
	// An empty array sends the same command, but the result has length zero, so any returned
	// descriptors are dropped.
	if (client_ids != null) {
	    for (int i = 0; i < client_ids.length; i++) {
			if (client_ids[i] == null) {
				throw new BrokerNullParameterException(
					8204, 1400, "client_ids[" + i + "]");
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
			8205, 1450);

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
            if (reply.err_code == 46) {
	    	return new BrokerClientInfo[1];
            }
            else if (reply.err_code == 13) {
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

}
