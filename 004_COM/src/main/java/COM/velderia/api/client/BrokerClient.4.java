package COM.velderia.api.client;

public class BrokerClient {

    /**
     * Passed as the wait to every getReply call in this class. A null reply from getReply is
     * always turned into a BrokerTimeoutException.
     */
    static int    default_timeout  =  30000; 
    
    BrokerConnection conn;
    boolean connected;
    int sess_id;

    /**
     * Publishes a reply event with no payload to the requester. It takes routing fields from
     * request_event the same way deliverReplyEventsInternal does, but the new event is built here,
     * so no caller object is modified.
     */
    protected void deliverNullReplyEvent(BrokerEvent request_event, String reply_event_type_name,
                               long publish_seqn, BrokerTransactionalClient tx_client) throws BrokerException
    {
    try {
	int tag = 0;
	boolean has_tag = true;
	boolean has_run_level = true;
	int run_level = 0;
	byte[] is_wiretags = null;
	int is_wireformatversion = 0;
	String is_locale = null;

	// The connection check comes first, so a disconnected client reports that error even when the
	// arguments are also null.
	if (!connected) {
	    throw new BrokerInvalidClientException(7589, 1230);
	}

        // A transactional publish is refused unless the broker reports version 2 or higher.
        // Without a tx_client, any broker version is accepted.
        if (tx_client != null) {
	   if (getBrokerVersionNumber() < 2) {
               throw new BrokerIncompatibleVersionException(9598, 1390);
            }
	}

	if (request_event == null) {
	    throw new BrokerNullParameterException(7590, 1400,
		"request_event");
	}
	if (reply_event_type_name == null) {
	    throw new BrokerNullParameterException(7591, 1400,
		"reply_event_type_name");
	}

	// lookup the information we need to stuff the response event
	String pub_id, track_id, activation, businessContext, dest_id;
	// "_env.pubId" is the only required field. It is the fallback for both the track id and the
	// destination, so a request without it is rejected as an invalid event.
	try {
	    pub_id = request_event.getStringFieldInternal("_env.pubId");
	} catch (BrokerException ex) {
	    throw new BrokerInvalidEventException(7592, 1261);
	}
	// A missing track id makes the reply reuse the publisher id, so the reply still carries a
	// correlation value.
	try {
	    track_id = request_event.getStringFieldInternal("_env.trackId");
	} catch (BrokerException ex) {
	    track_id = pub_id;
	}

        try {
            activation = request_event.getStringFieldInternal("_env.activation");
        } catch (BrokerException ex) {
            activation = null;
        }

        try {
            businessContext = request_event.getStringFieldInternal("_env.businessContext");
        } catch (BrokerException ex) {
            businessContext = null;
        }

	// If the request names no "_env.replyTo", the reply goes back to the publisher itself.
	try {
	    dest_id = request_event.getStringFieldInternal("_env.replyTo");
	} catch (BrokerException ex) {
	    dest_id = pub_id;
	}
	// A request without a tag yields a reply without one. The reply never gets a tag that the
	// request did not have.
	try {
	    tag = request_event.getIntegerFieldInternal("_env.tag");
	} catch (BrokerException ex) {
	    has_tag = false;
	}

	// create the reply event
	BrokerEvent e = new BrokerEvent(this, reply_event_type_name,
	    false);
	if (has_tag) {
	    e.setFieldInternal("_env.tag", (short) 4,
		new Integer(tag));
	}
	e.setFieldInternal("_env.trackId", (short) 65,
	    track_id);

        if (activation != null) {
            e.setFieldInternal("_env.activation", (short) 65,
                activation);
        }

        if (businessContext != null) {
            e.setFieldInternal("_env.businessContext", (short) 65,
                businessContext);
        }

	// A null reply is marked with -1 in both sequence fields. Batched replies always carry numbers
	// of 1 or more, or 0 for no last number.
	e.setFieldInternal("_env.appSeqn", (short) 4,
	    new Integer(-1));
	e.setFieldInternal("_env.appLastSeqn", (short) 4,
	    new Integer(-1));

	// Zero means "not supplied", so the event's own publish sequence number is left as it is.
	if (publish_seqn != 0)
	    e.setPublishSequenceNumber(publish_seqn);

	// send the reply event
	publishInternal(dest_id, e, tx_client);
    } catch (BrokerException ex) {
	// The method name is added to the exception before it is rethrown unchanged, so callers still
	// see the original exception type.
	ex.tag("deliverNullReplyEvent");
	throw ex;
    }
    }


    /**
     * Places an error event onto another subscriber's 
     * or publisher's queue using "_env.errorsTo" as the destination. 
     *
     * If the client is not connected to a broker, a
     * BrokerInvalidClientException will be thrown.
     *
     * @param request_event a broker Event containing the event routing data for 
     *                      where the error_event being sent should be rendezvoused
     * @param error_event the error event to send
     *
     * @exception BrokerException BrokerException will be thrown on
     *      any error 
     */
    public void deliverErrorReplyEvent(BrokerEvent request_event, BrokerEvent error_event) 
         throws BrokerException
    {
        deliverErrorReplyEvent(request_event, error_event, null);
    }


    /**
     * Internal support for a transaction to deliver error reply events.
     *
     */
    protected void deliverErrorReplyEvent(BrokerEvent request_event, BrokerEvent error_event,
                                 BrokerTransactionalClient tx_client) throws BrokerException
    {
    try {
	int tag = 0;
	boolean has_tag = true;

	if (!connected) {
	    throw new BrokerInvalidClientException(7795, 1230);
	}

        if (tx_client != null) {
	   if (getBrokerVersionNumber() < 2) {
               throw new BrokerIncompatibleVersionException(9599, 1390);
            }
	}

	if (request_event == null) {
	    throw new BrokerNullParameterException(7796, 1400,
		"request_event");
	}
	if (error_event == null) {
	    throw new BrokerNullParameterException(7797, 1400,
		"error_event");
	}

	// lookup the information we need to stuff the response event
	String pub_id;
	String track_id;
	String activation;
	String businessContext;
	String dest_id;

	try {
	    pub_id = request_event.getStringFieldInternal("_env.pubId");
	} catch (BrokerException ex) {
	    throw new BrokerInvalidEventException(7798, 1261);
	}

	try {
	    track_id = request_event.getStringFieldInternal("_env.trackId");
	} catch (BrokerException ex) {
	    track_id = pub_id;
	}

        try {
            activation = request_event.getStringFieldInternal("_env.activation");
        } catch (BrokerException ex) {
            activation = null;
        }

        try {
            businessContext = request_event.getStringFieldInternal("_env.businessContext");
        } catch (BrokerException ex) {
            businessContext = null;
        }

	// Error replies are routed by "_env.errorsTo" rather than "_env.replyTo". They still fall back
	// to the publisher id.
	try {
	    dest_id = request_event.getStringFieldInternal("_env.errorsTo");
	} catch (BrokerException ex) {
	    dest_id = pub_id;
	}

	try {
	    tag = request_event.getIntegerFieldInternal("_env.tag");
	} catch (BrokerException ex) {
	    has_tag = false;
	}

	// create the reply event
	error_event = error_event.cloneAsPacked();

	// Stamping applies to the packed copy made above, so the caller's error_event is left as
	// passed. Unlike replies, no appSeqn or appLastSeqn fields are set here.
	if (has_tag) {
	    error_event.setFieldInternal("_env.tag", (short) 4,
		new Integer(tag));
	}
	error_event.setFieldInternal("_env.trackId", (short) 65,
	    track_id);

        if (activation != null) {
            error_event.setFieldInternal("_env.activation", (short) 65,
                activation);
        }


        if (businessContext != null) {
            error_event.setFieldInternal("_env.businessContext", (short) 65,
                businessContext);
        }


	publishInternal(dest_id, error_event, tx_client);

    } catch (BrokerException ex) {
	ex.tag("deliverErrorReplyEvent");
	throw ex;
    }
    }
    
    
    /**
     * Sends a response to the sender of a BrokerEvent using the routing 
     * hints within the inbound event as the response destination. 
     *
     * If the client is not connected to a broker, a
     * BrokerInvalidClientException will be thrown.
     *
     * @param request_event a broker Event containing the event routing data for 
     *                      where the reply being sent should be rendezvoused
     * @param reply the reply event to send
     *
     * @exception BrokerException BrokerException will be thrown on
     *      any error 
     */
    public void deliverReplyEvent(BrokerEvent request_event,
		BrokerEvent reply) throws BrokerException
    {
        deliverReplyEvent(request_event, reply, null);
    }


    /**
     * Internal support for a transaction to deliver reply events.
     *
     */
    protected void deliverReplyEvent(BrokerEvent request_event,
                BrokerEvent reply, BrokerTransactionalClient tx_client) 
                   throws BrokerException
    {
    try {
	// A single reply is sent as a one-event batch with flag 5. It therefore carries appSeqn 1 and
	// appLastSeqn 1, marking it as a complete set of one.
	BrokerEvent[] events = new BrokerEvent[1];
	events[0] = reply;
	deliverReplyEventsInternal(request_event, events, 5, 0,tx_client);
    } catch (BrokerException ex) {
	ex.tag("deliverReplyEvent");
	throw ex;
    }
    }

    // This call sends all event in ONE multi publication batch.
    /**
     * Sends multiple responses to the sender of a BrokerEvent using the same
     * correlation IDs from the original request BrokerEvent. 
     *
     * If the client is not connected to a broker, a BrokerInvalidClientException will be thrown.
     *
     * If events array is <code>null</code> or contains any <code>null</code> 
     * elements, a BrokerNullParameterException will be thrown.
     *
     * @param request_event a broker Event containing the event routing data for 
     *                      where the reply being sent should be rendezvoused
     * @param events an array of reply events to send
     * @throws BrokerException BrokerException will be thrown on
     *      any error 
     */
    public void deliverReplyEvents(BrokerEvent request_event,
		BrokerEvent[] events) throws BrokerException
    {
    try {
	// Flag 5 with token 0 numbers the whole array as one complete set from 1 to events.length. The
	// token is ignored for this flag.
	deliverReplyEventsInternal(request_event, events, 5, 0);
    } catch (BrokerException ex) {
	ex.tag("deliverReplyEvents");
	throw ex;
    }
    }

    /**
     * Support for a transaction to deliver reply events.
     *
     */
    public void deliverReplyEvents(BrokerEvent request_event,
		BrokerEvent[] events,
                BrokerTransactionalClient tx_client) throws BrokerException
    {
    try {
	deliverReplyEventsInternal(request_event, events, 5, 0, tx_client);
    } catch (BrokerException ex) {
	ex.tag("deliverReplyEvents");
	throw ex;
    }
    }


    // This call sends all event in ONE multi publication batch.
    /**
     * Sends multiple responses to the sender of a BrokerEvent, using the
     * given behavior for the sequence numbers of the batch.
     *
     * @param request_event  the event to correlate with, must not be <code>null</code>
     * @param events an array of events to send, must not be <code>null</code> and 
     *               contain no null elements
     * @param flag controls how the sequence numbers are assigned:
     *     <ul>
     *        <li>1: the batch is numbered from 1, with no last sequence number.
     *        <li>2: the batch is numbered from <code>token</code>, with no last sequence number.
     *        <li>4: the batch is numbered from <code>token</code>, and the last
     *               sequence number is that of the last event of the batch.
     *        <li>5: the batch is numbered from 1, and the last sequence number
     *               is the number of events.
     *     </ul>
     *     Any other value results in a BrokerOutOfRangeException.
     *
     * @param token  the sequence number to continue from, see <code>return</code> value.
     * @return  the sequence number following the last event sent, or <code>token</code>
     *    if <code>events</code> is empty.
     *
     * @throws BrokerException <code>BrokerException</code> will be thrown on any error
     */
    public int deliverPartialReplyEvents(BrokerEvent request_event,
		BrokerEvent[] events, int flag, int token) throws BrokerException
    {
    try {
	// The returned value is the token for the next call. With flag 2 or 4, passing it back
	// continues the numbering across calls.
	return deliverReplyEventsInternal(request_event, events, flag, token);
    } catch (BrokerException ex) {
	ex.tag("deliverPartialReplyEvents");
	throw ex;
    }
    }

    /**
     * Internal support for a transaction to deliver multiple replyEvents.
     *
     */
    protected int deliverPartialReplyEvents(BrokerEvent request_event,
		BrokerEvent[] events, int flag, int token,
                BrokerTransactionalClient tx_client) throws BrokerException
    {
    try {
	return deliverReplyEventsInternal(request_event, events, flag, token, tx_client);
    } catch (BrokerException ex) {
	ex.tag("deliverPartialReplyEvents");
	throw ex;
    }
    }


    int deliverReplyEventsInternal(BrokerEvent request_event,
		BrokerEvent[] events,
                int flag, 
                int token) throws BrokerException
    {
        return deliverReplyEventsInternal(request_event, events, flag, token, null);
    }


    /**
     * All argument checks and request lookups finish before anything is stamped or published, so a
     * rejected call sends nothing. Accepted flags are 1, 2, 4 and 5.
     */
    int deliverReplyEventsInternal(BrokerEvent request_event,
		BrokerEvent[] events,
                int flag, 
                int token,
                BrokerTransactionalClient tx_client) throws BrokerException
    {
	int tag = 0;
	int app_seqn = 0;
	int app_last_seqn = 0;
	boolean has_tag = true;

	if (!connected) {
	    throw new BrokerInvalidClientException(7594, 1230);
	}

        if (tx_client != null) {
	   if (getBrokerVersionNumber() < 2) {
               throw new BrokerIncompatibleVersionException(9600, 1390);
            }
	}

	if (request_event == null) {
	    throw new BrokerNullParameterException(7595, 1400,
		"request_event");
	}
	if (events == null) {
	    throw new BrokerNullParameterException(7596, 1400,
		"events");
	}

	// valid flags are 1, 2, 4 and 5
	if (flag < 1 || flag > 5 || flag == 3) {
	    throw new BrokerOutOfRangeException(7597, 1412);
	}

        // An empty array returns the token unchanged without reading request_event fields or
        // publishing. Request fields are not checked for an empty batch.
        if (events.length == 0)
           return token;

        //
        // Check args and get information
        //
	for (int i=0; i < events.length; i++) {
	    // Every element is checked before any is cloned, so a null anywhere in the array means no
	    // event is modified or sent.
	    if (events[i] == null) {
		throw new BrokerNullParameterException(7598, 1400,
		    "events[?]");
	    }
	}

	// lookup the information we need to stuff the response event
	String pub_id, track_id, activation, businessContext, dest_id;
	try {
	    pub_id = request_event.getStringFieldInternal("_env.pubId");
	} catch (BrokerException ex) {
	    throw new BrokerInvalidEventException(7599, 1261);
	}
	try {
	    track_id = request_event.getStringFieldInternal("_env.trackId");
	} catch (BrokerException ex) {
	    track_id = pub_id;
	}

        try {
            activation = request_event.getStringFieldInternal("_env.activation");
        } catch (BrokerException ex) {
            activation = null;
        }

        try {
            businessContext = request_event.getStringFieldInternal("_env.businessContext");
        } catch (BrokerException ex) {
            businessContext = null;
        }

	try {
	    dest_id = request_event.getStringFieldInternal("_env.replyTo");
            // Here an empty "_env.replyTo" is treated like a missing one and the batch goes to the
            // publisher.
            if("".equals(dest_id)){
                dest_id = pub_id;
            }
	} catch (BrokerException ex) {
	    dest_id = pub_id;
	}
	try {
	    tag = request_event.getIntegerFieldInternal("_env.tag");
	} catch (BrokerException ex) {
	    has_tag = false;
	}

        //
        // get initial token
        //
        if (flag == 1) {
	    // Flag 1 numbers from 1 and sets appLastSeqn to 0, meaning the end of the set is not yet
	    // known.
	    app_seqn = 1;
            app_last_seqn = 0;
        } else if (flag == 4) {
            app_seqn = token;
            // Flag 4 marks this batch as the end of the set. With token 10 and three events, the
            // events get 10, 11 and 12, each with appLastSeqn 12.
            app_last_seqn = token + events.length - 1;
        } else if (flag == 2) {
            // Flag 2 continues from the caller's token, with appLastSeqn 0 because more events may
            // follow.
            app_seqn = token;
            app_last_seqn = 0;
        } else if (flag == 5) {
	    app_seqn = 1;
	    // Flag 5 sends a whole set. With three events, the events get 1, 2 and 3, each with
	    // appLastSeqn 3.
	    app_last_seqn = events.length ;
        }

        //
        // Adjust events and send
        //
	for (int i=0; i < events.length; i++) {
	    // copy each event before stamping the reply fields
	    events[i] = events[i].cloneAsPacked();


	    // The packed copy has replaced the caller's array slot, so after the call the array holds
	    // the stamped copies rather than the objects passed in.
	    if (has_tag) {
                // use same tag
		events[i].setFieldInternal("_env.tag", (short) 4,
		    new Integer(tag));
	    }
	    events[i].setFieldInternal("_env.trackId", (short) 65,
		track_id);

            if (activation != null) {
                events[i].setFieldInternal("_env.activation", (short) 65,
                    activation);
            }

            if (businessContext != null) {
                events[i].setFieldInternal("_env.businessContext", (short) 65,
                    businessContext);
            }

	    events[i].setFieldInternal("_env.appSeqn", (short) 4,
		new Integer(app_seqn));
	    events[i].setFieldInternal("_env.appLastSeqn", (short) 4,
		new Integer(app_last_seqn));

            // Incrementing after stamping gives consecutive numbers. After the loop, app_seqn is
            // one past the last number used.
            app_seqn++;
        }

	// The whole batch goes out in one multiPubInternal call, and only after every event is
	// stamped.
	multiPubInternal(dest_id, events, 0, null, tx_client);
	// Returns the next number to use, for example 13 after 10, 11 and 12 with flag 4, or 4 after a
	// three-event flag 5 batch.
	return app_seqn;
    }


    /**
     * Publishes an Adapter::beginTransaction event for the given transaction.
     *
     * @return the tag of the published event if an acknowledgement is
     *      requested, otherwise 0
     *
     * @exception BrokerException BrokerException will be thrown on
     *      any error 
     */
    public int beginAdapterTransaction(String transaction_id,
                int required_level,
		String[] participants,
                boolean want_ack) 
        throws BrokerException
    {
    
        // beginTransaction has already tagged the exception, so it is passed through unchanged.
        try {
            return beginTransaction(transaction_id, required_level, participants, want_ack);
        } 
        catch(BrokerException ex)
        {
            throw ex;
        }
    }

    /**
     * Publishes an "Adapter::beginTransaction" event. Returns the tag placed on the event when
     * want_ack is set, and 0 otherwise.
     */
    int beginTransaction(String transaction_id,
                  int required_level,
		  String[] participants,
                  boolean want_ack) 
        throws BrokerException
    {
    try {
    
        int tag = 0;
        
        // throw an exception if not connected
        if (!connected) {
            throw new BrokerInvalidClientException(8796, 1230);
        }

        if (transaction_id == null) {
            throw new BrokerNullParameterException(8797, 1400,
               "transaction_id"
              );
        }
	
	 // A null participants array is allowed and just omits the field, but a null entry inside it
	 // rejects the whole call before the event is built.
	 if (participants != null){
	    for (int i=0; i < participants.length; i++){
	       if (participants[i] == null){
		  throw new BrokerNullParameterException(8963, 1400,
			  "participants[?]");
	       }
	    }
	}
	
	// create the begin transaction event
	BrokerEvent e = new BrokerEvent(this, "Adapter::beginTransaction", false); 
	
	/* required_level is optional, 0 is default, don't send it */ 
	// set args
	e.setFieldInternal("_env.transactionId", (short) 65,
                transaction_id);
	if (required_level != 0) {
	    e.setFieldInternal("requiredLevel", (short) 4,
		    new Integer(required_level));
	}
	// An empty participants array is treated like null, and no sequence field is set.
	if (participants != null && participants.length > 0) {
	    e.setSequenceFieldInternal("participants", (short) 65,
			    0, 0, participants.length, participants);
	}  

	// The returned tag is the only way for the caller to match a later acknowledgement to this
	// event. Without want_ack, neither the tag nor "wantAck" is sent.
	if (want_ack) {                       

	    tag = makeTag();
	    
	    e.setFieldInternal("_env.tag", (short) 4, new Integer(tag));
	    e.setFieldInternal( "wantAck", (short) 33, Boolean.TRUE);
	    
	}            

	// Transaction control events are published with a null destination, unlike replies, which name
	// an explicit destination id.
	publishInternal(null, e); 

        return tag;
        
    } catch (BrokerException ex) {
	ex.tag("beginTransaction");
	throw ex;
    }
    }


    /**
     * Publishes an Adapter::endTransaction event for the given transaction.
     *
     * @return the tag of the published event if an acknowledgement is
     *      requested, otherwise 0
     */
    public int endAdapterTransaction(String transaction_id, 
                int mode, 
                boolean want_ack) 
        throws BrokerException 
    {
    
        try {
            return endTransaction(transaction_id, mode, want_ack);

        } catch(BrokerException ex) {
            throw ex;
        }
    }

    int endTransaction(String transaction_id, 
        int mode, 
        boolean want_ack) 
            throws BrokerException
    {
    try {
    
        int tag = 0;
        
        // throw an exception if not connected
        if (!connected) {
            throw new BrokerInvalidClientException(8793, 1230);
        }
	
        if (transaction_id == null) {
            throw new BrokerNullParameterException(8794, 1400,
               "transaction_id"
              );
        }
	
       // Only modes 1 through 3 are accepted. Any other value is rejected before the event is
       // built.
       if ((mode < 1)||
                        (mode > 3)) {
            throw new BrokerOutOfRangeException(8795, 3423);
        }

	
	// create the end transaction event
	BrokerEvent e = new BrokerEvent(this, "Adapter::endTransaction", false); 
	
	// set args
	e.setFieldInternal("_env.transactionId", (short) 65,
                transaction_id);
	e.setFieldInternal("mode", (short) 4,
                new Integer(mode));
	
	if (want_ack) {                       

	    tag = makeTag();
	    
	    e.setFieldInternal("_env.tag", (short) 4,
                new Integer(tag));
	    
	    e.setFieldInternal( "wantAck", (short) 33,
                Boolean.TRUE);
	    
	}

	publishInternal(null, e); 

	return tag;
        
    } catch(BrokerException ex) {
        
	ex.tag("endTransaction");
        
	throw ex;
        
    }
    }


    /**
     * Asks the broker for the last publish sequence number of this client.
     */
    public long getLastPublishSequenceNumber()
      throws BrokerException
    {
	// Sends a "pubseqn" request with no arguments and waits up to default_timeout for the reply.
	try
	{
            BrokerReply reply;
	    int req_id;

            // throw an exception if not connected
            if(!connected)
	        throw new BrokerInvalidClientException(7045, 1230);

            // send "pubseqn" request
	    req_id = sendWithReconnect("pubseqn", "\n", null);

	    // get reply and return it
	    reply = getReply(conn, sess_id, req_id, default_timeout);
	    // A reply_type of 2 is success and 1 is an error reply. Any other type is handled as an
	    // out-of-sequence reply.
	    if(reply == null)
	        throw new BrokerTimeoutException(7046, 1450);

	    // process reply and return
	    else if(reply.reply_type == 2)
	    {
	        // The number is read from the start of reply_string up to the end of its first numeric
	        // parameter. Anything after that is ignored.
	        int ix = BrokerConnection.findNumericParamEnd(reply.reply_string, 0);
	        return BrokerConnection.parseLongFromString(reply.reply_string, 0, ix);
	    }

	    // process error and throw exception
	    else if(reply.reply_type == 1)
	        defaultBrokerException(7525, reply);

	    // out-of-sequence reply
	    else
	        defaultBrokerException(7526, null);
	}
	catch(BrokerException ex)
	{
	    ex.tag("BrokerClient.getLastPublishSequenceNumber");
	    throw ex;
	}

	// make the compiler happy
	return 0;
    }


    /**
     * Asks the broker whether this client may subscribe to the given event type.
     */
    public boolean canSubscribe(String event_type_name)
      throws BrokerException
    {
	// The event type name is checked locally first, so a malformed name is reported without
	// contacting the broker.
	try
	{
	    BrokerReply reply;
	    int req_id;
	    boolean cansub = false;

            // throw an exception if not connected
            if(!connected)
	      throw new BrokerInvalidClientException(7047, 1230);

	    // throw an exception if event type is null
	    if(event_type_name == null)
	      throw new BrokerNullParameterException (7048, 1400,
		"event_type_name");

            // ensure that event type string is valid
	    else if(!BrokerPacked.isValidEventString(event_type_name))
	       throw new BrokerUnknownEventTypeException(7811, 1490, event_type_name);
	    else
	    {
		req_id = sendWithReconnect("cansub", " " + event_type_name + "\n", null);
		reply = getReply(conn, sess_id, req_id, default_timeout);
	    
		if(reply == null)
		  throw new BrokerTimeoutException(7049, 1450);
		else if(reply.reply_type == 2)
		{
		    // Only a successful reply beginning with "true" grants permission. A null or other
		    // string leaves the result false.
		    if(reply.reply_string != null && reply.reply_string.startsWith("true"))
		      cansub = true;
                }
		else if(reply.reply_type == 1)
		{
		  // Broker error code 108 is mapped to an unknown event type. All other error codes go to
		  // the generic handler.
		  if(reply.err_code == 108)
		    throw new BrokerUnknownEventTypeException(7050, 1490, event_type_name);
		  else
		    defaultBrokerException(7527, reply);
                }
		else
		  defaultBrokerException(7528, null);
             }
	    
            return(cansub);
        }
	catch(BrokerException ex)
	{
	    ex.tag("BrokerClient.canSubscribe");
	    throw ex;
	}
    }


    /**
     * Creates a subscription with id 0 for the given event type and filter.
     */
    public void newSubscription(String event_type_name, String filter)
      throws BrokerException
    {
	try
	{
            newSubscriptionInternal(0, event_type_name,  filter);
          }
	catch(BrokerException ex)
	{
	    ex.tag("BrokerClient.newSubscription");
	    throw ex;
	}
    }

    /**
     * Creates a subscription with the given id for the given event type and filter.
     */
    public void newSubscription(int sub_id, String event_type_name, String filter)
      throws BrokerException
    {
	try
	{
            newSubscriptionInternal(sub_id, event_type_name,  filter);
          }
	catch(BrokerException ex)
	{
	    ex.tag("BrokerClient.newSubscription");
	    throw ex;
	}
    }


    /**
     * Shared by every newSubscription overload. The sub_id must be 0 or greater, and the event
     * type must pass BrokerPacked.isValidEventString before any request is sent.
     */
    void newSubscriptionInternal(int sub_id, String event_type_name, String filter)
      throws BrokerException
    {

	BrokerReply reply;
	int req_id;

	// throw an exception if not connected
	if(!connected)
	  throw new BrokerInvalidClientException(7051, 1230);

	// throw an exception if event type is null
	else if(event_type_name == null)
	  throw new BrokerNullParameterException (7052, 1400,
		"event_type_name");

	// throw an exception if sub is out of range 
	else if(sub_id < 0)
	  throw new BrokerOutOfRangeException (7053, 1422);

	// ensure that event type string is valid
	else if(!BrokerPacked.isValidEventString(event_type_name))
	   throw new BrokerUnknownEventTypeException(7812, 1490, event_type_name);
	else
	{
	    // A null filter is sent as an empty quoted string, so the command always has all three
	    // arguments.
	    if(filter == null)
	      filter = "";

	    // For sub_id 3 and type "A::B", the command text is " 3 A::B ", then the filter as written
	    // by appendQuoted, then a newline.
	    StringBuffer buf = new StringBuffer();

	    // create subscription command
	    buf.append(" " + sub_id + " " + event_type_name + " ");
	    appendQuoted(buf, filter);
	    buf.append("\n");

	    // send "newsubs" request
	    req_id = sendWithReconnect("newsubs", buf.toString(), null);

	    // get reply
	    reply = getReply(conn, sess_id, req_id, default_timeout);
	    // A reply_type of 2 returns without further checks. Only error replies are parsed.
	    if(reply == null)
	      throw new BrokerTimeoutException(7054, 1450);

	    // process reply 
	    else if(reply.reply_type != 2)
	    {
	      // process error and throw exception
	      if(reply.reply_type == 1)
	      {
		  // get session error parameters
		  int pos = 4;
		  String errinfo = null; 

		  // Only error code 42 carries details: a quoted keyword starting at position 4 of
		  // reply_string. Any other code is reported as a protocol exception.
		  if(reply.err_code == 42)
		  { 
		      int end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
		      errinfo = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
		      // Skips the separator after the quoted keyword, so pos points at the next parameter.
		      pos = end + 1;

		      // process error code
		      if(errinfo.equals("subexist"))
		      {
                          // the subscription already exists; nothing to do
		      }
		      else if(errinfo.equals("etunknown"))
			throw new BrokerUnknownEventTypeException (7057, 1490, event_type_name);
		      else if(errinfo.equals("noperm"))
			throw new BrokerNoPermissionException (7058, 1377, event_type_name);
		      else if(errinfo.equals("badfilter"))
			throw new BrokerInvalidSubscriptionException (7059, 1310, filter);
		      else if(errinfo.equals("57"))
		      {
			  // Codes 57 and 59 carry a character position followed by a quoted hint. Both values
			  // are passed into the exception.
			  end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
			  int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
			  pos = end + 1;
			  String hint = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
			  throw new BrokerInvalidSubscriptionException (8617, 1316, char_pos, hint);
		      }
		      else if(errinfo.equals("59"))
		      {
			  end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
			  int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
			  pos = end + 1;
			  String hint = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
			  throw new BrokerInvalidSubscriptionException (8618, 1318, char_pos, hint);
		      }
		      else if(errinfo.equals("56"))
		      {
			  // Codes 56, 58, 60, 61 and 62 carry only a character position, so no hint is parsed.
			  end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
			  int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
			  throw new BrokerInvalidSubscriptionException (8619, 1315, char_pos);
		      }
		      else if(errinfo.equals("58"))
		      {
			  end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
			  int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
			  throw new BrokerInvalidSubscriptionException (8620, 1317, char_pos);
		      }
		      else if(errinfo.equals("60"))
		      {
			  end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
			  int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
			  throw new BrokerInvalidSubscriptionException (8621, 1319, char_pos);
		      }
		      else if(errinfo.equals("61"))
		      {
			  end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
			  int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
			  throw new BrokerInvalidSubscriptionException (8622, 2310, char_pos);
		      }
		      else if(errinfo.equals("62"))
		      {
			  end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
			  int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
			  throw new BrokerInvalidSubscriptionException (8630, 2311, char_pos);
		      }
		      else
			throw new BrokerInvalidSubscriptionException (7826, 9999);
		  }
		  else
		    throw new BrokerProtocolException(7055, 1433);
		}
		else
		  defaultBrokerException(7530, null);
	      }
	  }
    }

    /**
     * Creates a subscription from the id, event type and filter of the
     * given subscription.
     */
    public void newSubscription(BrokerSubscription sub)
      throws BrokerException
    {
	// The connected and null checks come before sub is dereferenced. newSubscriptionInternal
	// repeats the connected check and also checks the sub_id range.
	try
        {
            // throw an exception if not connected
	    if(!connected)
	      throw new BrokerInvalidClientException(7060, 1230);

            // If sub is null, throw an exception, do not return
	    else if(sub == null)
	      throw new BrokerNullParameterException (7061, 1400,
		"sub");

	    // create subscription
	    newSubscriptionInternal(sub.sub_id, sub.event_type_name, sub.filter);
        }
	catch(BrokerException ex)
	{
	    ex.tag("BrokerClient.newSubscription");
	    throw ex;
	}
    }

}
