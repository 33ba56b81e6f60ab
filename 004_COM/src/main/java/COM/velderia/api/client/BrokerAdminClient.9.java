package COM.velderia.api.client;

/**
 * Admin operations on a territory gateway. Each method checks its arguments, sends one text
 * command line through sendWithReconnect, waits default_timeout for the matching reply, and maps
 * the reply's err_code to a typed BrokerException. A reply_type of 2 is treated as success and 1
 * as an error that carries err_code.
 */
public class BrokerAdminClient extends BrokerClient {

    public void setTerritoryGatewayACL(
        String territory_name,
        BrokerAccessControlList acl)
        throws BrokerException {

        // Every precondition below is checked before anything is sent, so a rejected call leaves
        // the gateway ACL untouched.
        try {

            // Make sure we are connected.
        
            if (!connected) {
                throw new BrokerInvalidClientException(
                    9078, 
                    1230);
            }
        
            // Make sure we are supplied with a territory name and ACL.
            
            if (territory_name == null) {
                throw new BrokerNullParameterException(
                    9079,
                    1400,
                    "territory_name");
            }
            
            if (acl == null) {
                throw new BrokerNullParameterException(
                    9080,
                    1400,
                    "acl");
            }
        
            // Make sure the territory name is printable.
            
            if (!BrokerPacked.isPrintable(territory_name)) {
                throw new BrokerUnknownTerritoryException(
                    9081,
                    1721,
                    territory_name);
            }
    
            // Make sure the ACL doesn't specify multiple users and/or
            // multiple authorization classes.
    
            if ((acl.getUserNames().length > 1) ||
                (acl.getAuthNames().length > 1)) {
                throw new BrokerOutOfRangeException(
                    9082,
                    3432);
            }
        
            // Send the server a request.
            
            StringBuffer buf = new StringBuffer();
            // The leading space separates the command name from its arguments. The line ends with
            // the newline appended below.
            buf.append(" ");
            appendQuoted(buf, territory_name);
            acl.appendString(buf);
            buf.append("\n");
            // The returned id is what getReply matches the reply against, so this send and the
            // wait must stay paired.
            int req_id = sendWithReconnect("gw.setacl", buf.toString(), null);
            
            // Get the reply from the server and check its status.

            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
            
            // A null reply means nothing arrived within default_timeout.
            if (reply == null) {
                throw new BrokerTimeoutException(9083, 
                    1450);
            } else if (reply.reply_type != 2) {
                if (reply.reply_type == 1) {
                    if (reply.err_code == 208) {
                       throw new BrokerNotInTerritoryException(9084,
                           1680);
                    } else if (reply.err_code == 44) {
                        throw new BrokerUnknownTerritoryException(9085,
                            1721, territory_name);
                    } else if (reply.err_code == 219) {
                       throw new BrokerUnknownTerritoryException(9131,
                           1721, territory_name);
                    } else if (reply.err_code == 31) {
                        throw new BrokerInvalidAccessListException(9086,
                            1580);
                    } else if (reply.err_code == 81) {
                        throw new BrokerSecurityException(9087,
                            1443); 
                    } else if (reply.err_code == 13) {
                        throw new BrokerNoPermissionException(9088,
                            1382);
                    } else {
                        defaultBrokerException(9089, reply);
                    }
                } else {
                    defaultBrokerException(9090, null);
                }
            }            
        } catch (BrokerException ex) {
            // Any BrokerException, including those from the argument checks, is tagged with this
            // method's name and rethrown unchanged.
            ex.tag("BrokerAdminClient.setTerritoryGatewayACL");
            throw ex;
        }
    }    

    public boolean getTerritoryGatewayRefuseAllUpdates(String territory_name)
        throws BrokerException {

        try {
            if (!connected) {
                throw new BrokerInvalidClientException(
                    6692, 
                    1230);
            }
            if (territory_name == null) {
                throw new BrokerNullParameterException(6693,
                    1400, "territory_name");
            }

            // Brokers reporting a version below 9 are rejected before any request is sent.
            if (getBrokerVersionNumber() < 9) {
                throw new BrokerIncompatibleVersionException(6694, 
                    1390);
            }

            StringBuffer buf = new StringBuffer();
            buf.append(' ');
            appendQuoted(buf, territory_name);
            buf.append('\n');
            int req_id = sendWithReconnect("gw.getrefuseany", buf.toString(),
                                       null);

            BrokerReply reply = conn.getReply(sess_id, req_id,
                                                 default_timeout);
            if (reply == null) {
                throw new BrokerTimeoutException(6695, 
                    1450);
            } else if (reply.reply_type == 2) {

                // Only a reply string beginning with "1" means refusing; a null or any other reply
                // string yields false. This pairs with the '1'/'0' flag written by the setter.
                if (reply.reply_string != null &&
                    reply.reply_string.startsWith("1")) {
                    return true;
                } else {
                    return false;
                }
 
            } else if (reply.reply_type == 1) {
                if (reply.err_code == 208) {
                    throw new BrokerNotInTerritoryException(6696,
                        1680);
	        } else if (reply.err_code == 219) {
       	            throw new BrokerUnknownTerritoryException(6697, 
                        1721, territory_name);
	        } else if (reply.err_code == 13) {
                    throw new BrokerNoPermissionException(6698,
                        1382);
                } else {
                    defaultBrokerException(6699, reply);
                }
            } else {
                defaultBrokerException(6700, null);
            }

            // should never get here
            return false;
        } catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.getTerritoryGatewayRefuseAnyUpdates");
            throw ex;
        }
    }

    public void setTerritoryGatewayRefuseAllUpdates(String territory_name, 
                                                    boolean refuse_updates) 
        throws BrokerException {

        try {
            if (!connected) {
                throw new BrokerInvalidClientException(
                    6701, 1230);
            }
            if (territory_name == null) {
                throw new BrokerNullParameterException(6702,
                   1400, "territory_name");
            }
            if (getBrokerVersionNumber() < 9) {
                throw new BrokerIncompatibleVersionException(6703, 
                    1390);
            }

            StringBuffer buf = new StringBuffer();
            buf.append(' ');
            appendQuoted(buf, territory_name);
            buf.append(' ');
            // The flag is a single character: '1' when refusing, '0' otherwise. The getter reads
            // it back by testing for a leading "1".
            if (refuse_updates) {
                buf.append('1');
            } else {
                buf.append('0');
            }
            buf.append('\n');
            int req_id = sendWithReconnect("gw.setrefuseany",
                                           buf.toString(),
                                           null);

            BrokerReply reply = conn.getReply(sess_id, req_id,
                                              default_timeout);
            if (reply == null) {
                throw new BrokerTimeoutException(6704, 
                    1450);
            } else if (reply.reply_type != 2) {
                if (reply.reply_type == 1) {
                    if (reply.err_code == 208) {
                        throw new BrokerNotInTerritoryException(6705,
                            1680);
                    } else if (reply.err_code == 219) {
                        throw new BrokerUnknownTerritoryException(6706, 
                            1721, territory_name);
                    } else if (reply.err_code == 13) {
                        throw new BrokerNoPermissionException(6707,
                            1382);
                    } else {
                        defaultBrokerException(6708, reply);
                    }
                } else {
                    defaultBrokerException(6709, null);
                }            
            }
        } catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.setTerritoryGatewayRefuseAnyUpdates");
            throw ex;
        }
    }


    public BrokerSharedEventTypeRefuseUpdateInfo []
                         getTerritoryGatewayRefuseEventTypeUpdates(
                                                   String territory_name) 
        throws BrokerException {

        try {
            if (!connected) {
                throw new BrokerInvalidClientException(6671, 
                    1230);
            }
            if (territory_name == null) {
                throw new BrokerNullParameterException(6672,
                   1400, "territory_name");
            }

            if (getBrokerVersionNumber() < 9) {
                throw new BrokerIncompatibleVersionException(6673, 
                    1390);
            }

            StringBuffer buf = new StringBuffer();
            buf.append(' ');
            appendQuoted(buf, territory_name);
            buf.append('\n');
            int req_id = sendWithReconnect("gw.getrefuseet", buf.toString(),
                                   null);

            BrokerReply reply = conn.getReply(sess_id, req_id,
                                                 default_timeout);

            if (reply == null) {
                throw new BrokerTimeoutException(6674, 
                    1450);

            } else if (reply.reply_type == 2) {

                // The reply is a count followed by, for each event type, a quoted name and a
                // quoted permission string. For example, 2 "A" "r" "B" "re" gives two entries: A
                // refuses updates only, and B refuses both updates and events.
                int pos = 0;
                int end = 0;
                int size = 0;
                String et_name;
                String perm;
                BrokerSharedEventTypeRefuseUpdateInfo[] infos;

                // Determine how many event types are in the reply
                end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                size = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);

                // Build an array of BrokerSharedEventTypeRefuseUpdateInfo objects
                // to return
                pos = end + 1;
                // A count of 0 yields an empty array, not null.
                infos = new BrokerSharedEventTypeRefuseUpdateInfo[size];
                for (int i = 0; i < size; i++) {
                    int value = 0;
                    // The end of each field is found before parsing it, so pos can be moved one
                    // character past it onto the next field.
                    end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                    et_name = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
                    pos = end + 1;
                    end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                    perm  = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
                    pos = end + 1;
                    infos[i] = new BrokerSharedEventTypeRefuseUpdateInfo();
                    infos[i].event_type_name = et_name;
                    // Permission letters are tested by presence, not position. 'r' sets
                    // refuse_updates and 'e' sets refuse_events.
                    infos[i].refuse_updates = perm.indexOf('r') >= 0;
                    infos[i].refuse_events = perm.indexOf('e') >= 0;
                }
                return infos;

            } else if (reply.reply_type == 1) {
                if (reply.err_code == 208) {
                    throw new BrokerNotInTerritoryException(6675,
                        1680);
                } else if (reply.err_code == 219) {
                    throw new BrokerUnknownTerritoryException(6676, 
                        1721, territory_name);
                } else if (reply.err_code == 13) {
                    throw new BrokerNoPermissionException(6677,
                        1382);
                } else {
                    defaultBrokerException(6678, reply);
                }

            // Something else besides ERR or OK!
            } else {
                defaultBrokerException(6679, null);
            }

            // should never get here
            return null;

        } catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.getTerritoryGatewayRefuseEventTypeUpdates");
            throw ex;
        }
    }


    public void setTerritoryGatewayRefuseEventTypeUpdates(
                          String territory_name, 
                          BrokerSharedEventTypeRefuseUpdateInfo[] infos) 
        throws BrokerException {

        try {
            if (!connected) {
                throw new BrokerInvalidClientException(6680, 
                    1230);
            }
            if (territory_name == null) {
                throw new BrokerNullParameterException(6681,
                   1400, "territory_name");
            }
            // An empty infos array is accepted and sends only the territory name.
            if (infos == null) {
                throw new BrokerNullParameterException(6682,
                    1400,
                    "infos");
            }
            if (getBrokerVersionNumber() < 9) {
                throw new BrokerIncompatibleVersionException(6683, 
                    1390);
            }

            StringBuffer buf = new StringBuffer();
            buf.append(' ');
            appendQuoted(buf, territory_name);

            for (int i = 0; i < infos.length; i++) {
                // Null entries are rejected while the buffer is being built, which is still before
                // the request is sent.
                if (infos[i] == null) {
                    throw new BrokerNullParameterException(6710, 
                        1400,
                        "infos[" + i + "]");
                }

                String et_name = infos[i].event_type_name;

                if (et_name == null) {
                    throw new BrokerNullParameterException(6711, 
                        1400,
                        "infos[" + i + "].event_type_name");
                }

                // A name that fails isValidEventString is sent as the token "0bad" rather than as
                // given. No client-side exception is raised for it, so any complaint comes back in
                // the server's reply.
                if (!BrokerPacked.isValidEventString(et_name)) {
                    et_name = "0bad";
                }
                buf.append(' ');
                buf.append(et_name);
                // Only refuse_updates is encoded, as -r or -a. refuse_events on the input is not
                // sent.
                if (infos[i].refuse_updates) {
                    buf.append(" -r");
                } else {
                    buf.append(" -a");
                }
            }
            buf.append('\n');
            int req_id = sendWithReconnect("gw.setrefuseet",
                                           buf.toString(),
                                           null);

            BrokerReply reply = conn.getReply(sess_id, req_id,
                                              default_timeout);

            if (reply == null) {
                throw new BrokerTimeoutException(6684, 
                    1450);
            } else if (reply.reply_type != 2) {
                if (reply.reply_type == 1) {
                    if (reply.err_code == 208) {
                        throw new BrokerNotInTerritoryException(6685,
                            1680);
                    } else if (reply.err_code == 219) {
                        throw new BrokerUnknownTerritoryException(6686, 
                            1721, territory_name);
                    } else if (reply.err_code == 13) {
                        throw new BrokerNoPermissionException(6687,
                            1382);
                    } else if (reply.err_code == 221) {
                        // For this error, the reply string holds a nested numeric code followed by
                        // a quoted value. If the value cannot be parsed, err_value stays "" and
                        // the typed exception is still thrown.
                        int pos = 0;
                        int end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                        int err_code = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
                        String err_value = "";
                        try {
                            err_value = BrokerConnection.parseQuotedStringFromString(reply.reply_string, end);
                        }
                        catch (Exception ex) {}

                        // Nested code 53 maps to an unknown event type. Any other nested code maps
                        // to an invalid type definition.
                        if (err_code == 53) {
                            throw new BrokerUnknownEventTypeException(6688,
                               1490, err_value);
                        } else {
                            throw new BrokerInvalidTypeDefException(6689,
                                1357, err_value);
                        }
                   } else {
                        defaultBrokerException(6690, reply);
                    }
                } else {
                    defaultBrokerException(6691, null);
               }
            } 
            return;
        } catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.setTerritoryGatewayRefuseEventTypeUpdates");
            throw ex;
        }
    }


    public BrokerSharedEventTypeInfo[] getTerritoryGatewaySharedEventTypes(
                                           String territory_name)
        throws BrokerException {

        try {
            if (!connected) {
                throw new BrokerInvalidClientException(8915, 
                    1230);
            }
            if (territory_name == null) {
                throw new BrokerNullParameterException(8916,
                    1400, "territory_name");
            }

            StringBuffer buf = new StringBuffer();
            buf.append(' ');
            appendQuoted(buf, territory_name);
            buf.append('\n');
            int req_id = sendWithReconnect("gw.getperm", buf.toString(),
                                   null);

            BrokerReply reply = conn.getReply(sess_id, req_id,
                                                 default_timeout);

            if (reply == null) {
                throw new BrokerTimeoutException(8917, 
                    1450);

            } else if (reply.reply_type == 2) {

                // The layout is the same as the refuse-update reply, but each entry may also carry
                // a third quoted field, the subscribe filter.
                int pos = 0;
                int end;
                String perm;
                int size;
                BrokerSharedEventTypeInfo [] infos;

                end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                size = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);

                pos = end + 1;

                infos = new BrokerSharedEventTypeInfo[size];
                for(int i = 0; i < size; i++) {
                    infos[i] = new BrokerSharedEventTypeInfo();
                    end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                    infos[i].event_type_name = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
                    pos = end + 1;
                    end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                    perm  = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
                    pos = end + 1;                
                    // Permission letters: 'i' means accept_publish, 'o' means accept_subscribe,
                    // 's' means is_synchronized. For example, "io" sets the first two and leaves
                    // is_synchronized false.
                    infos[i].accept_publish = perm.indexOf('i') >= 0;
                    infos[i].accept_subscribe = perm.indexOf('o') >= 0;
                    infos[i].is_synchronized = perm.indexOf('s') >= 0;
                    // Only brokers at version 1 or above include the filter field. For version 0
                    // the filter is reported as "", so reading a field here would shift every
                    // later entry.
                    if(getBrokerVersionNumber () >= 1)
                    {
                        end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                        infos[i].subscribe_filter = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
                        pos = end + 1;                                    
                       
                    } else {
                        infos[i].subscribe_filter = "";
                    }
                }

                return infos;

            } else if (reply.reply_type == 1) {
                if (reply.err_code == 208) {
                    throw new BrokerNotInTerritoryException(8918,
                        1680);
                } else if (reply.err_code == 219) {
                    throw new BrokerUnknownTerritoryException(8919, 
                        1721, territory_name);
                } else if (reply.err_code == 13) {
                    throw new BrokerNoPermissionException(8920,
                        1382);
                } else {
                    defaultBrokerException(8921, reply);
                }
            } else {
                defaultBrokerException(8922, null);
            }

            // should never get here
            return null;

        } catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.getTerritoryGatewaySharedEventTypes");
            throw ex;
        }
    }    


    public void setTerritoryGatewaySharedEventTypes(
                          String territory_name, 
                          BrokerSharedEventTypeInfo[] infos) 
        throws BrokerException {

        try {

            // Version 0 is flagged under this name. It disables filters entirely: a non-empty
            // filter throws, and no filter request is ever sent.
            boolean is_version_31 = false;
            int n_valid_filters = 0;
            if (!connected) {
                throw new BrokerInvalidClientException(8923, 
                    1230);
            }
            if (territory_name == null) {
                throw new BrokerNullParameterException(8924,
                    1400, "territory_name");
            }
            if (infos == null) {
                throw new BrokerNullParameterException(8925,
                    1400,
                    "infos");
            }
            
            if (getBrokerVersionNumber () == 0)
                is_version_31 = true;

            // This pass only validates filters and counts subscribe entries, skipping null
            // entries. Nulls are rejected by the loop that builds the request, so both loops run
            // before anything is sent.
            for (int i = 0; i < infos.length; i++) {
                if (infos[i] != null) {
                    if (infos[i].subscribe_filter != null &&
                        infos[i].subscribe_filter.length() != 0) {
                        if(is_version_31)
                            throw new BrokerIncompatibleVersionException(9294, 
                               1206);
                        else {
                            // A non-empty filter is only allowed on an entry that accepts
                            // subscribe.
                            if(!infos[i].accept_subscribe)
                                throw new BrokerOutOfRangeException(9345, 
                                    3433); 
                        }
                    }

                    // Every accept_subscribe entry is counted, including those with an empty or
                    // null filter. Each one is sent in the filter request, so their filters are
                    // set to "".
                    if(!is_version_31 && infos[i].accept_subscribe) 
                        n_valid_filters++;
                }
            }

            StringBuffer buf = new StringBuffer();
            buf.append(' ');
            appendQuoted(buf, territory_name);

            // Every entry reaching this loop has passed the filter checks above.
            for (int i = 0; i < infos.length; i++) {
                if (infos[i] == null) {
                    throw new BrokerNullParameterException(8926, 
                        1400,
                        "infos[" + i + "]");
                }

                String et_name = infos[i].event_type_name;

                if (et_name == null) {
                    throw new BrokerNullParameterException(8927, 
                        1400,
                        "infos[" + i + "].event_type_name");
                }

                if (!BrokerPacked.isValidEventString(et_name)) {
                    et_name = "0bad";
                }
                buf.append(' ');
                buf.append(et_name);
                // Flag encoding: "-io" for both, "-i" for publish only, "-o" for subscribe only,
                // and a bare "-" for neither. is_synchronized is not sent.
                if (infos[i].accept_publish && infos[i].accept_subscribe) {
                    buf.append(" -io");
                } else if (infos[i].accept_publish) {
                    buf.append(" -i");
                } else if (infos[i].accept_subscribe) {
                    buf.append(" -o");
                } else {
                    buf.append(" -");
                }
            }
            buf.append('\n');
            int req_id = sendWithReconnect("gw.setperm",
                                           buf.toString(),
                                           null);

            BrokerReply reply = conn.getReply(sess_id, req_id,
                                              default_timeout);

            if (reply == null) {
                throw new BrokerTimeoutException(8928, 
                    1450);
            } else if (reply.reply_type != 2) {

                if (reply.reply_type == 1) {
                    if (reply.err_code == 208) {
                        throw new BrokerNotInTerritoryException(8929,
                            1680);
                    } else if (reply.err_code == 219) {
                        throw new BrokerUnknownTerritoryException(8930, 
                            1721, territory_name);
                    } else if (reply.err_code == 221
                               ||
                               reply.err_code == 228) {
                        // The nested code follows the same layout as in the refuse-update setter.
                        // Code 53 means different things under the two outer codes: an unknown
                        // event type for 221, an invalid type definition for 228.
                        int pos = 0;
                        int end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                        int err_code = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
                        String err_value = "";
                        try {
                            err_value = BrokerConnection.parseQuotedStringFromString(reply.reply_string, end);
                        }
                        catch (Exception ex) {}
                        
                        if (err_code == 53)
                        {
                            if(reply.err_code == 221)
                                throw new BrokerUnknownEventTypeException(
                                   8931, 1490, err_value);
                            else
                                throw new BrokerInvalidTypeDefException(
                                   8933, 1357, err_value);
                        } else if (err_code == 63) {
                            throw new BrokerOutOfRangeException(8932,
                                2429, err_value);
                        } else if (err_code == 223) {
                            throw new BrokerInvalidTypeDefException(8934,
                                1358, err_value);
                        } else if (err_code == 224) {
                            throw new BrokerInvalidTypeDefException(8935,
                                1359, err_value);
                        } else if (err_code == 231) {
                            throw new BrokerInvalidTypeDefException(9656, 2356, err_value);
                        } else if (err_code == 225) {
                            throw new BrokerInvalidTypeDefException(8936,
                                2350, err_value);
                        } else if (err_code == 226) {
                            throw new BrokerInvalidTypeDefException(8937,
                                2351, err_value);
                        } else if (err_code == 227) {
                            throw new BrokerInvalidTypeDefException(8938,
                                2352, err_value);
                        } else {
                            // Unrecognized nested codes carry the raw reply string instead of
                            // err_value.
                            throw new BrokerFailureException(8939,
                                2010, 0, reply.reply_string);
                        }
                     } else if (reply.err_code == 222) {
                        throw new BrokerNotRunningException(8940, 1023);
                     } else if (reply.err_code == 13) {
                        throw new BrokerNoPermissionException(8941,
                             1382);
                     } else {
                        defaultBrokerException(8942, reply);
                    }
                } else {
                    defaultBrokerException(8943, null);
                }
            } 
            
            // The filter request is a second, separate request sent only after gw.setperm
            // succeeded. If it fails, the permissions stay changed. With no subscribe entries, or
            // on version 0, the call ends here.
            if(n_valid_filters == 0)
                return;

            //set subscribe filters
            buf = new StringBuffer();
            buf.append(' ');
            appendQuoted(buf, territory_name);
            buf.append(' ');
            // The count goes before the entries and must equal the number of entries appended
            // below. Both are driven by the same accept_subscribe test.
            buf.append(n_valid_filters);

            // infos[i] cannot be null here, because the earlier loop threw on null entries. The
            // loop stops once every counted entry has been written.
            for (int i=0; i < infos.length && n_valid_filters > 0; i++) {
                if(!infos[i].accept_subscribe)
                    continue;
                String et_name = infos[i].event_type_name;
                if (!BrokerPacked.isValidEventString(et_name)) {
                    et_name = "0bad";
                }
                buf.append(' ');
                buf.append(et_name);
                String sub_filter = infos[i].subscribe_filter;
                // A null filter is sent as an empty quoted string.
                if (sub_filter == null) {
                    sub_filter = "";
                }
                buf.append(' ');
                appendQuoted(buf, sub_filter);

                --n_valid_filters;
            }

            buf.append('\n');
            req_id = sendWithReconnect("gw.setetfilt", buf.toString(), null);
            reply = conn.getReply(sess_id, req_id, default_timeout);

            if(reply == null)
            {
                throw new BrokerTimeoutException(9295, 
                    1450);
            }else if (reply.reply_type != 2)
            {
                if(reply.reply_type == 1)
                {
                    if(reply.err_code == 208)
                    {
                        throw new BrokerNotInTerritoryException(9296,
                              1680); 
                    }
                    else if(reply.err_code == 219)
                    {
                        throw new BrokerUnknownTerritoryException(9297,
                              1721, territory_name);
                    }
                    else if(reply.err_code == 42)
                    {

                        // This error's reply holds an error type, the index of the failing entry,
                        // and a quoted reason word.
                        int pos = 0;
                        int end;
                        String errinfo;
                        int index;

                        // skip the error type
                        end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                        // The value is discarded. The call only moves pos past the error type.
                        BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);                        
                        pos = end + 1;

                        // parse the index
                        end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                        index = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);                        
                        pos = end + 1;

                        // parse the error string
                        end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                        errinfo = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
                        pos = end + 1;

                        // The server's index is used directly to pick the entry whose name or
                        // filter goes into the exception. A reason word other than the three
                        // tested here throws nothing in this branch.
                        if(errinfo.equals("etunknown"))
                            throw new BrokerUnknownEventTypeException(9299,
                                          1490, infos[index].event_type_name);
                        if(errinfo.equals("noperm"))
                            throw new BrokerNoPermissionException(6058,
                                                 1377, infos[index].event_type_name);
                        if(errinfo.equals("badfilter"))
                            if(infos[index].subscribe_filter == null)
                                throw new BrokerInvalidSubscriptionException(9300,
                                                     1310, "");
                            else
                                throw new BrokerInvalidSubscriptionException(9301,
                                                     1310, infos[index].subscribe_filter);                            
                    }
                    else if(reply.err_code == 13)
                    {
                        throw new BrokerNoPermissionException(9302,
                                              1382);
                    }
                    else
                    {
                        defaultBrokerException(9303, reply);
                    }
                }
                else
                    defaultBrokerException(9304, null);

            }

        } catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.setTerritoryGatewaySharedEventTypes");
            throw ex;
        }
    }
}
