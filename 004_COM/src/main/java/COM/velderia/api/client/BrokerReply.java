package COM.velderia.api.client;

/**
 * One reply line from the broker ("result" or "error", session id, request id, the rest of the
 * line) with the data that followed it. A reply to an "events" request carries one event:
 * its reply string is "count receipt_seqn redelivery_count num_sub_ids sub_id...", where count is
 * the number of events still to come for that request (0 ends it), and the data is the packed
 * event.
 */
class BrokerReply
{
    // the connection the reply came on
    BrokerConnection connection;
    int sess_id;
    int req_id;
    // 1 = error, 2 = result
    int reply_type;
    int err_code;
    String reply_string;
    byte[] data;

    // set by parseEvent / parseJMSEvent
    int count;
    BrokerEvent event;
    BrokerJMSEvent JMSevent;

    BrokerReply(BrokerConnection connection)
    {
        this.connection = connection;
        // Empty rather than null, so a reply with no rest of line can still be scanned as a
        // string.
        reply_string = "";
    }

    /**
     * Turns the reply into the event it carries. An error reply throws the exception it stands for.
     */
    void parseEvent(BrokerConnection conn, int protocol_version) throws BrokerException
    {
        // The error check runs first, so decoding only happens on a result reply whose data is
        // present.
        checkError(conn);
        int pos = parseHeader();
        event = BrokerEvent.fromBinData(null, data, null);
        fillEvent(event, pos);
    }

    /**
     * Like parseEvent, for a client that takes its events as JMS events.
     */
    void parseJMSEvent(BrokerConnection conn, int protocol_version) throws BrokerException
    {
        checkError(conn);
        int pos = parseHeader();
        // Same steps as parseEvent; only the decoder and the field that receives the event differ.
        JMSevent = BrokerJMSEvent.fromJMSBinData(null, data, null);
        fillEvent(JMSevent, pos);
    }

    private void checkError(BrokerConnection conn) throws BrokerException
    {
        // A result reply must carry the packed event; with no data there is nothing to decode.
        if (reply_type == 2) {
            if (data == null) {
                throw new BrokerProtocolException(9700, BrokerException.MINOR_MISSING_PLATFORM_INFO);
            }
            return;
        }
        // Known error codes get their own exception types. Any other code, and any reply type
        // other than 1 or 2, ends at the default exception below.
        if (reply_type == 1) {
            if (err_code == BrokerClient.AWPR_ERROR_INTERRUPTED) {
                throw new BrokerInterruptedException(9701, BrokerException.MINOR_INTERRUPTED);
            }
            if (err_code == BrokerClient.AWPR_ERROR_DESTROYED || err_code == BrokerClient.AWPR_ERROR_CLIENT_DELETED) {
                throw new BrokerConnectionClosedException(9702, BrokerException.MINOR_CONNECTION_CLOSED);
            }
            if (err_code == BrokerClient.AWPR_ERROR_TX_CLOSED) {
                throw new BrokerTxClosedException(9703, BrokerException.MINOR_TRANSACTION_CLOSED);
            }
            if (err_code == BrokerClient.AWPR_ERROR_TX_UNKNOWN) {
                throw new BrokerInvalidTxException(9704, BrokerException.MINOR_UNKNOWN_TRANSACTION);
            }
        }
        throw BrokerClient.createDefaultBrokerException(9705, this);
    }

    // Reads the count; returns the position after it.
    private int parseHeader()
    {
        // The count is the first field. For "2 517 0 1 4" the count is 2 and the returned position
        // is the end of "2".
        int end = BrokerConnection.findNumericParamEnd(reply_string, 0);
        count = BrokerConnection.parseNumberFromString(reply_string, 0, end);
        return end;
    }

    private void fillEvent(BrokerEvent e, int pos)
    {
        // Continuing "2 517 0 1 4", this gives receipt sequence 517, redelivery count 0, one
        // subscription id and ids = {4}.
        int end = BrokerConnection.findNumericParamEnd(reply_string, pos);
        e.setReceiptSequenceNumber(BrokerConnection.parseLongFromString(reply_string, pos, end));
        pos = end;
        end = BrokerConnection.findNumericParamEnd(reply_string, pos);
        // The redelivery count may be absent. An empty field leaves the event's own value
        // unchanged, but every field after it must still be present.
        if (end > pos) {
            e.setRedeliveryCount(BrokerConnection.parseNumberFromString(reply_string, pos, end));
        }
        pos = end;
        end = BrokerConnection.findNumericParamEnd(reply_string, pos);
        int n = BrokerConnection.parseNumberFromString(reply_string, pos, end);
        pos = end;
        // A negative id count gives an empty array instead of a NegativeArraySizeException.
        int[] ids = new int[n < 0 ? 0 : n];
        for (int i = 0; i < ids.length; i++) {
            end = BrokerConnection.findNumericParamEnd(reply_string, pos);
            ids[i] = BrokerConnection.parseNumberFromString(reply_string, pos, end);
            pos = end;
        }
        e.setSubscriptionIds(ids);
        e.setRetrievedSessionId(sess_id);
    }

    //
    // Reading the fields of a reply string. pos[0] is the position to read from; each call moves
    // it past the field and the separator after it.
    //

    static String nextQuoted(String st, int[] pos)
    {
        int end = BrokerConnection.findQuotedStringEnd(st, pos[0]);
        String value = BrokerConnection.parseQuotedStringFromString(st, pos[0]);
        // end + 1 steps over the single separator after the field. The next field must begin right
        // after it.
        pos[0] = end + 1;
        return value;
    }

    static long nextNumber(String st, int[] pos)
    {
        int end = BrokerConnection.findNumericParamEnd(st, pos[0]);
        // Read as a long; callers cast to int where the field is an int.
        long value = BrokerConnection.parseLongFromString(st, pos[0], end);
        pos[0] = end + 1;
        return value;
    }
}
