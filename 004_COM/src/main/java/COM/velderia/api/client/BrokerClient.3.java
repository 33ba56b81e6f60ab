package COM.velderia.api.client;

public class BrokerClient {

/**
 * Milliseconds. This is the reply wait used by every send here.
 */
static int default_timeout = 30000;  // msecs

/**
 * Static, so it is shared by all clients in the process. It is reset before each request/wait
 * loop.
 */
private static boolean dispatch_interrupted = false;

boolean connected;


int sess_id; // session id of broker connection
BrokerConnection conn;

/**
*  Deliver an array of {@link BrokerEvent BrokerEvents} to
*  the given client id.
*  @param dest_id  the client id to perform the delivery to
*  @param events an array of {@link BrokerEvent BrokerEvents} to send as a batch
*  for delivery
*  @param ack_type specifies the way the broker is to acknowledge
*  @param ack_seqn the sequence number(s) used with the given ack_type
*  @exception BrokerException if one of the conditions listed in
*             {@link BrokerException BrokerException} occurs.
*/
public void deliverWithAck(String dest_id, BrokerEvent[] events, int ack_type, long[] ack_seqn)
    throws BrokerException
{
    // A null tx_client makes the delivery non-transactional.
    deliverWithAck(dest_id, events, ack_type, ack_seqn, null);
}

/**
 * Deliver all of the specified events.
 *
 * @param dest_id client id to use as the destination of the event.
 * @param events array of events to deliver
 * @param ack_type specifies the way the broker is to acknowledge.
 * @param ack_seqn depending of the parameter ack_type, this parameter is used to
 * provide the sequence number(s) to acknowledge.
 * @param tx_client the transactional client to use for performing a transactional publish
 *
 */
protected void deliverWithAck(String dest_id, BrokerEvent[] events, int ack_type,
    long[] ack_seqn, BrokerTransactionalClient tx_client)
    throws BrokerException
{
    try
    {
        //check parameters
        if (!connected)
        {
            throw new BrokerInvalidClientException(9357, 1230);
        }

        if ((tx_client != null) && (getBrokerVersionNumber() < 2))
        {
            throw new BrokerIncompatibleVersionException(9595, 1390);
        }

        if (dest_id == null)
        {
            throw new BrokerNullParameterException(9358, 1400, "dest_id");
        }

        if ((ack_type < 0) && (ack_type > 3))
        {
            throw new BrokerOutOfRangeException(9359, 1418);
        }

        if (events == null)
        {
            throw new BrokerNullParameterException(9360, 1400, "events");
        }

        // An empty batch returns before any command is built or sent.
        if (events.length == 0)
        {
            return;
        }

        // Every element is checked before any envelope is touched, so a null entry fails with no
        // event changed.
        for (int i = 0; i < events.length; i++)
        {
            if (events[i] == null)
            {
                throw new BrokerNullParameterException(9361, 1400, "events[?]");
            }
        }

        // Events reach the broker in array order as one multipub request. The caller's array
        // elements are modified in place, not cloned.
        multiPubInternal(dest_id, events, ack_type, ack_seqn, tx_client);
    }
    catch (BrokerException ex)
    {
        ex.tag("BrokerClient.deliver-events-with-ack");
        throw ex;
    }
}

private void publishInternal(String dest_id, BrokerEvent event, int cluster_pub_mode) throws BrokerException
{
    publishInternal(dest_id, event, cluster_pub_mode, null);
}

private void publishInternal(String dest_id, BrokerEvent event, BrokerTransactionalClient tx_client)
    throws BrokerException
{
    publishInternal(dest_id, event, 0, tx_client);
}

private void publishInternal(String dest_id, BrokerEvent event) throws BrokerException
{
    publishInternal(dest_id, event, 0, null);
}

private void publishInternal(String dest_id, BrokerEvent event, int cluster_pub_mode,
    BrokerTransactionalClient tx_client)
    throws BrokerException
{
    // check parameters for null and formatting.
    String cmd;
    String type_name;
    StringBuffer buf;
    byte[] data = null;
    long seqn;
    int req_id;
    boolean temp_allow;
    BrokerReply reply = null;
    boolean destIdUpdated = false;

    if (event == null)
    {
        throw new BrokerNullParameterException(7035, 1400, "event");
    }

    if (dest_id != null && !BrokerPacked.isPrintable(dest_id))
    {
        throw new BrokerInvalidClientIdException(7823, 1240);
    }

    // work on a packed copy of the event.
    event = event.cloneAsPacked();

    // Save the type name and publish sequence number for the command line.
    type_name = event.getTypeName();
    seqn = event.getPublishSequenceNumber();

    // Set or clear _env.destId with envelope writes allowed.
    temp_allow = BrokerPacked.allowSetEnvelope(true);
    // allowSetEnvelope returns the previous permission, which is restored after the edits. Writing
    // _env fields needs the permission switched on.
    try
    {
        if (dest_id != null)
        {
            if (event.getWireEvent() != null)
            {
                String envDestId = (String)NativePacker.getEnvelopeFieldValue("destId", event.getWireEvent());
                // Only rewrites _env.destId when the wire copy lacks it or holds another id.
                // destIdUpdated records that this call set it, so the finally block can remove it
                // again.
                if (envDestId == null || (envDestId != null && !envDestId.equals(dest_id)))
                {
                    event.setUCStringField("_env.destId", dest_id);
                    destIdUpdated = true;
                }
            }
            else
            {
                event.setUCStringField("_env.destId", dest_id);
                destIdUpdated = true;
            }
        }
        else
        {
            // no destination supplied, remove _env.destId if it exists
            if (event.getWireEvent() != null)
            {
                // With wire data, _env.destId is cleared only if present. Without wire data, it is
                // cleared unconditionally. A failure here is swallowed and the send still goes
                // ahead.
                boolean found = NativePacker.isEnvelopeFieldFound("destId", event.getWireEvent());
                if (found)
                {
                    event.clearFieldInternal("_env.destId", true);
                }
            }
            else
            {
                event.clearFieldInternal("_env.destId", true);
            }
        }
    }
    catch (BrokerException ex)
    {
        // ignored
    }
    BrokerPacked.allowSetEnvelope(temp_allow);


    // Use the event's wire data when it has some.
    if (event.getWireEvent() == null)
    {
        data = event.toBinData();
    }
    else
    {
        // Wire bytes are sent as they are instead of being re-serialized. Nulling them afterwards
        // hands them off once, so the event no longer reports wire data.
        data = event.getWireEvent();
        // set the wire event to null, it was used.
        event.setWireEvent(null);
    }

    if (dest_id != null)
    {
        cmd = "deliver";
    }
    else
    {
        cmd = "publish";
    }

    // send and get reply.
    buf = new StringBuffer();
    // The command line is ".<bytes> <type> <seqn>", optionally followed by tx id and cluster flag.
    // For example, a 120-byte event "A::x" with seqn 5, no tx, mode 1, on broker version 2 gives
    // ".120 A::x 5 0 -L1" and the terminator.
    buf.append("." + data.length + " " + type_name
                + " " + seqn);

    // Brokers below version 2 get neither a tx field nor a cluster flag. Here tx_client and
    // cluster_pub_mode have no effect.
    if (getBrokerVersionNumber() >= 2)
    {
        if (tx_client != null)
        {
            buf.append(" " + tx_client.getId());
        }
        else
        {
            // no transaction
            buf.append(" 0");
        }
        // Values of cluster_pub_mode other than 1 or 2 add no flag.
        if (cluster_pub_mode == 1)
        {
            buf.append(" " + "-L1");
        }
        else if (cluster_pub_mode == 2)
        {
            buf.append(" " + "-L2");
        }
    }

    // Padding and newline end the command header. The event bytes go separately with the request.
    buf.append("       \n");

    try
    {
        req_id = sendWithReconnect(cmd, buf.toString(), data);
        reply = getReply(conn, sess_id, req_id, default_timeout);
    }
    finally
    {
        // Runs even when sending throws, so a destId this call added never stays on the event. A
        // destId that was already present and matching is left alone.
        if ((dest_id != null && destIdUpdated))
        {
            temp_allow = BrokerPacked.allowSetEnvelope(true);
            try
            {
                event.clearFieldInternal("_env.destId", true);
            }
            catch (BrokerException ex)
            {
                // ignored
            }
            // restore lock status.
            BrokerPacked.allowSetEnvelope(temp_allow);
        }
    }

    // getReply gives null when default_timeout passes with no reply.
    if (reply == null)
    {
        throw new BrokerTimeoutException(7036, 1450);
    }

    // reply_type 2 is success. reply_type 1 carries err_code. Anything else goes to the generic
    // error.
    if (reply.reply_type == 2)
    {
        return;
    }
    if (reply.reply_type == 1)
    {
        if (reply.err_code == 430)
        {
            throw new BrokerInvalidTxException(9373, 1741, tx_client.getId());
        }
        else if (reply.err_code == 432)
        {
            throw new BrokerTxClosedException(9374, 1742);
        }

        if (reply.err_code == 77) {
            throw new BrokerFailureException(7038, 1013);
        } else if (reply.err_code == 305) {
            throw new BrokerNoPermissionException(8990, 2371);
        } else if (reply.err_code == 13) {
            // The same err_code yields a different exception for deliver than for publish.
            if (dest_id != null)
            {
                throw new BrokerNoPermissionException(7039, 1372);
            }
            else
            {
                throw new BrokerNoPermissionException(6146, 1374);
            }
        } else if (reply.err_code == 17) {
            throw new BrokerNoPermissionException(8632, 1387);
        } else if (reply.err_code == 71) {
            throw new BrokerInvalidEventException(7040, 1263);
        } else if (reply.err_code == 208) {
            throw new BrokerNotInTerritoryException(8548, 1680);
        } else if (reply.err_code == 53) {
            // we know the event's type name... use it to provide more information.
            throw new BrokerUnknownEventTypeException(9783, 1490, type_name);
        }
        else if (reply.err_code == 253)
        {
            throw new BrokerPublishPauseException(9783, 1024);
        }
        // Codes not matched above are passed, with the reply, to defaultBrokerException.
        defaultBrokerException(7523, reply);
        return;
    }
    // anything else will fall here.
    defaultBrokerException(7524, null);
    return;
}

private void multiPubInternal(String dest_id, BrokerEvent[] events, int ack_type, long[] ack_seqn, int cluster_pub_mode)
    throws BrokerException
{
    multiPubInternal(dest_id, events, ack_type, ack_seqn, cluster_pub_mode, null);
}

private void multiPubInternal(String dest_id, BrokerEvent[] events, int ack_type, long[] ack_seqn)
    throws BrokerException
{
    multiPubInternal(dest_id, events, ack_type, ack_seqn, 0, null);
}

private void multiPubInternal(String dest_id, BrokerEvent[] events, int ack_type,
    long[] ack_seqn, BrokerTransactionalClient tx_client) throws BrokerException
{
    multiPubInternal(dest_id, events, ack_type, ack_seqn, 0, tx_client);
}

/**
 * Works on the caller's events directly, not on copies: envelope edits and wire-data consumption
 * here stay visible to the caller afterwards. A single destIdUpdated flag covers the whole batch,
 * so if any event needed _env.destId set, every event has it cleared in the finally block.
 */
private void multiPubInternal(String dest_id, BrokerEvent[] events, int ack_type, long[] ack_seqn,
    int cluster_pub_mode, BrokerTransactionalClient tx_client)
    throws BrokerException
{
    StringBuffer buf;
    int req_id;
    boolean temp_allow;
    BrokerReply reply = null;
    boolean destIdUpdated = false;

    //check parameters
    if (dest_id != null && !BrokerPacked.isPrintable(dest_id))
    {
        throw new BrokerInvalidClientIdException(7822, 1240);
    }

    // For ack_type 2, ack_seqn may be null, empty or hold one value. Only the single-value case
    // adds a -T option.
    if (ack_type == 2 && ack_seqn != null &&
        ack_seqn.length != 1 && ack_seqn.length != 0)
    {
        throw new BrokerOutOfRangeException(9350, 1418);
    }

    // Any acknowledgement option needs broker version 1 or later. Transactions need version 2.
    if (ack_type != 0 && getBrokerVersionNumber() < 1)
    {
        throw new BrokerIncompatibleVersionException(9351, 1390);
    }

    if ((tx_client != null) && (getBrokerVersionNumber() < 2))
    {
        throw new BrokerIncompatibleVersionException(9596, 1390);
    }

    byte[][] data_array;

    // Set or clear _env.destId on each event with envelope writes allowed.
    for (int i = 0; i < events.length; i++)
    {
        temp_allow = BrokerPacked.allowSetEnvelope(true);
        if (dest_id != null)
        {
            try
            {
                if (events[i].getWireEvent() != null)
                {
                    String envDestId = (String)NativePacker.getEnvelopeFieldValue("destId", events[i].getWireEvent());
                    if (envDestId == null || (envDestId != null && !envDestId.equals(dest_id)))
                    {
                        events[i].setUCStringField("_env.destId", dest_id);
                        destIdUpdated = true;
                    }
                }
                else
                {
                    events[i].setUCStringField("_env.destId", dest_id);
                    destIdUpdated = true;
                }
            }
            catch (BrokerException ex)
            {
                // ignored
            }
        }
        else
        {
            // check to see if an _env.destId exists - remove if it does
            try
            {
                if (events[i].getWireEvent() != null)
                {
                    boolean found = NativePacker.isEnvelopeFieldFound("destId", events[i].getWireEvent());
                    if (found)
                    {
                        events[i].clearFieldInternal("_env.destId", true);
                    }
                }
                else
                {
                    events[i].clearFieldInternal("_env.destId", true);
                }
            }
            catch (BrokerException ex)
            {
                // ignored
            }
        }
        BrokerPacked.allowSetEnvelope(temp_allow);
    }

    data_array = new byte[events.length][];
    int total_size = 0;
    for (int i = 0; i < events.length; i++)
    {
        // Use the event's wire data when it has some.
        if (events[i].getWireEvent() == null)
        {
            data_array[i] = events[i].toBinData();
        }
        else
        {
            data_array[i] = events[i].getWireEvent();
            // set the wire event to null, it was used.
            events[i].setWireEvent(null);
        }
        total_size = total_size + data_array[i].length;
    }

    // send, get reply.
    buf = new StringBuffer();
    // Header layout: ".<total bytes>", then for version 2+ the tx id or 0 and an optional -L1/-L2,
    // then ack options, the event count, and "<type> <seqn> <length>" per event. For example, 100-
    // and 40-byte events with ack_type 3 and ack_seqn {7, 9}, no tx, give ".140 0 -S2 7 9 2 A::x 1
    // 100 B::y 2 40" plus the terminator.
    buf.append("." + total_size);

    if (getBrokerVersionNumber() >= 2)
    {
        if (tx_client != null)
        {
            buf.append(" " + tx_client.getId());
        }
        else
        {
            // no transaction
            buf.append(" 0");
        }
        if (cluster_pub_mode == 1)
        {
            buf.append(" " + "-L1");
        }
        else if (cluster_pub_mode == 2)
        {
            buf.append(" " + "-L2");
        }
    }

    // ack_type 1 adds -A, 2 adds -T<seqn>, and 3 adds -S<count> followed by each number. With
    // ack_type 3 and a null ack_seqn, nothing is added. Any other value adds no option.
    switch (ack_type)
    {
        case 0:
            break;
        case 1:
            buf.append(" -A");
            break;
        case 2:
            if (ack_seqn != null && ack_seqn.length == 1)
            {
                buf.append(" -T" + ack_seqn[0]);
            }
            break;
        case 3:
            if (ack_seqn != null)
            {
                buf.append(" -S" + ack_seqn.length);
                for (int a = 0; a < ack_seqn.length; a++)
                {
                    buf.append(" " + ack_seqn[a]);
                }
            }
            break;
    }
    // Per-event lengths follow the same order as data_array, so the concatenated payload can be
    // split back into single events.
    buf.append(" " + events.length);
    for (int i = 0; i < events.length; i++)
    {
        buf.append(" " + events[i].getTypeName() + " "
            + events[i].getPublishSequenceNumber() + " " + data_array[i].length);
    }
    buf.append("       \n");

    try
    {
        req_id = sendWithReconnectArray("multipub", buf.toString(), data_array);
        reply = getReply(conn, sess_id, req_id, default_timeout);
    }
    finally
    {

        if (dest_id != null && destIdUpdated)
        {
            temp_allow = BrokerPacked.allowSetEnvelope(true);
            for (int i = 0; i < events.length; i++)
            {
                try
                {
                    events[i].clearFieldInternal("_env.destId", true);
                }
                catch (BrokerException ex)
                {
                    // ignored
                }
            }
            // restore lock status.
            BrokerPacked.allowSetEnvelope(temp_allow);
        }

        // After sending, the envelope fields flags, log_host and log_broker are removed with
        // envelope writes enabled, then the previous permission is restored.
        temp_allow = BrokerPacked.allowSetEnvelope(true);
        // Remove _env.flags.
        boolean found = false;
        for (int i = 0; i < events.length; i++)
        {
            try
            {
                if (events[i].getWireEvent() != null)
                {
                    found = NativePacker.isEnvelopeFieldFound("flags", events[i].getWireEvent());
                }
                if (found)
                {
                    events[i].clearFieldInternal("_env.flags", true);
                }
            }
            catch (BrokerException ex)
            {
                // ignored
            }
        }
        // Remove _env.log_host.
        for (int i = 0; i < events.length; i++)
        {
            try
            {
                if (events[i].getWireEvent() != null)
                {
                    found = NativePacker.isEnvelopeFieldFound("log_host", events[i].getWireEvent());
                }
                if (found)
                {
                    events[i].clearFieldInternal("_env.log_host", true);
                }
            }
            catch (BrokerException ex)
            {
                // ignored
            }
        }
        // Remove _env.log_broker.
        for (int i = 0; i < events.length; i++)
        {
            try
            {
                if (events[i].getWireEvent() != null)
                {
                    found = NativePacker.isEnvelopeFieldFound("log_broker", events[i].getWireEvent());
                }
                if (found)
                {
                    events[i].clearFieldInternal("_env.log_broker", true);
                }
            }
            catch (BrokerException ex)
            {
                // ignored
            }
        }
        // restore lock state
        BrokerPacked.allowSetEnvelope(temp_allow);
    }

    // throw any errors.
    if (reply == null)
    {
        // timeout
        throw new BrokerTimeoutException(7026, 1450);
    }
    if (reply.reply_type == 2)
    {
        return;
    }
    if (reply.reply_type == 1)
    {
        if (reply.err_code == 430)
        {
            throw new BrokerInvalidTxException(9378, 1741);
        }
        else if (reply.err_code == 432)
        {
            throw new BrokerTxClosedException(6147, 1742);
        }

        if (reply.err_code == 77) {
            throw new BrokerFailureException(7029, 1013);
        } else if (reply.err_code == 305) {
            throw new BrokerNoPermissionException(8989, 2371);
        } else if (reply.err_code == 13) {
            if (dest_id != null)
            {
                throw new BrokerNoPermissionException(7030, 1372);
            }
            else
            {
                throw new BrokerNoPermissionException(7031, 1374);
            }
        } else if (reply.err_code == 17) {
            throw new BrokerNoPermissionException(7032, 1387);
        } else if (reply.err_code == 71) {
            throw new BrokerInvalidEventException(7520, 1263);
        } else if (reply.err_code == 70) {
            throw new BrokerInvalidAcknowledgementException(9352, 1220);
        } else if (reply.err_code == 208) {
            throw new BrokerNotInTerritoryException(6148, 1680);
        } else if (reply.err_code == 53) {
            // No single type name is available for a batch, so none is passed.
            throw new BrokerUnknownEventTypeException(9784, 1490, null);
        }
        defaultBrokerException(7521, reply);
        return;
    }
    defaultBrokerException(7522, null);
    return;
}

/**
 * Differs from multiPubInternal: no version or id checks, no envelope edits, and the tx field is
 * always written.
 */
private void multiJMSPubInternal(BrokerJMSEvent[] events, boolean async,
                                   BrokerTransactionalClient tx_client)
    throws BrokerException
{
    StringBuffer buf;
    int req_id;
    BrokerReply reply;
    byte[][] data_array;

    data_array = new byte[events.length][];
    int total_size = 0;
    for (int i = 0; i < events.length; i++)
    {
        // Use the event's wire data when it has some.
        if (events[i].getWireEvent() == null)
        {
            data_array[i] = events[i].toBinData();
        }
        else
        {
            data_array[i] = events[i].getWireEvent();
            // set the wire event to null, it was used.
            events[i].setWireEvent(null);
        }
        total_size = total_size + data_array[i].length;
    }

    // send.
    buf = new StringBuffer();
    buf.append(".");
    buf.append(total_size);
    if (tx_client != null)
    {
        buf.append(" ");
        buf.append(tx_client.getId());
    }
    else
    {
        buf.append(" 0");
    }
    // no -A, -T, or -S acknowledgement options here
    buf.append(" ");
    buf.append(events.length);
    for (int i = 0; i < events.length; i++)
    {
        buf.append(" ");
        buf.append(events[i].getTypeName());
        buf.append(" ");
        buf.append(events[i].getPublishSequenceNumber());
        buf.append(" ");
        buf.append(data_array[i].length);
    }
    buf.append("       \n");

    req_id = sendWithReconnectArray("multipub", buf.toString(), data_array);

    if (async)
    {
        // In async mode the reply is discarded, so broker errors and timeouts never reach the
        // caller.
        conn.ignoreReply(sess_id, req_id);
    }
    else
    {
        reply = getReply(conn, sess_id, req_id, default_timeout);

        // handle error reply
        if (reply == null)
        {
            // timeout
            throw new BrokerTimeoutException(7026, 1450);
        }
        if (reply.reply_type == 2)
        {
            return;
        }
        if (reply.reply_type == 1)
        {
        if (reply.err_code == 430)
        {
            throw new BrokerInvalidTxException(9378, 1741);
        }
        else if (reply.err_code == 432)
        {
            throw new BrokerTxClosedException(6147, 1742);
        }

            if (reply.err_code == 77) {
                throw new BrokerFailureException(7029, 1013);
            } else if (reply.err_code == 305) {
                throw new BrokerNoPermissionException(8989, 2371);
            } else if (reply.err_code == 13) {
                throw new BrokerNoPermissionException(7030, 1372);
            } else if (reply.err_code == 17) {
                throw new BrokerNoPermissionException(7032, 1387);
            } else if (reply.err_code == 71) {
                throw new BrokerInvalidEventException(7520, 1263);
            } else if (reply.err_code == 70) {
                throw new BrokerInvalidAcknowledgementException(9352, 1220);
            } else if (reply.err_code == 208) {
                throw new BrokerNotInTerritoryException(6148, 1680);
            } else if (reply.err_code == 53) {
                throw new BrokerUnknownEventTypeException(9784, 1490, null);
            }
            defaultBrokerException(7521, reply);
            return;
        }
        defaultBrokerException(7522, null);
        return;
    }
}

/**
*  Publish the given {@link BrokerEvent BrokerEvent} to the Broker(s)
*  to which this client is connected.  Then wait for a return, and return any events
*  that are sent back.  Returned events with a receipt sequence number are acknowledged.
*
*  @param event  the {@link BrokerEvent BrokerEvent} to publish
*  @param msecs  the number of milliseconds to wait for the return
*
*  @return  a list of all {@link BrokerEvent BrokerEvents} received before the timeout
*
*  @exception BrokerException
*/
public BrokerEvent[] publishRequestAndWait(BrokerEvent event, int msecs)
    throws BrokerException
{
    try {
        // A null dest_id makes publishInternal send a publish instead of a deliver.
        return publishRequestAndWaitInternal(null, event, msecs);
    }
    catch (BrokerException ex)
    {
        ex.tag("publishRequestAndWait");
        throw ex;
    }
}

/**
*  Deliver the given {@link BrokerEvent BrokerEvent} to the given client id,
*  then wait for a return, and return any events that are sent back.
*
*  @param dest_id  the client id to deliver to
*  @param event  the {@link BrokerEvent BrokerEvent} to deliver
*  @param msecs  the number of milliseconds to wait for the return
*
*  @return  a list of all {@link BrokerEvent BrokerEvents} received before the timeout
*
*  @exception BrokerException
*/
public BrokerEvent[] deliverRequestAndWait(String dest_id, BrokerEvent event, int msecs)
    throws BrokerException
{
    try {
        // A deliver needs a destination. Without this check, a null would silently turn into a
        // publish.
        if (dest_id == null)
        {
            throw new BrokerNullParameterException(7581, 1400, "dest_id");
        }
        return publishRequestAndWaitInternal(dest_id, event, msecs);
    }
    catch (BrokerException ex)
    {
        ex.tag("deliverRequestAndWait");
        throw ex;
    }
}

BrokerEvent[] publishRequestAndWaitInternal(String dest_id, BrokerEvent event, int msecs)
    throws BrokerException
{
    BrokerCBWait wait_state_obj;
    int tag;
    long start_time = 0;
    int time_diff = 0;

    if (!connected)
    {
        throw new BrokerInvalidClientException(7582, 1230);
    }
    if (event == null)
    {
        throw new BrokerNullParameterException(7583, 1400, "event");
    }

    // work on a packed copy of the event.
    event = event.cloneAsPacked();

    // Generate a tag.
    tag = makeTag();

    // Set _env.tag on the request.
    event.setFieldInternal("_env.tag", (short) 4, new Integer(tag));

    // Set/register for callback.
    wait_state_obj = new BrokerCBWait();
    // The callback is registered under the tag before the request is sent, so dispatch can match
    // the reply to wait_state_obj.
    registerCallbackForTagInternal(tag, true, wait_state_obj, null);

    publishInternal(dest_id, event);

    // Dispatch until the reply arrives or the wait times out.
    if (msecs > 0)
    {
        start_time = System.currentTimeMillis();
    }
    time_diff = 0;
    dispatch_interrupted = false;
    // msecs below 0 waits without limit. Otherwise each dispatch gets the remaining budget. For
    // example, msecs 5000 with 1200 elapsed calls dispatch(3800).
    while (!wait_state_obj.done)
    {
        dispatch(msecs - time_diff);
        if (msecs < 0)
        {
            // infinite wait.
        }
        else
        {
            time_diff = (int)(System.currentTimeMillis() - start_time);
            if (time_diff >= msecs)
            {
                // The timeout is marked on the wait object before throwing.
                wait_state_obj.timeout = true;
                throw new BrokerTimeoutException(7584, 1450);
            }
        }
    }

    // Acknowledge here all events received.
    if (wait_state_obj.events != null && wait_state_obj.num > 0)
    {
        //  get num.
        int len = wait_state_obj.num;

        // older brokers get one acknowledgement per event.
        if (getBrokerVersionNumber() >= 2)
        {
            // acknowledge as a batch.
            long[] acks = new long[len];

            // create an acks array, with no 0s in it.
            int j = 0;
            // Receipt sequence numbers of 0 are skipped. For example, receipts {4, 0, 7} give acks
            // {4, 7} with j = 2, then a trimmed array of length 2.
            for (int i = 0; i < len; i++)
            {
                long l = wait_state_obj.events[i].getReceiptSequenceNumber();

                if (l != 0)
                {
                    acks[j++] = l;
                }
            }

            // trim the unused tail of acks.
            if (j != len)
            {
                long[] acks2 = new long[j];
                for (int i = 0; i < j; i++)
                {
                    acks2[i] = acks[i];
                }
                acks = acks2;
            }

            // Brokers at version 2 and above take one batch acknowledgement. If every receipt was
            // 0, the array is empty.
            acknowledge(acks);
        }
        else
        {
            // Older brokers get one acknowledge call per non-zero receipt.
            for (int i = 0; i < len; i++)
            {
                long l = wait_state_obj.events[i].getReceiptSequenceNumber();

                // Do not acknowledge sequence numbers of 0
                if (l != 0)
                {
                    acknowledge(l);
                }
            }
        }
    }

    // The events array can be larger than num. Only the first num entries are returned, e.g.
    // capacity 8 with num 3 gives a new array of 3.
    if (wait_state_obj.events.length == wait_state_obj.num)
    {
        return wait_state_obj.events;
    }
    else
    {
        BrokerEvent[] events = new BrokerEvent[wait_state_obj.num];
        System.arraycopy(wait_state_obj.events, 0, events, 0, wait_state_obj.num);
        return events;
    }

}

/**
*  Deliver an Adapter acknowledgement to the given
*  {@link BrokerEvent BrokerEvent}.
*
*  <p>The resultant {@link BrokerEvent BrokerEvent} will contain the
*  <tt>_env</tt> fields <tt>tag</tt>, <tt>trackId</tt>, and optionally, <tt>activation</tt>
*  and <tt>businessContext</tt>, copied from the given {@link BrokerEvent
*  BrokerEvent}. Note that the given {@link BrokerEvent BrokerEvent}'s
*  <tt>replyTo</tt> <tt>_env</tt> field will be used as the
*  client-id to which the resultant {@link BrokerEvent BrokerEvent}
*  will be delivered.
*
*  @param request_event {@link BrokerEvent BrokerEvent} to which the acknowledgement is being sent
*  @param publish_seqn the publish sequence number to assign to the acknowledgement, or 0
*
*  @exception BrokerException if one of the conditions listed in
*             {@link BrokerException BrokerException} occurs.
*/
public void deliverAckReplyEvent(BrokerEvent request_event, long publish_seqn)
    throws BrokerException
{
    deliverAckReplyEvent(request_event, publish_seqn, null);
}

/**
 * Handles the deliverAckReplyEvent
 *
 * @param request_event  event that was received and that needs to be acknowledged.
 * @param publish_seqn publish sequence number.
 * @param tx_client the transactional client to use to perform the ACK transactionally
 * @exception BrokerException if one of the conditions listed in
 *             {@link BrokerException BrokerException} occurs.
 */

protected void deliverAckReplyEvent(BrokerEvent request_event, long publish_seqn,
    BrokerTransactionalClient tx_client)
    throws BrokerException
{
    try {
        String dest_id;
        String pub_id;
        String track_id;
        String activation;
        String businessContext;
        boolean has_tag = true;
        int tag = 0;
        BrokerEvent e;

        if (!connected)
        {
            throw new BrokerInvalidClientException(7585, 1230);
        }

        if (tx_client != null && getBrokerVersionNumber() < 2)
        {
            throw new BrokerIncompatibleVersionException(9597, 1390);
        }

        if (request_event == null)
        {
            throw new BrokerNullParameterException(7586, 1400, "request_event");
        }

        try
        {
            // _env.pubId is required. Without it the request is rejected as an invalid event.
            pub_id = request_event.getStringFieldInternal("_env.pubId");
        }
        catch (BrokerException ex)
        {
            throw new BrokerInvalidEventException(7587, 1261);
        }

        try
        {
            track_id = request_event.getStringFieldInternal("_env.trackId");
        }
        catch (BrokerException ex)
        {
            // Without _env.trackId, the publisher id is used as the track id.
            track_id = pub_id;
        }

        try
        {
            activation = request_event.getStringFieldInternal("_env.activation");
        }
        catch (BrokerException ex)
        {
            activation = null;
        }

        try
        {
            businessContext = request_event.getStringFieldInternal("_env.businessContext");
        }
        catch (BrokerException ex)
        {
            businessContext = null;
        }

        try
        {
            dest_id = request_event.getStringFieldInternal("_env.replyTo");
        }
        catch (BrokerException ex)
        {
            // Without _env.replyTo, the ack goes back to the publisher id.
            dest_id = pub_id;
        }

        try
        {
            tag = request_event.getIntegerFieldInternal("_env.tag");
        }
        catch (BrokerException ex)
        {
            // The tag is optional. Without it, the ack carries no _env.tag.
            has_tag = false;
        }

        e = new BrokerEvent(this, "Adapter::ack", false);
        // _env.tag is set directly, not through setIntField.
        if (has_tag)
        {
            e.setFieldInternal("_env.tag", (short) 4, new Integer(tag));
        }
        e.setFieldInternal("_env.trackId", (short) 65, track_id);
        if (activation != null)
        {
            e.setFieldInternal("_env.activation", (short) 65, activation);
        }
        if (businessContext != null)
        {
            e.setFieldInternal("_env.businessContext", (short) 65, businessContext);
        }

        // 0 leaves the ack's publish sequence number unset.
        if (publish_seqn != 0)
        {
            e.setPublishSequenceNumber(publish_seqn);
        }

        // dest_id makes this a deliver, not a publish.
        publishInternal(dest_id, e, tx_client);
    }
    catch (BrokerException ex)
    {
        ex.tag("deliverAckReplyEvent");
        throw ex;
    }
}

/**
*  Deliver a "null" response to a {@link BrokerEvent BrokerEvent}.
*
*  This method provides a simple mechanism to send back a "null" reply to a received
*  {@link BrokerEvent BrokerEvent}, using the given reply event type name.
*
*  @param request_event the {@link BrokerEvent BrokerEvent} to reply to
*  @param reply_event_type_name the {@link BrokerEvent BrokerEvent} type name of the reply event
*  @param publish_seqn the publish sequence number to assign to the reply event, or 0
*
*  @exception BrokerException if one of the conditions listed in
*             {@link BrokerException BrokerException} occurs.
*/
public void deliverNullReplyEvent(BrokerEvent request_event, String reply_event_type_name, long publish_seqn)
    throws BrokerException
{
    // A null tx_client sends the reply outside any transaction.
    deliverNullReplyEvent(request_event, reply_event_type_name, publish_seqn, null);
}

}
