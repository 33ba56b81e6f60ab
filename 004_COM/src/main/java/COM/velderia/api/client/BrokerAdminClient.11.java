package COM.velderia.api.client;

/**
 * Administrative commands for territory gateways, forwarding and transactions. Each method checks
 * the connection and broker version, then sends one text command. A type 2 reply is success. A
 * type 1 reply carries an err_code that maps to a specific exception, and anything else goes to
 * defaultBrokerException.
 */
public class BrokerAdminClient extends BrokerClient
{

	public void setTerritoryGatewayKeepAlive(String territory_name, int KeepAlive)
	throws BrokerException
	{
		try
		{
			if (!connected)
				throw new BrokerInvalidClientException(9868,1230);
			// Keep-alive commands need broker version 5. The connection is checked first, so an
			// unconnected client gets the client error rather than a version error.
			if (getBrokerVersionNumber() < 5)
				throw new BrokerIncompatibleVersionException(9867,2025);
			if (territory_name == null)
				throw new BrokerNullParameterException(9869,1400,"territory_name");
			// Zero is let through. Only negative values are refused before anything is sent.
			if (KeepAlive < 0)
				throw new BrokerOutOfRangeException(9870,1781);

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
				throw new BrokerTimeoutException(9871,1450);
			else if (reply.reply_type == 2)
				return;
			else if (reply.reply_type == 1)
			{
				// Codes 219, 13 and 208 map to unknown territory, no permission and not in
				// territory. Any other code goes to defaultBrokerException with the reply.
				if (reply.err_code == 219)
					throw new BrokerUnknownTerritoryException(9872,1721,territory_name);
				if (reply.err_code == 13)
					throw new BrokerNoPermissionException(9873,1382);
				if (reply.err_code == 208)
					throw new BrokerNotInTerritoryException(9874,1680);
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
				throw new BrokerInvalidClientException(9878,1230);
			if (getBrokerVersionNumber() < 5)
				throw new BrokerIncompatibleVersionException(9877,2025);
			if (territory_name == null)
				throw new BrokerNullParameterException(9879,1400,"territory_name");

			StringBuffer buf = new StringBuffer();
 			buf.append(" ");
			appendQuoted(buf,territory_name);
			buf.append("\n");

			int req_id = sendWithReconnect("gw.getkeepalive",buf.toString(),null);
			BrokerReply reply = conn.getReply(sess_id,req_id,default_timeout);
			if (reply == null)
				throw new BrokerTimeoutException(9880,1450);
			else if (reply.reply_type == 2)
			{
				int end = BrokerConnection.findNumericParamEnd(reply.reply_string,0);
				int interval = BrokerConnection.parseNumberFromString(reply.reply_string,0,end);
				return interval;
			}
			else if (reply.reply_type == 1)
			{
				if (reply.err_code == 219)
					throw new BrokerUnknownTerritoryException(9881,1721,territory_name);
				if (reply.err_code == 13)
					throw new BrokerNoPermissionException(9882,1382);
				if (reply.err_code == 208)
					throw new BrokerNotInTerritoryException(9883,1680);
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
				throw new BrokerInvalidClientException(6524,1230);

			// Here the null check comes before the version check, so a null name on an old broker
			// reports the null parameter.
			if (territory_name == null)
				throw new BrokerNullParameterException(6525,1400,"territory_name");

			// Static gateway forwarding needs broker version 7 or later.
			if (getBrokerVersionNumber() < 7)
				throw new BrokerIncompatibleVersionException(6526,2033);

			StringBuffer buf = new StringBuffer();
 			buf.append(" ");
			appendQuoted(buf,territory_name);
			buf.append("\n");

			int req_id = sendWithReconnect("br.getgwssub",buf.toString(),null);
			BrokerReply reply = conn.getReply(sess_id,req_id,default_timeout);
			if (reply == null)
				throw new BrokerTimeoutException(6527,1450);
			else if (reply.reply_type == 2)
			{
				int end = BrokerConnection.findNumericParamEnd(reply.reply_string,0);
				int val = BrokerConnection.parseNumberFromString(reply.reply_string,0,end);
				// Any nonzero number reads as enabled, and 0 reads as disabled.
				return (val != 0);
			}
			else if (reply.reply_type == 1)
			{
				if (reply.err_code == 13)
					throw new BrokerNoPermissionException(6528,1382);
				if (reply.err_code == 208)
					throw new BrokerNotInTerritoryException(6529,1680);
				if (reply.err_code == 219)
					throw new BrokerUnknownTerritoryException(6530,1721,territory_name);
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
				throw new BrokerInvalidClientException(6533,1230);

			if (territory_name == null)
				throw new BrokerNullParameterException(6534,1400,"territory_name");

			if (getBrokerVersionNumber() < 7)
				throw new BrokerIncompatibleVersionException(6535,2033);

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
				throw new BrokerTimeoutException(6536,1450);
			else if (reply.reply_type == 2)
				return;
			else if (reply.reply_type == 1)
			{
				if (reply.err_code == 13)
					throw new BrokerNoPermissionException(6537,1382);
				if (reply.err_code == 208)
					throw new BrokerNotInTerritoryException(6538,1680);
				if (reply.err_code == 219)
					throw new BrokerUnknownTerritoryException(6539,1721,territory_name);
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
				throw new BrokerInvalidClientException(6517,1230);

			if (getBrokerVersionNumber() < 8)
				throw new BrokerIncompatibleVersionException(6518,2037);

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
				throw new BrokerTimeoutException(6518,1450);
			else if (reply.reply_type == 2)
			{
				int end = BrokerConnection.findNumericParamEnd(reply.reply_string,0);
				return (BrokerConnection.parseNumberFromString(reply.reply_string,0,end));
			}
			else if (reply.reply_type == 1)
			{
				if (reply.err_code == 13)
					throw new BrokerNoPermissionException(6519,1382);
				if (reply.err_code == 208)
					throw new BrokerNotInTerritoryException(6520,1680);
				// Code 45 means the named remote broker is unknown.
				if (reply.err_code == 45)
					throw new BrokerUnknownBrokerNameException(6521,1465);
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
				throw new BrokerInvalidClientException(9897,1230);
			if (getBrokerVersionNumber() < 5)
				throw new BrokerIncompatibleVersionException(9898,2026);
			if (territory_name == null)
				throw new BrokerNullParameterException(9899,1400,"territory_name");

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
				throw new BrokerTimeoutException(9900,1450);
			else if (reply.reply_type == 2)
				return;
			else if (reply.reply_type == 1)
			{
				if (reply.err_code == 219)
					throw new BrokerUnknownTerritoryException(9902,1721,territory_name);
				if (reply.err_code == 13)
					throw new BrokerNoPermissionException(6035,1382);
				if (reply.err_code == 208)
					throw new BrokerNotInTerritoryException(9903,1680);
				// 232 and 233 both become a bad-state error. Only the message code differs between
				// them.
				if (reply.err_code == 232)
					throw new BrokerBadStateException(9906,2027);
				if (reply.err_code == 233)
					throw new BrokerBadStateException(9907,2028);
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
				throw new BrokerInvalidClientException(9921,1230);
			if (getBrokerVersionNumber() < 5)
				throw new BrokerIncompatibleVersionException(9985,2031);

			// Query commands carry no arguments, only the terminating newline.
			int req_id = sendWithReconnect("tx.getdefaultpretimeout","\n",null);
			BrokerReply reply = conn.getReply(sess_id,req_id,default_timeout);
			if (reply == null)
				throw new BrokerTimeoutException(9922,1450);
			else if (reply.reply_type == 1)
			{
				if (reply.err_code == 13)
					throw new BrokerNoPermissionException(9923,1382);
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
				throw new BrokerInvalidClientException(9926,1230);
			if (getBrokerVersionNumber() < 5)
				throw new BrokerIncompatibleVersionException(9986,2031);

 			// There is no local range check, so any int, negative included, goes to the broker.
 			// The broker answers err_code 44 when the value is out of range.
 			StringBuffer buf = new StringBuffer();
			buf.append(" ");
			buf.append(timeout_secs);
			buf.append("\n");

			int req_id = sendWithReconnect("tx.setdefaultpretimeout",buf.toString(),null);
			BrokerReply reply = conn.getReply(sess_id,req_id,default_timeout);
			if (reply == null)
				throw new BrokerTimeoutException(9927,1450);
			else if (reply.reply_type == 1)
			{
				if (reply.err_code == 13)
					throw new BrokerNoPermissionException(9928,1382);
				// Code 44 is the broker rejecting the timeout value as out of range.
				if (reply.err_code == 44)
					throw new BrokerOutOfRangeException(9929,3437);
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
				throw new BrokerInvalidClientException(9932,1230);
			if (getBrokerVersionNumber() < 5)
				throw new BrokerIncompatibleVersionException(9987,2031);

			int req_id = sendWithReconnect("tx.getdefaultposttimeout","\n",null);
			BrokerReply reply = conn.getReply(sess_id,req_id,default_timeout);
			if (reply == null)
				throw new BrokerTimeoutException(9933,1450);
			else if (reply.reply_type == 1)
			{
				if (reply.err_code == 13)
					throw new BrokerNoPermissionException(9934,1382);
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
				throw new BrokerInvalidClientException(9937,1230);
			if (getBrokerVersionNumber() < 5)
				throw new BrokerIncompatibleVersionException(9988,2031);

 			StringBuffer buf = new StringBuffer();
			buf.append(" ");
			buf.append(timeout_secs);
			buf.append("\n");

			int req_id = sendWithReconnect("tx.setdefaultposttimeout",buf.toString(),null);
			BrokerReply reply = conn.getReply(sess_id,req_id,default_timeout);
			if (reply == null)
				throw new BrokerTimeoutException(9938,1450);
			else if (reply.reply_type == 1)
			{
				if (reply.err_code == 13)
					throw new BrokerNoPermissionException(9939,1382);
				if (reply.err_code == 44)
					throw new BrokerOutOfRangeException(9940,3437);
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
				throw new BrokerInvalidClientException(9943,1230);
			if (getBrokerVersionNumber() < 5)
				throw new BrokerIncompatibleVersionException(9989,2031);

 			StringBuffer buf = new StringBuffer();
			buf.append(" ");
			buf.append(action);
			buf.append("\n");

			int req_id = sendWithReconnect("tx.setdefaultpostaction",buf.toString(),null);
			BrokerReply reply = conn.getReply(sess_id,req_id,default_timeout);
			if (reply == null)
				throw new BrokerTimeoutException(9944,1450);
			else if (reply.reply_type == 1)
			{
				if (reply.err_code == 13)
					throw new BrokerNoPermissionException(9945,1382);
				// Code 44 here means the action value is out of range, with its own message code.
				if (reply.err_code == 44)
					throw new BrokerOutOfRangeException(9946,3438);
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
				throw new BrokerInvalidClientException(9949,1230);
			if (getBrokerVersionNumber() < 5)
				throw new BrokerIncompatibleVersionException(9990,2031);

			int req_id = sendWithReconnect("tx.getdefaultpostaction","\n",null);
			BrokerReply reply = conn.getReply(sess_id,req_id,default_timeout);
			if (reply == null)
				throw new BrokerTimeoutException(9950,1450);
			else if (reply.reply_type == 1)
			{
				if (reply.err_code == 13)
					throw new BrokerNoPermissionException(9951,1382);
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
				throw new BrokerNullParameterException(9954,1400,"client_id");
			// Checked before sending, so an unprintable id fails locally with the invalid client
			// id error.
			if (!BrokerPacked.isPrintable(client_id))
				throw new BrokerInvalidClientIdException(9955,1240,client_id);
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
			throw new BrokerInvalidClientException(9956,1230);
		if (getBrokerVersionNumber() < 5)
			throw new BrokerIncompatibleVersionException(6000,2031);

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
			throw new BrokerTimeoutException(9957,1450);
		else if (reply.reply_type == 1)
		{
			if (reply.err_code == 13)
				throw new BrokerNoPermissionException(9958,1382);
			else if (reply.err_code == 44)
				throw new BrokerOutOfRangeException(9978,3439);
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

}
