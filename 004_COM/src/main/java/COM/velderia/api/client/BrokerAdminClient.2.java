package COM.velderia.api.client;

/**
 * Admin operations on client groups. Every method follows the same steps: require a connection,
 * validate arguments, build one space-separated request line ending in a newline, send it, then
 * wait default_timeout for the reply. reply_type 2 means success. reply_type 1 carries an err_code
 * that is mapped to a specific exception. Any other reply_type goes to defaultBrokerException.
 */
public class BrokerAdminClient extends BrokerClient {
    // operations

    private static final String[] life_cycle_strings = {
	"-x",
	"-id",
	"-ed"
    };

    /**
     * The index is the required encryption level (0 to 2) sent by
     * setClientGroupRequiredEncryption.
     */
    private static final String[] encrypt_strings = {
	"none",
	"export",
	"domestic"
    };

    public BrokerClientGroupInfo[] getClientGroupInfos (String[] client_group_names)
	throws BrokerException {
	try {
	    // The connection is checked before any argument, so a disconnected client gets
	    // BrokerInvalidClientException even when the arguments are also bad.
	    if (!this.connected) {
		throw new BrokerInvalidClientException(7909,
						       1230);
	    }

	    StringBuffer buf = new StringBuffer();
	    if (client_group_names != null) {
		for (int i = 0; i < client_group_names.length; i++) {
		    // A null element fails the whole call before anything is sent.
		    if (client_group_names[i] == null) {
			throw new BrokerNullParameterException(
			    7910, 1400, 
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
						 1450);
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
		if (reply.err_code == 47) {
		    return new BrokerClientGroupInfo[1];
		} else if (reply.err_code == 13) {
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
						       1230);
	    }

	    if (client_group_name == null) {
		throw new BrokerNullParameterException(
		    8834, 1400, 
		    "client_group_name");
	    }

	    // This check keeps level a valid index into encrypt_strings (0 to 2) at line 203.
	    if (level < 0 || level > 2) {
		throw new BrokerOutOfRangeException(8842, 2425);
	    }

	    // An unprintable name is rejected locally with the same exception type the server's
	    // err_code 47 produces. Callers see one exception for an unknown group whether it was
	    // caught here or by the broker.
	    if (BrokerPacked.isPrintable(client_group_name)) {
		// ok to send
	    } else {
		throw new BrokerUnknownClientGroupException(8835,
							    1471, 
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
						 1450);
	    } else if (reply.reply_type == 2) {
		// ok!
	    } else if (reply.reply_type == 1) {
		if (reply.err_code == 47) {
		    throw new BrokerUnknownClientGroupException(8837,
								1471, 
								client_group_name);
		} else if (reply.err_code == 13) {
		    throw new BrokerNoPermissionException(8838,
							  1382);
		} else if (reply.err_code == 17) {
		    throw new BrokerNoPermissionException(8839,
							  1385);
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
						       1230);
	    }

	    if (client_group_name == null) {
		throw new BrokerNullParameterException(
		    9004, 1400, 
		    "client_group_name");
	    }

	    if (BrokerPacked.isPrintable(client_group_name)) {
		// ok to send
	    } else {
		throw new BrokerUnknownClientGroupException(9005,
							    1471, 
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
						 1450);
	    } else if (reply.reply_type == 2) {
		// ok!
	    } else if (reply.reply_type == 1) {
		if (reply.err_code == 47) {
		    throw new BrokerUnknownClientGroupException(9007,
								1471, 
								client_group_name);
		} else if (reply.err_code == 13) {
		    throw new BrokerNoPermissionException(9008,
							  1382);
		} else if (reply.err_code == 17) {
		    throw new BrokerNoPermissionException(9009,
							  1385);
		} else if (reply.err_code == 44) {
		    throw new BrokerNoPermissionException(9024,
							  2372);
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
		throw new BrokerInvalidClientException(7914, 1230);
	    }

	    if (client_group_name == null) {
		throw new BrokerNullParameterException(
		    7915, 1400, 
		    "client_group_name");
	    }

	    // The description is required, but an empty string passes and is sent quoted.
	    if (description == null) {
		throw new BrokerNullParameterException(
		    7916, 1400, 
		    "description");
	    }

	    if (BrokerPacked.isPrintable(client_group_name)) {
		// ok to send
	    } else {
		throw new BrokerUnknownClientGroupException(8022,
							    1471, 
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
						 1450);
	    } else if (reply.reply_type == 2) {
		// ok!
	    } else if (reply.reply_type == 1) {
		if (reply.err_code == 47) {
		    throw new BrokerUnknownClientGroupException(8023,
								1471, 
								client_group_name);
		} else if (reply.err_code == 13) {
		    throw new BrokerNoPermissionException(8024,
							  1382);
		} else if (reply.err_code == 17) {
		    throw new BrokerNoPermissionException(8540,
							  1385);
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
						       1230);
	    }

	    if (client_group_name == null) {
		throw new BrokerNullParameterException(
		    7921, 1400, 
		    "client_group_name");
	    }

	    if (BrokerPacked.isPrintable(client_group_name)) {
		// ok to send
	    } else {
		throw new BrokerUnknownClientGroupException(8025,
							    1471, 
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
						 1450);
	    } else if (reply.reply_type == 2) {
		// The success reply string is parsed as a name list.
		return parseNameList(reply.reply_string);
	    } else if (reply.reply_type == 1) {
		if (reply.err_code == 47) {
		    throw new BrokerUnknownClientGroupException(8026,
								1471, 
								client_group_name);
		} else if (reply.err_code == 13) {
		    throw new BrokerNoPermissionException(8027,
							  1382);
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
						       1230);
	    }

	    if (client_group_name == null) {
		throw new BrokerNullParameterException(
		    7926, 1400, 
		    "client_group_name");
	    }

	    if (event_type_names == null) {
		throw new BrokerNullParameterException(
		    7927, 1400, 
		    "event_type_names");
	    }

	    if (BrokerPacked.isPrintable(client_group_name)) {
		// ok to send
	    } else {
		throw new BrokerUnknownClientGroupException(8028,
							    1471, 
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
			7928, 1400, 
			"event_type_names["+i+"]");
		} else {
		    if (BrokerPacked.isValidEventString(event_type_names[i])) {
			buf.append(" "+event_type_names[i]);
		    } else {
			throw new BrokerUnknownEventTypeException(7929,
								  1490, 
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
						 1450);
	    } else if (reply.reply_type == 2) {
		// ok
	    } else if (reply.reply_type == 1) {
		if (reply.err_code == 47) {
		    throw new BrokerUnknownClientGroupException(8029,
								1471, 
								client_group_name);
		} else if (reply.err_code == 53) {
		    // For err_code 53 the reply string starts with the quoted name of the event type the
		    // broker rejected, so parsing starts at position 0.
		    String et_name = BrokerConnection.parseQuotedStringFromString(
			reply.reply_string, 0);
		    throw new BrokerUnknownEventTypeException(8030,
							      1490, 
							      et_name);
		} else if (reply.err_code == 13) {
		    throw new BrokerNoPermissionException(8031,
							  1382);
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
						       1230);
	    }

	    if (client_group_name == null) {
		throw new BrokerNullParameterException(
		    7934, 1400, 
		    "client_group_name");
	    }

	    if (BrokerPacked.isPrintable(client_group_name)) {
		// ok to send
	    } else {
		throw new BrokerUnknownClientGroupException(8032,
							    1471, 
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
						 1450);
	    } else if (reply.reply_type == 2) {
		return parseNameList(reply.reply_string);
	    } else if (reply.reply_type == 1) {
		if (reply.err_code == 47) {
		    throw new BrokerUnknownClientGroupException(8033,
								1471, 
								client_group_name);
		} else if (reply.err_code == 13) {
		    throw new BrokerNoPermissionException(8034,
							  1382);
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
						       1230);
	    }

	    if (client_group_name == null) {
		throw new BrokerNullParameterException(
		    7939, 1400, 
		    "client_group_name");
	    }

	    if (event_type_names == null) {
		throw new BrokerNullParameterException(
		    7940, 1400, 
		    "event_type_names");
	    }

	    if (BrokerPacked.isPrintable(client_group_name)) {
		// ok to send
	    } else {
		throw new BrokerUnknownClientGroupException(8035,
							    1471, 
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
			7941, 1400, 
			"event_type_names["+i+"]");
		} else {
		    if (BrokerPacked.isValidEventString(event_type_names[i])) {
			buf.append(" "+event_type_names[i]);
		    } else {
			throw new BrokerUnknownEventTypeException(7942,
								  1490, 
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
						 1450);
	    } else if (reply.reply_type == 2) {
		// ok
	    } else if (reply.reply_type == 1) {
		if (reply.err_code == 47) {
		    throw new BrokerUnknownClientGroupException(8036,
								1471, 
								client_group_name);
		} else if (reply.err_code == 53) {
		    String et_name = BrokerConnection.parseQuotedStringFromString(
			reply.reply_string, 0);
		    throw new BrokerUnknownEventTypeException(8037,
							      1490, 
							      et_name);
		} else if (reply.err_code == 13) {
		    throw new BrokerNoPermissionException(8038,
							  1382);
		} else if (reply.err_code == 17) {
		    // Unlike the publish list setter, err_code 17 is mapped here to a permission error.
		    throw new BrokerNoPermissionException(6036,
							  1385);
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
						       1230);
	    }

	    if (client_group_name == null) {
		throw new BrokerNullParameterException(
		    7947, 1400, 
		    "client_group_name");
	    }

	    if (BrokerPacked.isPrintable(client_group_name)) {
		// ok to send
	    } else {
		throw new BrokerUnknownClientGroupException(8039,
							    1471, 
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
						 1450);
	    } else if (reply.reply_type == 2) {
		// the reply data holds the stats fields; build an event from them
		return BrokerEvent.fromBinData(null, reply.data);
	    } else if (reply.reply_type == 1) {
		if (reply.err_code == 47) {
		    throw new BrokerUnknownClientGroupException(8040,
								1471, 
								client_group_name);
		} else if (reply.err_code == 13) {
		    throw new BrokerNoPermissionException(8041,
							  1382);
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
						       1230);
	    }

	    if (client_group_name == null) {
		throw new BrokerNullParameterException(
		    7963, 1400, 
		    "client_group_name");
	    }

	    if (BrokerPacked.isPrintable(client_group_name)) {
		// ok to send
	    } else {
		throw new BrokerUnknownClientGroupException(8049,
							    1471, 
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
						 1450);
	    } else if (reply.reply_type == 2) {
		// The ACL is built from the text reply string. The stats call, by contrast, reads the
		// binary reply data.
		BrokerAccessControlList acl = 
		    BrokerAccessControlList.createFromString(reply.reply_string);
		return acl;
	    } else if (reply.reply_type == 1) {
		if (reply.err_code == 47) {

		    throw new BrokerUnknownClientGroupException(8050,
								1471, 
								client_group_name);
		} else if (reply.err_code == 81) {
		    // err_code 81 is reported as a security error rather than a permission error.
		    throw new BrokerSecurityException(8051,
						      1443);
		} else if (reply.err_code == 13) {
		    throw new BrokerNoPermissionException(8052,
							  1382);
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



}
