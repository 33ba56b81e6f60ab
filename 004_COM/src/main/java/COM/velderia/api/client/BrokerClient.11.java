package COM.velderia.api.client;

/** The BrokerClient is the main class for performing client operations with a Broker.
 */
public class BrokerClient {
    static int default_timeout = 30000;
    static String clients_lock = new String();
    /**
     * Fixed table of five slots, guarded by clients_lock. Empty slots are null and are skipped by
     * every scan.
     */
    private static BrokerClient[] clients = new BrokerClient[5];
    static boolean has_dead_client = false;
    private String id;
    private boolean callback_enabled;
    int num_get_events;
    boolean connected;
    /**
     * Holds 1 while a disconnect has been reported and 0 otherwise; setConnectStateInternal alone
     * changes it.
     */
    private int conn_cb_state;  // connection callback state
    private BrokerConnectionCallback conn_cb_obj;
    private Object conn_cb_data;
    int sess_id;
    BrokerConnection conn;
    private boolean destroy_lock_set = false;

    // package protected function used to prime clients that have registered
    // a get callback for events, but have not yet sent any pending get()s
    static void primeCBClients() {
        // Candidates are gathered under clients_lock and primed only after it is released, so the
        // priming requests never run while the client table is locked.
        BrokerClient[] c_array = null;
        int count=0;
        synchronized(clients_lock) {
            for (int i=0; i<clients.length; ++i) {
                // A client qualifies only if its get callback is enabled and it has no get
                // outstanding (num_get_events is zero).
                if ((clients[i] != null) &&
                    (clients[i].callback_enabled) &&
                    (clients[i].num_get_events == 0)) {
                    if (c_array == null)
                        c_array = new BrokerClient[clients.length];
                    c_array[count] = clients[i];
                    ++count;
                }
            }
        }
        for (int i=0; i<count; ++i) {
            try {
                // Clients whose destroy_lock_set flag is up are skipped, even though they were
                // collected above.
                if (!c_array[i].destroy_lock_set)
                    c_array[i].primeInternal(1, null);
            } catch (BrokerException ex) {
            }
        }
    }

    // package-protected function used to notify clients whose connection
    // is no longer connected of the new connect state.
    static void notifyDeadClients() {
        BrokerClient[] clients_list =  new BrokerClient[clients.length];
        int n_clients = 0;
        // The flag is cleared before the scan. A client marked dead after this point raises it
        // again and is handled on a later call rather than lost.
        has_dead_client = false;

        // Only collection happens under the lock. setConnectState runs below, after the lock is
        // released, because it can invoke a user connection callback.
        synchronized(clients_lock) {
            for (int i=0; i<clients.length; ++i) {
                if ((clients[i] != null) && !clients[i].conn.isConnected()) {
                    clients_list[n_clients] = clients[i];
                    ++n_clients;
                }
            }
        }

        for (int i=0; i<n_clients; ++i) {
            // State 1 is the disconnected transition in setConnectStateInternal. It is reported
            // only once per disconnect, and only for clients still marked connected.
            clients_list[i].setConnectState(1);
        }
    }

    // remove client from client list so it can be garbage collected
    void removeClient() {
        synchronized (clients_lock) {
            for (int i=0; i<clients.length; ++i) {
                // Only the first slot holding this client is cleared. The array keeps its size,
                // and the freed slot is left as null.
                if (clients[i] == this) {
                    clients[i] = null;
                    break;
                }
            }
        }
    }

    /**
     * This method returns the broker information of all brokers
     * in the territory.
     *
     * @return The array of broker service information of all brokers
     * in the territory
     **/
    BrokerInfo[] getTerritoryBrokers() throws BrokerException {
        final int bad_url = 1230;
        final int timeout = 1450;
        final int not_in_territory = 1680;
        final int no_permission = 1382;

        try {

            BrokerInfo[] infos;
            int field_end;

            if (!connected)
                throw new BrokerInvalidClientException(8546, bad_url);

            int req_id = sendWithReconnect("br.listbr", "\n", null);

            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

            if (reply == null)
                throw new BrokerTimeoutException(8547, timeout);

            // reply_type 2 is success, 1 is a broker error, and anything else is treated as a
            // protocol break. The same scheme is used by every request method below.
            if (reply.reply_type == 2) {
                // Success reply layout: a quoted territory name, a numeric broker count, then five
                // quoted fields per broker. Each pos = field_end + 1 steps over the single
                // separator that follows a field.
                int pos = 0;
                field_end = BrokerConnection.findQuotedStringEnd(reply.reply_string,
                                          pos);
                String terr_st = BrokerConnection.parseQuotedStringFromString(reply.reply_string,
                                          pos);
                pos = field_end + 1;
                field_end = BrokerConnection.findNumericParamEnd(reply.reply_string,
                                          pos);
                int count = BrokerConnection.parseNumberFromString(reply.reply_string,
                                          pos, field_end);
                pos = field_end + 1;

                // count comes straight from the reply, so a count of zero yields an empty array,
                // not null.
                infos = new BrokerInfo[count];

                for (int i = 0; i < count; i++) {
                    infos[i] = new BrokerInfo();
                    // All entries share the one territory name sent at the head of the reply.
                    infos[i].territory_name = terr_st;

                    field_end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                    infos[i].broker_name = BrokerConnection.parseQuotedStringFromString(reply.reply_string,
                                              pos);
                    pos = field_end + 1;

                    field_end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                    infos[i].broker_host = BrokerConnection.parseQuotedStringFromString(reply.reply_string,
                                              pos);
                    pos = field_end + 1;

                    field_end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                    infos[i].description = BrokerConnection.parseQuotedStringFromString(reply.reply_string,
                                              pos);
                    pos = field_end + 1;

                    // skip the two remaining fields
                    field_end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                    String temp_st = BrokerConnection.parseQuotedStringFromString(reply.reply_string,
                                              pos);
                    pos = field_end + 1;

                    field_end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                    temp_st = BrokerConnection.parseQuotedStringFromString(reply.reply_string,
                                              pos);
                    pos = field_end + 1;
                }
                return infos;
            }
            else if (reply.reply_type == 1) {

                if (reply.err_code == 208) {
                    throw new BrokerNotInTerritoryException(6113, not_in_territory);
                }
                else if (reply.err_code == 13) {
                    throw new BrokerNoPermissionException(8549, no_permission);
                }
                else {
                    defaultBrokerException(8550, reply);
                }
            }
            else {
                defaultBrokerException(8551, null); // broken protocol
            }

            // defaultBrokerException always throws, so this line is never reached. Java needs a
            // return after the if/else chain.
            return null;
        }
        catch (BrokerException ex) {
            // The tag records this method on the exception before it is rethrown unchanged.
            ex.tag("BrokerAdminClient.getTerritoryBrokers");
            throw ex;
        }
    }

    // sets the connection state, only while the client is connected
    void setConnectState(int state) {
        // Once connected is false, no connection callback is ever delivered through this path.
        if (!connected)
            return;
        setConnectStateInternal(state);
    }

    // updates the connection callback state and runs the connection
    // callback for the resulting change, if any
    private void setConnectStateInternal(int state) {
        // The callback object and its data are read once, so the pair handed to the callback stays
        // matched even if the fields change meanwhile.
        BrokerConnectionCallback cb_obj = conn_cb_obj;
        Object cb_data = conn_cb_data;
        int cb_state = 0;

        if (cb_obj == null)
            return;

        // Reported values: state 1 reports 1, but only once until a state 2 arrives. State 2
        // reports 2 if a 1 was pending and 3 otherwise, and resets the stored state to 0. Any
        // other input reports nothing.
        if ((state == 1) && (conn_cb_state != 1)) {
            cb_state = 1;
            conn_cb_state = 1;
        }
        else if ((state == 2) && (conn_cb_state != 1)) {
            cb_state = 3;
            conn_cb_state = 0;
        }
        else if ((state == 2) && (conn_cb_state == 1)) {
            cb_state = 2;
            conn_cb_state = 0;
        }

        // The stored state is updated before the callback runs. A callback that re-enters sees the
        // new state, and a repeated state 1 does not fire twice.
        if (cb_state != 0)
            cb_obj.handleConnectionChange(this, cb_state, cb_data);
    }

    static BrokerClient findClient(BrokerConnection conn, int sess_id) {
        synchronized(clients_lock) {
            for(int i=0; i<clients.length; ++i) {
                // A match needs the same connection object (by identity) and the same session id.
                // Two clients on one connection are told apart only by sess_id.
                if ((clients[i] != null) && (clients[i].conn == conn) &&
                    (clients[i].sess_id == sess_id))
                    return clients[i];
            }
            return null;
        }
    }

    static void defaultBrokerException(int ex_id, BrokerReply reply)
           throws BrokerException {
        BrokerException ex = createDefaultBrokerException(ex_id, reply);
        throw ex;
    }

    /**
     * Returns the exception without throwing it; defaultBrokerException is the throwing wrapper. A
     * null reply maps to an unknown-reason failure. Any code not listed maps to a generic failure
     * that carries the raw err_code and reply_string.
     */
    static BrokerException createDefaultBrokerException(int ex_id, BrokerReply reply) {
        final int broken_protocol = 1010;
        final int unknown_reason = 1011;
        final int resource_error = 1012;
        final int broken_protocol2 = 1434;
        final int no_memory = 2015;
        final int nak_to_req = 1014;
        final int message_id_not_found = 1025;
        final int bad_client_id = 1231;
        final int seq_num_error = 1773;
        final int lock_exists_messageid_region = 1728;
        final int lock_exists_not_owner = 1803;
        final int lock_owner_removed = 1725;
        final int lock_region_removed = 1727;
        final int lock_unknown = 1736;
        final int lock_client_secret = 1737;
        final int lock_similar_region = 1802;
        final int lock_expired = 1734;
        final int region_out_of_range = 1730;
        final int contention = 1030;
        final int frag_id_out_of_bounds = 3434;
        final int seq_num_out_of_bounds = 3435;
        final int broken_protocol3 = 2430;

        BrokerException ex = null;

        // Codes are tested in order and the first match wins.
        if (reply == null)
            ex = new BrokerFailureException(ex_id, unknown_reason);
        else if (reply.err_code == 23)
            ex = new BrokerProtocolException(ex_id, broken_protocol2);
        else if (reply.err_code == 20)
            ex = new BrokerProtocolException(ex_id, broken_protocol3);
        else if (reply.err_code == 109)
            ex = new BrokerProtocolException(ex_id, broken_protocol3);
        else if (reply.err_code == 22)
            ex = new BrokerProtocolException(ex_id, 1433);
        else if (reply.err_code == 14)
            ex = new BrokerFailureException(ex_id, nak_to_req);
        else if (reply.err_code == 15)
            ex = new BrokerFailureException(ex_id, nak_to_req);
        else if (reply.err_code == 12)
            ex = new BrokerFailureException(ex_id, resource_error);
        else if (reply.err_code == 16)
            ex = new BrokerFailureException(ex_id, no_memory);
        else if (reply.err_code == 13)
            ex = new BrokerNoPermissionException(ex_id, 1379);
        else if (reply.err_code == 11)
            ex = new BrokerFailureException(ex_id, 1015);
        else if (reply.err_code == 481)
            ex = new BrokerFailureException(ex_id, message_id_not_found);
        else if (reply.err_code == 10)
            ex = new BrokerInvalidClientException(ex_id, bad_client_id);
        else if (reply.err_code == 102)
            ex = new BrokerInvalidClientException(ex_id, bad_client_id);
        else if (reply.err_code == 69)
            ex = new BrokerInvalidSequenceNumberException(ex_id, seq_num_error);
        else if (reply.err_code == 72)
            ex = new BrokerClientContentionException(ex_id, contention);
        // protocol errors for locking
        else if (reply.err_code == 400)
            ex = new BrokerClientQueueLockException(ex_id, lock_expired);
        else if (reply.err_code == 401)
            ex = new BrokerClientQueueLockException(ex_id, lock_exists_messageid_region);
        else if (reply.err_code == 402)
            ex = new BrokerClientQueueLockException(ex_id, lock_exists_not_owner);
        else if (reply.err_code == 403)
            ex = new BrokerClientContentionException(ex_id, lock_owner_removed);
        else if (reply.err_code == 405)
            ex = new BrokerClientQueueLockException(ex_id, lock_similar_region);
        else if (reply.err_code == 406)
            ex = new BrokerClientQueueLockException(ex_id, lock_region_removed);
        else if (reply.err_code == 407)
            ex = new BrokerClientQueueLockException(ex_id, lock_unknown);
        else if (reply.err_code == 408)
            ex = new BrokerClientContentionException(ex_id, lock_client_secret);
        else if (reply.err_code == 404)
            ex = new BrokerOutOfRangeException(ex_id, region_out_of_range);
        else if (reply.err_code == 68)
            ex = new BrokerOutOfRangeException(ex_id, frag_id_out_of_bounds);
        else if (reply.err_code == 69)
            ex = new BrokerOutOfRangeException(ex_id, seq_num_out_of_bounds);
        else
            ex = new BrokerFailureException(ex_id, broken_protocol, reply.err_code,
                                            reply.reply_string);

        return ex;
    }

    protected long newTx(String external_id, int existsFlag,  long timeout, long tx_id) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(9535, 1230);

            // A null external id is sent as an empty field. For example, null, 0, 0, 0 sends "
            // \n".
            if (external_id == null)
                external_id = "";

            // Request body: " ext [existsFlag] [timeout] [tx_id]\n". Optional values are sent only
            // when nonzero (existsFlag only when positive). They are positional, so an omitted one
            // shifts the later ones left. For example, "abc", 1, 5000, 0 gives " abc 1 5000\n",
            // and "abc", 0, 0, 7 gives " abc 7\n".
            StringBuffer buf = new StringBuffer();
            buf.append(" "+external_id);
            if(existsFlag > 0) {
                buf.append(" "+existsFlag);
            }
            if(timeout != 0L) {
                buf.append(" "+timeout);
            }
            if(tx_id != 0L) {
                buf.append(" "+tx_id);
            }
            buf.append("\n");
            int req_id = sendWithReconnect("tx.start", buf.toString(), null);

            BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);

            if (reply == null)
                throw new BrokerTimeoutException(9536, 1450);

            long id=0L;
            if (reply.reply_type == 2) {
                int end = BrokerConnection.findNumericParamEnd(reply.reply_string,0);
                // The new transaction id is parsed as an int and widened to long.
                id = BrokerConnection.parseNumberFromString(reply.reply_string,0,end);
            } else if (reply.reply_type == 1) {
                if (reply.err_code == 435)
                    throw new BrokerInvalidTxException(6285, 1748);
                if (reply.err_code == 436)
                    throw new BrokerInvalidTxException(6286, 1740);
                if (reply.err_code == 437)
                    throw new BrokerInvalidTxException(6287, 1764);
                if (reply.err_code == 430)
                    throw new BrokerInvalidTxException(6288, 1741);
                if (reply.err_code == 44)
                    throw new BrokerInvalidTxException(6289, 1762);
                if (reply.err_code == 104)
                    throw new BrokerInvalidTxException(6290, 1763);
                // Each listed error code is turned into its own transaction exception. Any other
                // code goes to the generic mapping.
                if (reply.err_code == 70)
                    throw new BrokerInvalidTxException(9607, 1220);
                defaultBrokerException(9537, reply);
            } else
                defaultBrokerException(9538, null); // broken protocol

            // Only reached on success, because every error branch throws.
            return id;
        } catch (BrokerException ex) {
            throw ex;
        }
    }

    protected void endTr(long[] tx_ids, int tx_state) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(9539, 1230);

            // An empty id list returns without contacting the broker. The connected check has
            // already run, so a disconnected client still fails first. tx_ids must not be null.
            if (tx_ids.length == 0)
                return;

            StringBuffer buf = new StringBuffer();

            // Request body: " state count id...\n". For example, tx_state 1 with ids {5, 9} gives
            // " 1 2 5 9\n".
            buf.append(" " + tx_state);
            buf.append(" " + tx_ids.length);
            for (int i=0; i<tx_ids.length; ++i)
                buf.append(" " + tx_ids[i]);
            buf.append("\n");

            // Same body and error mapping as endTx, sent under a different request name.
            int req_id = sendWithReconnect("tx.endtr", buf.toString(), null);
            BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);

            if (reply == null)
                throw new BrokerTimeoutException(9540, 1450);
            if (reply.reply_type == 2) {
                return;
            } else if (reply.reply_type == 1) {
                if (reply.err_code == 430)
                    throw new BrokerInvalidTxException(9608, 1741);
                if (reply.err_code == 432)
                    throw new BrokerInvalidTxException(9609, 1742);
                if (reply.err_code == 431)
                    throw new BrokerInvalidTxException(9610, 1742);
                if (reply.err_code == 438)
                    throw new BrokerInvalidTxException(6291, 1747);
                if (reply.err_code == 439)
                    throw new BrokerInvalidTxException(6292, 1746);
                if (reply.err_code == 433)
                    throw new BrokerInvalidTxException(6293, 1745);
                if (reply.err_code == 44)
                    throw new BrokerInvalidTxException(6294, 1749);
                if (reply.err_code == 430)
                    throw new BrokerInvalidTxException(6295, 1741);
                if (reply.err_code == 13)
                    throw new BrokerInvalidTxException(6296, 1640);
                defaultBrokerException(6297, reply);
            } else
                defaultBrokerException(6298, null); // broken protocol
        } catch (BrokerException ex) {
            throw ex;
        }
    }
    /**
     * Ends the given transactions with the given state.
     *
     * @param tx_ids ids of transactions to complete
     * @param tx_state the state the transactions are to be ended with
     **/
    protected void endTx(long[] tx_ids, int tx_state) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(6114, 1230);

            // An empty id list is a no-op after the connected check. tx_ids must not be null.
            if (tx_ids.length == 0)
                return;

            StringBuffer buf = new StringBuffer();

            // Request body: " state count id...\n". For example, tx_state 2 with ids {42} gives "
            // 2 1 42\n".
            buf.append(" " + tx_state);
            buf.append(" " + tx_ids.length);
            for (int i=0; i<tx_ids.length; ++i)
                buf.append(" " + tx_ids[i]);
            buf.append("\n");

            int req_id = sendWithReconnect("tx.end", buf.toString(), null);
            BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);

            if (reply == null)
                throw new BrokerTimeoutException(6115, 1450);
            if (reply.reply_type == 2) {
                return;
            } else if (reply.reply_type == 1) {
                if (reply.err_code == 430)
                    throw new BrokerInvalidTxException(6116, 1741);
                if (reply.err_code == 432)
                    throw new BrokerInvalidTxException(6117, 1742);
                if (reply.err_code == 431)
                    throw new BrokerInvalidTxException(6118, 1742);
                if (reply.err_code == 438)
                    throw new BrokerInvalidTxException(6299, 1747);
                if (reply.err_code == 439)
                    throw new BrokerInvalidTxException(6300, 1746);
                if (reply.err_code == 433)
                    throw new BrokerInvalidTxException(6301, 1745);
                if (reply.err_code == 44)
                    throw new BrokerInvalidTxException(6302, 1749);
                if (reply.err_code == 430)
                    throw new BrokerInvalidTxException(6303, 1741);
                if (reply.err_code == 13)
                    throw new BrokerInvalidTxException(6304, 1640);
                defaultBrokerException(9543, reply);
            } else
                defaultBrokerException(9544, null); // broken protocol
        } catch (BrokerException ex) {
            throw ex;
        }
    }

    /**
     * Ends the transactions named by external id with the given state.
     *
     * @param ext_ids ids of transactions to complete.
     * @param tx_state the state the transactions are to be ended with
     **/
    protected void endExt(String[] ext_ids, int tx_state) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(6305, 1230);

            if (ext_ids.length == 0)
                return;

            // External ids are joined with single spaces and the line ends with "\n". An id
            // holding a space or newline would therefore be read by the broker as more than one
            // field.
            StringBuffer buf = new StringBuffer();

            // For example, tx_state 1 with ids {"a", "b"} gives " 1 2 a b\n".
            buf.append(" " + tx_state);
            buf.append(" " + ext_ids.length);
            for (int i=0; i<ext_ids.length; ++i)
                buf.append(" " + ext_ids[i]);
            buf.append("\n");

            int req_id = sendWithReconnect("tx.endext", buf.toString(), null);
            BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);

            if (reply == null)
                throw new BrokerTimeoutException(6119, 1450);
            if (reply.reply_type == 2) {
                return;
            } else if (reply.reply_type == 1) {
                if (reply.err_code == 430)
                    throw new BrokerInvalidTxException(6306, 1741);
                if (reply.err_code == 432)
                    throw new BrokerInvalidTxException(6307, 1742);
                if (reply.err_code == 431)
                    throw new BrokerInvalidTxException(6308, 1742);
                if (reply.err_code == 431)
                    throw new BrokerInvalidTxException(6120, 1742);
                if (reply.err_code == 438)
                    throw new BrokerInvalidTxException(6309, 1747);
                if (reply.err_code == 439)
                    throw new BrokerInvalidTxException(6310, 1746);
                if (reply.err_code == 433)
                    throw new BrokerInvalidTxException(6311, 1745);
                if (reply.err_code == 44)
                    throw new BrokerInvalidTxException(6312, 1749);
                if (reply.err_code == 430)
                    throw new BrokerInvalidTxException(6313, 1741);
                if (reply.err_code == 13)
                    throw new BrokerInvalidTxException(6314, 1640);
                defaultBrokerException(6315, reply);
            } else
                defaultBrokerException(6316, null); // broken protocol
        } catch (BrokerException ex) {
            throw ex;
        }
    }

    /**
     * Prepares a set of transactions named by external id for committing.
     * @param ext_ids ids of transactions to prepare.
     **/
    protected void prepareExt(String[] ext_ids) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(6317, 1230);

            if (ext_ids.length == 0)
                return;

            StringBuffer buf = new StringBuffer();

            // Request body: " count id...\n", with no state field. For example, {"a"} gives " 1
            // a\n".
            buf.append(" " + ext_ids.length);
            for (int i=0; i<ext_ids.length; ++i)
                buf.append(" " + ext_ids[i]);
            buf.append("\n");

            int req_id = sendWithReconnect("tx.prepareext", buf.toString(), null);
            BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);

            if (reply == null)
                throw new BrokerTimeoutException(6121, 1450);
            if (reply.reply_type == 2) {
                return;
            } else if (reply.reply_type == 1) {
                if (reply.err_code == 430)
                    throw new BrokerInvalidTxException(6318, 1741);
                if (reply.err_code == 432)
                    throw new BrokerInvalidTxException(6319, 1742);
                if (reply.err_code == 431)
                    throw new BrokerInvalidTxException(6320, 1742);
                if (reply.err_code == 431)
                    throw new BrokerInvalidTxException(6122, 1742);
                if (reply.err_code == 433)
                    throw new BrokerInvalidTxException(6321, 1745);
                if (reply.err_code == 44)
                    throw new BrokerInvalidTxException(6322, 1749);
                if (reply.err_code == 430)
                    throw new BrokerInvalidTxException(6323, 1741);
                if (reply.err_code == 13)
                    throw new BrokerInvalidTxException(6324, 1640);
                if (reply.err_code == 438)
                    throw new BrokerInvalidTxException(6325, 1747);
                if (reply.err_code == 439)
                    throw new BrokerInvalidTxException(6326, 1746);
                defaultBrokerException(6327, reply);
            } else
                defaultBrokerException(6328, null); // broken protocol
        } catch (BrokerException ex) {
            throw ex;
        }
    }

    /**
     * Prepares a set of transactions for committing.
     * @param tx_ids ids of transactions to prepare.
     * @return the number returned by the broker, or 0 if no ids were given.
     **/
    protected int prepareTx(long[] tx_ids) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(6329, 1230);

            // No ids gives 0 without a request. A successful reply returns the number the broker
            // sends back.
            if (tx_ids.length == 0)
                return 0;

            StringBuffer buf = new StringBuffer();

            // Request body: " count id...\n". For example, {3, 4} gives " 2 3 4\n".
            buf.append(" " + tx_ids.length);
            for (int i=0; i<tx_ids.length; ++i)
                buf.append(" " + tx_ids[i]);
            buf.append("\n");

            int req_id = sendWithReconnect("tx.prepare", buf.toString(), null);
            BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);

            if (reply == null)
                throw new BrokerTimeoutException(6123, 1450);
            if (reply.reply_type == 2) {
                int end = BrokerConnection.findNumericParamEnd(reply.reply_string,0);
                return BrokerConnection.parseNumberFromString(reply.reply_string,0,end);
            } else if (reply.reply_type == 1) {
                if (reply.err_code == 430)
                    throw new BrokerInvalidTxException(6330, 1741);
                if (reply.err_code == 432)
                    throw new BrokerInvalidTxException(6331, 1742);
                if (reply.err_code == 431)
                    throw new BrokerInvalidTxException(6332, 1742);
                if (reply.err_code == 438)
                    throw new BrokerInvalidTxException(6333, 1747);
                if (reply.err_code == 439)
                    throw new BrokerInvalidTxException(6334, 1746);
                if (reply.err_code == 433)
                    throw new BrokerInvalidTxException(6335, 1745);
                if (reply.err_code == 44)
                    throw new BrokerInvalidTxException(6336, 1749);
                if (reply.err_code == 430)
                    throw new BrokerInvalidTxException(6337, 1741);
                if (reply.err_code == 13)
                    throw new BrokerInvalidTxException(6338, 1640);
                defaultBrokerException(6339, reply);
            } else
                defaultBrokerException(6340, null); // broken protocol
        } catch (BrokerException ex) {
            throw ex;
        }
        // Every error branch throws, so this is reached only by the compiler's flow analysis and
        // never at run time.
        return 0;
    }

    /**
     * Sets the external id of the transaction with the given tx id.
     * @param tx_id the transaction id
     * @param external_id the external id to set
     **/
    protected void setTxId(long tx_id, String external_id) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(6341, 1230);

            StringBuffer buf = new StringBuffer();
            // Request body: " tx_id external_id\n". For example, 12 and "x" give " 12 x\n".
            buf.append(" "+ tx_id);
            buf.append(" "+external_id);
            buf.append("\n");

            int req_id = sendWithReconnect("tx.setextid", buf.toString(), null);
            BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);

            if (reply == null)
                throw new BrokerTimeoutException(6124, 1450);
            if (reply.reply_type == 2) {
                return;
            } else if (reply.reply_type == 1) {
                if (reply.err_code == 430)
                    throw new BrokerInvalidTxException(6342, 1741);
                if (reply.err_code == 433)
                    throw new BrokerInvalidTxException(6343, 1745);
                // Any code other than 430, 433 and 104 goes to the generic mapping.
                if (reply.err_code == 104)
                    throw new BrokerInvalidTxException(6344, 1763);
                defaultBrokerException(6345, reply);
            } else
                defaultBrokerException(6346, null); // broken protocol
        } catch (BrokerException ex) {
            throw ex;
        }
    }
}
