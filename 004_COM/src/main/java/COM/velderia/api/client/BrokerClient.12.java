package COM.velderia.api.client;
import COM.wm.g11n.util.ULocale;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;

/**
 * Each request is a command name plus a space-separated argument string ending in a newline. The
 * reply is matched by sess_id and the returned req_id.
 */
public class BrokerClient
{
    /**
     * This timeout is passed to getReply for every request here. A null reply means it expired,
     * and that is reported as BrokerTimeoutException.
     */
    static int default_timeout = 30000;
    boolean connected;
    private int protocol_version;
    int sess_id;
    BrokerConnection conn;

    /**
     * The request is the id count followed by each id, every item prefixed by a space and the
     * whole ended by a newline. For example, {7, 9} sends " 2 7 9\n". A null array fails at
     * tx_ids.length.
     */
    protected void forgetTx(long[] tx_ids)
	throws BrokerException
    {
	try {
	    if (!connected)
		throw new BrokerInvalidClientException(6347, 1230);
	    // The connection check runs first, so a disconnected client throws even for an empty list.
	    // A connected client with an empty list returns without contacting the broker.
	    if (tx_ids.length == 0)
		return;
	    StringBuffer buf = new StringBuffer();
	    buf.append(" " + tx_ids.length);
	    for (int i = 0; i < tx_ids.length; i++)
		buf.append(" " + tx_ids[i]);
	    buf.append("\n");
	    int req_id =
		sendWithReconnect("tx.forget", buf.toString(), null);
	    BrokerReply reply =
		getReply(conn, sess_id, req_id, default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(6125, 1450);
	    // reply_type 2 is success. Type 1 carries err_code, which is mapped to a specific
	    // exception where known. Other types are passed on without the reply.
	    if (reply.reply_type != 2) {
		if (reply.reply_type == 1) {
		    if (reply.err_code == 430)
			throw new BrokerInvalidTxException(6348, 1741);
		    if (reply.err_code == 432)
			throw new BrokerInvalidTxException(6349, 1742);
		    defaultBrokerException(6350, reply);
		} else
		    defaultBrokerException(6351, null);
	    }
	    return;
	} catch (BrokerException ex) {
	    throw ex;
	}
    }

    /**
     * The external ids are sent after their count, appended unquoted. For example, {"a","b"} sends
     * " 2 a b\n". The err_code checks run in order, and the first match throws.
     */
    protected void forgetExt(String[] ext_ids)
	throws BrokerException
    {
	try {
	    if (!connected)
		throw new BrokerInvalidClientException(6352, 1230);
	    if (ext_ids.length == 0)
		return;
	    StringBuffer buf = new StringBuffer();
	    buf.append(" " + ext_ids.length);
	    for (int i = 0; i < ext_ids.length; i++)
		buf.append(" " + ext_ids[i]);
	    buf.append("\n");
	    int req_id =
		sendWithReconnect("tx.forgetext", buf.toString(), null);
	    BrokerReply reply =
		getReply(conn, sess_id, req_id, default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(6353, 1450);
	    if (reply.reply_type != 2) {
		if (reply.reply_type == 1) {
		    if (reply.err_code == 430)
			throw new BrokerInvalidTxException(6354, 1741);
		    if (reply.err_code == 432)
			throw new BrokerInvalidTxException(6355, 1742);
		    if (reply.err_code == 431)
			throw new BrokerInvalidTxException(6356, 1742);
		    if (reply.err_code == 431)
			throw new BrokerInvalidTxException(6126, 1742);
		    if (reply.err_code == 433)
			throw new BrokerInvalidTxException(6357, 1745);
		    if (reply.err_code == 44)
			throw new BrokerInvalidTxException(6358, 1749);
		    if (reply.err_code == 430)
			throw new BrokerInvalidTxException(6359, 1741);
		    if (reply.err_code == 13)
			throw new BrokerInvalidTxException(6360, 1640);
		    defaultBrokerException(6361, reply);
		} else
		    defaultBrokerException(6362, null);
	    }
	    return;
	} catch (BrokerException ex) {
	    throw ex;
	}
    }

    /**
     * Each reply entry holds two quoted strings, a transaction id and an external id. Only the
     * non-empty external ids are returned, with duplicates collapsed because the map is keyed by
     * the id itself. Order follows the HashMap, not the reply. For example, three entries with
     * external ids "x", "" and "x" return one element, "x".
     */
    protected String[] recoverTx()
	throws BrokerException
    {
	try {
	    if (!connected)
		throw new BrokerInvalidClientException(6363, 1230);
	    StringBuffer buf = new StringBuffer();
	    buf.append("\n");
	    int req_id =
		sendWithReconnect("tx.recover", buf.toString(), null);
	    BrokerReply reply =
		getReply(conn, sess_id, req_id, default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(6127, 1450);
	    if (reply.reply_type == 2) {
		int pos = 0;
		HashMap result = new HashMap();
		int end =
		    BrokerConnection.findNumericParamEnd(reply.reply_string,
							 pos);
		int count =
		    BrokerConnection.parseNumberFromString(reply.reply_string,
							   pos, end);
		pos = end + 1;
		String[] tx_ids = new String[count];
		for (int i = 0; i < count; i++) {
		    end
			= BrokerConnection.findQuotedStringEnd(reply.reply_string,
							       pos);
		    tx_ids[i]
			= BrokerConnection.parseQuotedStringFromString(reply.reply_string,
								       pos);
		    // The transaction id is parsed only to step past it. pos always moves to one past the
		    // end of the field just read, so the next field starts after its separator.
		    pos = end + 1;
		    end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
		    String ex_id
			= BrokerConnection.parseQuotedStringFromString(reply.reply_string,
								       pos);
		    if (ex_id.length() > 0)
			result.put(ex_id, ex_id);
		    pos = end + 1;
		}
		return ((String[])
			(String[]) result.values()
				       .toArray(new String[result.size()]));
	    }
	    if (reply.reply_type == 1) {
		if (reply.err_code == 430)
		    throw new BrokerInvalidTxException(6364, 1741);
		if (reply.err_code == 432)
		    throw new BrokerInvalidTxException(6365, 1742);
		defaultBrokerException(6366, reply);
	    } else
		defaultBrokerException(6367, null);
	    // This is reached only if defaultBrokerException returns without throwing.
	    return null;
	} catch (BrokerException ex) {
	    throw ex;
	}
    }

    /**
     * The wire order is tx_id then seconds, the reverse of the parameter order. For example,
     * seconds 60 and tx_id 5 send " 5 60\n".
     */
    protected void setTxTimeout(int seconds, long tx_id)
	throws BrokerException
    {
	try {
	    if (!connected)
		throw new BrokerInvalidClientException(6368, 1230);
	    StringBuffer buf = new StringBuffer();
	    buf.append(" ");
	    buf.append(tx_id);
	    buf.append(" ");
	    buf.append(seconds);
	    buf.append("\n");
	    int req_id
		= sendWithReconnect("tx.settimeout", buf.toString(), null);
	    BrokerReply reply
		= getReply(conn, sess_id, req_id, default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(6128, 1450);
	    if (reply.reply_type != 2) {
		if (reply.reply_type == 1) {
		    if (reply.err_code == 430)
			throw new BrokerInvalidTxException(6369, 1741);
		    if (reply.err_code == 432)
			throw new BrokerInvalidTxException(6370, 1742);
		    defaultBrokerException(6371, reply);
		} else
		    defaultBrokerException(6372, null);
	    }
	    return;
	} catch (BrokerException ex) {
	    throw ex;
	}
    }

    protected int getTxTimeout(long tx_id)
	throws BrokerException
    {
	try {
	    if (!connected)
		throw new BrokerInvalidClientException(6373, 1230);
	    StringBuffer buf = new StringBuffer();
	    buf.append(" ");
	    buf.append(tx_id);
	    buf.append("\n");
	    int req_id =
		sendWithReconnect("tx.gettimeout", buf.toString(), null);
	    BrokerReply reply =
		getReply(conn, sess_id, req_id, default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(6129, 1450);
	    // The timeout is the leading number of the reply.
	    if (reply.reply_type == 2) {
		int end =
		    BrokerConnection.findNumericParamEnd(reply.reply_string,
							 0);
		return BrokerConnection.parseNumberFromString(reply.reply_string,
							      0, end);
	    }
	    if (reply.reply_type == 1) {
		if (reply.err_code == 430)
		    throw new BrokerInvalidTxException(6374, 1741);
		if (reply.err_code == 432)
		    throw new BrokerInvalidTxException(6375, 1742);
		defaultBrokerException(6376, reply);
	    } else
		defaultBrokerException(6377, null);
	    // This is reached only if defaultBrokerException returns. Callers then see 0.
	    return 0;
	} catch (BrokerException ex) {
	    throw ex;
	}
    }

    public void resetSessionFilters()
	throws BrokerException
    {
	try {
	    if (!connected)
		throw new BrokerInvalidClientException(6454, 1230);
	    // The argument is a filter count of zero, which replaces the session filters with none.
	    int req_id = sendWithReconnect("setfilter", " 0\n", null);
	    BrokerReply reply
		= getReply(conn, sess_id, req_id, default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(6455, 1450);
	    if (reply.reply_type != 2) {
		if (reply.reply_type == 1)
		    defaultBrokerException(6456, null);
	    }
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.resetSessionFilters");
	    throw ex;
	}
    }

    public void setSessionFilter(BrokerFilterDescriptor filter)
	throws BrokerException
    {
	try {
	    if (!connected)
		throw new BrokerInvalidClientException(6457, 1230);
	    if (filter.eventTypeName == null)
		throw new BrokerNullParameterException(6458, 1400,
						       "eventTypeName");
	    // The request is a count of 1, the quoted event type name and the quoted expression. A
	    // null filterExpr is sent as an empty quoted string.
	    StringBuffer buf = new StringBuffer();
	    buf.append(" ");
	    buf.append("1");
	    buf.append(" ");
	    appendQuoted(buf, filter.eventTypeName);
	    buf.append(" ");
	    if (filter.filterExpr != null)
		appendQuoted(buf, filter.filterExpr);
	    else
		appendQuoted(buf, "");
	    buf.append("\n");
	    int req_id = sendWithReconnect("setfilter", buf.toString(), null);
	    BrokerReply reply
		= getReply(conn, sess_id, req_id, default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(6459, 1450);
	    if (reply.reply_type != 2) {
		if (reply.reply_type == 1)
		    processFilterError(reply, filter);
		else
		    defaultBrokerException(6468, reply);
	    }
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.setSessionFilter");
	    throw ex;
	}
    }

    /**
     * The reply is read as a number that is skipped, then the index of the failing filter, then a
     * quoted error tag. An index outside the array is treated as a protocol error. For tags 57 and
     * 59, a character position and a quoted hint follow the tag. For tags 56, 58, 60, 61 and 62,
     * only a position follows.
     */
    void processFilterError(BrokerReply reply,
			    BrokerFilterDescriptor[] filter)
	throws BrokerException
    {
	int pos = 0;
	int end = BrokerConnection.findNumericParamEnd(reply.reply_string,
						       pos);
	// The value is discarded. Only its end is used to move past it.
	BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
	pos = end + 1;
	end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
	int index = BrokerConnection.parseNumberFromString(reply.reply_string,
							   pos, end);
	pos = end + 1;
	if (index >= 0 && index < filter.length) {
	    end = BrokerConnection.findQuotedStringEnd(reply.reply_string,
						       pos);
	    String errinfo
		= BrokerConnection.parseQuotedStringFromString(reply.reply_string,
							       pos);
	    pos = end + 1;
	    // "filterexist" is not treated as a failure, so the method returns without throwing.
	    if (!errinfo.equals("filterexist")) {
		if (errinfo.equals("etunknown"))
		    throw new BrokerUnknownEventTypeException(6473, 1490,
							      (filter
							       [index]
							       .eventTypeName));
		if (errinfo.equals("noperm"))
		    throw new BrokerNoPermissionException(6474, 1377,
							  (filter
							   [index]
							   .eventTypeName));
		if (errinfo.equals("badfilter")) {
		    // A filter sent without an expression is reported with "" so the exception text is
		    // never null.
		    if (filter[index].filterExpr == null)
			throw new BrokerInvalidSubscriptionException(6475,
								     1310,
								     "");
		    throw new BrokerInvalidSubscriptionException(6476,
								 1310,
								 (filter
								  [index]
								  .filterExpr));
		}
		if (errinfo.equals("57")) {
		    end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
		    int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
		    pos = end + 1;
		    String hint
			= BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
		    throw new BrokerInvalidSubscriptionException(6490, 1316,
								 char_pos,
								 hint);
		}
		if (errinfo.equals("59")) {
		    end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
		    int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
		    pos = end + 1;
		    String hint_value = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
		    throw new BrokerInvalidSubscriptionException(6491, 1318,
								 char_pos,
								 hint_value);
		}
		if (errinfo.equals("56")) {
		    end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
		    int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
		    throw new BrokerInvalidSubscriptionException(6492, 1315,
								 char_pos);
		}
		if (errinfo.equals("58")) {
		    end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
		    int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
		    throw new BrokerInvalidSubscriptionException(6493, 1317,
								 char_pos);
		}
		if (errinfo.equals("60")) {
		    end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
		    int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
		    throw new BrokerInvalidSubscriptionException(6494, 1319,
								 char_pos);
		}
		if (errinfo.equals("61")) {
		    end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
		    int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
		    throw new BrokerInvalidSubscriptionException(6495, 2310,
								 char_pos);
		}
		if (errinfo.equals("62")) {
		    end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
		    int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
		    throw new BrokerInvalidSubscriptionException(6496, 2311,
								 char_pos);
		}
		// Any tag not matched above goes to the generic broker error.
		defaultBrokerException(6477, reply);
	    }
	} else
	    throw new BrokerProtocolException(6473, 1433);
    }

    /**
     * This is the single-filter form. Only err_code 105 carries a filter error tag. Any other code
     * is rejected as a protocol error before the string is read.
     */
    void processFilterError(BrokerReply reply,
			    BrokerFilterDescriptor filter)
	throws BrokerException
    {
	// Parsing starts at character 4. Whatever comes before that offset is not read.
	int pos = 4;
	if (reply.err_code != 105)
	    throw new BrokerProtocolException(6460, 1433);
	int end = BrokerConnection.findQuotedStringEnd(reply.reply_string,
						       pos);
	String errinfo
	    = BrokerConnection.parseQuotedStringFromString(reply.reply_string,
							   pos);
	pos = end + 1;
	if (!errinfo.equals("filterexist")) {
	    if (errinfo.equals("etunknown"))
		throw new BrokerUnknownEventTypeException(6461, 1490,
							  filter.eventTypeName);
	    if (errinfo.equals("noperm"))
		throw new BrokerNoPermissionException(6462, 1377,
						      filter.eventTypeName);
	    // Here "badfilter" raises BrokerFilterParseException, while the array form raises
	    // BrokerInvalidSubscriptionException.
	    if (errinfo.equals("badfilter"))
		throw new BrokerFilterParseException(6463, 1130,
						     filter.filterExpr);
	    if (errinfo.equals("57")) {
		end = BrokerConnection.findNumericParamEnd(reply.reply_string,
							   pos);
		int char_pos
		    = BrokerConnection.parseNumberFromString(reply.reply_string,
							     pos, end);
		pos = end + 1;
		String hint
		    = BrokerConnection.parseQuotedStringFromString(reply.reply_string,
								   pos);
		throw new BrokerInvalidSubscriptionException(6484, 1316,
							     char_pos, hint);
	    }
	    if (errinfo.equals("59")) {
		end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
		int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
		pos = end + 1;
		String hint_value = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
		throw new BrokerInvalidSubscriptionException(6485, 1318,
							     char_pos, hint_value);
	    }
	    if (errinfo.equals("56")) {
		end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
		int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
		throw new BrokerInvalidSubscriptionException(6486, 1315,
							     char_pos);
	    }
	    if (errinfo.equals("58")) {
		end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
		int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
		throw new BrokerInvalidSubscriptionException(6487, 1317,
							     char_pos);
	    }
	    if (errinfo.equals("60")) {
		end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
		int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
		throw new BrokerInvalidSubscriptionException(6497, 1319,
							     char_pos);
	    }
	    if (errinfo.equals("61")) {
		end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
		int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
		throw new BrokerInvalidSubscriptionException(6488, 2310,
							     char_pos);
	    }
	    if (errinfo.equals("62")) {
		end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
		int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
		throw new BrokerInvalidSubscriptionException(6489, 2311,
							     char_pos);
	    }
	    if (reply.err_code == 108) {
		String et_name
		    = BrokerConnection.parseQuotedStringFromString(reply.reply_string,
								   0);
		throw new BrokerUnknownEventTypeException(6464, 1490, et_name);
	    }
	    if (reply.err_code == 44) {
		String filter_expr
		    = BrokerConnection.parseQuotedStringFromString(reply.reply_string,
								   0);
		throw new BrokerInvalidFilterException(6465, 1729,
						       filter_expr);
	    }
	    defaultBrokerException(6467, reply);
	}
    }

    /**
     * Every eventTypeName is checked before the request is built, so a null in any slot means
     * nothing is sent. An empty array is rejected rather than sent as a zero count. A null array
     * fails at filter.length.
     */
    public void setSessionFilters(BrokerFilterDescriptor[] filter)
	throws BrokerException
    {
	try {
	    if (!connected)
		throw new BrokerInvalidClientException(6469, 1230);
	    if (filter.length == 0)
		throw new BrokerNullParameterException(6470, 1400, "filter");
	    for (int i = 0; i < filter.length; i++) {
		if (filter[i].eventTypeName == null)
		    throw new BrokerNullParameterException(6471, 1400,
							   "eventTypeName");
	    }
	    StringBuffer buf = new StringBuffer();
	    // The request is the filter count followed, for each filter, by its name and its quoted
	    // expression. A null expression is sent as an empty quoted string.
	    buf.append(" " + filter.length);
	    for (int i = 0; i < filter.length; i++) {
		buf.append(" ");
		buf.append(filter[i].eventTypeName);
		buf.append(" ");
		if (filter[i].filterExpr != null)
		    appendQuoted(buf, filter[i].filterExpr);
		else
		    appendQuoted(buf, "");
	    }
	    buf.append("\n");
	    int req_id = sendWithReconnect("setfilter", buf.toString(), null);
	    BrokerReply reply
		= getReply(conn, sess_id, req_id, default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(6472, 1450);
	    if (reply.reply_type != 2) {
		if (reply.reply_type == 1)
		    processFilterError(reply, filter);
		else
		    defaultBrokerException(6478, null);
	    }
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.setSessionFilters");
	    throw ex;
	}
    }

    public BrokerFilterDescriptor[] getSessionFilters()
	throws BrokerException
    {
	// This check sits outside the try, so its exception is not tagged with the method name.
	if (!connected)
	    throw new BrokerInvalidClientException(6479, 1230);
	try {
	    int req_id = sendWithReconnect("getfilter", "\n", null);
	    BrokerReply reply
		= conn.getReply(sess_id, req_id, default_timeout);
	    if (reply.reply_type == 2) {
		int pos = 0;
		String event_type_name = null;
		String filter = null;
		// The reply is a count followed by pairs of quoted strings, the event type name and the
		// filter expression. A count of 0 yields an empty array.
		int end
		    = BrokerConnection.findNumericParamEnd(reply.reply_string,
							   pos);
		int size
		    = BrokerConnection.parseNumberFromString(reply.reply_string,
							     pos, end);
		pos = end + 1;
		BrokerFilterDescriptor[] filters
		    = new BrokerFilterDescriptor[size];
		for (int i = 0; i < size; i++) {
		    end = BrokerConnection.findQuotedStringEnd(reply
								   .reply_string,
							       pos);
		    event_type_name
			= BrokerConnection.parseQuotedStringFromString(reply
								       .reply_string,
								       pos);
		    pos = end + 1;
		    end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
		    filter = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
		    pos = end + 1;
		    filters[i]
			= new BrokerFilterDescriptor(event_type_name, filter);
		}
		return filters;
	    }
	    if (reply.reply_type == 1) {
		if (reply.err_code == 108) {
		    String et_name
			= BrokerConnection.parseQuotedStringFromString(reply.reply_string,
								       0);
		    throw new BrokerUnknownEventTypeException(6480, 1490,
							      et_name);
		}
		if (reply.err_code == 44) {
		    String filter_expr
			= BrokerConnection.parseQuotedStringFromString(reply.reply_string,
								       0);
		    throw new BrokerInvalidFilterException(6481, 1729,
							   filter_expr);
		}
		defaultBrokerException(6482, reply);
	    } else
		defaultBrokerException(6483, null);
	    return null;
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.getSessionFilters");
	    throw ex;
	}
    }

    public Locale getServerFilterCollationLocale()
	throws BrokerException
    {
	try {
	    if (!connected)
		throw new BrokerInvalidClientException(9819, 1230);
	    // Brokers below protocol version 4 are rejected before any request is sent.
	    if (protocol_version < 4)
		throw new BrokerIncompatibleVersionException(9820, 2023);
	    int req_id = sendWithReconnect("getfiltcoll", "\n", null);
	    BrokerReply reply
		= getReply(conn, sess_id, req_id, default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(9821, 1450);
	    // The reply holds one quoted POSIX locale name. An empty or unparsable name becomes an
	    // empty Locale.
	    if (reply.reply_type == 2) {
		int pos = 0;
		String posix_locale = null;
		BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
		posix_locale
		    = BrokerConnection.parseQuotedStringFromString(reply.reply_string,
								   pos);
		return getJavaLocaleFromPOSIX(posix_locale);
	    }
	    if (reply.reply_type == 1) {
		if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(9822, 1382);
		if (reply.err_code == 16)
		    throw new BrokerFailureException(9823, 2017);
		if (reply.err_code == 55)
		    throw new BrokerFailureException(9824, 2016);
		if (reply.err_code == 18)
		    throw new BrokerFailureException(9825, 2018);
		defaultBrokerException(9826, reply);
	    } else
		defaultBrokerException(9827, null);
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.getFilterCollationLocale");
	    throw ex;
	}
	// This is reached only if defaultBrokerException returns. It yields an empty Locale.
	return new Locale("", "");
    }

    /**
     * An empty language, or a locale that ULocale cannot parse, yields "". A null locale fails at
     * getLanguage.
     */
    static String getPOSIXLocaleFromJava(Locale locale) {
        try {
            if (!locale.getLanguage().equals("")) {
		String urn = ULocale.getULocale(locale);
                return ULocale.getPosixFromULocale(urn);
            }
        }
        catch (ParseException ex) { /* ignore */ }

        return new String("");
    }
    
    /**
     * A null or empty name, or one that ULocale cannot parse, yields Locale("", "") instead of an
     * exception.
     */
    static Locale getJavaLocaleFromPOSIX(String posix_locale) {
	try {
	    if (posix_locale != null && !posix_locale.equals(""))
	    {
		String urn = ULocale.getULocaleFromPosix(posix_locale);
		return ULocale.getJavaLocale(urn);
	    }
	} catch (ParseException ex) {
	    /* ignore */
	}
        return new Locale("", "");
    }
}
