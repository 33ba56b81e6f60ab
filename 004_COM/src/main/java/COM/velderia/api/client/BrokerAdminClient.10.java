package COM.velderia.api.client;

// Administrative calls for territory gateway statistics, activity traces, host and port
// parsing, client group log lists, and event log reading, filtering and enabling.
public class BrokerAdminClient extends BrokerClient {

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
		     1230);
	    }

	    if (territory_name == null) {
		throw new BrokerNullParameterException 
		    (8908,
		     1400, "territory_name");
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
		     1450);
	    }

	    // Reply type 2 is success and carries the statistics as binary event data. Type 1 is a
	    // broker error whose err_code picks the exception. Any other type goes to the generic
	    // handler.
	    if (reply.reply_type == 2) {
		return BrokerEvent.fromBinData(null, reply.data);
	    }
	    else if (reply.reply_type == 1) {
            
		if (reply.err_code == 208) {
		    throw new BrokerNotInTerritoryException 
			(8910,
			 1680);
		}
		else if (reply.err_code == 219) {
		    throw new BrokerUnknownTerritoryException
			(8911,
			 1721,  
                         territory_name);
		}
		else if (reply.err_code == 13) {
		    throw new BrokerNoPermissionException 
			(8912,
			 1382);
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
	    				(7873, 1230);
		}
	
		// Unlike the other commands in this class, this one is sent through sendWithNoReconnect.
		// It waits for the caller's msecs rather than default_timeout. The sequence number goes
		// out as plain decimal text, for example " 42\n".
		int id = sendWithNoReconnect("br.acttrace", " " + seqn + "\n", null);
	
		BrokerReply reply = conn.getReply(sess_id, id, msecs);
	
		if (reply == null) {
	    		throw new BrokerTimeoutException 
				(7874, 1450);
		}
	
		if (reply.reply_type == 2) {
	    		// A successful reply carries the traces as text, not binary event data.
	    		return BrokerTraceEvent.parseTraces(reply.reply_string);
		}
		else if (reply.reply_type == 1) {
	    		// Error code 101 means the request was interrupted on the broker side.
	    		if (reply.err_code == 101){ 
				throw new BrokerInterruptedException
					(8740, 1210);
			}
	    		else if (reply.err_code == 13) {
				throw new BrokerNoPermissionException 
		    			(8166, 1382);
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
					(8964, 1661, 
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
   	throws BrokerException { throw new BrokerNotImplementedException(6574, 1390); }


    /**
     * Not implemented; always throws BrokerNotImplementedException.
     */

    public BrokerEvent[] browseEvents(String client_id, int from_index, int max_events,BrokerFilterDescriptor[] filters)
    	throws BrokerException { throw new BrokerNotImplementedException(6575, 1390); }
	
	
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
				1390);
    		}
    		if (connected == false) {
			throw new BrokerInvalidClientException 
				(6079, 
				1230);
    		}
    		if (client_group_name == null) {
			throw new BrokerNullParameterException
				(6080, 
				1400, "client_group_name");
    		}
    		// A group name that BrokerPacked.isPrintable rejects is reported as an unknown client
    		// group without contacting the broker.
    		if ( !BrokerPacked.isPrintable(client_group_name) ){
			throw new BrokerUnknownClientGroupException 
				(6081, 
				1471,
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
							1450);
    		}
    		if (reply.reply_type == 2) {
			// A successful reply is a list of event type names, decoded by parseNameList.
			return parseNameList(reply.reply_string);
    		}
    		else if (reply.reply_type == 1) {
			// Error code 47 means the broker does not know the client group.
			if (reply.err_code == 47) {
				throw new BrokerUnknownClientGroupException 
					(6083,
					1471,
					client_group_name);
             		}
			else if (reply.err_code == 13) {
				throw new BrokerNoPermissionException
					(6084, 
					1382);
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
				1390);
    		}
    		if (connected == false) {
			throw new BrokerInvalidClientException
				(6085,
				1230);
    		}
    		if (client_group_name == null) {
			throw new BrokerNullParameterException
				(6086,
				1400, "client_group_name");
    		}
    		if (event_type_names == null) {
			throw new BrokerNullParameterException 
				(6087, 
				1400, "event_type_names");
    		}
    		// The checks run in a fixed order: version, connection, null group, null list, then
    		// printable group name.
    		if ( !BrokerPacked.isPrintable(client_group_name) ){
			throw new BrokerUnknownClientGroupException
				(6088, 
				1471, 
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
					1400, 
					"event_type_names[" + i + "]");
      			}
      			if (BrokerPacked.isValidEventString(event_type_names[i]) == false) {
				throw new BrokerUnknownEventTypeException
					(6090,
					1490,
					event_type_names[i]);
      			}
      			buf.append(" " + event_type_names[i]);
    		} 
	  	// An empty array sends only the quoted group name.
	  	buf.append("\n");
    		int id = sendWithReconnect("cg.setlogpub", buf.toString(), null);
    		BrokerReply reply = conn.getReply(sess_id, id, default_timeout);
    		if (reply == null) {
			throw new BrokerTimeoutException (6091, 1450);
    		}
    		// A successful reply carries no data.
    		if (reply.reply_type == 2) {
    		}
    		else if (reply.reply_type == 1) {
      			if (reply.err_code == 47) {
				throw new BrokerUnknownClientGroupException
					(6092, 
					1471, client_group_name);
      			}
      			else if (reply.err_code == 53) {
	 			// For error 53 the broker puts the rejected event type name as a quoted string at
	 			// the start of reply_string. That name is reported instead of the caller's whole
	 			// list.
	 			String et_name = BrokerConnection.parseQuotedStringFromString
					(reply.reply_string, 0);
        			throw new BrokerUnknownEventTypeException
					(6093,
					1490, et_name);
      			}
      			else if (reply.err_code == 13) {
				throw new BrokerNoPermissionException 
					(6094, 
					1382);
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
				1390);
    		}
    		if (connected == false) {
			throw new BrokerInvalidClientException 
				(6095, 
				1230);
    		}
    		if (client_group_name == null) {
			throw new BrokerNullParameterException
				(6096, 
				1400, "client_group_name");
    		}
    		if ( !BrokerPacked.isPrintable(client_group_name) ){
			throw new BrokerUnknownClientGroupException
				(6097, 
				1471, client_group_name);
    		}
    		StringBuffer buf = new StringBuffer();
    		buf.append(" ");
    		appendQuoted(buf, client_group_name);
    		buf.append("\n");
    		int id = sendWithReconnect("cg.getlogack", buf.toString(), null);
    		BrokerReply reply = conn.getReply(sess_id, id, default_timeout);
    		if (reply == null) {
			throw new BrokerTimeoutException (6098, 
								1450);
    		}
    		if (reply.reply_type == 2) {
			return parseNameList(reply.reply_string);
    		}
    		else if (reply.reply_type == 1) {
      			if (reply.err_code == 47) {
				throw new BrokerUnknownClientGroupException
					(6099, 
					1471,
					client_group_name);
    		      	}
	    		else if (reply.err_code == 13) {
				throw new BrokerNoPermissionException
					(6100, 
					1382);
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
				1390);
    		}
    		if (connected == false) {
			throw new BrokerInvalidClientException 
				(6101, 
				1230);
    		}
    		if (client_group_name == null) {
			throw new BrokerNullParameterException 
				(6102, 
				1400, "client_group_name");
    		}
    		if (event_type_names == null) {
			throw new BrokerNullParameterException
				(6103, 
				1400, "event_type_names");
    		}
    		if ( !BrokerPacked.isPrintable(client_group_name) ){
			throw new BrokerUnknownClientGroupException 
				(6104, 
				1471, 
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
					1400, "event_type_names[" + i + "]");
			}
      			if (BrokerPacked.isValidEventString(event_type_names[i]) == false) {
        			throw new BrokerUnknownEventTypeException
					(6106, 
					1490,
					event_type_names[i]);
			}
      			buf.append(" " + event_type_names[i]);
    		}
    		buf.append("\n");
    		int id = sendWithReconnect("cg.setlogack", buf.toString(), null);
    		BrokerReply reply = conn.getReply(sess_id, id, default_timeout);
    		if (reply == null) {
			throw new BrokerTimeoutException (6107,
							1450);
    		}
    		if (reply.reply_type == 2) {
    		}
    		else if (reply.reply_type == 1) {
     	 		if (reply.err_code == 47) {
				throw new BrokerUnknownClientGroupException
					(6108, 
					1471, client_group_name);
			}
      			else if (reply.err_code == 53){
	 			// The rejected event type name is read from the start of the reply, as in
	 			// setClientGroupLogPublishList.
	 			String et_name = BrokerConnection.parseQuotedStringFromString
					(reply.reply_string, 0);
			 	throw new BrokerUnknownEventTypeException 
					(6109, 
					1490, et_name);
      			}
			else if (reply.err_code == 13) {
				throw new BrokerNoPermissionException
					(6110, 
					1382);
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
		 1230);
	}

	// The argument checks run before the try block, so their exceptions are not tagged. This
	// method tags none of its exceptions.
	if (from_index < 0) {
            throw new BrokerOutOfRangeException 
		(9465, 
		 1726);
	}

	 // Zero events is rejected as a missing parameter.
	 if (max_events == 0) {
	            throw new BrokerNullParameterException 
			(9466, 
			1400, "max_events");
	  }

	// msecs of 0 is rejected. A negative value means no time limit and skips the remaining-time
	// bookkeeping below.
	if (msecs == 0) {
	            throw new BrokerNullParameterException 
			(9467, 
			1400, "msecs");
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
				1450);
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
			1230);
    	}
    	if (from_index < 0) {
		throw new BrokerOutOfRangeException
			(9470, 
			1726);
	}
	// num_events of 0 is rejected, but it is reported under the name "max_events".
	if (num_events == 0) {
		throw new BrokerNullParameterException 
			(9471,	
			1400, "max_events");
	}
    	try{
    		StringBuffer buf = new StringBuffer();
	    	buf.append(" " + from_index + " " + num_events + "\n");
		int id = sendWithReconnect("el.delete", buf.toString(), null);
    		BrokerReply reply = conn.getReply(sess_id, id, default_timeout);
    		if (reply == null) {
     			throw new BrokerTimeoutException
				(6031, 1450);
		}
    		if (reply.reply_type == 2) {
      			// The reply starts with a decimal number, which is returned.
      			int end = BrokerConnection.findNumericParamEnd(reply.reply_string, 0);
      			return(BrokerConnection.parseNumberFromString(reply.reply_string, 
								0, end));
    		}
    		else if (reply.reply_type == 1){
      			// Error code 46 is reported as an unknown client id.
      			if (reply.err_code == 46) {
		        	throw new BrokerUnknownClientIdException
					(9472, 
					1480, "client_id");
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
				1230);
    		}
    		int id = sendWithReconnect("el.len", "\n", null);
    		BrokerReply reply = conn.getReply(sess_id, id, default_timeout);
    		if (reply == null) {
      			throw new BrokerTimeoutException (6421,
							 1450);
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
			1230);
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
			1450);
    	}
    	if (reply.reply_type == 2) {
    	}
    	else if (reply.reply_type == 1){
      		// Error code 12 maps to BrokerFailureException here and in the other event log calls.
      		// Code 44 maps to out-of-range, and code 43 to an invalid event type name.
      		if (reply.err_code == 12){
			throw new BrokerFailureException 
		    		(9476, 1012);
		}
	
      		else if (reply.err_code == 44) {
	 		throw new BrokerOutOfRangeException 
		    		(6033, 
				1729);
		}
      		else if (reply.err_code == 43) {
	 		throw new BrokerInvalidEventTypeNameException
                           	(9477, 
				1490, event_name);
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
			1230);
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
		   1450);
            }
            if (reply.reply_type == 2) {
            }
            else if (reply.reply_type == 1) {
                if (reply.err_code == 12) {
	            throw new BrokerFailureException 
	                (9482, 
			1012);
	        }
            
                else if (reply.err_code == 44) {
		    throw new BrokerOutOfRangeException 
		    	(6034, 
                         1163);
	        }
		else if (reply.err_code == 43) {
		    // The reply does not say which filter failed, so a blank name is reported.
		    throw new BrokerInvalidEventTypeNameException 
			(9483, 
			1490, " ");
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
							1230);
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
				(9613, 1450);
		}
	
	    	if (reply.reply_type == 2) {
	    	}
	    	else if (reply.reply_type == 1) {
       			if (reply.err_code == 12) {
	     			throw new BrokerFailureException 
					(9614, 1012);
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
							1230);
	}

    	try{
		int id = sendWithReconnect("el.getenabled", "\n", null);
		BrokerReply reply = conn.getReply(sess_id, id, default_timeout);
	
		if (reply == null) {
	    		throw new BrokerTimeoutException 
				(9618, 1450);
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
			if (reply.err_code == 12) {
				throw new BrokerFailureException 
					(9619, 1012);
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
	
}  //end of class
