package COM.velderia.api.client;

/**
 *  Administrative functions for a Broker user client session.
 */ 
public class BrokerAdminClient extends BrokerClient {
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
		throw new BrokerInvalidClientException(6038, 1230);

	    if (client_id == null)
		throw new BrokerNullParameterException(8507, 1400,
					    "client_id");

	    // A non-printable id is reported as an unknown client without asking the broker, the same
	    // outcome as the broker's err_code 46.
	    if (!BrokerPacked.isPrintable(client_id))
		throw new BrokerUnknownClientIdException(8508, 1481,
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
		throw new BrokerTimeoutException(8509, 1450);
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
		if (reply.err_code == 46)
		    throw new BrokerUnknownClientIdException(8739, 1481,
						client_id);
		else if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(8738, 1382);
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
		throw new BrokerInvalidClientException(8512, 1230);

	    if (client_id == null)
		throw new BrokerNullParameterException(8513, 1400,
					    "client_id");

	    if (infoset == null)
		throw new BrokerNullParameterException(8514, 1400,
					    "infoset");

	    if (!BrokerPacked.isPrintable(client_id))
		throw new BrokerUnknownClientIdException(8516, 1481,
					client_id);

	    String infoset_name = infoset.getTypeName();
	    // The infoset's type name is checked before serialization, so an illegal name never
	    // reaches the broker.
	    if (!BrokerPacked.isValidInfosetString(infoset_name))
		throw new BrokerInvalidEventTypeNameException(9021, 1276,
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
		throw new BrokerTimeoutException(8517, 1450);
	    } else if (reply.reply_type == 2) {
		// just successful return
	    } else if (reply.reply_type == 1) {

		// This uses the same error mapping as the other per-client requests: 46 is an unknown
		// client and 13 is no permission.
		if (reply.err_code == 46)
		    throw new BrokerUnknownClientIdException(8518, 1481,
						client_id);
		else if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(8519, 1382);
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
	   throw new BrokerInvalidClientException(8208, 1230);

	if (client_id == null)
	   throw new BrokerNullParameterException(8209, 1400,
					    "client_id");

	if (!BrokerPacked.isPrintable(client_id))
	    throw new BrokerUnknownClientIdException(8210, 1481,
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
	    throw new BrokerTimeoutException(8211, 1450);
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

	    if (reply.err_code == 46)
		throw new BrokerUnknownClientIdException(8212, 1481,
					 client_id);
	    else if (reply.err_code == 13)
		throw new BrokerNoPermissionException(8213, 1382);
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
		throw new BrokerNullParameterException(8216, 1400,
					"client_id");

	    if (event_type_name == null)
		throw new BrokerNullParameterException(8217, 1400,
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
		throw new BrokerInvalidClientException(8218, 1230);

	    if (client_id == null)
		throw new BrokerNullParameterException(8219, 1400,
					    "client_id");

	    if (sub == null)
		throw new BrokerNullParameterException(8220, 1400,
					    "sub");

	    if (sub.event_type_name == null)
		throw new BrokerNullParameterException(8221, 1400,
					    "sub.event_type_name");

	    // A negative sub_id is rejected locally with an out-of-range error.
	    if (sub.sub_id < 0)
		throw new BrokerOutOfRangeException(8222, 1422);

	    if (!BrokerPacked.isPrintable(client_id))
		throw new BrokerUnknownClientIdException(8223, 1481,
					client_id);

	    if (!BrokerPacked.isValidEventString(sub.event_type_name))
		throw new BrokerUnknownEventTypeException(8224, 1490,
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
		throw new BrokerTimeoutException(8225, 1450);
	    } else if (reply.reply_type == 2) {
		// just successful return
	    } else if (reply.reply_type == 1) {

		if (reply.err_code == 46)
		    throw new BrokerUnknownClientIdException(8226, 1481,
					 client_id);
		else if (reply.err_code == 42) {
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
			throw new BrokerUnknownEventTypeException(8227, 1490,
					sub.event_type_name);
		    } else if (errinfo.equals("noperm")) {
			throw new BrokerNoPermissionException(8228, 1377,
					sub.event_type_name);
		    } else if (errinfo.equals("badfilter")) {
			throw new BrokerInvalidSubscriptionException(8229, 1310,
					filter);
		    } else {
			// Any error detail not listed above becomes a generic invalid-subscription exception.
			throw new BrokerInvalidSubscriptionException(8230, 9999);
		    }

		} else if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(8231, 1382);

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
		throw new BrokerInvalidClientException(8234, 1230);

	    if (client_id == null)
		throw new BrokerNullParameterException(8235, 1400,
					    "client_id");

	    if (subs == null)
		throw new BrokerNullParameterException(8236, 1400,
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
		    throw new BrokerNullParameterException(8298, 1400,
					    "subs[" + i + "]");

		if (subs[i].event_type_name == null)
		    throw new BrokerNullParameterException(8237, 1400,
				    "subs[" + i + "].event_type_name");

		// A negative sub_id in any element rejects the whole request before anything is sent.
		if (subs[i].sub_id < 0)
		    throw new BrokerOutOfRangeException(8238, 1422);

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
		throw new BrokerTimeoutException(8239, 1450);
	    } else if (reply.reply_type == 2) {
		// just successful return
	    } else if (reply.reply_type == 1) {

		if (reply.err_code == 46)
		    throw new BrokerUnknownClientIdException(8240, 1481,
					 client_id);
		else if (reply.err_code == 42) {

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
			throw new BrokerProtocolException(6039, 1433);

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
			throw new BrokerUnknownEventTypeException(8241, 1490,
					subs[index].event_type_name);
		    } else if (errinfo.equals("noperm")) {
			throw new BrokerNoPermissionException(8242, 1377,
					subs[index].event_type_name);
		    } else if (errinfo.equals("badfilter")) {
			// A null filter is reported as "" in the exception, matching what was sent.
			String filter = subs[index].filter;
			if (filter == null)
			    filter = "";
			throw new BrokerInvalidSubscriptionException(8243, 1310,
					filter);
		    } else {
			// Any error detail not listed above becomes a generic invalid-subscription exception.
			throw new BrokerInvalidSubscriptionException(8244, 9999);
		    }

		} else if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(8245, 1382);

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
		throw new BrokerInvalidClientException(8248, 1230);

	    if (client_id == null)
		throw new BrokerNullParameterException(8249, 1400,
					    "client_id");

	    if (sub == null)
		throw new BrokerNullParameterException(8250, 1400,
					    "sub");

	    if (sub.event_type_name == null)
		throw new BrokerNullParameterException(8251, 1400,
					    "sub.event_type_name");

	    if (!BrokerPacked.isPrintable(client_id))
		throw new BrokerUnknownClientIdException(8252, 1481,
					client_id);

	    if (!BrokerPacked.isValidEventString(sub.event_type_name))
		throw new BrokerUnknownEventTypeException(8253, 1490,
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
		throw new BrokerTimeoutException(8254, 1450);
	    } else if (reply.reply_type == 2) {
		// just successful return
	    } else if (reply.reply_type == 1) {

		// err_code 52 is reported as an invalid subscription, in addition to the usual 46 and 13.
		if (reply.err_code == 46)
		    throw new BrokerUnknownClientIdException(8255, 1481,
					 client_id);
		else if (reply.err_code == 52)
		    throw new BrokerInvalidSubscriptionException(8256, 1313);
		else if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(8257, 1382);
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
		throw new BrokerInvalidClientException(8260, 1230);

	    if (client_id == null)
		throw new BrokerNullParameterException(8261, 1400,
					    "client_id");

	    if (subs == null)
		throw new BrokerNullParameterException(8262, 1400,
					    "subs");

	    // An empty array returns before the isPrintable check, so a non-printable client_id with
	    // no subscriptions also returns without error.
	    if (subs.length == 0)
		return;

	    if (!BrokerPacked.isPrintable(client_id))
		throw new BrokerUnknownClientIdException(8263, 1481,
					client_id);

	    StringBuffer buf = new StringBuffer();
	    buf.append(" ");
	    appendQuoted(buf, client_id);
	    for (int i = 0; i < subs.length; i++) {
		if (subs[i] == null)
		   throw new BrokerNullParameterException(8299, 1400,
					    "subs[" + i + "]");

		if (subs[i].event_type_name == null)
		   throw new BrokerNullParameterException(8264, 1400,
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
		throw new BrokerTimeoutException(8265, 1450);
	    } else if (reply.reply_type == 2) {
		// just successful return
	    } else if (reply.reply_type == 1) {

		if (reply.err_code == 46)
		    throw new BrokerUnknownClientIdException(8266, 1481,
					 client_id);
		else if (reply.err_code == 52)
		    throw new BrokerInvalidSubscriptionException(8267, 1313);
		else if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(8268, 1382);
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
		throw new BrokerInvalidClientException(8271, 1230);

	    if (client_id == null)
		throw new BrokerNullParameterException(8272, 1400,
					    "client_id");

	    if (!BrokerPacked.isPrintable(client_id))
		throw new BrokerUnknownClientIdException(8273, 1481,
					client_id);

	    // Only -1 (no limit) or values of 1 and above are accepted. Both 0 and anything below -1
	    // are rejected before a request is sent.
	    if (limit < -1 || limit == 0)
		throw new BrokerOutOfRangeException(8274, 1410);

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
		throw new BrokerTimeoutException(8275, 1450);
	    } else if (reply.reply_type == 2) {
		// just return successful
	    } else if (reply.reply_type == 1) {

		// err_code 75 and 13 both become BrokerNoPermissionException, but with different codes.
		// err_code 44 is the broker rejecting the limit as out of range.
		if (reply.err_code == 46)
		    throw new BrokerUnknownClientIdException(8276, 1481,
					 client_id);

		else if (reply.err_code == 75)
		    throw new BrokerNoPermissionException(8277, 1376);

		else if (reply.err_code == 44)
		    throw new BrokerOutOfRangeException(8278, 1410);

		else if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(8279, 1382);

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
		throw new BrokerInvalidClientException(9012, 1230);

	    if (client_id == null)
		throw new BrokerNullParameterException(9013, 1400,
					    "client_id");

	    if (!BrokerPacked.isPrintable(client_id))
		throw new BrokerUnknownClientIdException(9014, 1481,
					client_id);

	    // Only non-negative sequence numbers are sent. The long is written as a decimal field.
	    if (seqn < 0)
		throw new BrokerOutOfRangeException(9015, 1415);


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
		throw new BrokerTimeoutException(9016, 1450);
	    } else if (reply.reply_type == 2) {
		// just return successful
	    } else if (reply.reply_type == 1) {

		if (reply.err_code == 46)
		    throw new BrokerUnknownClientIdException(9017, 1481,
					 client_id);

		else if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(9018, 1382);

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

}
