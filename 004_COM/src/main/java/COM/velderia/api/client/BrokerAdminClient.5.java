package COM.velderia.api.client;

/**
 * Administrative requests over the inherited connection. Each public call follows one pattern. It
 * checks connected, validates arguments locally, sends one newline-terminated text command through
 * sendWithReconnect, waits default_timeout for the reply matching sess_id and req_id, and maps
 * broker error codes to typed exceptions.
 */
public class BrokerAdminClient extends BrokerClient
{
    /**
    Clears the contents of the specified client's data queue.
    <p>
    @param client_id The Client Id of the client for which the data queue
        should be cleared.
    @exception BrokerInvalidClientException If the connection has been
        invalidated.
    @exception BrokerNullParameterException
        If the <code>client_id</code> parameter is <code>null</code>.
    @exception BrokerNoPermissionException
        If the connection's user does not have permissions to clear the
        client's data queue.
    @exception BrokerTimeoutException
        If the request timed out.
    @exception BrokerException
        If a broker or network protocol error occurs.
    */
    public void clearClientQueueById(String client_id)
        throws BrokerException
    {
        try
        {
        // The connection check comes first, so a disconnected client reports
        // BrokerInvalidClientException even when the arguments are also bad.
        if (!connected)
        {
            throw new BrokerInvalidClientException(8282, 1230);
        }

        if (client_id == null)
        {
            throw new BrokerNullParameterException(8283, 1400, "client_id");
        }
        // A non-printable id is reported as an unknown client locally, without a round trip.
        if (!BrokerPacked.isPrintable(client_id))
        {
            throw new BrokerUnknownClientIdException(8284, 1481, client_id);
        }

        StringBuffer buf = new StringBuffer();
        // Request body: a leading space, the quoted id, and a newline that ends the command.
        buf.append(" ");
        appendQuoted(buf, client_id);
        buf.append("\n");
        int req_id = sendWithReconnect("cl.clearq", buf.toString(), null);

        // A null reply means no answer arrived within default_timeout.
        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if (reply == null)
        {
            throw new BrokerTimeoutException(8285, 1450);
        }

        // reply_type 2 is success with nothing to read, and 1 is a broker error carrying err_code.
        // Any other type goes to defaultBrokerException with no reply.
        if (reply.reply_type == 2)
        {
        }
        else if (reply.reply_type == 1)
        {
            // err_code 46 maps to an unknown client id and 13 to missing permission. Other codes
            // fall to defaultBrokerException.
            if (reply.err_code == 46)
            {
                throw new BrokerUnknownClientIdException(8286, 1481, client_id);
            }
            else if (reply.err_code == 13)
            {
                throw new BrokerNoPermissionException(8287, 1382);
            }
            else
            {
                defaultBrokerException(8288, reply);
            }
        }
        else
        {
            defaultBrokerException(8289, null);
        }
        }
        catch (BrokerException ex)
        {
            // Everything thrown inside the try, including from sendWithReconnect and getReply, is
            // tagged with this method's name. Exceptions that are not BrokerException pass through
            // untagged.
            ex.tag("BrokerAdminClient.clearClientQueueById");
            throw ex;
        }
    }

    /**
    Retrieves statistical information about the specified client.
    <p>
    @param client_id The Client Id of the client for which the statistics
        information is retrieved.
    @return The statistical information for the specified client.
    @exception BrokerInvalidClientException If the connection has been
        invalidated.
    @exception BrokerNullParameterException
        If the <code>client_id</code> parameter is <code>null</code>.
    @exception BrokerNoPermissionException
        If the connection's user does not have permissions to retrieve
        the client's statistics.
    @exception BrokerTimeoutException
        If the request timed out.
    @exception BrokerException
        If a broker or network protocol error occurs.
    */
    public BrokerEvent getClientStatsById(String client_id)
        throws BrokerException
    {
        try
        {
        if (!connected)
        {
            throw new BrokerInvalidClientException(8290, 1230);
        }

        if (client_id == null)
        {
            throw new BrokerNullParameterException(8291, 1400, "client_id");
        }
        if (!BrokerPacked.isPrintable(client_id))
        {
            throw new BrokerUnknownClientIdException(8292, 1481, client_id);
        }

        StringBuffer buf = new StringBuffer();
        buf.append(" ");
        appendQuoted(buf, client_id);
        buf.append("\n");
        int req_id = sendWithReconnect("cl.stats", buf.toString(), null);

        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if (reply == null)
        {
            throw new BrokerTimeoutException(8293, 1450);
        }

        if (reply.reply_type == 2)
        {
            // Statistics arrive as binary event data in reply.data, not in reply_string.
            return BrokerEvent.fromBinData(null, reply.data);
        }
        else if (reply.reply_type == 1)
        {
            if (reply.err_code == 46)
            {
                throw new BrokerUnknownClientIdException(8294, 1481, client_id);
            }
            else if (reply.err_code == 13)
            {
                throw new BrokerNoPermissionException(8295, 1382);
            }
            else
            {
                defaultBrokerException(8296, reply);
            }
        }
        else
        {
            defaultBrokerException(8297, null);
        }

        // Reached only if defaultBrokerException returns without throwing.
        return null;
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerAdminClient.getClientStatsById");
            throw ex;
        }
    }

    /**
    Deletes the specified event type's definition from the broker.
    <p>
    @param event_type_name The name of the event type to delete.
    @param force_destroy Forces deletion of dependencies, if <code>true</code>.
    @exception BrokerInvalidClientException If the connection has been
        invalidated.
    @exception BrokerNullParameterException
        If the <code>event_type_name</code> parameter is <code>null</code>.
    @exception BrokerNoPermissionException
        If the connection's user does not have permissions to destroy
        the event type's definition.
    @exception BrokerTimeoutException If the request timed out.
    @exception BrokerException If a broker or network protocol error occurs.
    */
    @Deprecated
    public void destroyEventType(String event_type_name,
        boolean force_destroy)
        throws BrokerException
    {
        try
        {
        if (!connected)
        {
            throw new BrokerInvalidClientException(8067, 1230);
        }

        if (event_type_name == null)
        {
            throw new BrokerNullParameterException(8068, 1400, "event_type_name");
        }
        if (!BrokerPacked.isValidEventString(event_type_name))
        {
            throw new BrokerUnknownEventTypeException(8069, 1490, event_type_name);
        }

        // Event type names are sent unquoted, unlike client ids, after the isValidEventString
        // check above. "-force" goes before the name.
        String buf =
        (force_destroy ? " -force "+event_type_name+"\n" : " "+event_type_name+"\n");
        int req_id = sendWithReconnect("et.del", buf, null);

        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if (reply == null)
        {
            throw new BrokerTimeoutException(8070, 1450);
        }

        if (reply.reply_type == 2)
        {
        }
        else if (reply.reply_type == 1)
        {
            // err_code 53 maps to an unknown event type and 76 to BrokerDependencyException. 13
            // and 17 both map to BrokerNoPermissionException, with different message codes.
            if (reply.err_code == 53)
            {
                throw new BrokerUnknownEventTypeException(8071, 1490, event_type_name);
            }
            else if (reply.err_code == 76)
            {
                throw new BrokerDependencyException(8072, 1552);
            }
            else if (reply.err_code == 13)
            {
                throw new BrokerNoPermissionException(8073, 1382);
            }
            else if (reply.err_code == 17)
            {
                throw new BrokerNoPermissionException(8538, 1385);
            }
            else
            {
                defaultBrokerException(8074, reply);
            }
        }
        else
        {
            defaultBrokerException(8075, null);
        }
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerAdminClient.destroyEventType");
            throw ex;
        }
}

    /**
    Deletes the specified event type definitions from the broker.
    <p>
    @param event_type_names The names of the event types to delete.
    @param force_destroy Forces deletion of dependencies, if <code>true</code>.
    @exception BrokerInvalidClientException If the connection has been
        invalidated.
    @exception BrokerNullParameterException
        If the <code>event_type_names</code> parameter is <code>null</code>, or
        if any of the event type names in the array are <code>null</code>.
    @exception BrokerNoPermissionException
        If the connection's user does not have permissions to destroy
        one of the event types' definitions.
    @exception BrokerTimeoutException If the request timed out.
    @exception BrokerException If a broker or network protocol error occurs.
    */
    @Deprecated
    public void destroyEventTypes(String[] event_type_names, boolean force_destroy)
        throws BrokerException
    {
        try
        {
        if (!connected)
        {
            throw new BrokerInvalidClientException(8076, 1230);
        }

        if (event_type_names == null)
        {
            throw new BrokerNullParameterException(8077, 1400, "event_type_names");
        }

        StringBuffer buf = new StringBuffer();
        if (force_destroy)
        {
            // The force flag is sent once, ahead of every name, and covers the whole list.
            buf.append(" -force");
        }
        for (int i = 0; i < event_type_names.length; i++)
        {
            // A null element aborts before anything is sent, and the partly built buffer is
            // dropped.
            if (event_type_names[i] == null)
            {
                throw new BrokerNullParameterException(8078, 1400, "event_type_names["+i+"]");
            }
            if (!BrokerPacked.isValidEventString(event_type_names[i]))
            {
                buf.append(" 0bad");
            }
            else
            {
                buf.append(" "+event_type_names[i]);
            }
        }
        buf.append("\n");

        int req_id = sendWithReconnect("et.del", buf.toString(), null);

        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if (reply == null)
        {
            throw new BrokerTimeoutException(8079, 1450);
        }

        if (reply.reply_type == 2)
        {
        }
        else if (reply.reply_type == 1)
        {
            // Codes not listed here go to defaultBrokerException.
            if (reply.err_code == 76)
            {
                throw new BrokerDependencyException(8081, 1552);
            }
            else if (reply.err_code == 13)
            {
                throw new BrokerNoPermissionException(8082, 1382);
            }
            else if (reply.err_code == 17)
            {
                throw new BrokerNoPermissionException(8541, 1385);
            }
            else
            {
                defaultBrokerException(8083, reply);
            }
        }
        else
        {
            defaultBrokerException(8084, null);
        }
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerAdminClient.destroyEventTypes");
            throw ex;
        }
    }


    /**
    Retrieves the definition of the specified event type from the broker.
    <p>
    @param event_type_name The name of the event type to retrieve.
    @exception BrokerInvalidClientException If the connection has been
        invalidated.
    @exception BrokerNullParameterException
        If the <code>event_type_name</code> parameter is <code>null</code>.
    @exception BrokerNoPermissionException
        If the connection's user does not have permissions to retrieve
        the event type's definition.
    @exception BrokerTimeoutException If the request timed out.
    @exception BrokerException If a broker or network protocol error occurs.
    */
    @Deprecated
    public BrokerAdminTypeDef getEventAdminTypeDef(String event_type_name)
        throws BrokerException
    {
        try
        {
        if (!connected)
        {
            throw new BrokerInvalidClientException(8085, 1230);
        }

        if (event_type_name == null)
        {
            throw new BrokerNullParameterException(8086, 1400, "event_type_name");
        }

        String[] st = new String[1];
        st[0] = event_type_name;

        // Passing true makes an unknown type or missing permission throw instead of returning. The
        // result is still null if the broker answers with an empty type code for this name.
        BrokerAdminTypeDef[] defs =
            getEventAdminTypeDefsInternal(st, true);
        return defs[0];
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerAdminClient.getEventAdminTypeDef");
            throw ex;
        }
    }


    /**
    Retrieves definitions of the specified event types from the broker.
    <p>
    @param event_type_names The names of the event types to retrieve.
    @return An array of the retrieved <code>BrokerAdminTypeDef</code> objects.
    @exception BrokerInvalidClientException If the connection has been
        invalidated.
    @exception BrokerNullParameterException
        If any of the event type names in the array are <code>null</code>.
    @exception BrokerNoPermissionException
        If the connection's user does not have permissions to retrieve
        one of the event types' definitions.
    @exception BrokerTimeoutException If the request timed out.
    @exception BrokerException If a broker or network protocol error occurs.
    */
    @Deprecated
    public BrokerAdminTypeDef[] getEventAdminTypeDefs(String[] event_type_names)
        throws BrokerException
    {
        try
        {
        if (!connected)
        {
            throw new BrokerInvalidClientException(8087, 1230);
        }

        // A null array is not rejected here. The internal call then sends no names and sizes the
        // result by the broker's count.
        return getEventAdminTypeDefsInternal(event_type_names,  false);
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerAdminClient.getEventAdminTypeDefs");
            throw ex;
        }
    }

    /**
     * Shared by the single, list and scope lookups. is_single decides whether unknown-type and
     * no-permission replies throw or return an array. event_type_names[0] is read only in the
     * single case.
     */
    BrokerAdminTypeDef[] getEventAdminTypeDefsInternal(String[] event_type_names,
        boolean is_single)
        throws BrokerException
    {
        // A null array is allowed and sends a request with no names. An empty array returns an
        // empty result with no round trip. Null elements are rejected before anything is sent.
        if (event_type_names != null)
        {
            if (event_type_names.length == 0)
            {
                return new BrokerAdminTypeDef[0];
            }
            else
            {
                for (int i = 0; i < event_type_names.length; i++)
                {
                    if (event_type_names[i] == null)
                    {
                        throw new BrokerNullParameterException(8088, 1400, "event_type_names["+i+"]");
                    }
                }
            }
        }

        StringBuffer buf = new StringBuffer();
        if (event_type_names != null)
        {
            for (int i = 0; i < event_type_names.length; i++)
            {
                // An invalid name is sent as the token "0bad" instead of its text. The request
                // still carries one token per requested name.
                if (!BrokerPacked.isValidEventString(event_type_names[i]))
                {
                    buf.append(" 0bad");
                }
                else
                {
                    buf.append(" "+event_type_names[i]);
                }
            }
        }
        buf.append("\n");
        int req_id = sendWithReconnect("br.etdefs", buf.toString(), null);

        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if (reply == null)
        {
            throw new BrokerTimeoutException(8089, 1450);
        }

        if (reply.reply_type == 2)
        {
            // The reply string holds a count, then for each type: quoted name, quoted storage
            // field, quoted system flag, numeric time-to-live, quoted code and quoted description.
            // Each pos = end+1 steps over the separator, so the reads must stay in this order.
            int end, pos = 0;

            end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
            int count = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
            pos = end+1;

            BrokerAdminTypeDef[] defs = null;
            // When no names were requested, the array follows the broker's count and is filled in
            // reply order. Otherwise it has one slot per requested name, whatever the count.
            if (event_type_names == null)
            {
                defs = new BrokerAdminTypeDef[count];
            }
            else
            {
                defs = new BrokerAdminTypeDef[event_type_names.length];
            }
            for (int i = 0; i < count; i++)
            {
                end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                String type_name = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
                pos = end+1;

                end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                String storage_type_st = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
                pos = end+1;

                // storage type: 1 volatile, 2 posted, 3 guaranteed;
                // validation type: 1 validated, 2 optional, 3 none
                int storage_type = 2;
                int validation_type = 1;

                // Below version 3, the storage field is compared whole against
                // storage_type_strings[1..3]. From version 3 on, only the characters at index 1
                // and 2 are read. For example, 'g' at index 1 and 'O' at index 2 give storage 3
                // and validation 2. Unmatched or short values keep the defaults of 2 and 1.
                if (getBrokerVersionNumber() < 3)
                {
                    for (int j = 1; j <= 3; j++)
                    {
                        if (storage_type_strings[j].equals(storage_type_st))
                        {
                            storage_type = j;
                            break;
                        }
                    }
                }
                else
                {
                    if ((storage_type_st != null) && (storage_type_st.length() > 1))
                    {
                        char st = storage_type_st.charAt(1);
                        if (st == 'g')
                        {
                            storage_type = 3;
                        }
                        else if (st == 'p')
                        {
                            storage_type = 2;
                        }
                        else if (st == 'v')
                        {
                            storage_type = 1;
                        }

                        if (storage_type_st.length() > 2)
                        {
                            char vt = storage_type_st.charAt(2);
                            if (vt == 'N')
                            {
                                validation_type = 3;
                            }
                            else if (vt == 'O')
                            {
                                validation_type = 2;
                            }
                        }
                    }
                }

                end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                String sysdef_st = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
                pos = end+1;

                end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                int ttl = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
                pos = end+1;

                end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                String type_code = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
                pos = end+1;

                end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                String desc = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
                pos = end+1;

                // An empty type code leaves the slot null, so callers must expect null entries
                // even on a successful reply.
                if (type_code.length() != 0)
                {
                    if (event_type_names == null)
                    {
                        // A third field equal to "-sys" marks the definition as system-defined.
                        defs[i] = new BrokerAdminTypeDef(
                            type_code, storage_type, validation_type, sysdef_st.equals("-sys"), ttl, desc);
                    }
                    else
                    {
                        // Results are matched to request slots by name, not by position. Every
                        // slot with an equal name is filled, so duplicates in the request all get
                        // the definition. Slots the reply never names stay null.
                        for (int j = 0; j < event_type_names.length; j++)
                        {
                            if ((event_type_names[j] != null) &&
                                (event_type_names[j].equals(type_name)))
                            {
                                defs[j] = new BrokerAdminTypeDef(
                                    type_code, storage_type, validation_type, sysdef_st.equals("-sys"), ttl, desc);
                            }
                        }
                    }
                }
            }

            return defs;
        }
        else if (reply.reply_type == 1)
        {
            if (reply.err_code == 53)
            {
                // Only single-name callers get an exception here. Other callers get an array back
                // that holds no definition.
                if (is_single)
                {
                    throw new BrokerUnknownEventTypeException(8090, 1490, event_type_names[0]);
                }
                else
                {
                    return new BrokerAdminTypeDef[1];
                }
            }
            else if (reply.err_code == 13)
            {
                if (is_single)
                {
                    throw new BrokerNoPermissionException(8091, 1373, event_type_names[0]);
                }
                else
                {
                    return new BrokerAdminTypeDef[1];
                }
            }
            else
            {
                defaultBrokerException(8092, reply);
                defaultBrokerException(8093, reply);
            }
        }
        else
        {
            defaultBrokerException(8094, null);
        }

        return null;
    }

    /**
    Retrieves definitions for all event types in a scope from the broker.
    <p>
    @param scope_name The name of the scope for which event types are
        retrieved.
    @return An array of the retrieved <code>BrokerAdminTypeDef</code> objects.
    @exception BrokerInvalidClientException If the connection has been
        invalidated.
    @exception BrokerNoPermissionException
        If the connection's user does not have permissions to retrieve
        the event type's definition.
    @exception BrokerTimeoutException If the request timed out.
    @exception BrokerException If a broker or network protocol error occurs.
    */
    @Deprecated
    public BrokerAdminTypeDef[] getEventAdminTypeDefsByScope(String scope_name)
        throws BrokerException
    {
        try
        {
        if (!connected)
        {
            throw new BrokerInvalidClientException(8095, 1230);
        }

        // is_single is false, so an unknown type or missing permission yields an array rather than
        // an exception.
        String[] names = getEventTypeNamesInternal(scope_name);

        return getEventAdminTypeDefsInternal(names, false);
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerAdminClient.getEventAdminTypeDefsByScope");
            throw ex;
        }
    }

    /**
    Creates or modifies the specified event type definition on the broker.
    <p>
    @param type_def The admin type definition to set.
    @exception BrokerInvalidClientException If the connection has been
        invalidated.
    @exception BrokerNullParameterException
        If the <code>type_def</code> parameter is <code>null</code>.
    @exception BrokerNoPermissionException
        If the connection's user does not have permissions to set the event
        type definition.
    @exception BrokerTimeoutException If the request timed out.
    @exception BrokerException If a broker or network protocol error occurs.
    */
    @Deprecated
    public void setEventAdminTypeDef(BrokerAdminTypeDef type_def)
        throws BrokerException
    {
        try
        {
        if (!connected)
        {
            throw new BrokerInvalidClientException(8096, 1230);
        }

        if (type_def == null)
        {
            throw new BrokerNullParameterException(8097, 1400, "type_def");
        }

        StringBuffer buf = new StringBuffer();
        // getStorageType() and getValidationType() are used as array indexes, so they must lie
        // inside storage_type_strings and validation_type_strings. An out-of-range value raises
        // ArrayIndexOutOfBoundsException, which is not a BrokerException and so is not tagged.
        buf.append(" "+type_def.getTypeName()+" "+
            storage_type_strings[type_def.getStorageType()]);
        // The validation string is appended with no space, so storage and validation form one
        // token. This matches the version-3 parsing, which reads both from a single field.
        if (getBrokerVersionNumber() >= 3)
        {
            buf.append(validation_type_strings[type_def.getValidationType()]);
        }
        buf.append(" "+type_def.getTimeToLive()+" ");
        appendQuoted(buf, type_def.getCode());
        buf.append(" ");
        appendQuoted(buf, type_def.getDescription());
        buf.append("\n");
        int req_id = sendWithReconnect("et.setdef", buf.toString(), null);

        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if (reply == null)
        {
            throw new BrokerTimeoutException(8098, 1450);
        }

        if (reply.reply_type == 2)
        {
        }
        else if (reply.reply_type == 1)
        {
            // err_code 43 maps to an invalid type name, 44 to an out-of-range value and 71 to an
            // invalid definition. 13 and 17 both map to no-permission.
            if (reply.err_code == 43)
            {
                throw new BrokerInvalidEventTypeNameException(8099, 1490, type_def.getTypeName());
            }
            else if (reply.err_code == 44)
            {
                throw new BrokerOutOfRangeException(8100, 1425);
            }
            else if (reply.err_code == 13)
            {
                throw new BrokerNoPermissionException(8101, 1382);
            }
            else if (reply.err_code == 17)
            {
                throw new BrokerNoPermissionException(8542, 1385);
            }
            else if (reply.err_code == 71)
            {
                throw new BrokerInvalidTypeDefException(8957, 2353, type_def.getTypeName());
            }
            else
            {
                defaultBrokerException(8102, reply);
            }
        }
        else
        {
            defaultBrokerException(8103, null);
        }
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerAdminClient.setEventAdminTypeDef");
            throw ex;
        }
    }

    /**
    Creates or modifies the specified event type definitions on the broker.
    <p>
    @param type_defs An array of the admin type definitions to set.
    @exception BrokerInvalidClientException If the connection has been
        invalidated.
    @exception BrokerNullParameterException
        If the <code>type_defs</code> parameter is <code>null</code>, or any
        of the event type definitions in the array are <code>null</code>.
    @exception BrokerNoPermissionException
        If the connection's user does not have permissions to set one of the
        event type definitions.
    @exception BrokerTimeoutException If the request timed out.
    @exception BrokerException If a broker or network protocol error occurs.
    */
    @Deprecated
    public void setEventAdminTypeDefs(BrokerAdminTypeDef[] type_defs)
        throws BrokerException
    {
        try
        {
        if (!connected)
        {
            throw new BrokerInvalidClientException(8104, 1230);
        }

        if (type_defs == null)
        {
            throw new BrokerNullParameterException(8105, 1400, "type_defs");
        }

        StringBuffer buf = new StringBuffer();
        // All definitions go out in one request with a single trailing newline. A null element
        // aborts before anything is sent.
        for (int i = 0; i < type_defs.length; i++)
        {
            if (type_defs[i] == null)
            {
                throw new BrokerNullParameterException(8106, 1400, "type_defs["+i+"]");
            }
            buf.append(" "+type_defs[i].getTypeName()+" "+
                storage_type_strings[type_defs[i].getStorageType()]);
            // The version is queried for each definition. Validation strings are sent only to
            // brokers of version 3 or later.
            if (getBrokerVersionNumber() >= 3)
            {
                buf.append(validation_type_strings[type_defs[i].getValidationType()]);
            }
            buf.append(" "+type_defs[i].getTimeToLive()+" ");
            appendQuoted(buf, type_defs[i].getCode());
            buf.append(" ");
            appendQuoted(buf, type_defs[i].getDescription());
        }
        buf.append("\n");
        int req_id = sendWithReconnect("et.setdef", buf.toString(), null);

        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if (reply == null)
        {
            throw new BrokerTimeoutException(8107, 1450);
        }

        if (reply.reply_type == 2)
        {
        }
        else if (reply.reply_type == 1)
        {
            if (reply.err_code == 43)
            {
                // The reply is not examined for which definition was rejected, so the exception
                // carries an empty name.
                throw new BrokerInvalidEventTypeNameException(8108, 1270, "");
            }
            else if (reply.err_code == 44)
            {
                throw new BrokerOutOfRangeException(8109, 1425);
            }
            else if (reply.err_code == 13)
            {
                throw new BrokerNoPermissionException(8110, 1382);
            }
            else if (reply.err_code == 17)
            {
                throw new BrokerNoPermissionException(8543, 1385);
            }
            else
            {
                defaultBrokerException(8111, reply);
            }
        }
        else
        {
            defaultBrokerException(8112, null);
        }
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerAdminClient.setEventAdminTypeDefs");
            throw ex;
        }
    }

    /**
    Retrieves statistical information on an event type.
    <p>
    @param event_type_name The name of the event type from which to retrieve
        the statistics.
    @return The statistics information for the specified event type.
    @exception BrokerInvalidClientException If the connection has been
        invalidated.
    @exception BrokerNullParameterException
        If the <code>event_type_name</code> parameter is <code>null</code>.
    @exception BrokerNoPermissionException
        If the connection's user does not have permissions to retrieve the
        statistics information.
    @exception BrokerTimeoutException If the request timed out.
    @exception BrokerException If a broker or network protocol error occurs.
    */
    public BrokerEvent getEventTypeStats(String event_type_name)
        throws BrokerException
    {
        try
        {
        if (!connected)
        {
            throw new BrokerInvalidClientException(8113, 1230);
        }

        if (event_type_name == null)
        {
            throw new BrokerNullParameterException(8114, 1400, "event_type_name");
        }
        if (!BrokerPacked.isValidEventString(event_type_name))
        {
            throw new BrokerUnknownEventTypeException(8115, 1490, event_type_name);
        }

        // The name is sent unquoted after the isValidEventString check above.
        int req_id = sendWithReconnect("et.stats", " "+event_type_name+"\n", null);

        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if (reply == null)
        {
            throw new BrokerTimeoutException(8116, 1450);
        }

        if (reply.reply_type == 2)
        {
            return BrokerEvent.fromBinData(null, reply.data);
        }
        else if (reply.reply_type == 1)
        {
            if (reply.err_code == 53)
            {
                throw new BrokerUnknownEventTypeException(8117, 1490, event_type_name);
            }
            else if (reply.err_code == 13)
            {
                throw new BrokerNoPermissionException(8118, 1382);
            }
            else
            {
                defaultBrokerException(8119, reply);
            }
        }
        else
        {
            defaultBrokerException(8120, null);
        }

        return null;
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerAdminClient.getEventTypeStats");
            throw ex;
        }
    }

    /**
    Sets a user-specified infoset for the specified event type.
    This method can be used to associate an infoset with the specified
    event type.
    <p>
    @param event_type_name The name of the event type for which the infoset
        will be set.
    @param infoset_name The name of the infoset to set; if <code>null</code>,
        the infoset's type name is used.
    @param infoset The infoset object of which to set.
    @exception BrokerInvalidClientException If the connection has been
        invalidated.
    @exception BrokerNullParameterException
        If the <code>event_type_name</code> or the <code>infoset</code> parameter
        is <code>null</code>.
    @exception BrokerNoPermissionException
        If the connection's user does not have permissions to set the infoset
        for the specified event type.
    @exception BrokerTimeoutException If the request timed out.
    @exception BrokerException If a broker or network protocol error occurs.
    */
    @Deprecated
    public void setEventTypeInfoset(String event_type_name,
        String infoset_name, BrokerEvent infoset)
        throws BrokerException
    {
        try
        {
        if (!connected)
        {
            throw new BrokerInvalidClientException(8121, 1230);
        }

        if (event_type_name == null)
        {
            throw new BrokerNullParameterException(8122, 1400, "event_type_name");
        }
        if (infoset == null)
        {
            throw new BrokerNullParameterException(8124, 1400, "infoset");
        }

        if (!BrokerPacked.isValidEventString(event_type_name))
        {
            throw new BrokerUnknownEventTypeException(8125, 1490, event_type_name);
        }
        if (infoset_name == null)
        {
            infoset_name = infoset.getTypeName();
        }
        if ((infoset_name != null) && !BrokerPacked.isValidInfosetString(infoset_name))
        {
            throw new BrokerInvalidEventTypeNameException(8126, 1276, infoset_name);
        }

        // Serialized before the header is built because the header carries the byte count.
        byte[] data = infoset.toBinData();

        StringBuffer buf = new StringBuffer();
        // The payload length is sent twice, as the "." prefix and as the last argument. Both must
        // come from the same byte array that is passed as the binary body below.
        buf.append("."+data.length);
        buf.append(" "+event_type_name+" "+infoset_name+" "+data.length);
        buf.append("    ");
        // pad so that the header including the trailing newline is a multiple of 4 long
        int len = buf.length();
        // The four spaces above ensure there is always some padding; this adds 0 to 3 more so the
        // header plus its newline is a multiple of 4 long. For example, a 21-character header
        // gives (21+1)&3 = 2, so 2 spaces are added and the header with its newline is 24 long.
        if (((len+1)&3) != 0)
        {
            for (len = 4-((len+1)&3); len > 0; len--)
            {
                buf.append(' ');
            }
        }
        buf.append("\n");
        // data travels as the binary body after the text header.
        int req_id = sendWithReconnect("et.setinfo", buf.toString(), data);

        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if (reply == null)
        {
            throw new BrokerTimeoutException(8127, 1450);
        }

        if (reply.reply_type == 2)
        {
        }
        else if (reply.reply_type == 1)
        {
            if (reply.err_code == 53)
            {
                throw new BrokerUnknownEventTypeException(8128, 1490, event_type_name);
            }
            else if (reply.err_code == 13)
            {
                throw new BrokerNoPermissionException(8129, 1382);
            }
            else
            {
                defaultBrokerException(8130, reply);
            }
        }
        else
        {
            defaultBrokerException(8131, null);
        }
        }
        catch (BrokerException ex)
        {
            ex.tag("BrokerAdminClient.setEventTypeInfoset");
            throw ex;
        }
    }
}
