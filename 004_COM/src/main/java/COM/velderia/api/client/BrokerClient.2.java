package COM.velderia.api.client;
import java.util.MissingResourceException;
import java.util.Vector;

//  A BrokerClient object represents an application's channel to a Broker
//  server.  Multiple BrokerClient objects are used to create multiple
//  channels between the same application and a Broker server.
//
//  All event-related operations can be performed through a BrokerClient
//  object.  Besides those methods that directly correspond to Broker
//  operations, certain additional utility methods are provided.
//
public class BrokerClient
{
    //
    //  The descriptor of the connection used between this client and its
    //  broker.
    //
    private BrokerConnectionDescriptor descriptor;

    //
    //  The host name of the Broker server to connect to.
    //
    private String host_name;

    //
    //  The broker name this client is associated with.
    //
    private String broker;
    //
    //  The port of the broker server this client is connected to.
    //
    private int base_port;
    //
    //  The client-id of this BrokerClient.
    //
    private String id;
    //
    //  The client group this BrokerClient belongs to.
    //
    private String group;
    //
    //  The application name given by this BrokerClient owner.
    //
    private String app;
    //
    //  The version number the broker runs.
    //
    private int protocol_version;
    //
    //  The next available request id
    //
    private int next_tag;
    //
    //  Indicates whether this BrokerClient is connected to a Broker
    //  server.
    //
    boolean connected;

    //
    // indicates whether the session has been destroyed in broker side
    //
    boolean dead_session;

    //
    //  The session id that this BrokerClient uses to connect to the Broker
    //  server.
    //
    int sess_id;
    //
    //  The actual connection being used by this BrokerClient to access
    //  the Broker server.
    //
    BrokerConnection conn;

    //
    //  Indicates whether destroy/close lock is set
    //
    private boolean destroy_lock_set = false;

    //  Default timeout in milliseconds for wait routines
    //
    static int      default_timeout = 30000;

    //
    //  Create a broker client and connect to the broker using the
    //  given broker host name, optional broker name, optional client id,
    //  client group, application name and descriptor.
    //
    // - has parameter checking
    //
    public BrokerClient(String broker_host, String broker_name, String client_id, String client_group, String app_name, BrokerConnectionDescriptor desc) throws BrokerException
    {
        try
        {
        // validate input parameters

        if (broker_host == null)
        {
            throw new BrokerNullParameterException(7001, 1400, "broker_host");
        }
        if (client_group == null)
        {
            throw new BrokerNullParameterException(7002, 1400, "client_group");
        }
        if (app_name == null)
        {
            throw new BrokerNullParameterException(7003, 1400, "app_name");
        }

        // store input parameters

        host_name = broker_host;
        broker = broker_name;
        id = client_id;
        group = client_group;
        app = app_name;

        // This is set before initClient so the first request tag is 1.
        next_tag = 1;

        initDescriptor(desc);

        // validate and create a connection

        initClient(true, true);
        }
        catch (BrokerException ex)
        {
            // Each public entry point tags the exception with its own name and rethrows the same
            // exception object.
            ex.tag("BrokerClient");
            throw ex;
        }

    }

    //
    //  Internal constructor which can require a non-empty client id.
    //
    private BrokerClient(boolean client_id_required, String broker_host, String broker_name,
                         String client_id, String client_group,
                         String app_name, BrokerConnectionDescriptor desc) throws BrokerException
    {
        //
        //  Validate all parameters.
        //

        if (broker_host == null)
        {
            throw new BrokerNullParameterException(7784, 1400, "broker_host");
        }
        // The client id must be non-null and at least one character when required. An empty string
        // is rejected the same way as null.
        if (client_id_required && (client_id == null || client_id.length() < 1))
        {
            throw new BrokerNullParameterException(7785, 1400, "client_id");
        }
        if (client_group == null)
        {
            throw new BrokerNullParameterException(7786, 1400, "client_group");
        }
        if (app_name == null)
        {
            throw new BrokerNullParameterException(7787, 1400, "app_name");
        }

        // store input parameters

        host_name = broker_host;
        broker = broker_name;
        id = client_id;
        group = client_group;
        app = app_name;

        next_tag = 1;

        //  Initialize the descriptor.

        initDescriptor(desc);

        // Unlike the public constructor, this one does not tag exceptions. A
        // BrokerClientExistsException reaches newOrReconnect untouched, so it can be caught there
        // and turned into a reconnect.
        initClient(true, true);
    }

    //
    //  Reconnect to an existing client with the given client id.
    //  Client group and application name are not set.
    //
    protected BrokerClient(String broker_host, String broker_name, String client_id,
                           BrokerConnectionDescriptor desc) throws BrokerException
    {
        //
        //  Make sure all parameters are valid and initialize the client
        //  object.
        //
        if (broker_host == null)
        {
            throw new BrokerNullParameterException(7004, 1400, "broker_host");
        }
        if (client_id == null || client_id.length() < 1)
        {
            throw new BrokerNullParameterException(7005, 1400, "client_id");
        }
        host_name = broker_host;
        broker = broker_name;
        id = client_id;
        // A reconnected client has no group or application name. getClientGroup and
        // getApplicationName return null for it, and toString prints "null" for both.
        group = null;
        app = null;

        //
        //  Initialize the descriptor.
        //
        initDescriptor(desc);

        //
        //  Validate and create a connection
        //
        initClient(false, true);

        //  Make sure the request tag is non-zero.

        if (next_tag == 0) next_tag = 1;
    }

    //
    //  Reconnect to an existing client with the given client id.
    //

    public static BrokerClient reconnect(String broker_host, String broker_name, String client_id,
                                         BrokerConnectionDescriptor desc) throws BrokerException
    {
        try
        {
            return (new BrokerClient(broker_host, broker_name, client_id, desc));
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.reconnect");
            throw ex;
        }
    }

    //
    //  This is a convenience method.  It attempts to create the specified
    //  client.  If a client already exists with those values, then an attempt
    //  is made to reconnect to it instead.
    //

    public static BrokerClient newOrReconnect(String broker_host, String broker_name, String client_id,
                                              String client_group, String app_name,
                                              BrokerConnectionDescriptor desc) throws BrokerException
    {
        try
        {
            try
            {
                // The client id is required here because the fallback reconnect needs it to find
                // the existing client.
                return (new BrokerClient(true, broker_host, broker_name, client_id,
                                         client_group, app_name, desc));
            }
            catch (BrokerClientExistsException ex)
            {
                // This is reached only for BrokerClientExistsException; any other failure of the
                // create attempt is rethrown. The reconnect does not pass group or app_name, so
                // the returned object reports null for both, even though the caller supplied them.
                return (new BrokerClient(broker_host, broker_name, client_id, desc));
            }
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.newOrReconnect");
            throw ex;
        }
    }

    //
    //  Utility methods.
    //
    //
    //  Return the host name of the Broker server that this BrokerClient is
    //  connected to.
    //

    public String getBrokerHost()
    {
        return (host_name);
    }
    //
    //  Return the port of the Broker server that this BrokerClient is
    //  connected to.
    //
    public int getBrokerPort()
    {
        // base_port is not assigned in these constructors, so it holds whatever initClient or
        // initDescriptor set.
        return base_port;
    }

    //
    //  Return the name of the territory associated with
    //  the broker that this client is connected to.  This method throws
    //  an exception if an error occurs.  If the territory name is empty,
    //  then null is returned.
    //
    public String getTerritoryName() throws BrokerException
    {
        try
        {
            int req_id;
            BrokerReply reply;
            String terr;

            if (connected == false)
            {
                //  The client is not connected to a Broker
                //  server.
                throw new BrokerInvalidClientException(8498, 1230);
            }

            // The territory request carries no arguments, only the terminating newline.
            req_id = sendWithReconnect("br.getterr", "\n", null);

            // A null reply means no answer arrived within default_timeout, which is 30000 ms.
            reply = getReply(conn, sess_id, req_id, default_timeout);
            if (reply == null)
            {
                throw new BrokerTimeoutException(8499, 1450);
            }


            if (reply.reply_type == 2)
            {
                //  Parse the name of the terr from the reply
                //  string, and return it.
                terr = BrokerConnection.parseQuotedStringFromString(reply.reply_string, 0);
                // An empty territory name is returned as null. A null from the parser also comes
                // back as null.
                if ((terr != null) && (terr.equals("")))
                {
                    return null;
                }
                return terr;
            }
            if (reply.reply_type == 1)
            {

                defaultBrokerException(8500, reply);
            }
            else
            {
                defaultBrokerException(8501, null);
            }
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.getTerritoryName");
            throw ex;
        }
        return broker;
    }
    //
    //  Return the name of the broker associated with
    //  the server that this client is connected to.  This method throws
    //  an exception if an error occurs.
    //

    public String getBrokerName() throws BrokerException
    {
        try
        {
            // The broker name is queried at most once per object. A name given to the constructor,
            // or one fetched earlier, is returned without contacting the broker or checking the
            // connection.
            if (broker != null)
            {
                return (broker);
            }

            int req_id;
            BrokerReply reply;

            if (connected == false)
            {
                //  The client is not connected to a Broker
                //  server.
                throw new BrokerInvalidClientException(7006, 1230);
            }

            req_id = sendWithReconnect("broker", "\n", null);

            reply = getReply(conn, sess_id, req_id, default_timeout);
            if (reply == null)
            {
                throw new BrokerTimeoutException(7007, 1450);
            }

            if (reply.reply_type == 2)
            {
                //  Parse the name of the broker from the reply
                //  string, and return it.
                broker = BrokerConnection.parseQuotedStringFromString(reply.reply_string, 0);
            }
            else if (reply.reply_type == 1)
            {
                defaultBrokerException(7510, reply);
            }
            else
            {
                defaultBrokerException(7511, null);
            }
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.getBrokerName");
            throw ex;
        }
        return (broker);
    }
    //
    //  Return the name of the client group associated with this
    //  BrokerClient.
    //

    public String getClientGroup()
    {
        return (group);
    }
    //
    //  Return the client id associated with this BrokerClient.
    //
    public String getClientId()
    {
        return (id);
    }
    //
    //  Return the application name associated with this BrokerClient.
    //
    public String getApplicationName()
    {
        return (app);
    }
    //
    //  This method is used to obtain the version number the broker runs.
    //
    public int getBrokerVersionNumber()
    {
        // This is the value that the transactional methods compare against 2.
        return (protocol_version);
    }
    //
    //  This method is used to obtain the version number of this API.
    //
    public String getApiVersionNumber()
    {
        // This is a fixed string and does not depend on the broker version.
        return ("7.1");
    }
    //
    //
    //  This method is used to obtain the connection descriptor being
    //  used by this client.  It is a copy of the one held by this
    //  client.  If there is none, then a new basic descriptor is
    //  returned instead.
    //
    public BrokerConnectionDescriptor getConnectionDescriptor()
    {
        // A copy is returned so that changes by the caller never affect the descriptor this client
        // holds. Without a descriptor, a fresh default one is returned each time.
        if (descriptor == null)
            return (new BrokerConnectionDescriptor());
        else
            return (new BrokerConnectionDescriptor(descriptor));
    }
    //
    //
    //  This method is used to query the Broker server for information
    //  on this client.  The id field needs to be set up properly
    //  before making the call.
    //
    public BrokerClientInfo getClientInfo() throws BrokerException
    {
        try
        {
            if (connected == false)
            {
                //  The client is not connected to a Broker server.
                throw new BrokerInvalidClientException(6437, 1230);
            }
            if (id == null)
            {
                // The client id used to construct this client has been set to null.
                throw new BrokerNullParameterException(6438, 1400, "id");
            }
            // The id is checked for printable characters before it is quoted into the request
            // line. An unprintable id is reported as an unknown client id without contacting the
            // broker.
            if (BrokerPacked.isPrintable(id) == false)
            {
                // An invalid character was detected in the client id
                throw new BrokerUnknownClientIdException(6439, 1481, id);
            }

            // create a request (br.infocl "client_id")
            StringBuffer buf = new StringBuffer();
            buf.append(" ");
            appendQuoted(buf, id);
            buf.append("\n");

            // send the request to the Broker server
            int req_id = sendWithReconnect("br.infocl", buf.toString(), null);

            // get a response
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
            {
                throw new BrokerTimeoutException(6440, 1450);
            }

            // parse a response
            if (reply.reply_type == 2)
            {
                int pos = 0;

                // The reply string starts with two numbers: the event count, then the byte size of
                // the binary data. Each pos = end + 1 skips one separator character. For example,
                // "1 250" gives count 1 and size 250, and the data must then be exactly 250 bytes
                // long.
                int end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                int count = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
                pos = (end + 1);

                end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                int size = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
                pos = (end + 1);

                // Exactly one event is expected, and the binary data length must match the
                // reported size exactly. Anything else is treated as a protocol error rather than
                // being parsed.
                if ((count != 1) || (reply.data.length != size))
                {
                    // reported size of data doesn't match the real size, or the event count is not one
                    throw new BrokerProtocolException(6441, 1433);
                }

                // The event is built from the raw data without a client, then wrapped as the info
                // object.
                BrokerEvent event = BrokerEvent.fromBinData(null, reply.data);
                return (new BrokerClientInfo(event));
            }
            else if (reply.reply_type == 1)
            {
                // error reply type detected
                if (reply.err_code == 46)
                {
                    throw new BrokerUnknownClientIdException(6442, 1481, id);
                }
                else if (reply.err_code == 13)
                {
                    throw new BrokerNoPermissionException(6443, 1382);
                }
                defaultBrokerException(6444, reply);
            }
            else
            {
                // unknown reply type detected
                defaultBrokerException(6445, null);
            }
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.getClientInfo");
            throw ex;
        }
        return (null);
    }
    //
    //  Destroy the client on the Broker server, and disconnect it
    //  from the Broker server.  If an error occurs, an exception will
    //  be thrown, and the client will be disconnected from the Broker
    //  server unless its queue is locked.
    //

    public void destroy() throws BrokerException
    {
        try
        {
            boolean locked = false;

            String cmd = "destroy";
            int req_id;
            BrokerReply reply;
            if (connected == false)
            {
                //  The client is not connected to a Broker
                //  server.
                throw new BrokerInvalidClientException(7008, 1230);
            }

            try
            {
                // This is set before the request is sent and is not cleared here, even when the
                // destroy fails.
                destroy_lock_set = true;
                req_id = sendWithReconnect(cmd, "\n", null);

                // A null reply is a timeout. Because locked stays false, the client is torn down
                // anyway.
                reply = getReply(conn, sess_id, req_id, default_timeout);
                if (reply == null)
                {
                    throw new BrokerTimeoutException(7009, 1450);
                }

                if (reply.reply_type == 2)
                {
                    ;   //  Do nothing.
                }
                else if (reply.reply_type == 1)
                {
                    if (reply.err_code == 400)
                    {
                        // This must be set before the throw so the finally block sees it and keeps
                        // the connection and session intact.
                        locked = true;
                        throw new BrokerClientQueueLockException(9592, 1734);
                    }
                    defaultBrokerException(7512, reply);
                }
                else
                {
                    defaultBrokerException(7513, null);
                }
            }
            finally
            {
                //  Release the connection object.
                if (!locked)
                {
                    // Teardown is skipped only when the broker refused because the queue is
                    // locked. In that case the client stays connected and usable, and the lock
                    // exception propagates. In every other outcome, including timeouts and other
                    // error replies, the local state is torn down even though an exception is
                    // thrown. connected is cleared first, so any later call on this object fails
                    // its connected check rather than reaching the released connection.
                    connected = false;
                    setConnectStateInternal(1);
                    cancelCallbacksInternal();
                    removeClient();
                    // The connection is released before its record of this session is cleared.
                    conn.release();
                    conn.clearSession(sess_id);

                    // delete any custom type cached in this session
                    BrokerTypeCache cache = BrokerTypeCache.getTypeCacheInternal(this);
                    // The cache lookup returns null when this client has no cached custom types.
                    // In that case there is nothing to delete.
                    if (cache != null)
                    {
                        cache.delete();
                    }
                }
            }
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.destroy");
            throw ex;
        }
    }
    //
    //  Disconnect this BrokerClient object from the Broker server.
    //  If an error occurs, an exception will be thrown.  Once a
    //  broker client has been disconnected from the Broker server,  it
    //  cannot be used anymore.
    //
    public void disconnect() throws BrokerException
    {
        try
        {
            disconnectInternal();
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.disconnect");
            throw ex;
        }
    }

    private void disconnectInternal() throws BrokerException
    {
        if (connected == false)
        {
            //  The client is not connected to a Broker
            //  server.
            throw new BrokerInvalidClientException(7010, 1230);
        }

        try
        {
            // When the broker side has already dropped the session, no close request is sent.
            // Local teardown in the finally block still runs.
            if (!dead_session)
            {
                String cmd = "close";
                int req_id;
                BrokerReply reply;

                destroy_lock_set = true;
                req_id = sendWithReconnect(cmd, "\n", null);

                // A null reply means no answer arrived within default_timeout. Teardown in the
                // finally block still follows.
                reply = getReply(conn, sess_id, req_id, default_timeout);
                if (reply == null)
                {
                    throw new BrokerTimeoutException(7011, 1450);
                }

                if (reply.reply_type == 2)
                {
                    ;   //  Do nothing.
                }
                else if (reply.reply_type == 1)
                {
                    defaultBrokerException(7514, reply);
                }
                else
                {
                    defaultBrokerException(7515, null);
                }
            }
        }
        finally
        {
            //  Release the connection object.
            connected = false;
            // This runs even when the close request times out or gets an error reply, so a failed
            // disconnect still leaves the object disconnected. A second disconnect then throws the
            // invalid client exception from the connected check above.
            setConnectStateInternal(1);
            cancelCallbacksInternal();
            removeClient();
            // The order matches destroy: the connection is released first, then the session is
            // cleared, then the type cache is deleted.
            conn.release();
            conn.clearSession(sess_id);

            // delete any custom type cached in this session
            BrokerTypeCache cache = BrokerTypeCache.getTypeCacheInternal(this);
            if (cache != null)
            {
                cache.delete();
            }
        }
    }

    //
    //  Finalize this broker client by disconnecting it.
    //
    @Override
    public void finalize()
    {
        try
        {
            // On an already disconnected client this throws at the connected check before any
            // teardown, and the exception is ignored. Finalizing such an object therefore sends
            // nothing and releases nothing twice.
            disconnectInternal();
        }
        catch (Exception e)
        {
            // no way to handle the exception
        }
    }

    //
    //
    //  Send a ping to the Broker server to verify that the
    //  connection between this client and the Broker server is
    //  working.  If the ping fails, an exception will be thrown.
    //
    //  This method uses the default timeout.
    //
    public void ping() throws BrokerException
    {
        // The no-argument form uses default_timeout, which is 30000 ms.
        ping(default_timeout);
    }

    //
    //  Send a ping with the given reply timeout in milliseconds.
    //  A broker timeout exception will be thrown if no reply arrives
    //  in time.
    //
    public void ping(int msecs) throws BrokerException
    {
        try
        {
            String cmd = "nop";
            int req_id;
            BrokerReply reply;

            if (connected == false)
            {
                //  The client is not connected to a Broker
                //  server.
                throw new BrokerInvalidClientException(6424, 1230);
            }

            // check that timeout is sensible
            if (msecs < -1)
            {
                // Only values below -1 are rejected. -1 and all non-negative values are passed to
                // getReply unchanged.
                throw new BrokerOutOfRangeException(6425, 1414);
            }

            req_id = sendWithReconnect(cmd, "\n", null);
            reply = getReply(conn, sess_id, req_id, msecs);
            if (reply == null)
            {
                throw new BrokerTimeoutException(6426, 1450);
            }

            if (reply.reply_type == 1)
            {
                defaultBrokerException(6427, reply);
            }
            else if (reply.reply_type != 2)
            {
                defaultBrokerException(6428, null);
            }
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.ping");
            throw ex;
        }
    }

    //
    //  Indicates whether this BrokerClient is connected to a Broker
    //  server.
    //
    public boolean isConnected()
    {
        // Both the client flag and the underlying connection must report connected. A client that
        // was never disconnected can still return false if its connection has dropped.
        return (connected && conn.isConnected());
    }

    //
    //  Override Object.toString with something sensible
    //
    //
    @Override
    public String toString()
    {
        String format_string;
        Vector tokens;
        StringBuffer sbuf = new StringBuffer();

        // default format string
        format_string = "BrokerClient:\n" + "  broker_host=${host_name}\n" + "  broker_port=${port}\n" + "  broker_name=${broker}\n" + "  client_group=${group}\n" + "  client_id=${id}\n" + "  app_name=${app}\n" + "  is_connected=${is_connected}\n";

        // if we have a resource bundle, then try to get the string from there
        if (BrokerException._rb != null)
        {
            try
            {
                // pick the string matching the line separator in use
                if (BrokerPacked.newline.equals("\n"))
                {
                    format_string = BrokerException._rb.getString("CLIENT_STRING");
                }
                else
                {
                    format_string = BrokerException._rb.getString("CLIENT_STRING_CR");
                }
            }
            catch (MissingResourceException e)
            {
                // well, we've tried, so now just use the default string
            }
        }

        // The format is tokenised once per call, so a format from the bundle takes effect without
        // any caching.
        tokens = BrokerFormat.preparse(format_string);
        for (int t = 0; t < tokens.size(); t++)
        {
            BrokerFormatToken token = (BrokerFormatToken) tokens.elementAt(t);

            // References are replaced by the matching field value. An unrecognised reference name
            // produces no output. Null fields are appended as the text "null".
            if (token.isReference())
            {
                String field = token.getValue();

                if (field.equals("host_name"))
                {
                    sbuf.append(host_name);
                }
                else if (field.equals("port"))
                {
                    sbuf.append(String.valueOf(base_port));
                }
                else if (field.equals("broker"))
                {
                    sbuf.append(broker);
                }
                else if (field.equals("group"))
                {
                    sbuf.append(group);
                }
                else if (field.equals("id"))
                {
                    sbuf.append(id);
                }
                else if (field.equals("app"))
                {
                    sbuf.append(app);
                }
                else if (field.equals("is_connected"))
                {
                    sbuf.append(String.valueOf(isConnected()));
                }
            }
            else
            {
                sbuf.append(token.getValue());
            }
        }
        return (sbuf.toString());
    }

    //
    //  The Event Methods
    //
    //
    //  Ask the Broker server to check whether this client has permission
    //  to publish events of the given type.  Returns true if the client
    //  has permission, false if not (and throws exceptions upon errors).
    //
    //
    public boolean canPublish(String event_type_name) throws BrokerException
    {
        try
        {
            int req_id;
            BrokerReply reply;

            if (connected == false)
            {
                //  The client is not connected to a Broker
                //  server.
                throw new BrokerInvalidClientException(7012, 1230);
            }

            if (event_type_name == null)
            {
                throw new BrokerNullParameterException(7013, 1400, "event_type_name");
            }
            // The event type name is placed into the request unquoted, so it must pass this check
            // before it is sent.
            if (!BrokerPacked.isValidEventString(event_type_name))
            {
                throw new BrokerUnknownEventTypeException(7810, 1490, event_type_name);
            }

            // The request is built as a space, the type name and a newline, for example " A::B\n".
            req_id = sendWithReconnect("canpub", " " + event_type_name + "\n", null);

            reply = getReply(conn, sess_id, req_id, default_timeout);
            if (reply == null)
            {
                throw new BrokerTimeoutException(7014, 1450);
            }

            if (reply.reply_type == 2)
            {
                //  Parse the reply string for a true or false
                //  value, and return it.
                if ((reply.reply_string != null) && (reply.reply_string.startsWith("true")))
                {
                    return true;
                }
                return false;
            }
            if (reply.reply_type == 1)
            {
                // Error 108 is reported as an unknown event type for the given name. Other error
                // codes go through the generic handler.
                if (reply.err_code == 108)
                {
                    throw new BrokerUnknownEventTypeException(7015, 1490, event_type_name);
                }
                defaultBrokerException(7516, reply);
            }
            else
            {
                defaultBrokerException(7517, null);
            }
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.canPublish");
            throw ex;
        }
        return false;
    }

    //  Publish an event in territory publish mode.
    //
    void territoryPublish(BrokerEvent event) throws BrokerException
    {
        try
        {
            if (connected == false)
            {
                //  The client is not connected to a Broker server.
                throw new BrokerInvalidClientException(7016, 1230);
            }

            // The last argument selects the publish mode: 1 here for territory, 2 for local, and 0
            // for a plain publish.
            publishInternal(null, event, 1);
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.clusterTerritoryPublish");
            throw ex;
        }
    }

    //  Publish an event in local broker publish mode.
    //
    void localPublish(BrokerEvent event) throws BrokerException
    {
        try
        {
            if (connected == false)
            {
                //  The client is not connected to a Broker server.
                throw new BrokerInvalidClientException(6130, 1230);
            }

            publishInternal(null, event, 2);
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.localPublish");
            throw ex;
        }
    }

    //
    //  Publish an event to the Broker server.
    //
    public void publish(BrokerEvent event) throws BrokerException
    {
        try
        {
            if (connected == false)
            {
                //  The client is not connected to a Broker
                //  server.
                throw new BrokerInvalidClientException(6131, 1230);
            }

            publishInternal(null, event, 0);
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.publish");
            throw ex;
        }
    }

    //
    //  Publish an event to the Broker server within a transaction.
    //
    protected void publish(BrokerEvent event, BrokerTransactionalClient tx_client) throws BrokerException
    {
        try
        {
            if (connected == false)
            {
                //  The client is not connected to a Broker server.
                throw new BrokerInvalidClientException(6132, 1230);
            }

            // make sure broker version supports transactions
            if (getBrokerVersionNumber() < 2)
            {
                throw new BrokerIncompatibleVersionException(9486, 1390);
            }

            // The transactional overload of publishInternal is used; no explicit publish mode is
            // passed.
            publishInternal(null, event, tx_client);
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.publish");
            throw ex;
        }
    }
    //
    //  Publish an array of events in territory publish mode.
    //
    void territoryPublish(BrokerEvent[] events) throws BrokerException
    {
        try
        {
            if (connected == false)
            {
                //  The client is not connected to a
                //  Broker server.
                throw new BrokerInvalidClientException(7023, 1230);
            }

            // A null array is rejected, but an empty array is accepted and sends nothing.
            if (events == null)
            {
                throw new BrokerNullParameterException(7024, 1400, "events");
            }
            // An empty array returns before any request is sent, and it does so even if the
            // connection check is the only one that passed.
            if (events.length == 0)
            {
                //  No need to actually create a request, if there are no events to send.
                return;
            }

            // make sure no element is null
            for (int event_pos = 0; event_pos < events.length; event_pos++)
            {
                if (events[event_pos] == null)
                {
                    throw new BrokerNullParameterException(7025, 1400, "events[?]");
                }
            }

            // Territory mode is 1, with acknowledgement type 0 and no sequence numbers.
            multiPubInternal(null, events, 0, null, 1);
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.territoryPublish-events");
            throw ex;
        }

    }

    //  Publish an array of events in local broker publish mode.
    //
    void localPublish(BrokerEvent[] events) throws BrokerException
    {
        try
        {
            if (connected == false)
            {
                //  The client is not connected to a
                //  Broker server.
                throw new BrokerInvalidClientException(6133, 1230);
            }

            if (events == null)
            {
                throw new BrokerNullParameterException(6134, 1400, "events");
            }
            if (events.length == 0)
            {
                //  No need to actually create a request, if there are no events to send.
                return;
            }

            // make sure no element is null
            for (int event_pos = 0; event_pos < events.length; event_pos++)
            {
                if (events[event_pos] == null)
                {
                    throw new BrokerNullParameterException(6135, 1400, "events[?]");
                }
            }

            // Local mode is 2, matching the single-event localPublish.
            multiPubInternal(null, events, 0, null, 2);
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.localPublish-events");
            throw ex;
        }

    }

    //
    //  Publish an array of events to the Broker server.
    public void publish(BrokerEvent[] events) throws BrokerException
    {
        try
        {
            if (connected == false)
            {
                //  The client is not connected to a
                //  Broker server.
                throw new BrokerInvalidClientException(6136, 1230);
            }

            if (events == null)
            {
                throw new BrokerNullParameterException(6137, 1400, "events");
            }
            if (events.length == 0)
            {
                //  No need to actually create a request, if there are no events to send.
                return;
            }

            // make sure no element is null
            for (int event_pos = 0; event_pos < events.length; event_pos++)
            {
                if (events[event_pos] == null)
                {
                    throw new BrokerNullParameterException(6138, 1400, "events[?]");
                }
            }

            // A plain batch publish uses acknowledgement type 0 and no sequence number array.
            multiPubInternal(null, events, 0, null);
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.publish-events");
            throw ex;
        }
    }

    //
    //  Publish an array of JMS Client events to the Broker server.
    //
    public void jmsClientPublish(BrokerJMSEvent[] events, boolean async) throws BrokerException
    {
        try
        {
            // Unlike the other publish methods, there is no connected or null check here. Only an
            // empty array short-circuits before the request.
            if (events.length == 0)
            {
                //the list is empty, nothing to do, return
                return;
            }
            // A null tx_client marks a publish that is not part of a transaction.
            multiJMSPubInternal(events, async, null);
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.publish-events");
            throw ex;
        }
    }

    //
    //  Publish an array of events to the Broker server within a transaction.
    //
    protected void publish(BrokerEvent[] events, BrokerTransactionalClient tx_client) throws BrokerException
    {
        try
        {
            if (connected == false)
            {
                //  The client is not connected to a
                //  Broker server.
                throw new BrokerInvalidClientException(6139, 1230);
            }

            // make sure broker version supports transactions
            if (getBrokerVersionNumber() < 2)
            {
                throw new BrokerIncompatibleVersionException(9487, 1390);
            }

            if (events == null)
            {
                throw new BrokerNullParameterException(6140, 1400, "events");
            }
            if (events.length == 0)
            {
                //  No need to actually create a request, if there are no events to send.
                return;
            }

            // make sure no element is null
            for (int event_pos = 0; event_pos < events.length; event_pos++)
            {
                if (events[event_pos] == null)
                {
                    throw new BrokerNullParameterException(6141, 1400, "events[?]");
                }
            }

            // The events are sent as one batch within the given transaction, with acknowledgement
            // type 0.
            multiPubInternal(null, events, 0, null, tx_client);
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.publish-events");
            throw ex;
        }
    }

    //
    //  Publish an array of JMS Client events to the Broker server.
    //
    protected void jmsClientPublish(BrokerJMSEvent[] events, boolean async, BrokerTransactionalClient tx_client) throws BrokerException
    {
        try
        {
            if (events.length == 0)
            {
                //the list is empty, nothing to do, return
                return;
            }
            // This is the same batch call as the public overload, but bound to the given
            // transaction.
            multiJMSPubInternal(events, async, tx_client);
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.publish-events");
            throw ex;
        }
    }

    //
    //  Publish an array of events to the Broker server with the
    //  given acknowledgement type.
    //
    public void publishWithAck(BrokerEvent[] events, int ack_type, long[] ack_seqn) throws BrokerException
    {
        try
        {
            if (connected == false)
            {
                //  The client is not connected to a
                //  Broker server.
                throw new BrokerInvalidClientException(9353, 1230);
            }

            if (events == null)
            {
                throw new BrokerNullParameterException(9354, 1400, "events");
            }

            // Values outside 0..3 are meant to be rejected here.
            if ((ack_type < 0) && (ack_type > 3))
            {
                throw new BrokerOutOfRangeException(9355, 1418);
            }

            if (events.length == 0)
            {
                //  No need to actually create a request, if there are no events to send.
                return;
            }

            // make sure no element is null
            for (int event_pos = 0; event_pos < events.length; event_pos++)
            {
                if (events[event_pos] == null)
                {
                    throw new BrokerNullParameterException(9356, 1400, "events[?]");
                }
            }

            // ack_seqn is passed through as given; it is not checked here.
            multiPubInternal(null, events, ack_type, ack_seqn);
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.publish-events-with-ack");
            throw ex;
        }
    }

    //
    //  Publish an array of events to the Broker server with the
    //  given acknowledgement type, within a transaction.
    //
    protected void publishWithAck(BrokerEvent[] events, int ack_type, long[] ack_seqn, BrokerTransactionalClient tx_client) throws BrokerException
    {
        try
        {
            if (connected == false)
            {
                //  The client is not connected to a
                //  Broker server.
                throw new BrokerInvalidClientException(6142, 1230);
            }

            // make sure broker version supports transactions
            if (getBrokerVersionNumber() < 2)
            {
                throw new BrokerIncompatibleVersionException(9488, 1390);
            }

            if (events == null)
            {
                throw new BrokerNullParameterException(6143, 1400, "events");
            }

            if ((ack_type < 0) && (ack_type > 3))
            {
                throw new BrokerOutOfRangeException(6144, 1418);
            }

            if (events.length == 0)
            {
                //  No need to actually create a request, if there are no events to send.
                return;
            }

            // make sure no element is null
            for (int event_pos = 0; event_pos < events.length; event_pos++)
            {
                if (events[event_pos] == null)
                {
                    throw new BrokerNullParameterException(6145, 1400, "events[?]");
                }
            }

            // Both the acknowledgement arguments and the transaction are passed on together in one
            // call.
            multiPubInternal(null, events, ack_type, ack_seqn, tx_client);
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.publish-events-with-ack");
            throw ex;
        }
    }

    //
    //
    //  Deliver (publish) an event to a specific client.
    //
    //  dest_id is the unique name of the client to receive the event.
    //
    public void deliver(String dest_id, BrokerEvent event) throws BrokerException
    {
        // This delegates with no transaction, so no broker version requirement applies.
        deliver(dest_id, event, null);
    }

    //
    //  Deliver (publish) an event to a specific client.
    //
    //  dest_id is the unique name of the client to receive the event.
    //
    protected void deliver(String dest_id, BrokerEvent event, BrokerTransactionalClient tx_client) throws BrokerException
    {
        try
        {
            if (connected == false)
            {
                //  The client is not connected to a Broker server.
                throw new BrokerInvalidClientException(7033, 1230);
            }

            // make sure broker version supports transactions
            if (tx_client != null &&
                    getBrokerVersionNumber() < 2)
            {
                throw new BrokerIncompatibleVersionException(9593, 1390);
            }

            if (dest_id == null)
            {
                throw new BrokerNullParameterException(7034, 1400, "dest_id");
            }

            // dest_id is the only argument checked here. The event itself is passed on to
            // publishInternal as given.
            publishInternal(dest_id, event, tx_client);
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.deliver");
            throw ex;
        }
    }

    //
    //  Deliver (publish) an array of events to a specific client.
    //
    //  dest_id is the unique name of the client to receive the event.
    //
    public void deliver(String dest_id, BrokerEvent[] events) throws BrokerException
    {
        deliver(dest_id, events, null);
    }

    //
    //  Deliver (publish) an array of events to a specific client.
    //
    //  dest_id is the unique name of the client to receive the event.
    //
    protected void deliver(String dest_id, BrokerEvent[] events, BrokerTransactionalClient tx_client) throws BrokerException
    {
        try
        {
            if (connected == false)
            {
                //  The client is not connected to a
                //  Broker server.
                throw new BrokerInvalidClientException(7041, 1230);
            }

            // make sure broker version supports transactions
            if (tx_client != null &&
                    getBrokerVersionNumber() < 2)
            {
                throw new BrokerIncompatibleVersionException(9594, 1390);
            }

            if (dest_id == null)
            {
                throw new BrokerNullParameterException(7042, 1400, "dest_id");
            }

            if (events == null)
            {
                throw new BrokerNullParameterException(7043, 1400, "events");
            }
            // An empty array returns without sending, after dest_id has already been checked for
            // null.
            if (events.length == 0)
            {
                return;
            }
            for (int i = 0; i < events.length; i++)
            {
                if (events[i] == null)
                {
                    throw new BrokerNullParameterException(7044, 1400, "events[?]");
                }
            }

            // All events go to the single destination client in one batch, with acknowledgement
            // type 0.
            multiPubInternal(dest_id, events, 0, null, tx_client);
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerClient.deliver-events");
            throw ex;
        }
    }

}
