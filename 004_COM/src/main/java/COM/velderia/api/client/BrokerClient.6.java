package COM.velderia.api.client;

/**
 * Session-level client for one broker connection. At most one event request is open per session
 * (event_req_id), and receipts are acknowledged lazily on the following call.
 */
public class BrokerClient {
    // default timeout for receiving broker replies (30 seconds)
    static int default_timeout = 30000;

    /**
     * Static lock guarding the static callbacks table and callback_enabled across all clients.
     */
    private static String callbacks_lock;
    // table of client callbacks
    private static BrokerCBData[] callbacks;
    static int loop_mode;
    private int protocol_version;
    /**
     * Zero means no event request is open. A non-zero value lets the next get call reuse the
     * request without sending a new one.
     */
    protected int event_req_id;
    protected boolean browser_open;
    /**
     * Highest receipt sequence number from the open request that has not been acknowledged yet.
     * Zero means none.
     */
    private long last_unack;
    private BrokerTransactionalClient last_unack_tx;
    private boolean callback_enabled;
    /**
     * Number of get calls currently between sending or reusing a request and finishing it.
     */
    int num_get_events;
    boolean pending_checkevents;
    boolean connected;
    boolean dead_session;
    int sess_id;
    BrokerConnection conn;

    protected BrokerEvent getEvent(int msecs, BrokerTransactionalClient tx_client) throws BrokerException {
        try {

            // check for valid client state
            if (!connected)
                throw (new BrokerInvalidClientException(9496, 1230));

            // check for valid state of broker version
            if (tx_client != null && getBrokerVersionNumber() < 2)
                throw (new BrokerIncompatibleVersionException(9601, 1390));

            // check for valid timeout value
            if (msecs < -2)
                throw (new BrokerOutOfRangeException(9498, 1414));

            // The -2 timeout mode needs protocol version 7 or later. It also refuses to share an
            // already open request (see the check below).
            if (msecs == -2 && protocol_version < 7)
                throw (new BrokerIncompatibleVersionException(6548, 2032));

            BrokerReply r = null;

            // check if a getEvent has already been issued
            synchronized (this) {
                if (pending_checkevents || (msecs == -2 && event_req_id != 0))
                    throw (new BrokerInvalidOperationException(9916, 1761));

                // send the request to retrieve this event if one is not pending
                if (event_req_id == 0 || !conn.isConnected()) {
                    // An outstanding request is reused only while the connection is up. After a
                    // reconnect a new request is sent even if event_req_id is still set, because
                    // the broker would not deliver on the old one.
                    if (msecs == -2)
                        sendGetEvents(0, 1, 0, tx_client);
                    else
                        sendGetEvents(0, 0, 0, tx_client);
                } else {
                    // acknowledge the previous event
                    if (last_unack != 0) {
                        try {
                            if (tx_client != null)
                                tx_client.acknowledgeThrough(last_unack);
                            else
                                acknowledgeThroughInternal(last_unack, 0);
                        } catch (BrokerInvalidTxException tx_ex) {
                            // ignore
                        }
                        last_unack = 0;
                        last_unack_tx = null;
                    }
                }
                // Every path after this increment decrements num_get_events exactly once, either
                // on success or in the catch below.
                num_get_events++;
            }

            try {
                // The wait runs outside the monitor, so other synchronized methods on this client
                // are not held up for the whole timeout.
                r = conn.getSessionEvent(sess_id, msecs);
                if (r == null)
                    throw (new BrokerTimeoutException(9499, 1450));
                // With msecs -2, a reply of type 2 without data is not parsed, so no event is
                // built from it.
                if (msecs != -2 || r.reply_type != 2 || r.data != null) {
                    r.parseEvent(conn, protocol_version);
                    r.event.setClient(this);
                }

                synchronized (this) {
                    // was this the last event?
                    if (r.count == 0)
                        event_req_id = 0;
                    else {
                        long sn = r.event.getReceiptSequenceNumber();
                        // Zero is never stored, because last_unack == 0 means nothing is waiting
                        // for acknowledgement.
                        if (sn != 0) {
                            last_unack = sn;
                            last_unack_tx = tx_client;
                        }
                    }
                    // we received the event, so we will no longer get events for this request
                    num_get_events--;
                }
                return (r.event);
            } catch (BrokerException ex) {
                // were we waiting on a message?
                if (ex instanceof BrokerConnectionClosedException) {
                    // mark ourself as disconnected
                    dead_session = true;
                    // Forces the next call to send a fresh request instead of reusing one on the
                    // closed session.
                    event_req_id = 0;
                    setConnectState(1);
                } else if (ex instanceof BrokerTxClosedException) {
                    event_req_id = 0;
                }
                // we will no longer get events for this request
                synchronized (this) {
                    num_get_events--;
                }
                throw (ex);
            }
        } catch (BrokerException ex) {
            // Adds this method's name to the exception before rethrowing.
            ex.tag("BrokerClient.getEvent");
            throw ex;
        }
    }

    public BrokerEvent[] getEvents(int max_events, int msecs) throws BrokerException {
        try {
            // seqn 0 means a reused request first acknowledges the stored last_unack.
            return (getEventsInternal(max_events, 0, msecs, null));
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.getEvents");
            throw ex;
        }
    }

    protected BrokerEvent[] getEvents(int max_events, int msecs, BrokerTransactionalClient tx_client) throws BrokerException {
        try {
            return (getEventsInternal(max_events, 0, msecs, tx_client));
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.getEvents");
            throw ex;
        }
    }

    public BrokerEvent[] getEvents(int max_events, long seqn, int msecs) throws BrokerException {
        try {
            return (getEventsInternal(max_events, seqn, msecs, null));
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.getEvents");
            throw ex;
        }
    }

    public BrokerJMSEvent[] getJMSEvents(int max_events, long seqn, int msecs) throws BrokerException {
        try {
            return (getJMSEventsInternal(max_events, seqn, msecs, null));
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.getEvents");
            throw ex;
        }
    }

    protected BrokerEvent[] getEvents(int max_events, long seqn, int msecs, BrokerTransactionalClient tx_client) throws BrokerException {
        try {
            return (getEventsInternal(max_events, seqn, msecs, tx_client));
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.getEvents");
            throw ex;
        }
    }

    protected BrokerJMSEvent[] getJMSEvents(int max_events, long seqn, int msecs, BrokerTransactionalClient tx_client) throws BrokerException {
        try {
            return (getJMSEventsInternal(max_events, seqn, msecs, tx_client));
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.getEvents");
            throw ex;
        }
    }

    /**
     * Browsing events is not supported by this client.
     * throws:
     * BrokerNotImplementedException - always
     */
    public BrokerEvent[] browseEvents(int from_index, int max_events, BrokerFilterDescriptor[] filters) throws BrokerException {
        // Always throws. The arguments are not examined.
        throw new BrokerNotImplementedException(6583, 1390);
    }

    BrokerEvent[] getEventsInternal(int max_events, long seqn, int msecs, BrokerTransactionalClient tx_client) throws BrokerException {
        long recv_seqn = 0;
        BrokerReply r = null;

        // check for valid client state
        if (!connected)
            throw (new BrokerInvalidClientException(9500, 1230));

        // check for valid state of broker version
        if (tx_client != null && getBrokerVersionNumber() < 2)
            throw (new BrokerIncompatibleVersionException(9602, 1390));

        // check for valid parameters
        if (max_events < 0)
            throw (new BrokerOutOfRangeException(9502, 1429, Integer.toString(max_events)));
        // -2 is the lowest timeout accepted; see the protocol check below.
        if (msecs < -2)
            throw (new BrokerOutOfRangeException(9503, 1414));
        // -1 is the lowest sequence number accepted, and it means no acknowledgement.
        if (seqn < -1)
            throw (new BrokerOutOfRangeException(9504, 1423));
        if (msecs == -2 && protocol_version < 7)
            throw (new BrokerIncompatibleVersionException(6550, 2032));

        // return a zero-length array if zero events are to be retrieved
        if (max_events == 0)
            return (new BrokerEvent[0]);

        // check if a getEvents has already been issued
        synchronized (this) {
            // getEvents is refused while a browser is open on this client.
            if (browser_open)
                throw (new BrokerInvalidOperationException(6584, 1809));

            // check if a getEvent has already been issued
            if (pending_checkevents || (msecs == -2 && event_req_id != 0))
                throw (new BrokerInvalidOperationException(9917, 1761));

            // make sure we can send
            if (event_req_id == 0 || !conn.isConnected()) {
                // send the request to get some events
                if (msecs == -2)
                    sendGetEvents(max_events, 1, seqn, tx_client);
                else
                    sendGetEvents(max_events, 0, seqn, tx_client);
            } else {
                // acknowledge through the sequence if there was one
                if (seqn != -1) {
                    // special case seqn = 0 (acknowledge the last message)
                    if (seqn == 0) {
                        if (last_unack != 0) {
                            try {
                                if (tx_client != null)
                                    tx_client.acknowledgeThrough(last_unack);
                                else
                                    acknowledgeThroughInternal(last_unack, 0);
                            } catch (BrokerInvalidTxException tx_ex) {
                                // ignore
                            }
                            last_unack = 0;
                            last_unack_tx = null;
                        }
                    } else {
                        // Errors from an explicit sequence number are not caught here, unlike the
                        // seqn == 0 case.
                        if (tx_client != null)
                            tx_client.acknowledgeThrough(seqn);
                        else
                            acknowledgeThroughInternal(seqn, 0);
                    }
                }
            }
            // we will have one extra get events for this request
            num_get_events++;
        }

        // allocate space to hold the events
        BrokerEvent[] events = new BrokerEvent[max_events];
        int count = 0;
        try {
            while (count < max_events) {
                // The elapsed time is measured per wait so that the total wait stays within msecs.
                // For example, with 1000 ms and a first wait of 300 ms, the next wait gets 700 ms,
                // and the loop stops once a wait uses up all that remains.
                long time = System.currentTimeMillis();
                r = conn.getSessionEvent(sess_id, msecs);
                if (r == null) {
                    // A timeout is an error only when nothing has arrived. After at least one
                    // event, the partial batch is returned.
                    if (count == 0)
                        throw (new BrokerTimeoutException(9505, 1450));
                    break;
                }
                // add the event to our array
                if (msecs != -2 || r.reply_type != 2 || r.data != null) {
                    r.parseEvent(conn, protocol_version);
                    events[count] = r.event;
                    r.event.setClient(this);

                    // The highest sequence number is kept rather than the last one, so a later
                    // acknowledge-through covers every event in the batch.
                    long temp_seqn = r.event.getReceiptSequenceNumber();
                    if (temp_seqn > recv_seqn)
                        recv_seqn = temp_seqn;
                    count++;
                }

                // check whether this is the last event
                // if it is, clear the event_req_id
                if (r.count == 0) {
                    event_req_id = 0;
                    break;
                }

                // reduce the timeout value until we are at zero (done)
                if (msecs >= 0) {
                    int time_diff = (int) (System.currentTimeMillis() - time);
                    if (time_diff >= msecs)
                        break;
                    msecs -= time_diff;
                }
            }

            // copy the received events into an array of the exact size
            BrokerEvent[] e = new BrokerEvent[count];
            System.arraycopy(events, 0, e, 0, count);
            synchronized (this) {
                // did we get all our events?
                if (r == null || r.count != 0) {
                    // remember the highest sequence number for later acknowledgement
                    if (recv_seqn != 0) {
                        last_unack = recv_seqn;
                        last_unack_tx = tx_client;
                    }
                }
                // we will not be getting any more events for this request
                num_get_events--;
            }
            return (e);
        } catch (BrokerException ex) {
            // were we waiting on a message?
            if (ex instanceof BrokerConnectionClosedException) {
                // mark ourself as disconnected
                dead_session = true;
                event_req_id = 0;
                setConnectState(1);
            } else if (ex instanceof BrokerTxClosedException) {
                event_req_id = 0;
            }
            // we will not get any more events for this request
            synchronized (this) {
                num_get_events--;
            }
            throw (ex);
        }
    }

    BrokerJMSEvent[] getJMSEventsInternal(int max_events, long seqn, int msecs, BrokerTransactionalClient tx_client) throws BrokerException {
        long recv_seqn = 0;
        BrokerReply r = null;

        // check if a getEvents has already been issued
        synchronized (this) {
            if (pending_checkevents)
                throw (new BrokerInvalidOperationException(9917, 1761));

            // make sure we can send
            if (event_req_id == 0 || !conn.isConnected()) {
                // send the request to get some events
                sendGetEvents(max_events, 0, seqn, tx_client);
            } else {
                // acknowledge through the sequence if there was one
                if (seqn != -1) {
                    // special case seqn = 0 (acknowledge the last message)
                    if (seqn == 0) {
                        if (last_unack != 0) {
                            try {
                                if (tx_client != null)
                                    tx_client.acknowledgeThrough(last_unack);
                                else
                                    acknowledgeThroughInternal(last_unack, 0);
                            } catch (BrokerInvalidTxException tx_ex) {
                                // ignore
                            }
                            last_unack = 0;
                            last_unack_tx = null;
                        }
                    } else {
                        if (tx_client != null)
                            tx_client.acknowledgeThrough(seqn);
                        else
                            acknowledgeThroughInternal(seqn, 0);
                    }
                }
            }
            // we will have one extra get events for this request
            num_get_events++;
        }

        // allocate space to hold the events
        BrokerJMSEvent[] events = new BrokerJMSEvent[max_events];
        int count = 0;
        try {
            // The first event is fetched on its own, so a timeout there is an error. Later
            // timeouts in the loop just end the batch.
            long time = System.currentTimeMillis();
            r = conn.getSessionEvent(sess_id, msecs);
            if (r == null)
                throw (new BrokerTimeoutException(9505, 1450));

            // add the event to our array
            r.parseJMSEvent(conn, protocol_version);
            events[count] = r.JMSevent;
            r.JMSevent.setClient(this);
            // The first event starts the maximum, and later events can only raise it.
            recv_seqn = r.JMSevent.getReceiptSequenceNumber();
            count++;

            // check whether this is the last event
            // if it is, clear the event_req_id
            if (r.count == 0) {
                event_req_id = 0;
                // Setting max_events to 1 ends the batch after this single final event, because
                // count is already 1.
                max_events = 1;
            }

            // reduce the timeout value until we are at zero (done)
            if (msecs >= 0) {
                int time_diff = (int) (System.currentTimeMillis() - time);
                // Unlike the loop below, running out of time here does not stop the batch. The
                // remaining waits use a timeout of 0, so events already queued are still
                // collected.
                if (time_diff >= msecs)
                    msecs = 0;
                else
                    msecs -= time_diff;
            }
            while (count < max_events) {
                time = System.currentTimeMillis();
                r = conn.getSessionEvent(sess_id, msecs);
                if (r == null) {
                    break;
                }
                // add the event to our array
                r.parseJMSEvent(conn, protocol_version);
                events[count] = r.JMSevent;
                r.JMSevent.setClient(this);

                long temp_seqn = r.JMSevent.getReceiptSequenceNumber();
                if (temp_seqn > recv_seqn)
                    recv_seqn = temp_seqn;
                count++;

                // check whether this is the last event
                // if it is, clear the event_req_id
                if (r.count == 0) {
                    event_req_id = 0;
                    break;
                }

                // reduce the timeout value until we are at zero (done)
                if (msecs >= 0) {
                    int time_diff = (int) (System.currentTimeMillis() - time);
                    if (time_diff >= msecs)
                        break;
                    msecs -= time_diff;
                }
            }

            // copy the received events into an array of the exact size
            BrokerJMSEvent[] e = new BrokerJMSEvent[count];
            System.arraycopy(events, 0, e, 0, count);
            synchronized (this) {
                // did we get all our events?
                if (r == null || r.count != 0) {
                    // remember the highest sequence number for later acknowledgement
                    if (recv_seqn != 0) {
                        last_unack = recv_seqn;
                        last_unack_tx = tx_client;
                    }
                }
                // we will not be getting any more events for this request
                num_get_events--;
            }
            return (e);
        } catch (BrokerException ex) {
            // were we waiting on a message?
            if (ex instanceof BrokerConnectionClosedException) {
                // mark ourself as disconnected
                dead_session = true;
                event_req_id = 0;
                setConnectState(1);
            } else if (ex instanceof BrokerTxClosedException) {
                event_req_id = 0;
            }
            // we will not get any more events for this request
            synchronized (this) {
                num_get_events--;
            }
            throw (ex);
        }
    }

    public BrokerEvent[] resendUnacknowledgedEvents(long[] seqn) throws BrokerException {
        if (getBrokerVersionNumber() < 2)
            throw (new BrokerIncompatibleVersionException(9506, 1390));

        try {
            return (resendUnacknowledgedEventsInternal(seqn));
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.resendUnacknowledgedEvents");
            throw ex;
        }
    }

    BrokerEvent[] resendUnacknowledgedEventsInternal(long[] seqn) throws BrokerException {
        BrokerReply r = null;

        // check for valid client state
        if (!connected)
            throw (new BrokerInvalidClientException(9507, 1230));

        // return a zero-length array if zero events are to be retrieved
        if (seqn.length == 0)
            return (new BrokerEvent[0]);

        // The resend request is sent under the monitor, like the other request senders.
        synchronized (this) {
            // send the request to get some events
            resendEvents(seqn);
        }

        // allocate space to hold the events
        BrokerEvent[] events = new BrokerEvent[seqn.length];
        int count = 0;
        try {
            // Only the first resent event waits up to default_timeout. The rest are collected for
            // at most seqn.length replies and stop at the first null reply.
            r = conn.getSessionEvent(sess_id, default_timeout);
            if (r == null)
                throw (new BrokerTimeoutException(9508, 1450));
            // add the event to our array
            r.parseEvent(conn, protocol_version);
            events[count] = r.event;
            r.event.setClient(this);
            count++;

            // try to get the rest of the events
            // use timeout of -1 
            for (; count < seqn.length; count++) {
                r = conn.getSessionEvent(sess_id, -1);
                if (r == null)
                    break;
                // add the event to our array
                r.parseEvent(conn, protocol_version);
                events[count] = r.event;
                r.event.setClient(this);
            }
            // copy the received events into an array of the exact size
            BrokerEvent[] e = new BrokerEvent[count];
            System.arraycopy(events, 0, e, 0, count);
            // we will not be getting any more events for this request
            event_req_id = 0;
            return (e);
        } catch (BrokerException ex) {
            // were we waiting on a message?
            if (ex instanceof BrokerConnectionClosedException) {
                // mark ourself as disconnected
                dead_session = true;
                event_req_id = 0;
                setConnectState(1);
            }
            throw (ex);
        }
    }

    /**
     * Increments the redelivery count of a received message.
     * <p>
     * params:</p>
     * <dl>
     * <dt>seqn (in)</dt>      <dd>The sequence number of the message.</dd>
     * </dl>
     * <p>
     * throws:</p>
     * <dl>
     * <dt>BrokerIncompatibleVersionException</dt>      <dd>The broker version does not support this method.</dd>
     * <dt>BrokerInvalidClientException</dt>      <dd>The session is not connected to a broker.</dd>
     * <dt>BrokerOutOfRangeException</dt>      <dd>The sequence number is zero or negative.</dd>
     * <dt>BrokerInvalidSequenceNumberException</dt>      <dd>The broker did not accept the sequence number.</dd>
     * <dt>BrokerInvalidOperationException</dt>      <dd>The broker does not allow this operation for the message.</dd>
     * <dt>BrokerInvalidStateException</dt>      <dd>The broker reports an invalid state for this operation.</dd>
     * </dl>
     */
    public void incrementRedeliveryCount(long seqn) throws BrokerException {
        // This check sits outside the try, so its exception is not tagged with this method name.
        if (getBrokerVersionNumber() < 5)
            throw (new BrokerIncompatibleVersionException(9834, 2024));
        try {
            incrementRedeliveryCountInternal(seqn);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.incrementRedeliveryCount");
            throw ex;
        }
    }

    void incrementRedeliveryCountInternal(long seqn) throws BrokerException {
        int req_id;
        BrokerReply reply;

        try {
            // check for valid client state
            if (!connected)
                throw (new BrokerInvalidClientException(9835, 1230));

            // validate parameter
            if (seqn <= 0)
                throw (new BrokerOutOfRangeException(9836, 1415));

            StringBuffer buf = new StringBuffer();
            // The request body is the sequence number with a leading space and a newline; for
            // example, seqn 42 gives " 42\n".
            buf.append(" " + seqn);
            buf.append("\n");

            req_id = sendWithReconnect("incrdcount", buf.toString(), null);

            reply = getReply(conn, sess_id, req_id, default_timeout);
            if (reply == null)
                throw (new BrokerTimeoutException(9837, 1450));

            // Any reply type other than 2 raises an exception. Type 1 carries an err_code that is
            // mapped to specific exceptions, and every other type gets a generic one.
            if (reply.reply_type != 2) {
                if (reply.reply_type == 1) {
                    // check for specific errors
                    if (reply.err_code == 69)
                        throw (new BrokerInvalidSequenceNumberException(9838, 1770, seqn));
                    else if (reply.err_code == 83)
                        throw (new BrokerInvalidOperationException(9839, 1760));
                    else if (reply.err_code == 84)
                        throw (new BrokerInvalidStateException(9842, 1780));
                    else
                        defaultBrokerException(9840, reply);
                } else {
                    defaultBrokerException(9841, null);
                }
            }
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.incrementRedeliveryCountInternal");
            throw ex;
        }
    }

    /**
     * Negative acknowledges a single message.
     * <p>
     * params:</p>
     * <table CELLPADDING=3>
     * <tr>
     * <td VALIGN="top">seqn (in)</td>      <td VALIGN="top">The sequence number of the message.</td>
     * </tr>
     * </table>
     * <p>
     * throws:</p>
     * <table CELLPADDING=3>
     * <tr>
     * <td VALIGN="top">BrokerInvalidClientException</td>      <td VALIGN="top">The session is not connected to a broker.</td>
     * </tr>
     * <tr>
     * <td VALIGN="top">BrokerOutOfRangeException</td>      <td VALIGN="top">The sequence number is zero or negative.</td>
     * </tr>
     * <tr>
     * <td VALIGN="top">BrokerInvalidSequenceNumberException</td>      <td VALIGN="top">The broker did not accept the sequence number.</td>
     * </tr>
     * </table>
     */
    public void negativeAcknowledge(long seqn) throws BrokerException {
        try {
            // Wrapped in a one-element array, so the exception is tagged by each layer it passes
            // through.
            long[] s = new long[1];
            s[0] = seqn;
            negativeAcknowledge(s);

        } catch (BrokerException ex) {
            ex.tag("BrokerClient.negativeAcknowledge");
            throw ex;
        }
    }

    /**
     * Negative acknowledges one or more messages at one time.
     * <p>
     * params:</p>
     * <dl>
     * <dt>seqn (in)</dt>      <dd>The sequence numbers of the messages.</dd>
     * </dl>
     * <p>
     * throws:</p>
     * <dl>
     * <dt>BrokerIncompatibleVersionException</dt>      <dd>The broker version does not support this method.</dd>
     * <dt>BrokerInvalidClientException</dt>      <dd>The session is not connected to a broker.</dd>
     * <dt>BrokerOutOfRangeException</dt>      <dd>A sequence number is zero or negative.</dd>
     * <dt>BrokerInvalidSequenceNumberException</dt>      <dd>The broker did not accept a sequence number.</dd>
     * <dt>BrokerNullParameterException</dt>      <dd>The sequence number array is null.</dd>
     * </dl>
     */
    public void negativeAcknowledge(long[] seqn) throws BrokerException {
        try {
            negativeAcknowledgeInternal(seqn, 0);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.negativeAcknowledge");
            throw ex;
        }
    }

    protected void negativeAcknowledgeInternal(long[] seqn, long tx_id) throws BrokerException {
        int req_id;
        BrokerReply reply;

        try {
            // check for valid state of broker version
            if (getBrokerVersionNumber() < 5)
                throw (new BrokerIncompatibleVersionException(9855, 2024));

            // check for valid client state
            if (!connected)
                throw (new BrokerInvalidClientException(9856, 1230));

            // check for valid parameters
            if (seqn == null)
                throw (new BrokerNullParameterException(9857, 1400, "seqn"));
            // An empty array returns without contacting the broker.
            if (seqn.length == 0)
                return;

            // The body is " <tx_id> <count> <seqn>...\n"; for example, tx_id 0 with {5, 7} gives "
            // 0 2 5 7\n". Zero is the tx_id used by the non-transactional path.
            StringBuffer buf = new StringBuffer();
            buf.append(" " + tx_id);
            buf.append(" " + seqn.length);
            for (int a = 0; a < seqn.length; a++) {
                // Entries are checked while the body is built, so a non-positive entry throws
                // before anything is sent.
                if (seqn[a] <= 0)
                    throw (new BrokerOutOfRangeException(9858, 1415));
                buf.append(" " + seqn[a]);
            }
            buf.append("\n");

            req_id = sendWithReconnect("nack", buf.toString(), null);

            reply = getReply(conn, sess_id, req_id, default_timeout);
            if (reply == null)
                throw (new BrokerTimeoutException(9859, 1450));

            if (reply.reply_type != 2) {
                if (reply.reply_type == 1) {
                    // check for specific errors
                    if (reply.err_code == 69)
                        throw (new BrokerInvalidSequenceNumberException(9860, 1771, 0));
                    else if (reply.err_code == 70)
                        throw (new BrokerInvalidSequenceNumberException(9864, 1771, 0));
                    else if (reply.err_code == 68)
                        throw (new BrokerInvalidSequenceNumberException(9861, 1772));
                    else
                        defaultBrokerException(9862, reply);
                } else {
                    defaultBrokerException(9863, null);
                }
            }
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.negativeAcknowledge");
            throw ex;
        }
    }

    /**
 * Interrupts a blocked getEvents() call on this session.
 * throws:
 * BrokerInvalidClientException - the session is not connected to a broker
 */
    public void interruptGetEvents() throws BrokerException {
        try {
            if (!connected)
                throw (new BrokerInvalidClientException(7091, 1230));
            // This does not take the monitor, so it can run while another thread waits in
            // getSessionEvent.
            conn.queueInterrupt(sess_id);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.interruptGetEvents");
            throw ex;
        }
    }

    /**
 * Registers a general callback object for this client.
 * params:
 * obj (in) - an object that implements the {@link COM.velderia.api.client.BrokerCallback BrokerCallback} interface
 * client_data (in) - client data to be passed back with the callback (can be null).
 * throws:
 * BrokerInvalidClientException - the session is not connected to a broker
 * BrokerNullParameterException - obj is null
 */
    public void registerCallback(BrokerCallback obj, Object client_data) throws BrokerException {
        try {
            if (!connected)
                throw (new BrokerInvalidClientException(7092, 1230));
            if (obj == null)
                throw (new BrokerNullParameterException(7093, 1400, "obj"));
            // callbacks_lock is static, so registration on any client serializes with all others
            // on the shared table.
            synchronized (callbacks_lock) {
                // reuse an existing general entry for this client
                for (int i = 0; i < callbacks.length; i++) {
                    // A general entry has neither a sub id nor a tag. Registering again replaces
                    // its object and data rather than adding a second entry.
                    if (callbacks[i] != null && callbacks[i].client == this && !callbacks[i].has_sub_id && !callbacks[i].has_tag) {
                        callbacks[i].obj = obj;
                        callbacks[i].client_data = client_data;
                        // Returning here skips the priming below, so priming happens only when a
                        // general entry is first added.
                        return;
                    }
                }
                // add an entry to BrokerClient.callbacks
                addCallback(this, false, -1, false, false, -1, obj, client_data);
            }

            // prime for one event when loop_mode is set
            if (loop_mode != 0)
                primeInternal(1, null);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.registerCallback");
            throw ex;
        }
    }

    public void registerCallbackForSubId(int sub_id, BrokerCallback obj, Object client_data) throws BrokerException {
        try {
            registerCallbackForSubIdInternal(sub_id, obj, client_data);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.registerCallbackForSubId");
            throw ex;
        }
    }

    void registerCallbackForSubIdInternal(int sub_id, BrokerCallback obj, Object client_data) throws BrokerException {
        if (!connected)
            throw (new BrokerInvalidClientException(7094, 1230));
        if (obj == null)
            throw (new BrokerNullParameterException(7095, 1400, "obj"));
        // Negative ids are rejected; -1 is what addCallback receives for "no sub id".
        if (sub_id < 0)
            throw (new BrokerOutOfRangeException(7096, 1422));

        synchronized (callbacks_lock) {
            // check if an entry for this sub id exists and
            // also see if there is a general callback entry
            boolean found_general = false;
            for (int i = 0; i < callbacks.length; i++) {
                if (callbacks[i] != null && callbacks[i].client == this) {
                    if (callbacks[i].has_sub_id && callbacks[i].sub_id == sub_id) {
                        callbacks[i].obj = obj;
                        callbacks[i].client_data = client_data;
                        return;
                    } else if (!callbacks[i].has_sub_id)
                        found_general = true;
                }
            }
            // A specific callback may be added only after a general one exists for this client.
            if (!found_general)	// no general callback found
                throw (new BrokerBadStateException(7097, 1000));

            // add an entry to BrokerClient.callbacks
            addCallback(this, true, sub_id, false, false, -1, obj, client_data);
        }
    }

    public void registerCallbackForTag(int tag, boolean cancel_when_done, BrokerCallback obj, Object client_data) throws BrokerException {
        try {
            registerCallbackForTagInternal(tag, cancel_when_done, obj, client_data);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.registerCallbackForTag");
            throw ex;
        }
    }

    void registerCallbackForTagInternal(int tag, boolean cancel_when_done, BrokerCallback obj, Object client_data) throws BrokerException {
        if (!connected)
            throw (new BrokerInvalidClientException(7601, 1230));
        if (obj == null)
            throw (new BrokerNullParameterException(7602, 1400, "obj"));

        synchronized (callbacks_lock) {
            // check if an entry for this tag exists and
            // also see if there is a general callback entry
            boolean found_general = false;
            for (int i = 0; i < callbacks.length; i++) {
                if (callbacks[i] != null && callbacks[i].client == this) {
                    // Replacing an existing tag entry keeps its original cancel_when_done, because
                    // only obj and client_data are updated.
                    if (callbacks[i].has_tag && callbacks[i].tag == tag) {
                        callbacks[i].obj = obj;
                        callbacks[i].client_data = client_data;
                        return;
                    } else if (!callbacks[i].has_sub_id && !callbacks[i].has_tag)
                        found_general = true;
                }
            }
            if (!found_general)	// no general callback found
                throw (new BrokerBadStateException(7603, 1001));

            // add an entry to BrokerClient.callbacks
            addCallback(this, false, -1, true, cancel_when_done, tag, obj, client_data);
        }
    }

    /**
 * Cancels all callback objects registered for this client.
 * throws:
 * BrokerInvalidClientException - the session is not connected to a broker
 */
    public void cancelCallbacks() throws BrokerException {
        try {
            if (!connected)
                throw (new BrokerInvalidClientException(7098, 1230));
            cancelCallbacksInternal();
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.cancelCallbacks");
            throw ex;
        }
    }

    void cancelCallbacksInternal() {
        synchronized (callbacks_lock) {
            for (int i = 0; i < callbacks.length; i++) {
                if (callbacks[i] != null && callbacks[i].client == this)
                    callbacks[i] = null;
            }
            // This is set under callbacks_lock, the same lock used when the table is changed.
            callback_enabled = false;
        }
    }
}
