package COM.velderia.api.client;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Class providing access to broker administration.
 * <P>
 * This class provides a convenient way to retrieve administration information about
 * brokers and the surrounding territory.
 */
public class BrokerAdminClient 
        extends BrokerClient {

    // encryption and authentication level names, sent to the broker
    private static final String[] encrypt_strings = { "none", "export", "domestic" };
    /**
     * Both arrays are indexed directly by the numeric level. Their order must stay in step with
     * the documented values (auth 1 is "ssl", encryption 2 is "domestic") and with the flags
     * decoded in getTerritoryInfo.
     */
    private static final String[] auth_strings = { "none", "ssl" };

    /**
     * Disconnect the specified broker from the territory.
     *
     * @param broker_host    the host of the broker to remove, either as <tt>host</tt>
     *                       indicating the host and using the default port,
     *                       or <tt>host:port</tt> indicating the host and the port
     * @param broker_name    name of the broker to remove from the territory
     *
     * @exception BrokerNotInTerritoryException this broker is not a member of
     * a territory.
     * @exception BrokerInvalidClientException this client token is no longer
     * valid.
     * @exception BrokerNullParameterException <tt>broker_host</tt> or
     * <tt>broker_name</tt> is <tt>null</tt>
     * @exception BrokerHostNotFoundException the specified host name could
     * not be resolved to an IP address.
     * @exception BrokerTimeoutException communication timed out
     * @exception BrokerOutOfRangeException the broker reported a value out of range.
     * @exception BrokerNoPermissionException this administrative task is
     * not permitted.
     * @exception BrokerUnknownBrokerNameException the specified broker was
     * not found in the territory.
     * @exception BrokerFailureException some other temporary failure has occurred.
     *
     */
    public void removeBrokerFromTerritory(String broker_host, String broker_name) throws BrokerException {
       try {
        String temp_name;
        int temp_port;
        // The connection check comes first, so a disconnected client always gets an invalid-client
        // error, even when the arguments are also null.
        if (!connected) {
            throw new BrokerInvalidClientException(8584, 1230);
        }
        if (broker_host == null) {
            throw new BrokerNullParameterException(8585, 1400, "broker_host");
        }
        if (broker_name == null) {
            throw new BrokerNullParameterException(8586, 1400, "broker_name");
        }
        temp_name = getHostFromString(broker_host);
        temp_port = getPortFromString(broker_host);

        // Convert the host name to an IP address using
        // our Java VM's name resolver.
        InetAddress addr = null;
        try {
            addr = null;
            if (temp_name.equals("localhost") || temp_name.equals("127.0.0.1")) {
                addr = InetAddress.getLocalHost();
            }
            else {
                addr = InetAddress.getByName(temp_name);
            }
        }
        catch (UnknownHostException e) {
            throw new BrokerHostNotFoundException(8659, 1192, broker_host);
        }
        temp_name = addr.getHostAddress();

        StringBuffer buf = new StringBuffer();
        // Each argument is preceded by a space and quoted, and the line ends in a newline. Here
        // the broker name goes before the address, which is the reverse of br.newgw, so each
        // command keeps its own order.
        buf.append(' ');
        appendQuoted(buf, broker_name);
        buf.append(' ');
        if (temp_port != 6849) {
            appendQuoted(buf, temp_name + ":" + temp_port);
        }
        else {
            appendQuoted(buf, temp_name);
        }
        buf.append('\n');
        int req_id = sendWithReconnect("br.purgebr", buf.toString(), null);
        // A null reply means nothing arrived within default_timeout. That is reported as a
        // timeout; this method makes no retry of its own.
        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if (reply == null) {
            throw new BrokerTimeoutException(8587, 1450);
        }
        // check for success
        if (reply.reply_type != 2) {
            // Only reply_type 2 counts as success, and this request returns no result. Type 1
            // carries err_code, and any other type is handed on without the reply.
            if (reply.reply_type == 1) {
                if (reply.err_code == 208) {
                    throw new BrokerNotInTerritoryException(8588, 1680);
                }
                else if (reply.err_code == 45) {
                    // temp_name was overwritten with the resolved address above. This exception
                    // therefore names the dotted address, not the host string the caller passed.
                    throw new BrokerUnknownBrokerNameException(8589, 1463, broker_name, temp_name, temp_port);
                }
                else if (reply.err_code == 229) {
                    throw new BrokerOutOfRangeException(8966, 3427);
                }
                else if (reply.err_code == 13) {
                    throw new BrokerNoPermissionException(8590, 1382);
                }
                defaultBrokerException(8591, reply);
            }
            else {
                defaultBrokerException(8592, null);
            }
        }
       } catch (BrokerException ex) {
         // Every BrokerException raised in the body, including those built above, is tagged with
         // this method's name and rethrown as the same object. Other exception types pass through
         // untagged.
         ex.tag("BrokerAdminClient.removeBrokerFromTerritory");
         throw ex;
       }
    }

    /**
     * Get information about the territory.
     * 
     * @return the current territory information.
     * @exception BrokerInvalidClientException this client token is no longer
     * valid.
     * @exception BrokerTimeoutException communication timed out
     * @exception BrokerNotInTerritoryException this broker is not a member of
     * a territory.
     * @exception BrokerNoPermissionException this administrative task is
     * not permitted.
     * @exception BrokerFailureException some other temporary failure has occurred.
     *
     */
    public BrokerTerritoryInfo getTerritoryInfo() throws BrokerException {
       try {
        if (!connected) {
            throw new BrokerInvalidClientException(9025, 1230);
        }
        // A request with no arguments still sends the terminating newline.
        int req_id = sendWithReconnect("br.getterrinfo", "\n", null);
        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if (reply == null) {
            throw new BrokerTimeoutException(9026, 1450);
        }
        if (reply.reply_type == 2) {
            // parse the reply
            int pos = 0;
            int end = 0;
            BrokerTerritoryInfo info = new BrokerTerritoryInfo();
            // first, parse the territory name
            end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
            info.territory_name = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
            pos = end+1;
            // OK now we have to find out how the broker is secured
            String temp;
            // parse the first parameter
            end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
            temp = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
            pos = end+1;
            // Any value other than "-auth-ssl" reads as 0. An unrecognised flag is therefore
            // reported as no authentication rather than as an error.
            if (temp.equals("-auth-ssl")) {
                info.auth_type = 1;
            }
            else {
                info.auth_type = 0;
            }
            // parse the second parameter
            end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
            temp = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
            pos = end+1;
            // Unrecognised encryption flags also fall to 0. The resulting values 0 to 2 match the
            // indices of encrypt_strings used when the level is set.
            if (temp.equals("-crypt-dom")) {
                info.encrypt_level = 2;
            }
            else if (temp.equals("-crypt-exp")) {
                info.encrypt_level = 1;
            }
            else {
                info.encrypt_level = 0;
            }
                
            return info;
        }
        // handle error codes
        if (reply.reply_type == 1) {
            if (reply.err_code == 208) {
                throw new BrokerNotInTerritoryException(9027, 1680);
            }
            else if (reply.err_code == 13) {
                throw new BrokerNoPermissionException(9028, 1382);
            }
            // guess as to the actual problem...
            defaultBrokerException(9029, reply);
        }
        else {
            defaultBrokerException(9030, null);
        }
        // this line is never reached
        return null;
       } catch (BrokerException ex) {
         ex.tag("BrokerAdminClient.getTerritoryInfo");
         throw ex;
       }
    }

    /**
     * Change the default encryption and authentication settings for the
     * territory.
     *
     * The specified values must be valid levels of encryption and
     * authentication.
     *
     * @param auth_type      0 (none) or 1 (SSL)
     * @param encrypt_level  0 (none), 1 (export) or 2 (domestic)
     * @exception BrokerOutOfRangeException the specified encryption or authentication
     * level is not valid.
     * @exception BrokerSecurityException the security settings are not supported.
     * @exception BrokerTimeoutException communication timed out
     * @exception BrokerInvalidClientException this client token is no longer
     * valid.
     * @exception BrokerNotInTerritoryException this broker is not a member of
     * a territory.
     * @exception BrokerNoPermissionException this administrative task is
     * not permitted.
     * @exception BrokerFailureException some other temporary failure has occurred.
     *
     */
    public void setTerritorySecurity(int auth_type, int encrypt_level) throws BrokerException {
       try {
        if (!connected) {
            throw new BrokerInvalidClientException(9031, 1230);
        }
        if (auth_type < 0 || auth_type > 1) {
            throw new BrokerOutOfRangeException(9032, 3431);
        }
        if (encrypt_level < 0 || encrypt_level > 2) {
            throw new BrokerOutOfRangeException(9033, 2425);
        }
        StringBuffer buf = new StringBuffer();
        // The range checks above keep these array reads in bounds and reject bad levels before
        // anything is sent. For example, auth 1 with level 2 sends " ssl domestic".
        buf.append(" " + auth_strings[auth_type]);
        buf.append(" " + encrypt_strings[encrypt_level]);
        buf.append("\n");
        int req_id = sendWithReconnect("br.setterrsec", buf.toString(), null);
        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if (reply == null) {
            throw new BrokerTimeoutException(9034, 1450);
        }
        if (reply.reply_type != 2) {
            // handle most errors
            if (reply.reply_type == 1) {
                if (reply.err_code == 208) {
                    throw new BrokerNotInTerritoryException(9035, 1680);
                }
                else if (reply.err_code == 81) {
                    throw new BrokerSecurityException(9036, 1443);
                }
                else if (reply.err_code == 13) {
                    throw new BrokerNoPermissionException(9037, 1382);
                }
                // guess as to the actual problem...
                defaultBrokerException(9038, reply);
            }
            else {
                defaultBrokerException(9039, null);
            }
        }
       } catch (BrokerException ex) {
         ex.tag("BrokerAdminClient.setTerritorySecurity");
         throw ex;
       }
    }

    /**
     * Get the current access control list for the territory.
     * 
     * @return current access control list.
     * @exception BrokerInvalidClientException this client token is no longer
     * valid.
     * @exception BrokerTimeoutException communication timed out
     * @exception BrokerNotInTerritoryException this broker is not a member of
     * a territory.
     * @exception BrokerSecurityException the connection is not secured.
     * @exception BrokerNoPermissionException this administrative task is
     * not permitted.
     * @exception BrokerFailureException some other temporary failure has occurred.
     *
     */
    public BrokerAccessControlList getTerritoryACL() throws BrokerException {
       try {
        if (!connected) {
            throw new BrokerInvalidClientException(9040, 1230);
        }
        int req_id = sendWithReconnect("br.getterracl", "\n", null);
        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if (reply == null) {
            throw new BrokerTimeoutException(9041, 1450);
        }
        if (reply.reply_type == 2) {
            // create the ACL object
            return BrokerAccessControlList.createFromString(reply.reply_string);
        }
        // report any errors
        if (reply.reply_type == 1) {
            if (reply.err_code == 208) {
                throw new BrokerNotInTerritoryException(9042, 1680);
            }
            else if (reply.err_code == 81) {
                throw new BrokerSecurityException(9043, 1443);
            }
            else if (reply.err_code == 13) {
                throw new BrokerNoPermissionException(9044, 1382);
            }
            // guess as to the actual problem...
            defaultBrokerException(9045, reply);
        }
        else {
            defaultBrokerException(9046, null);
        }
        // the line will not be reached
        return null;
       } catch (BrokerException ex) {
         ex.tag("BrokerAdminClient.getTerritoryACL");
         throw ex;
       }
    }

    /**
     * Set the current access control list for the territory. This will replace
     * the entire current access control list.
     * 
     * @param acl   The access control list to use. This may not be <tt>null</tt>.
     * @exception BrokerNullParameterException <tt>acl</tt> is <tt>null</tt>.
     * @exception BrokerTimeoutException communication timed out
     * @exception BrokerInvalidClientException this client token is no longer
     * valid.
     * @exception BrokerInvalidAccessListException the specified access control
     * list is invalid and cannot be used.
     * @exception BrokerNotInTerritoryException this broker is not a member of
     * a territory.
     * @exception BrokerSecurityException the connection is not secured.
     * @exception BrokerNoPermissionException this administrative task is
     * not permitted.
     * @exception BrokerFailureException some other temporary failure has occurred.
     *
     */
    public void setTerritoryACL(BrokerAccessControlList acl) throws BrokerException {
       try {
        if (!connected) {
            throw new BrokerInvalidClientException(9047, 1230);
        }
        if (acl == null) {
            throw new BrokerNullParameterException(9048, 1400, "acl");
        }
        StringBuffer buf = new StringBuffer();
        // acl writes its own text form; only the terminating newline is added here.
        acl.appendString(buf);
        buf.append("\n");
        int req_id = sendWithReconnect("br.setterracl", buf.toString(), null);
        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if (reply == null) {
            throw new BrokerTimeoutException(9049, 1450);
        }
        if (reply.reply_type != 2) {
            // handle most errors
            if (reply.reply_type == 1) {
                if (reply.err_code == 208) {
                    throw new BrokerNotInTerritoryException(9050, 1680);
                }
                else if (reply.err_code == 31) {
                    throw new BrokerInvalidAccessListException(9051, 1580);
                }
                else if (reply.err_code == 81) {
                    throw new BrokerSecurityException(9052, 1443);
                }
                else if (reply.err_code == 13) {
                    throw new BrokerNoPermissionException(9053, 1382);
                }
                // guess as to the actual problem...
                defaultBrokerException(9054, reply);
            }
            else {
                defaultBrokerException(9055, null);
            }
        }
       } catch (BrokerException ex) {
         ex.tag("BrokerAdminClient.setTerritoryACL");
         throw ex;
       }
    }

    /**
     * Create a territory gateway.
     * 
     * @param territory_name the name of the territory to connect to.
     * @param broker_host    the hostname or IP address of the remote
     * broker that this broker will connect to.
     * @param broker_name    the name of the broker that this broker
     * will connect to.
     * @exception BrokerNullParameterException <tt>territory_name</tt>,
     * <tt>broker_host</tt>, or <tt>broker_name</tt>
     * is <tt>null</tt>.
     * @exception BrokerHostNotFoundException the specified host name could
     * not be resolved.
     * @exception BrokerUnknownBrokerNameException the specified broker
     * was not found in the specified territory.
     * @exception BrokerTimeoutException communication timed out
     * @exception BrokerInvalidClientException this client token is no longer
     * valid.
     * @exception BrokerNotInTerritoryException this broker is not a member of
     * a territory.
     * @exception BrokerNoPermissionException this administrative task is
     * not permitted.
     * @exception BrokerUnknownTerritoryException the specified territory
     * cannot be found.
     * @exception BrokerSSLGatewayException the gateway requires SSL.
     * @exception BrokerNotRunningException the broker specified by
     * <tt>broker_host</tt> and <tt>broker_name</tt> is not active.
     * @exception BrokerOutOfRangeException the specified address or broker name is out of range
     * @exception BrokerFailureException some other temporary failure has occurred.
     *
     */
    public void createTerritoryGateway(String territory_name, String broker_host, String broker_name) throws BrokerException {
       try {
        String temp_name;
        int temp_port;
        if (!connected) {
            throw new BrokerInvalidClientException(8861, 1230);
        }
        if (territory_name == null) {
            throw new BrokerNullParameterException(8862, 1400, "territory_name");
        }
        if (broker_host == null) {
            throw new BrokerNullParameterException(8863, 1400, "broker_host");
        }
        if (broker_name == null) {
            throw new BrokerNullParameterException(8864, 1400, "broker_name");
        }
        temp_name = getHostFromString(broker_host);
        temp_port = getPortFromString(broker_host);

        // Convert the host name to an IP address using
        // our Java VM's name resolver.
        InetAddress addr = null;
        try {
            addr = null;
            // Same loopback handling as in removeBrokerFromTerritory.
            if (temp_name.equals("localhost") || temp_name.equals("127.0.0.1")) {
                addr = InetAddress.getLocalHost();
            }
            else {
                addr = InetAddress.getByName(temp_name);
            }
        }
        catch (UnknownHostException e) {
            throw new BrokerHostNotFoundException(8865, 1193, broker_host);
        }
        // temp_name keeps the host as the caller gave it, and the resolved address goes into
        // new_name. That is why the exceptions below name the caller's host and port, while the
        // request itself carries the numeric address.
        String new_name = addr.getHostAddress();

        StringBuffer buf = new StringBuffer();
        // br.newgw takes its arguments in a fixed order: address (with port when not 6849), then
        // broker name, then territory name.
        buf.append(' ');
        if (temp_port != 6849) {
            appendQuoted(buf, new_name + ":" + temp_port);
        }
        else {
            appendQuoted(buf, new_name);
        }
        buf.append(' ');
        appendQuoted(buf, broker_name);
        buf.append(' ');
        appendQuoted(buf, territory_name);
        buf.append('\n');
        int req_id = sendWithReconnect("br.newgw", buf.toString(), null);
        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if (reply == null) {
            throw new BrokerTimeoutException(8866, 1450);
        }
        // OK, now this is another case where the return code varies
        if (reply.reply_type != 2) {
            if (reply.reply_type == 1) {
                if (reply.err_code == 208) {
                    throw new BrokerNotInTerritoryException(8867, 1680);
                }
                else if (reply.err_code == 217) {
                    // the string contains an error code to extract
                    int end = BrokerConnection.findNumericParamEnd(reply.reply_string, 0);
                    // now the integer
                    int err_code = BrokerConnection.parseNumberFromString(reply.reply_string, 0, end);
                    // now to translate the internal error code
                    if (err_code == 208) {
                        // Nested codes are mapped separately from top-level ones, so the same
                        // number can mean different things. A nested 208 means the named territory
                        // is unknown, while a top-level 208 means this broker is not in a
                        // territory.
                        throw new BrokerUnknownTerritoryException(8868, 1720, territory_name);
                    }
                    else if (err_code == 207) {
                        throw new BrokerUnknownTerritoryException(8844, 1720, territory_name);
                    }
                    else if (err_code == 533) {
                        throw new BrokerSSLGatewayException(6846, 2500, temp_name, temp_port);
                    }
                    else if (err_code == 202) {
                        throw new BrokerNotRunningException(8873, 1020, temp_name, temp_port);
                    }
                    else if (err_code == 45) {
                        throw new BrokerUnknownBrokerNameException(8869, 1460, broker_name, temp_name, temp_port);
                    }
                    else if (err_code == 205) {
                        throw new BrokerFailureException(8870, 2011, 0, reply.reply_string);
                    }
                    else if (err_code == 24) {
                        throw new BrokerFailureException(8871, 2012);
                    }
                    else if (err_code == 214) {
                        throw new BrokerOutOfRangeException(8945, 2427);
                    }
                    // and fail all other cases
                    else {
                        // Any other nested code ends here as a failure carrying the raw
                        // reply_string. A nested code never falls through to
                        // defaultBrokerException.
                        throw new BrokerFailureException(8872, 2010, 0, reply.reply_string);
                    }
                }
                else if (reply.err_code == 533) {
                    throw new BrokerSSLGatewayException(6847, 2500, temp_name, temp_port);
                }
                else if (reply.err_code == 202) {
                    throw new BrokerNotRunningException(9347, 1020, temp_name, temp_port);
                }
                else if (reply.err_code == 214) {
                    throw new BrokerOutOfRangeException(8874, 2427);
                }
                else if (reply.err_code == 215) {
                    throw new BrokerOutOfRangeException(8875, 2427);
                }
                else if (reply.err_code == 216) {
                    throw new BrokerOutOfRangeException(8876, 2428);
                }
                else if (reply.err_code == 205) {
                    throw new BrokerFailureException(8877, 2013);
                }
                else if (reply.err_code == 44) {
                    throw new BrokerUnknownBrokerNameException(8878, 1460, broker_name, temp_name, temp_port);
                }
                else if (reply.err_code == 80) {
                    throw new BrokerNoPermissionException(8879, 1386);
                }
                else if (reply.err_code == 201) {
                    throw new BrokerHostNotFoundException(8880, 1192, broker_host);
                }
                else if (reply.err_code == 204) {
                    throw new BrokerFailureException(8881, 2010, 0, reply.reply_string);
                }
                else if (reply.err_code == 212) {
                    throw new BrokerFailureException(9346, 2019);
                }
                else if (reply.err_code == 13) {
                    throw new BrokerNoPermissionException(8882, 1382);
                }
                // guess as to the actual problem...
                defaultBrokerException(8883, reply);
            }
            else {
                defaultBrokerException(8884, null);
            }
        }
       } catch (BrokerException ex) {
         ex.tag("BrokerAdminClient.createTerritoryGateway");
         throw ex;
       }
    }

    /**
     * Destroy the specified territory gateway.
     *
     * @param territory_name the name of the territory that this broker will
     * no longer be able to use.
     * @exception BrokerNullParameterException <tt>territory_name</tt> is null.
     * @exception BrokerTimeoutException communication timed out
     * @exception BrokerInvalidClientException this client token is no longer
     * valid.
     * @exception BrokerNotInTerritoryException this broker is not a member of
     * a territory.
     * @exception BrokerNoPermissionException this administrative task is
     * not permitted.
     * @exception BrokerUnknownTerritoryException the specified territory
     * cannot be found.
     * @exception BrokerFailureException some other temporary failure has occurred.
     *
     */
    public void destroyTerritoryGateway(String territory_name) throws BrokerException {
       try {
        if (!connected) {
            throw new BrokerInvalidClientException(8885, 1230);
        }
        if (territory_name == null) {
            throw new BrokerNullParameterException(8886, 1400, "territory_name");
        }
        StringBuffer buf = new StringBuffer();
        buf.append(' ');
        appendQuoted(buf, territory_name);
        buf.append('\n');
        int req_id = sendWithReconnect("br.delgw", buf.toString(), null);
        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if (reply == null) {
            throw new BrokerTimeoutException(8887, 1450);
        }
        if (reply.reply_type != 2) {
            if (reply.reply_type == 1) {
                if (reply.err_code == 208) {
                    throw new BrokerNotInTerritoryException(8888, 1680);
                }
                else if (reply.err_code == 44) {
                    // Codes 44 and 219 both report the territory as unknown. Code 213 below
                    // returns normally, so the caller sees the same result as a success.
                    throw new BrokerUnknownTerritoryException(8889, 1721, territory_name);
                }
                else if (reply.err_code == 219) {
                    throw new BrokerUnknownTerritoryException(8890, 1721, territory_name);
                }
                else if (reply.err_code == 205) {
                    throw new BrokerFailureException(8891, 2013);
                }
                else if (reply.err_code == 213) {
                    // this error is actually not an error
                    return;
                }
                else if (reply.err_code == 13) {
                    throw new BrokerNoPermissionException(8892, 1382);
                }
                // guess as to the actual problem...
                defaultBrokerException(8893, reply);
            }
            else {
                defaultBrokerException(8894, null);
            }
        }
       } catch (BrokerException ex) {
         ex.tag("BrokerAdminClient.destroyTerritoryGateway");
         throw ex;
       }
    }

    /**
     * Get information about territory gateways attached to this broker
     * or cluster.
     * 
     * @return array of <tt>BrokerTerritoryGatewayInfo</tt> objects representing
     * the territory gateways that the local broker or cluster is using
     * 
     * @exception BrokerInvalidClientException this client token is no longer
     * valid.
     * @exception BrokerTimeoutException communication timed out
     * @exception BrokerNotInTerritoryException this broker is not a member of
     * a territory.
     * @exception BrokerNoPermissionException this administrative task is
     * not permitted.
     * @exception BrokerFailureException some other temporary failure has occurred.
     *
     */
    public BrokerTerritoryGatewayInfo[] getLocalTerritoryGateways() throws BrokerException {
       try {
        if (!connected) {
            throw new BrokerInvalidClientException(8895, 1230);
        }
        // This differs from getAllTerritoryGateways only by the " -local" argument.
        int req_id = sendWithReconnect("br.listgw", " -local\n", null);
        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if (reply == null) {
            throw new BrokerTimeoutException(8896, 1450);
        }
        if (reply.reply_type == 2) {
            // parse the reply
            return BrokerTerritoryGatewayInfo.parseInfos(reply.reply_string);
        }
        // unknown failure
        if (reply.reply_type == 1) {
            if (reply.err_code == 208) {
                throw new BrokerNotInTerritoryException(8897, 1680);
            }
            else if (reply.err_code == 13) {
                throw new BrokerNoPermissionException(8898, 1382);
            }
            // guess as to the actual problem...
            defaultBrokerException(8899, reply);
        }
        else {
            defaultBrokerException(8900, null);
        }
        // this statement is never reached.
        return null;
       } catch (BrokerException ex) {
         ex.tag("BrokerAdminClient.getLocalTerritoryGateways");
         throw ex;
       }
    }

    /**
     * Get information about all territory gateways.
     * 
     * @return array of <tt>BrokerTerritoryGatewayInfo</tt> objects representing
     * each territory gateway.
     * 
     * @exception BrokerInvalidClientException this client token is no longer
     * valid.
     * @exception BrokerTimeoutException communication timed out
     * @exception BrokerNotInTerritoryException this broker is not a member of
     * a territory.
     * @exception BrokerNoPermissionException this administrative task is
     * not permitted.
     * @exception BrokerFailureException some other temporary failure has occurred.
     *
     */
    public BrokerTerritoryGatewayInfo[] getAllTerritoryGateways() throws BrokerException {
       try {
        if (!connected) {
            throw new BrokerInvalidClientException(8901, 1230);
        }
        int req_id = sendWithReconnect("br.listgw", "\n", null);
        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if (reply == null) {
            throw new BrokerTimeoutException(8902, 1450);
        }
        if (reply.reply_type == 2) {
            // parse the reply
            return BrokerTerritoryGatewayInfo.parseInfos(reply.reply_string);
        }
        // report any errors
        if (reply.reply_type == 1) {
            if (reply.err_code == 208) {
                throw new BrokerNotInTerritoryException(8903, 1680);
            }
            else if (reply.err_code == 13) {
                throw new BrokerNoPermissionException(8904, 1382);
            }
            // guess as to the actual problem...
            defaultBrokerException(8905, reply);
        }
        else {
            defaultBrokerException(8906, null);
        }
        // the line will not be reached
        return null;
       } catch (BrokerException ex) {
         ex.tag("BrokerAdminClient.getAllTerritoryGateways");
         throw ex;
       }
    }

    /**
     * Change security settings for an existing territory gateway.
     * 
     * @param territory_name the name of the territory that we are configuring
     * security for.
     * @param auth_type      0 (none) or 1 (SSL)
     * @param encrypt_level  0 (none), 1 (export) or 2 (domestic)
     * @exception BrokerNullParameterException <tt>territory_name</tt> is
     * <tt>null</tt>.
     * @exception BrokerOutOfRangeException the security setting is invalid.
     * @exception BrokerTimeoutException communication timed out
     * @exception BrokerInvalidClientException this client token is no longer
     * valid.
     * @exception BrokerNotInTerritoryException this broker is not a member of
     * a territory.
     * @exception BrokerSecurityException the security settings are not supported.
     * @exception BrokerNoPermissionException this administrative task is
     * not permitted.
     * @exception BrokerUnknownTerritoryException the specified territory
     * was not found in the configuration, or the name includes an unprintable character.
     * @exception BrokerFailureException some other temporary failure has occurred.
     *
     */
    public void setTerritoryGatewaySecurity(String territory_name, int auth_type, int encrypt_level) throws BrokerException {
       try {
        if (!connected) {
            throw new BrokerInvalidClientException(9056, 1230);
        }
        if (territory_name == null) {
            throw new BrokerNullParameterException(9057, 1400, "territory_name");
        }
        if (auth_type < 0 || auth_type > 1) {
            throw new BrokerOutOfRangeException(9058, 3431);
        }
        if (encrypt_level < 0 || encrypt_level > 2) {
            throw new BrokerOutOfRangeException(9059, 2425);
        }
        // A territory name with an unprintable character is refused here as an unknown territory,
        // and no request is sent. The null and range checks come first, so their errors take
        // precedence.
        if (!BrokerPacked.isPrintable(territory_name)) {
            throw new BrokerUnknownTerritoryException(9060, 1721, territory_name);
        }
        StringBuffer buf = new StringBuffer();
        buf.append(" ");
        appendQuoted(buf, territory_name);
        // Same word mapping as setTerritorySecurity, placed after the quoted territory name.
        buf.append(" " + auth_strings[auth_type]);
        buf.append(" " + encrypt_strings[encrypt_level]);
        buf.append("\n");
        int req_id = sendWithReconnect("gw.setsec", buf.toString(), null);
        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if (reply == null) {
            throw new BrokerTimeoutException(9061, 1450);
        }
        if (reply.reply_type != 2) {
            // handle most errors
            if (reply.reply_type == 1) {
                if (reply.err_code == 208) {
                    throw new BrokerNotInTerritoryException(9062, 1680);
                }
                else if (reply.err_code == 81) {
                    throw new BrokerSecurityException(9063, 1443);
                }
                else if (reply.err_code == 44) {
                    throw new BrokerUnknownTerritoryException(9064, 1721, territory_name);
                }
                else if (reply.err_code == 219) {
                    throw new BrokerUnknownTerritoryException(9129, 1721, territory_name);
                }
                else if (reply.err_code == 13) {
                    throw new BrokerNoPermissionException(9065, 1382);
                }
                // guess as to the actual problem...
                defaultBrokerException(9066, reply);
            }
            else {
                defaultBrokerException(9067, null);
            }
        }
       } catch (BrokerException ex) {
         ex.tag("BrokerAdminClient.setTerritoryGatewaySecurity");
         throw ex;
       }
    }

    /**
     * Get the current access control list for a territory gateway.
     * 
     * @param territory_name the name of the territory we are configuring.
     * @return current access control list.
     * @exception BrokerNullParameterException <tt>territory_name</tt> is
     * <tt>null</tt>.
     * @exception BrokerTimeoutException communication timed out
     * @exception BrokerInvalidClientException this client token is no longer
     * valid.
     * @exception BrokerNotInTerritoryException this broker is not a member of
     * a territory.
     * @exception BrokerSecurityException the connection is not secured.
     * @exception BrokerNoPermissionException this administrative task is
     * not permitted.
     * @exception BrokerUnknownTerritoryException the specified territory
     * was not found in the configuration, or the name includes an unprintable character.
     * @exception BrokerFailureException some other temporary failure has occurred.
     *
     */
    public BrokerAccessControlList getTerritoryGatewayACL(String territory_name) throws BrokerException {
       try {
        if (!connected) {
            throw new BrokerInvalidClientException(9068, 1230);
        }
        if (territory_name == null) {
            throw new BrokerNullParameterException(9069, 1400, "territory_name");
        }
        // Same local refusal of unprintable names as in setTerritoryGatewaySecurity; no request is
        // sent for them.
        if (!BrokerPacked.isPrintable(territory_name)) {
            throw new BrokerUnknownTerritoryException(9070, 1721, territory_name);
        }
        StringBuffer buf = new StringBuffer();
        buf.append(" ");
        appendQuoted(buf, territory_name);
        buf.append("\n");
        int req_id = sendWithReconnect("gw.getacl", buf.toString(), null);
        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if (reply == null) {
            throw new BrokerTimeoutException(9071, 1450);
        }
        if (reply.reply_type == 2) {
            // create the ACL object
            return BrokerAccessControlList.createFromString(reply.reply_string);
        }
        // report any errors
        if (reply.reply_type == 1) {
            if (reply.err_code == 208) {
                throw new BrokerNotInTerritoryException(9072, 1680);
            }
            else if (reply.err_code == 44) {
                throw new BrokerUnknownTerritoryException(9073, 1721, territory_name);
            }
            else if (reply.err_code == 219) {
                throw new BrokerUnknownTerritoryException(9130, 1721, territory_name);
            }
            else if (reply.err_code == 81) {
                throw new BrokerSecurityException(9074, 1443);
            }
            else if (reply.err_code == 13) {
                throw new BrokerNoPermissionException(9075, 1382);
            }
            // guess as to the actual problem...
            defaultBrokerException(9076, reply);
        }
        else {
            defaultBrokerException(9077, null);
        }
        // the line will not be reached
        return null;
       } catch (BrokerException ex) {
         ex.tag("BrokerAdminClient.getTerritoryGatewayACL");
         throw ex;
       }
    }

}
