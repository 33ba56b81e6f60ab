package COM.velderia.api.client;

/**
  * This class represents a broker client.
  * It encapsulates the client's connection to a broker.
  *
  * @see BrokerException
  */

public class BrokerClient {

    // Connection to the broker
    BrokerConnection conn;
    /**
     * Every request method checks this before using conn.
     */
    boolean connected;
    int sess_id;

    // Storage type codes, indexed by storage type
    static final String[] storage_type_strings = {"-x", "-v", "-p", "-g" };

    // Default timeout for remote requests, 30 seconds
    static int default_timeout = 30000;

    public void setStateShareLimit(int max_count) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(7120, 1230);
            // Only -1 or a positive count is accepted; 0 and anything below -1 are rejected before
            // a request is sent.
            if ((max_count < -1) || (max_count == 0))
                throw new BrokerOutOfRangeException(7121, 1410);
            // The request is a space, the count and a newline. A reply_type of 2 means success,
            // and 1 means an error that carries err_code.
            int req_id = sendWithReconnect("maxshare",
            " " + max_count + "\n", null);
            // A null reply means no answer arrived within default_timeout, which is 30 seconds.
            BrokerReply reply = getReply(conn,sess_id,req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(7122, 1450);
            if (reply.reply_type == 2)
                return;
            else if (reply.reply_type == 1) {
                // Error 75 is reported as a permission failure; other codes go to the generic
                // mapping.
                if (reply.err_code == 75)
                    throw new BrokerNoPermissionException(7123, 1376);
                defaultBrokerException(7550, reply);
            } else
                defaultBrokerException(7551, null);
        } catch (BrokerException ex) {
            // The method name is added to the exception before rethrowing, and every exception
            // from the try is tagged.
            ex.tag("BrokerClient.setStateShareLimit");
            throw ex;
        }
    }

    // ********************* Access Control List commands *********************

    void requestAccessLabel(String hint) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(8807, 1230);
            // The request is a space, the hint in quoted form, and a newline.
            StringBuffer buf = new StringBuffer();
            buf.append(' ');
            appendQuoted(buf, hint);
            buf.append("\n");
            int req_id = sendWithReconnect("cl.label", buf.toString(), null);
            BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(8808, 1450);
            else if (reply.reply_type == 2)
                return;
            else if (reply.reply_type == 1) {
                // Error codes 300-304 map to specific exceptions. Codes 300 and 301 give the same
                // exception class and message code, and differ only in their first argument.
                if (reply.err_code == 303)
                    throw new BrokerNoPermissionException(8809, 1388);
                if (reply.err_code == 304)
                    throw new BrokerBadStateException(8810, 1006);
                if (reply.err_code == 300)
                    throw new BrokerFailureException(8811, 1018);
                if (reply.err_code == 301)
                    throw new BrokerFailureException(8812, 1018);
                if (reply.err_code == 302)
                    throw new BrokerFailureException(8813, 1019);
                defaultBrokerException(8814, reply);
            }
            else
                defaultBrokerException(8815, null);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.requestAccessLabel");
            throw ex;
        }
    }

    /**
     * Returns the access label as numbers parsed from the broker reply.
     */
    public short[] getAccessLabel() throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(8798, 1230);

            int req_id = sendWithReconnect("cl.getlabel", "\n", null);
            BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(8799, 1450);
            else if (reply.reply_type == 2) {
                int pos = 0;
                // The reply is a count followed by that many numbers, each ended by one separator
                // character, so pos = end+1 steps past it. For "2 5 7" the result is {5, 7}.
                int end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                int count =
                    BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
                pos = end+1;
                short[] result = new short[count];

                for (int i=0; i<count; i++) {
                    end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                    int value =
                        BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
                    pos = end+1;
                    // Narrowing to short wraps values outside -32768..32767; for example, 70000
                    // becomes 4464.
                    result[i] = (short) value;
                }
                return result;
            }
            else if (reply.reply_type == 1) {
                // The error codes map the same way as in requestAccessLabel.
                if (reply.err_code == 303)
                    throw new BrokerNoPermissionException(8800, 1388);
                if (reply.err_code == 304)
                    throw new BrokerBadStateException(8801, 1006);
                if (reply.err_code == 300)
                    throw new BrokerFailureException(8802, 1018);
                if (reply.err_code == 301)
                    throw new BrokerFailureException(8803, 1018);
                if (reply.err_code == 302)
                    throw new BrokerFailureException(8804, 1019);
                defaultBrokerException(8805, reply);
            }
            else
                defaultBrokerException(8806, null);
            // This is needed to compile and is reached only if defaultBrokerException returns
            // instead of throwing.
            return null;
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.getAccessLabel");
            throw ex;
        }
    }

    // ******************* SSL configuration related methods ******************

    /**
      * Returns the SSL encryption level of the connection to the server.
      *
      * @exception BrokerException if this client is either not connected
      * to a server, or is not using SSL to encrypt its connection.
      */

    public int getClientSSLEncryptionLevel()
        throws BrokerException
    {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(8633, 1230);
            // Both the flag and the SSL object are checked, because conn.ssl is used afterwards
            // and must be non-null.
            if (!conn.ssl_enabled || (conn.ssl == null))
                throw new BrokerBadStateException(8634, 1005);
            return conn.getClientSSLEncryptionLevel();
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.getClientSSLEncryptionLevel");
            throw ex;
        }
    }

    /**
      * Returns the SSL certificate presented by the server to this client
      * as part of the client-server SSL connection.
      */

    public BrokerSSLCertificate getBrokerSSLCertificate()
        throws BrokerException
    {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(8635, 1230);
            if (!conn.ssl_enabled || (conn.ssl == null))
                throw new BrokerBadStateException(8636, 1005);

            // This relies on the check above; without it, a connection that has ssl_enabled but no
            // ssl object would fail here.
            return new BrokerSSLCertificate(conn.ssl.client_socket.getPeerCertificate());

        } catch (BrokerException ex) {
            ex.tag("BrokerClient.getBrokerSSLCertificate");
            throw ex;
        }
    }

    // ************************* etxxxxx management commands **************

    public String[] getScopeNames() throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(7124, 1230);
            // "etfams" with no argument asks for every scope name.
            int req_id = sendWithReconnect("etfams", "\n", null);
            BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(7125, 1450);
            if (reply.reply_type == 2)
                return parseNameList(reply.reply_string);
            else if (reply.reply_type == 1) {
                // Error 13 is the no-permission code for all name-list requests in this class.
                if (reply.err_code == 13)
                    throw new BrokerNoPermissionException(7126, 1373, "");
                defaultBrokerException(7552, reply);
            }
            else
                defaultBrokerException(7553, null);
            return null; // impossible but required
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.getScopeNames");
            throw ex;
        }
    }

    public String[] getEventTypeNames()
        throws BrokerException
    {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(7127, 1230);
            // The no-argument form sends no scope; the scoped overload sends one after a space.
            int req_id = sendWithReconnect("etnames", "\n", null);
            BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(7128, 1450);
            if (reply.reply_type == 2)
                return parseNameList(reply.reply_string);
            else if (reply.reply_type == 1) {
                if (reply.err_code == 13)
                    throw new BrokerNoPermissionException(7129, 1373, "");
                defaultBrokerException(7554, reply);
            }
            else
                defaultBrokerException(7555, null);
            return null; // impossible but required
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.getEventTypeNames");
            throw ex;
        }
    }

    /**
     * Returns type names within one scope. An empty scope_name is treated as the default scope.
     */
    public String[] getEventTypeNames(String scope_name)
        throws BrokerException
    {
        try {
            // The internal variant does not tag, so the exception names only the public entry
            // point, or the caller that tags it, such as getCanPublishTypeDefs.
            return getEventTypeNamesInternal(scope_name);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.getEventTypeNames");
            throw ex;
        }
    }

    String[] getEventTypeNamesInternal(String scope_name)
        throws BrokerException
    {
        if (!connected)
            throw new BrokerInvalidClientException(7130, 1230);
        // Null is rejected here, but an empty string is accepted and rewritten below.
        if (scope_name == null)
            throw new BrokerNullParameterException(7131, 1400, "scope_name");
        if (scope_name.equals(""))
            scope_name = "{}";  // same as the default scope
        else if (!BrokerPacked.isValidEventString(scope_name))
            throw new BrokerUnknownEventTypeException(7814, 1491, scope_name);
        // The scope name is sent unquoted after a single space, which is why it must pass
        // isValidEventString or be "{}". The empty-string case skips that check.
        int req_id = sendWithReconnect("etnames", " " + scope_name + "\n", null);
        BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
        if (reply == null)
            throw new BrokerTimeoutException(7132, 1450);
        if (reply.reply_type == 2)
            return parseNameList(reply.reply_string);
        else if (reply.reply_type == 1) {
            if (reply.err_code == 13)
                throw new BrokerNoPermissionException(7133, 1373, "");
            // Error 108 is reported as an unknown event type that names the scope, not a type.
            if (reply.err_code == 108)
                throw new BrokerUnknownEventTypeException(7134, 1491, scope_name);
            defaultBrokerException(7556, reply);
        }
        else
            defaultBrokerException(7557, null);
        return null; // impossible but required
    }

    public String[] getCanPublishNames()
        throws BrokerException
    {
        try {
            return getCanPublishNamesInternal();
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.getCanPublishNames");
            throw ex;
        }
    }

    String[] getCanPublishNamesInternal()
        throws BrokerException
    {
        if (!connected)
            throw new BrokerInvalidClientException(7135, 1230);
        int req_id = sendWithReconnect("etcanpub", "\n", null);
        BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
        if (reply == null)
            throw new BrokerTimeoutException(7136, 1450);
        if (reply.reply_type == 2)
            return parseNameList(reply.reply_string);
        else if (reply.reply_type == 1) {
            if (reply.err_code == 13)
                throw new BrokerNoPermissionException(7137, 1373, "");
            defaultBrokerException(7558, reply);
        }
        else
            defaultBrokerException(7559, null);
        return null; // impossible but required
    }

    public String[] getCanSubscribeNames()
        throws BrokerException
    {
        try {
            return getCanSubscribeNamesInternal();
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.getCanSubscribeNames");
            throw ex;
        }
    }

    String[] getCanSubscribeNamesInternal()
        throws BrokerException
    {
        if (!connected)
            throw new BrokerInvalidClientException(7138, 1230);
        int req_id = sendWithReconnect("etcansub", "\n", null);
        BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
        if (reply == null)
            throw new BrokerTimeoutException(7139, 1450);
        if (reply.reply_type == 2)
            return parseNameList(reply.reply_string);
        else if (reply.reply_type == 1) {
            if (reply.err_code == 13)
                throw new BrokerNoPermissionException(7140, 1373, "");
            defaultBrokerException(7560, reply);
        }
        else
            defaultBrokerException(7561, null);
        return null; // impossible but required
    }

    public String[] getLogPublishNames()
        throws BrokerException
    {
        try {
            return getLogPublishNamesInternal();
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.getLogPublishNames");
            throw ex;
        }
    }

    String[] getLogPublishNamesInternal()
        throws BrokerException
    {
        if (!connected)
            throw new BrokerInvalidClientException(9668, 1230);
        // The log publish list requires broker version 3 or later; an older broker gets no
        // request.
        if (getBrokerVersionNumber() < 3)
            throw new BrokerIncompatibleVersionException(9669, 1390);
        int req_id = sendWithReconnect("etlogpub", "\n", null);
        BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
        if (reply == null)
            throw new BrokerTimeoutException(9670, 1450);
        if (reply.reply_type == 2)
            return parseNameList(reply.reply_string);
        else if (reply.reply_type == 1) {
            if (reply.err_code == 13)
                throw new BrokerNoPermissionException(9671, 1373, "");
            defaultBrokerException(9672, reply);
        }
        else
            defaultBrokerException(9673, null);
        return null; // impossible but required
    }

    public String[] getLogAcknowledgeNames()
        throws BrokerException
    {
        try {
            return getLogAcknowledgeNamesInternal();
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.getLogAcknowledgeNames");
            throw ex;
        }
    }

    String[] getLogAcknowledgeNamesInternal()
        throws BrokerException
    {
        if (!connected)
            throw new BrokerInvalidClientException(9674, 1230);
        // This has the same version-3 requirement as getLogPublishNamesInternal.
        if (getBrokerVersionNumber() < 3)
            throw new BrokerIncompatibleVersionException(9675, 1390);
        int req_id = sendWithReconnect("etlogack", "\n", null);
        BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
        if (reply == null)
            throw new BrokerTimeoutException(9676, 1450);
        if (reply.reply_type == 2)
            return parseNameList(reply.reply_string);
        else if (reply.reply_type == 1) {
            if (reply.err_code == 13)
                throw new BrokerNoPermissionException(9677, 1373, "");
            defaultBrokerException(9678, reply);
        }
        else
            defaultBrokerException(9679, null);
        return null; // impossible but required
    }

    public boolean getEventLogging()
        throws BrokerException
    {
        // These checks are outside the try, so their exceptions are thrown without a tag.
        if (!connected)
            throw new BrokerInvalidClientException(9662,1230);
        // Event logging state requires broker version 2 or later.
        if (getBrokerVersionNumber() < 2)
            throw new BrokerIncompatibleVersionException(9663,1390);
        try {
            int req_id = sendWithReconnect("el.getenabled",  "\n", null);
            BrokerReply reply = conn.getReply(sess_id,req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(9664,1450);
            // A null reply string, or one not starting with "1", reads as logging disabled.
            if (reply.reply_type == 2)  // parse reply
            {
                // This uses the 1st character of reply string
                if ((reply.reply_string != null) && reply.reply_string.startsWith("1"))
                    return true; // logging enabled
                else
                    return false; // logging disabled
            }
            else if (reply.reply_type == 1)
            {
                // Error 12 is reported as a broker failure.
                if (reply.err_code == 12)
                    throw new BrokerFailureException(9665,1012);
                defaultBrokerException(9666, reply);
            }
            else
                defaultBrokerException(9667, null);
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerAdminClient.getEventLoggingState");
            throw ex;
        }
        // This is reached only if defaultBrokerException returns instead of throwing.
        return false;
    }


    /**
     * Looks in the client's type cache first, and asks the broker only on a miss or a cache error.
     */
    @Deprecated
    public BrokerTypeDef getEventTypeDef(String event_type_name)
        throws BrokerException
    {
        try {
            return getEventTypeDefInternal(event_type_name);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.getEventTypeDef");
            throw ex;
        }
    }

    BrokerTypeDef getEventTypeDefInternal(String event_type_name)
        throws BrokerException
    {
        if (!connected)
            throw new BrokerInvalidClientException(7141, 1230);
        if (event_type_name == null)
            throw new BrokerNullParameterException(7142, 1400, "event_type_name");
        // ask broker (or cache) for this type
        try {
            // A cache error counts the same as a cache miss. Either way the definition is fetched
            // from the broker.
            BrokerTypeDef val = BrokerTypeCache.getTypeCache(this).getTypeDef(event_type_name);
            if (val != null)
                return val;
        } catch (BrokerException ex) {
            ; // skip; just get it from broker instead
        }
        String[] st = new String[1];
        st[0] = event_type_name;
        // want_errs is true, so an unknown type or missing permission throws instead of giving
        // null.
        BrokerTypeDef[] defs = getEventTypeDefsInternal(st, true);
        // This can still be null if the broker reply does not list this name.
        return defs[0];
    }

    @Deprecated
    public BrokerTypeDef[] getEventTypeDefs(String[] event_type_names)
        throws BrokerException
    {
        try {
            return getEventTypeDefsInternal(event_type_names, false);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.getEventTypeDefs");
            throw ex;
        }
    }



    /**
     * Returns one definition per requested name, in the same order. Entries can be null when
     * want_errs is false or the broker omits a name.
     */
    BrokerTypeDef[] getEventTypeDefsInternal(String[] event_type_names,
                                             boolean want_errs)
        throws BrokerException
    {
        if (!connected)
            throw new BrokerInvalidClientException(7143, 1230);
        if (event_type_names == null)
            throw new BrokerNullParameterException(7144, 1400, "event_type_names");
        int i;
        // Every element is checked for null before any cache or broker access. The message does
        // not say which index failed.
        for (i=0; i<event_type_names.length; i++)
            if (event_type_names[i] == null)
                throw new BrokerNullParameterException(7145, 1400, "event_type_names[?]");
        // ask broker for types that are not cached yet
        boolean need_def = false;
        BrokerTypeDef[] defs = new BrokerTypeDef[event_type_names.length];
        BrokerTypeCache cache = BrokerTypeCache.getTypeCache(this);
        StringBuffer buf = new StringBuffer();
        // Only names missing from the cache go into the request. Cached entries stay filled in
        // defs and are returned alongside fetched ones.
        for (i=0; i<event_type_names.length; i++) {
            try {
                defs[i] = cache.getTypeDef(event_type_names[i]);
            } catch (BrokerException ex) {
                defs[i] = null;
            }
            if (defs[i] == null) {
                // An invalid name is replaced by the placeholder "0bad", so the request stays
                // parseable. The invalid name itself is never sent.
                if (!BrokerPacked.isValidEventString(event_type_names[i]))
                    buf.append(" 0bad");  // otherwise we confuse the server
                else
                    buf.append(" " + event_type_names[i]);
                need_def = true;
            }
        }
        buf.append("\n");
        // This also covers an empty name array: no request is sent and an empty array is returned.
        if (!need_def)  // all definitions are cached client-side
            return defs;

        int req_id = sendWithReconnect("br.etdefs", buf.toString(), null);
        BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
        if (reply == null)
            throw new BrokerTimeoutException(7146, 1450);
        if (reply.reply_type == 2) {
            // Each returned type is six fields: a quoted name, a quoted storage code, an unused
            // quoted field, a numeric ttl, a quoted type code and a quoted description. Each field
            // is ended by one separator character.
            int pos = 0;
            int end = BrokerConnection.findNumericParamEnd(reply.reply_string,pos);
            int count = BrokerConnection.parseNumberFromString(reply.reply_string,pos,end);
            pos = end+1;
            for (i=0; i<count; i++) {
                end = BrokerConnection.findQuotedStringEnd(reply.reply_string,pos);
                String type_name = BrokerConnection.parseQuotedStringFromString(reply.reply_string,pos);
                pos = end+1;
                end = BrokerConnection.findQuotedStringEnd(reply.reply_string,pos);
                String storage_type_st = BrokerConnection.parseQuotedStringFromString(reply.reply_string,pos);
                pos = end+1;
                // the third quoted field is read and not used
                end = BrokerConnection.findQuotedStringEnd(reply.reply_string,pos);
                BrokerConnection.parseQuotedStringFromString(reply.reply_string,pos);
                pos = end+1;
                // These defaults apply when the storage code is missing or not recognised: storage
                // 2 and validation 1.
                int storage_type = 2;
                int validation_type = 1;
                // Older brokers send a whole code that is matched against table entries 1..3,
                // giving storage 1..3. For example, "-g" gives 3. Entry 0, "-x", is never matched.
                if (getBrokerVersionNumber() < 3) {
                    for (int j=1; j<=3; j++)
                        if (storage_type_strings[j].equals(storage_type_st)) {
                            storage_type = j;
                            break;
                        }
                } else {
                    // Version 3+ codes carry storage in the second character and validation in the
                    // third. For example, "-gN" gives storage 3 and validation 3, while "-p" gives
                    // storage 2 and the default validation 1.
                    if ((storage_type_st != null) && (storage_type_st.length() > 1)) {
                        char st = storage_type_st.charAt(1);
                        if (st == 'g')
                            storage_type = 3;
                        else if (st == 'p')
                            storage_type = 2;
                        else if (st == 'v')
                            storage_type = 1;
                        if (storage_type_st.length() > 2) {
                            char vt = storage_type_st.charAt(2);
                            if (vt == 'N')
                                validation_type = 3;
                            else if (vt == 'O')
                                validation_type = 2;
                            }
                        }
                }
                end = BrokerConnection.findNumericParamEnd(reply.reply_string,pos);
                int ttl = BrokerConnection.parseNumberFromString(reply.reply_string,pos,end);
                pos = end+1;
                end = BrokerConnection.findQuotedStringEnd(reply.reply_string,pos);
                String type_code = BrokerConnection.parseQuotedStringFromString(reply.reply_string,pos);
                pos = end+1;
                end = BrokerConnection.findQuotedStringEnd(reply.reply_string,pos);
                String desc = BrokerConnection.parseQuotedStringFromString(reply.reply_string,pos);
                pos = end+1;
                // Every position that requested this name is filled, so duplicate names in the
                // request all get the definition. Names the reply does not return stay null.
                for (int j=0; j<event_type_names.length; j++)
                    if ((event_type_names[j] != null) &&
                        event_type_names[j].equals(type_name))
                    {
                        defs[j] = cache.newTypeDefFromCode(type_code, storage_type, validation_type,
                                                           ttl, desc);
                    }
            }
            return defs;
        }
        else if (reply.reply_type == 1) {
            // With want_errs, unknown-type and permission errors name only the first requested
            // name. Without it, the partly filled array is returned and missing entries are null.
            if (reply.err_code == 53) {
                if (want_errs)
                    throw new BrokerUnknownEventTypeException(7147, 1490, event_type_names[0]);
                else
                    return defs;
            }
            if (reply.err_code == 13) {
                if (want_errs)
                    throw new BrokerNoPermissionException(7148, 1373, event_type_names[0]);
                else
                    return defs;
            }
            // Any other error code goes to defaultBrokerException.
            defaultBrokerException(7562, reply);
            defaultBrokerException(7563, reply);
        }
        else
            defaultBrokerException(7564, null);
        // This is needed to compile and is reached only if defaultBrokerException returns.
        return null;  // impossible but required
    }

    @Deprecated
    public BrokerTypeDef[] getCanPublishTypeDefs()
        throws BrokerException
    {
        try {
            String[] names = getCanPublishNamesInternal();
            // Names come from the can-publish list, and want_errs is true, so one unknown or
            // forbidden type makes the whole call throw.
            return getEventTypeDefsInternal(names, true);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.getCanPublishTypeDefs");
            throw ex;
        }
    }

    @Deprecated
    public BrokerTypeDef[] getCanSubscribeTypeDefs()
        throws BrokerException
    {
        try {
            String[] names = getCanSubscribeNamesInternal();
            // This works the same as getCanPublishTypeDefs, using the can-subscribe list.
            return getEventTypeDefsInternal(names, true);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.getCanSubscribeTypeDefs");
            throw ex;
        }
    }


    @Deprecated
    public BrokerEvent getEventTypeInfoset(String event_type_name,
                                           String infoset_name)
        throws BrokerException
    {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(7149, 1230);
            if (event_type_name == null)
                throw new BrokerNullParameterException(7150, 1400, "event_type_name");
            if (infoset_name == null)
                throw new BrokerNullParameterException(7151, 1400, "infoset_name");
            String[] st = new String[1];
            st[0] = infoset_name;
            // A single infoset name is wrapped in a one-element array, and only the first result
            // is returned.
            BrokerEvent[] events = getEventTypeInfosetsInternal(event_type_name, st, true);
            return events[0];
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.getEventTypeInfoset");
            throw ex;
        }
    }

    @Deprecated
    public BrokerEvent[] getEventTypeInfosets(String event_type_name,
                                          String[] infoset_names)
        throws BrokerException
    {
        try {
            return getEventTypeInfosetsInternal(event_type_name, infoset_names, false);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.getEventTypeInfosets");
            throw ex;
        }
    }

}
