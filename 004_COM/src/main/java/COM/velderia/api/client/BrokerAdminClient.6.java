package COM.velderia.api.client;

/**
 * Admin-side requests that change event type infosets, event types and client groups on the
 * broker. Every method checks the connection and its arguments before it sends anything.
 */
public class BrokerAdminClient extends BrokerClient {

    /**
     * Indexed by a client group's life_cycle, which is range-checked to 1 or 2 before use.
     */
    private final static String[] life_cycle_strings = {
	"-x", "-id", "-ed",
    };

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
		throw new BrokerInvalidClientException(8132, 1230);
	    }
	    if (event_type_name == null) {
		throw new BrokerNullParameterException(8133, 1400,
					"event_type_name");
	    }
	    if (infosets == null) {
		throw new BrokerNullParameterException(8134, 1400,
					"infosets");
	    }
	    // A name that fails the format check is reported as an unknown event type, not as an
	    // invalid name.
	    if (! BrokerPacked.isValidEventString(event_type_name)) {
		throw new BrokerUnknownEventTypeException(8301, 1490,
					event_type_name);
	    }
	    total_size = 0;
	    for (i=0; i < infosets.length; i++) {
		if (infosets[i] == null) {
		  throw new BrokerNullParameterException(8135, 1400,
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
		    throw new BrokerInvalidEventTypeNameException(9022, 1276,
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
		throw new BrokerTimeoutException(8136, 1450);
	    }
	    // reply type 2 is success, 1 is an error with an error code
	    if (reply.reply_type != 2) {
		if (reply.reply_type == 1) {
		    if (reply.err_code==53) {
			throw new BrokerUnknownEventTypeException(8137, 1490,
					event_type_name);
		    } else if (reply.err_code==13) {
			throw new BrokerNoPermissionException(8138, 1382);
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
		throw new BrokerInvalidClientException(8141, 1230);
	    }
	    if (event_type_name == null) {
		throw new BrokerNullParameterException(8142, 1400,
					"event_type_name");
	    }
	    if (infoset_name == null) {
		throw new BrokerNullParameterException(8143, 1400,
					"infoset_name");
	    }
	    if (! BrokerPacked.isValidEventString(event_type_name)) {
		throw new BrokerUnknownEventTypeException(8144, 1490,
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
		throw new BrokerTimeoutException(8146, 1450);
	    }
	    if (reply.reply_type != 2) {
		if (reply.reply_type == 1) {
		    if (reply.err_code==53) {
			throw new BrokerUnknownEventTypeException(8147, 1490,
					event_type_name);
		    } else if (reply.err_code==49) {
			throw new BrokerUnknownInfosetException(8148, 1500,
					event_type_name, infoset_name);
		    } else if (reply.err_code==13) {
			throw new BrokerNoPermissionException(8149, 1382);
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
		throw new BrokerInvalidClientException(8152, 1230);
	    }
	    if (event_type_name == null) {
		throw new BrokerNullParameterException(8153, 1400,
					"event_type_name");
	    }
	    if (infoset_names == null) {
		throw new BrokerNullParameterException(8154, 1400,
					"infoset_names");
	    }
	    if (! BrokerPacked.isValidEventString(event_type_name)) {
		throw new BrokerUnknownEventTypeException(8155, 1490,
					event_type_name);
	    }
	    StringBuffer buf = new StringBuffer();
	    buf.append(" " + event_type_name);
	    for (i = 0; i < infoset_names.length; i++) {
		if (infoset_names[i] == null) {
		     throw new BrokerNullParameterException(8156, 1400,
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
		throw new BrokerTimeoutException(8157, 1450);
	    }
	    if (reply.reply_type != 2) {
		if (reply.reply_type == 1) {
		    if (reply.err_code == 53) {
			throw new BrokerUnknownEventTypeException(8158, 1490,
					event_type_name);
		    } else if (reply.err_code != 49) {
			if (reply.err_code == 13) {
			    throw new BrokerNoPermissionException(8160, 1382);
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
     * Lists of arrays of strings for encodings of information in APIs
     */
    private final static String[] encrypt_strings = {
	"none", "export", "domestic",
    };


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
	    throw new BrokerInvalidClientException(8816, 1230);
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
		    throw new BrokerNullParameterException(8817, 1400,
					"event_types["+i+"]");
		}
		if (event_types[i].type_def == null) {
		    throw new BrokerNullParameterException(8818, 1400,
					"event_types["+i+"].type_def");
		}
		if (event_types[i].infosets != null) {
		  for (j=0; j<event_types[i].infosets.length; j++) {
		    if (event_types[i].infosets[j] == null) {
			throw new BrokerNullParameterException(8819, 1400,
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
		    throw new BrokerNullParameterException(8820, 1400,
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
		    throw new BrokerNullParameterException(8821, 1400,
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
			throw new BrokerOutOfRangeException(8947, 3425);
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
		    throw new BrokerNullParameterException(8822, 1400,
				"client_groups["+i+"]");
		}

		if (client_groups[i].client_group_info == null) {
		    throw new BrokerNullParameterException(8823, 1400,
				"client_groups["+i+"].client_group_info");
		}
		if (client_groups[i].client_group_info.name == null) {
		    throw new BrokerNullParameterException(8824, 1400,
			"client_groups["+i+"].client_group_info.name");
		}
		// See if any earlier CG has the same name
		for (j=0; j<i; j++) {
		    if (client_groups[i].client_group_info.name.equals( client_groups[j].client_group_info.name)) {
			throw new BrokerOutOfRangeException(8946, 3426);
		    }
		}

		life_cycle = client_groups[i].client_group_info.life_cycle;
		// The range check limits life_cycle to 1 or 2, so the lookup below only ever picks "-id"
		// or "-ed".
		if (life_cycle < 1  ||  life_cycle > 2) {
		    throw new BrokerOutOfRangeException(8825, 1427);
		}
		storage_type = client_groups[i].client_group_info.storage_type;
		// storage_type must be 1 to 3 to index storage_type_strings.
		if (storage_type < 1  ||  storage_type > 3) {
		    throw new BrokerOutOfRangeException(8826, 1426);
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
			throw new BrokerOutOfRangeException(8848, 2425);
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
			    throw new BrokerNullParameterException(8827, 1400,
				"client_groups["+i+"].can_publish["+j+"]");
			}
			// Unlike the names to destroy, a malformed name in these lists is rejected rather than
			// replaced.
			if (! BrokerPacked.isValidEventString(temp)) {
			    throw new BrokerUnknownEventTypeException(6040, 1490,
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
			    throw new BrokerNullParameterException(8828, 1400,
				"client_groups["+i+"].can_subscribe["+j+"]");
			}
			if (! BrokerPacked.isValidEventString(temp)) {
			    throw new BrokerUnknownEventTypeException(6041, 1490,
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
                        throw new BrokerIncompatibleVersionException(6042, 1390);
		    buf.append(" "+client_groups[i].log_publish.length);
		    for (j=0; j<client_groups[i].log_publish.length; j++) {
		        temp = client_groups[i].log_publish[j];
		        if (temp == null) {
			    throw new BrokerNullParameterException(6043, 1400,
				"client_groups["+i+"].log_publish["+j+"]");
			}
			if (! BrokerPacked.isValidEventString(temp)) {
			    throw new BrokerUnknownEventTypeException(6044, 1490,
					temp);
			}
			buf.append(" "+temp);
	            }
		}
		if (client_groups[i].log_acknowledge == null) {
		    if (getBrokerVersionNumber() >= 2)  buf.append(" -1");
		} else {
		    if (getBrokerVersionNumber() < 2)
                        throw new BrokerIncompatibleVersionException(6045, 1390);
		    buf.append(" "+client_groups[i].log_acknowledge.length);
		    for (j=0; j<client_groups[i].log_acknowledge.length; j++) {
		        temp = client_groups[i].log_acknowledge[j];
		        if (temp == null) {
			    throw new BrokerNullParameterException(6046, 1400,
				"client_groups["+i+"].log_acknowledge["+j+"]");
			}
			if (! BrokerPacked.isValidEventString(temp)) {
			    throw new BrokerUnknownEventTypeException(6047, 1490,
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
	    throw new BrokerTimeoutException(8829, 1450);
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
	    if (reply.err_code==13) {
		throw new BrokerNoPermissionException(8830, 1382);
	    } else if (reply.err_code==43) {
		// If the name cannot be parsed from the reply, err_value stays empty and the specific
		// exception is still thrown.
		try {
		    err_value = BrokerConnection.parseQuotedStringFromString(
					reply.reply_string, 0);
		} catch (Exception ex) {
		}
		throw new BrokerInvalidEventTypeNameException(8949, 1490,
					err_value);
	    } else if (reply.err_code==39) {
		try {
		    err_value = BrokerConnection.parseQuotedStringFromString(
					reply.reply_string, 0);
		} catch (Exception ex) {
		}
		throw new BrokerInvalidClientGroupNameException(8950, 1600,
					err_value);
	    } else if (reply.err_code==31) {
		throw new BrokerInvalidAccessListException(8951, 1580);
	    } else if (reply.err_code==71) {
		try {
		    err_value = BrokerConnection.parseQuotedStringFromString(
					reply.reply_string, 0);
		} catch (Exception ex) {
		}
		throw new BrokerInvalidTypeDefException(8958, 2353,
					err_value);
	    } else if (reply.err_code==53) {
		try {
		    err_value = BrokerConnection.parseQuotedStringFromString(
					reply.reply_string, 0);
		} catch (Exception ex) {
		}
		throw new BrokerUnknownEventTypeException(8952, 1490,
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

}
