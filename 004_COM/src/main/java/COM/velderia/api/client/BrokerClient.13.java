package COM.velderia.api.client;

public class BrokerClient {
    /**
     * Static, so changing it alters the reply wait for every client's queue browser requests.
     */
    static int default_timeout = 30000;
    private String id;
    private int protocol_version;
    /**
     * A nonzero value marks an event fetch in progress for this client. It is cleared when the
     * fetch ends by any path.
     */
    protected int event_req_id;
    /**
     * Set when a queue browser begins. Cleared when it ends or the connection closes.
     */
    protected boolean browser_open;
    int num_get_events;
    boolean pending_checkevents;
    boolean connected;
    boolean dead_session;
    int sess_id;
    BrokerConnection conn;

    public void setAsyncExceptionListener(BrokerAsyncExceptionListener listener) {
        conn.setAsyncExceptionListener(sess_id, listener);
    }

    public BrokerAsyncExceptionListener getAsyncExceptionListener() {
        return conn.getAsyncExceptionListener(sess_id);
    }

    void handleQueueBrowserException(BrokerReply reply) throws BrokerException {
        // Only error replies are mapped. Any other reply type returns without throwing.
        if (reply.reply_type != 1) return;
        if (reply.err_code == 460)
                throw new BrokerClientQueueBrowserException(6585, 1802);
        if (reply.err_code == 461)
                throw new BrokerClientQueueBrowserException(6586, 1803);
        if (reply.err_code == 462)
                throw new BrokerClientQueueBrowserException(6587, 1804);
        if (reply.err_code == 463)
                throw new BrokerClientQueueBrowserException(6588, 1800);
        if (reply.err_code == 469)
                throw new BrokerClientQueueBrowserException(6665, 1801);
        if (reply.err_code == 464)
                throw new BrokerClientQueueBrowserException(6589, 1806);
        if (reply.err_code == 465) {
            // For these codes the reply string starts with a sequence number, which is passed into
            // the exception.
            long seqn = BrokerConnection.parseLongFromString(reply.reply_string,0,
                    BrokerConnection.findNumericParamEnd(reply.reply_string,0));
            throw new BrokerClientQueueBrowserException(6590, 1807,seqn);
        }
        if (reply.err_code == 466) {
            long seqn = BrokerConnection.parseLongFromString(reply.reply_string,0,
                    BrokerConnection.findNumericParamEnd(reply.reply_string,0));
            throw new BrokerClientQueueBrowserException(6591, 1810,seqn);
        }
        if (reply.err_code == 467)
                throw new BrokerClientQueueBrowserException(6592, 1808);
        if (reply.err_code == 468)
                throw new BrokerClientQueueBrowserException(6664, 1812);
        if (reply.err_code == 69) {
            long seqn = BrokerConnection.parseLongFromString(reply.reply_string,0,
                    BrokerConnection.findNumericParamEnd(reply.reply_string,0));
            throw new BrokerClientQueueBrowserException(6668, 3435,seqn);
        }
        if (reply.err_code == 68)
        {
            long seqn = BrokerConnection.parseLongFromString(reply.reply_string,0,
                    BrokerConnection.findNumericParamEnd(reply.reply_string,0));
            throw new BrokerClientQueueBrowserException(6669, 3434,seqn);
        }
        if (reply.err_code == 102)
                throw new BrokerClientQueueBrowserException(6666, 1813);
        // Codes not listed above go to the generic mapping.
        defaultBrokerException(6593, reply);
    }

    /**
     * Creates a new BrokerClientQueueBrowser object for this BrokerClient.
     * A BrokerClientQueueBrowser can be used to begin a BrokerClient's
     * Queue Browser.
     * @throws BrokerException If the Broker version does not support
     * queue browsers.
     */
    public BrokerClientQueueBrowser createClientQueueBrowser()
            throws BrokerException {
        // Queue browsers need a Broker version of at least 8. Older Brokers are rejected before
        // any object is created.
        if (getBrokerVersionNumber() < 8)
            throw new BrokerIncompatibleVersionException(6594,
                    1811);
        return new BrokerClientQueueBrowser(this);
    }

    /**
     * Begin a queue browser on a client's queue.
     * @param client_id The id of the client
     * @param with_lock If true and client_id is not this client's id,
     * the Broker is asked to lock the queue
     * @throws BrokerException If there is a problem sending this request
     * to the Broker.
     */
    BrokerClientQueueBrowserInfo beginQueueBrowser(String client_id,
            boolean with_lock) throws BrokerException {
        if (!connected) throw new BrokerInvalidClientException(6595,
                1230);
        try {
            StringBuffer buf = new StringBuffer();
            buf.append(' ');
            appendQuoted(buf, client_id);
            // A lock is requested only when browsing another client's queue with with_lock set.
            // Browsing this client's own queue always sends 0.
            if (!client_id.equals(id) && with_lock) {
                buf.append(' ');
                buf.append(1);
            } else {
                buf.append(' ');
                buf.append(0);
            }
            buf.append('\n');
            int req_id = sendWithReconnect("qb.begin", buf.toString(),
                    null);
            BrokerReply reply = conn.getReply(sess_id,req_id,default_timeout);
            if (reply == null) throw new BrokerTimeoutException(
                    6596,1450);
            if (reply.reply_type == 2) {
                int end = 0;
                int pos = 0;
                int temp;
                BrokerClientQueueBrowserInfo browserInfo =
                    new BrokerClientQueueBrowserInfo();
                // parse the lockId, client id, queue browser id
                // and queue browser session id
                end = conn.findNumericParamEnd(reply.reply_string,pos);
                // Reply fields are, in order: lock id, client id, browser id, browser session id,
                // locked flag, create time. Each parse starts one past the previous field's end to
                // skip the separator, so the order here must match the reply exactly.
                browserInfo.lockId =
                    conn.parseNumberFromString(reply.reply_string,pos,end);
                pos = end + 1;
                end = conn.findQuotedStringEnd(reply.reply_string,pos);
                browserInfo.clientId =
                    conn.parseQuotedStringFromString(reply.reply_string,pos);
                pos = end + 1;
                end = conn.findQuotedStringEnd(reply.reply_string,pos);
                browserInfo.browserId =
                    conn.parseQuotedStringFromString(reply.reply_string,pos);
                pos = end + 1;
                end = conn.findNumericParamEnd(reply.reply_string,pos);
                browserInfo.browserSessionId =
                    conn.parseNumberFromString(reply.reply_string,pos,end);
                pos = end + 1;
                end = conn.findNumericParamEnd(reply.reply_string,pos);
                temp = conn.parseNumberFromString(reply.reply_string,pos,end);
                browserInfo.locked = (temp != 0);
                pos = end + 1;
                end = conn.findNumericParamEnd(reply.reply_string,pos);
                browserInfo.createTime =
                    conn.parseNumberFromString(reply.reply_string,pos,end);
                // Marks the browser as obtained. The locked field separately reports whether the
                // Broker holds a queue lock.
                browserInfo.acquired = true;
                browser_open = true;
                return browserInfo;
            } else if (reply.reply_type == 1) {
                // Checked before the shared handler so an unknown client id raises an exception
                // naming that id.
                if (reply.err_code == 46)
                        throw new BrokerUnknownClientIdException(6597,
                        1480, client_id);
                handleQueueBrowserException(reply);
            }
        } catch (BrokerException ex) {
            throw ex;
        }
        // Reached only when the reply type is neither success nor error, or when the shared
        // handler returns without throwing.
        return null;
    }

    /**
     * Change the relative queue browser position.
     * @param qb_id The id of the queue browser
     * @param client_id The id of the client
     * @param position The relative queue browser position
     * @throws BrokerException If there is a problem sending this request
     * to the Broker.
     */
    void setQueueBrowserPosition(int qb_id, String client_id, int position)
            throws BrokerException {
        if (!connected) throw new BrokerInvalidClientException(6598,
                1230);
        try {
            StringBuffer buf = new StringBuffer();
            buf.append(' ');
            buf.append(qb_id);
            buf.append(' ');
            appendQuoted(buf, client_id);
            buf.append(' ');
            buf.append(position);
            buf.append('\n');
            int req_id = sendWithReconnect("qb.setpos",
                    buf.toString(),null);
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null) throw new BrokerTimeoutException(
                    6599,1450);
            if (reply.reply_type == 2) {
                return;
            } else if (reply.reply_type == 1) {
                // Code 464 is checked here first so it maps to a different exception than the
                // shared handler gives it.
                if (reply.err_code == 464)
                        throw new BrokerClientQueueBrowserException(6667,
                        1805);
                handleQueueBrowserException(reply);
            }
        } catch (BrokerException ex) {
            throw ex;
        }
    }

    /**
     * Set the queue browser filters.
     * @param qb_id The id of the queue browser
     * @param client_id The id of the client
     * @param filters The new filters to be used.
     * @throws BrokerException If there is a problem sending this request
     * to the Broker.
     */
    void setQueueBrowserFilters(int qb_id, String client_id,
            BrokerFilterDescriptor[] filters) throws BrokerException {
        if (!connected) throw new BrokerInvalidClientException(6600,
                1230);
        try {
            StringBuffer buf = new StringBuffer();
            buf.append(' ');
            buf.append(qb_id);
            buf.append(' ');
            appendQuoted(buf,client_id);
            buf.append(' ');
            buf.append(filters.length);
            for (int i = 0; i < filters.length; i++) {
                buf.append(' ');
                appendQuoted(buf, filters[i].eventTypeName);
                buf.append(' ');
                // A null filter expression is sent as an empty quoted string. Every filter then
                // contributes exactly two quoted fields, matching the count sent before them.
                if (filters[i].filterExpr != null)
                    appendQuoted(buf,filters[i].filterExpr);
                else appendQuoted(buf,"");
            }
            buf.append('\n');
            int req_id = sendWithReconnect("qb.setfilter",
                    buf.toString(),null);
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null) throw new BrokerTimeoutException(
                    6601,1450);
            if (reply.reply_type == 2) {
                return;
            } else if (reply.reply_type == 1) {
                // Filter errors go to processFilterError with the filters, not to the shared queue
                // browser handler.
                processFilterError(reply,filters);
            }
        } catch (BrokerException ex) {
            throw ex;
        }
    }

    /**
     * Get the queue browser filters.
     * @param qb_id The id of the queue browser
     * @param client_id The id of the client
     * @return filters The filters to be used.
     * @throws BrokerException If there is a problem sending this request
     * to the Broker.
     */
    BrokerFilterDescriptor[] getQueueBrowserFilters(int qb_id,
            String client_id) throws BrokerException {
        if (!connected) throw new BrokerInvalidClientException(6602,
                1230);
        try {
            StringBuffer buf = new StringBuffer();
            buf.append(' ');
            buf.append(qb_id);
            buf.append(' ');
            appendQuoted(buf,client_id);
            buf.append('\n');
            int req_id = sendWithReconnect("qb.getfilter",
                    buf.toString(),null);
            BrokerReply reply = conn.getReply(sess_id,req_id,default_timeout);
            if (reply == null) throw new BrokerTimeoutException(
                    6603,1450);
            if (reply.reply_type == 2) {
                int pos = 0;
                int end = 0;
                int nfilters = 0;
                String typeName = null;
                String filterExpr = null;
                end = conn.findNumericParamEnd(reply.reply_string,pos);
                nfilters = conn.parseNumberFromString(reply.reply_string,
                        pos,end);
                pos = end + 1;
                // The reply is a count followed by that many pairs of quoted type name and filter
                // expression. A count of zero yields an empty array, not null.
                if (nfilters == 0) {
                    return new BrokerFilterDescriptor[0];
                } else {
                    BrokerFilterDescriptor[] filters =
                        new BrokerFilterDescriptor[nfilters];
                    for (int i = 0; i < nfilters; i++) {
                        end = conn.findQuotedStringEnd(reply.reply_string,pos);
                        typeName = conn.parseQuotedStringFromString(
                                reply.reply_string,pos);
                        pos = end + 1;
                        end = conn.findQuotedStringEnd(reply.reply_string,pos);
                        filterExpr = conn.parseQuotedStringFromString(
                                reply.reply_string,pos);
                        pos = end + 1;
                        filters[i] = new BrokerFilterDescriptor(typeName,
                            filterExpr);
                    }
                    return filters;
                }
            } else if (reply.reply_type == 1) {
                handleQueueBrowserException(reply);
            }
        } catch (BrokerException ex) {
            throw ex;
        }
        return null;
    }

    /**
     * Modify events in the browser window.
     * @param qb_id The id of the queue browser
     * @param client_id The id of the client
     * @param seqns The sequence numbers of the events in the
     * browser window.
     * @param events The new events.
     * @throws BrokerException If there is a problem sending this request
     * to the Broker.
     */
    void modifyEvents(int qb_id, String client_id,
            long[] seqns, BrokerEvent[] events)    throws BrokerException {
        if (!connected) throw new BrokerInvalidClientException(6604,
                1230);
        try {
            byte[][] data_array = new byte[events.length][];
            int total_size = 0;
            for (int i = 0; i < events.length; i++) {
                data_array[i] = events[i].toBinData();
                total_size += data_array[i].length;
            }
            StringBuffer buf = new StringBuffer();
            // The header starts with a dot and the total byte size of all event payloads, which
            // are sent as a separate array after this text.
            buf.append("." + total_size);
            buf.append(" ");
            buf.append(qb_id);
            buf.append(" ");
            appendQuoted(buf, client_id);
            buf.append(" ");
            buf.append(events.length);
            for (int i = 0; i < events.length; i++) {
                // seqns is read by the same index as events, so it must hold at least
                // events.length entries. Each entry pairs a sequence number with the event that
                // replaces it.
                buf.append(" " + seqns[i] + " " + events[i].getTypeName()
                           + " " + data_array[i].length);
            }
            buf.append("       \n");
            int req_id = sendWithReconnectArray("qb.modify",buf.toString(),
                    data_array);
            BrokerReply reply = conn.getReply(sess_id,req_id,default_timeout);
            if (reply == null) throw new BrokerTimeoutException(6605,
                     1450);
            if (reply.reply_type == 2) {
                return;
            } else if (reply.reply_type == 1) {
                handleQueueBrowserException(reply);
            }
        } catch (BrokerException ex) {
            throw ex;
        }
    }

    /**
     * Browse events in the browser window.
     * @param qb_id The id of the queue browser
     * @param client_id The id of the client
     * @param max_events The maximum number of events to
     * return in an array.
     * @param msecs The length of time to wait for the events to arrive
     * on the client, in milliseconds.
     * @return events The events in the browser window.
     * @throws BrokerException If there is a problem sending this request
     * to the Broker.
     */
    BrokerEvent[] browseEvents(int qb_id, String client_id,
            int max_events, int msecs) throws BrokerException {

        if (!connected) throw new BrokerInvalidClientException(6605,
                1230);

        // will not ask broker for events if the user requested 0
        if (max_events == 0) {
            return new BrokerEvent[0];
        }
        synchronized(this) {
            // Only one event fetch per client may be outstanding. A pending check or a nonzero
            // event_req_id rejects the call before anything is sent.
            if (pending_checkevents || event_req_id != 0)
                    throw new BrokerInvalidOperationException(
                        6606,1761);
            StringBuffer buf = new StringBuffer();
            buf.append(" ");
            buf.append(qb_id);
            buf.append(" ");
            appendQuoted(buf,client_id);
            buf.append(" ");
            buf.append(max_events);
            buf.append("\n");
            int req_id = sendWithReconnect("qb.browse", buf.toString(),
                    null);
            // Set inside the same lock as the check above, so a second caller cannot slip in
            // between the send and the marking.
            event_req_id = req_id;
            // Diagnostic trace, printed only when bit 0x40000 is set in the diagnostics mask.
            if ((BrokerException.getDiagnostics() &
             0x40000) != 0) {
                System.out.println("Set event_req_id for client " + id +
                                   " to " + event_req_id);
            }
            // num_get_events counts fetches in progress. The success path and the catch block each
            // undo this increment and clear event_req_id.
            num_get_events++;
        }
        BrokerEvent[] events = new BrokerEvent[max_events];
        int count = 0;
        try {
            // start to get events
            BrokerReply r = null;
            // Each pass asks the session queue for one event, waiting at most the remaining msecs.
            // With msecs = 1000 and a first pass taking 300, the next wait is 700; once a pass
            // uses up the rest, the loop stops. A negative msecs skips this accounting, so each
            // wait gets the same negative value.
            while (count < (int) max_events) {
                long time = System.currentTimeMillis();
                // get event from the session event queue for this client
                r = conn.getSessionEvent(sess_id,msecs);
                if (r == null)
                    break;         // finished getting events either when
                // nothing is received or when this count is 0
                if (r.reply_type == 1) {
                    synchronized (this) {
                        event_req_id = 0;
                        num_get_events--;
                    }
                    handleQueueBrowserException(r);
                }
                // The event body is parsed with this client's protocol version, and the event is
                // bound to this client before its fields are read.
                r.parseEvent(conn,protocol_version);
                events[count] = r.event;
                r.event.setClient(this);
                int[] sub_ids = r.event.getSubscriptionIds();
                // A positive first subscription id marks the event as retrieved under that session
                // id. The subscription ids are then cleared so the browsed copy carries none.
                if (sub_ids != null && sub_ids.length >  0 &&
                    sub_ids[0] > 0) {
                    r.event.setRetrievedStatus(true);
                    r.event.setRetrievedSessionId(sub_ids[0]);
                    r.event.setSubscriptionIds(new int[0]);
                } else {
                    r.event.setRetrievedStatus(false);
                    r.event.setRetrievedSessionId(0);
                }
                count++;
                // A count of zero on the reply means no more events are coming, so the loop stops
                // even if fewer than max_events arrived.
                if (r.count == 0)
                    // no more events coming; otherwise, there are
                    // more events coming to client's queue
                    break;
                if (msecs < 0)
                    continue;
                int time_diff =
                    (int) (System.currentTimeMillis() - time);
                if (time_diff >= msecs)
                    break;
                msecs -= time_diff;
            }
            // Trims the result to the events actually received. It may be empty when the first
            // wait returns null.
            BrokerEvent[] e = new BrokerEvent[count];
            System.arraycopy(events,0,e,0,count);
            synchronized(this) {
                event_req_id = 0;
                num_get_events--;
            }
            return e;
        } catch (BrokerException ex) {
            // A closed connection ends the session. The browser is marked closed and the connect
            // state is reset so later calls see it.
            if (ex instanceof BrokerConnectionClosedException) {
                dead_session = true;
                event_req_id = 0;
                browser_open = false;
                setConnectState(1);
            }
            synchronized(this) {
                event_req_id = 0;
                num_get_events--;
            }
            throw ex;
        }
    }

    /**
     * Delete events from the queue.
     * @param qb_id The id of the queue browser
     * @param client_id The id of the client
     * @param seqns An array containing the sequence numbers of
     * events to be deleted
     * @return number_deleted The number of events
     * successfully deleted.
     * @throws BrokerException If there is a problem sending this request
     * to the Broker.
     */
    int deleteEvents(int qb_id, String client_id, long[] seqns)
            throws BrokerException {
        if (!connected) throw new BrokerInvalidClientException(6607,
                1230);
        try {
            StringBuffer buf = new StringBuffer();
            buf.append(" ");
            buf.append(qb_id);
            buf.append(" ");
            appendQuoted(buf,client_id);
            buf.append(" ");
            buf.append(seqns.length);
            for (int i = 0; i < seqns.length; i++) {
                buf.append(" " + seqns[i]);
            }
            buf.append("\n");
            int req_id = sendWithReconnect("qb.delete",
                    buf.toString(),null);
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null) throw new BrokerTimeoutException(
                    6505,1450);
            if (reply.reply_type == 2) {
                // On success the reply starts with the number of events the Broker actually
                // deleted, which may be fewer than seqns.length.
                int end = conn.findNumericParamEnd(reply.reply_string,0);
                return conn.parseNumberFromString(reply.reply_string,0,end);
            } else if (reply.reply_type == 1) {
                handleQueueBrowserException(reply);
            }
        } catch (BrokerException ex) {
            throw ex;
        }
        // Returned when the reply is neither success nor error, or the shared handler returns
        // without throwing.
        return 0;
    }

    /** Insert events into the queue.
     * @param qb_id The id of the queue browser
     * @param client_id The id of the client
     * @param queue_pos The queue position at which
     * to insert the events.
     * @param events The events to be inserted.
     * @throws BrokerException If there is a problem sending this request
     * to the Broker.
     */
    void insertEvents(int qb_id, String client_id,
            int queue_pos, BrokerEvent[] events) throws BrokerException {
        if (!connected) throw new BrokerInvalidClientException(6608,
                1230);
        try {
            byte[][] data_array = new byte[events.length][];
            int total_size = 0;
            for (int i = 0; i < events.length; i++) {
                data_array[i] = events[i].toBinData();
                total_size += data_array[i].length;
            }
            StringBuffer buf = new StringBuffer();
            buf.append("." + total_size);
            buf.append(" ");
            buf.append(qb_id);
            buf.append(" ");
            appendQuoted(buf, client_id);
            buf.append(" ");
            buf.append(queue_pos);
            buf.append(" ");
            buf.append(events.length);
            for (int i = 0; i < events.length; i++) {
                // Each event is described by type name and payload length. The payloads follow in
                // data_array in the same order.
                buf.append(" " + events[i].getTypeName()
                           + " " + data_array[i].length);
            }
            buf.append("       \n");
            int req_id = sendWithReconnectArray("qb.insert",buf.toString(),
                    data_array);
            BrokerReply reply = conn.getReply(sess_id,req_id,default_timeout);
            if (reply.reply_type == 2) {
                return;
            } else if (reply.reply_type == 1) {
                handleQueueBrowserException(reply);
            }
        } catch (BrokerException ex) {
            throw ex;
        }
    }

    /**
     * Terminate the queue browser.
     * @param qb_id The id of the queue browser.
     * @param client_id The id of the client
     * @throws BrokerException If there is a problem sending this request
     * to the Broker.
     */
    void endQueueBrowser(int qb_id, String client_id)
            throws BrokerException {
        if (!connected) throw new BrokerInvalidClientException(6609,
                1230);
        try {
            StringBuffer buf = new StringBuffer();
            buf.append(" ");
            buf.append(qb_id);
            buf.append(" ");
            appendQuoted(buf,client_id);
            buf.append("\n");
            int req_id = sendWithReconnect("qb.end", buf.toString(),
                    null);
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply.reply_type == 2) {
                // Only a successful end clears browser_open. An error reply leaves it set.
                browser_open = false;
            } else if (reply.reply_type == 1) {
                handleQueueBrowserException(reply);
            }
        } catch (BrokerException ex) {
            throw ex;
        }
    }

}
