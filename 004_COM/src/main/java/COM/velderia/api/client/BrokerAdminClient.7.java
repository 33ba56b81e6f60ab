package COM.velderia.api.client;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

/**
 * Represents a connection to a %Broker as an administrator.
 * Administrators can perform a number of administrative commands,  
 * such as getting detailed information about the %Broker and
 * the other %Brokers in the territory, getting detailed statistics 
 * about the %Broker and the territory, and creating, joining, and
 * leaving territories.
 */
public class BrokerAdminClient extends BrokerClient {

    /**
     * Shuts down the connected %broker.
     * <p>
     * If the %Broker replies with an error indicating
     * that the client does not have permission to perform the command,
     * a BrokerNoPermissionException is thrown.
     * <p>
     * If this command is attempted on a %Broker that is in a territory,
     * a BrokerInTerritoryException is thrown.
     * You must %Broker.leaveTerritory() before destroying the
     * individual brokers.
     */
    public void destroyBroker()
        throws BrokerException
    {
        try {
            BrokerReply reply;
            // Every command checks connected before building or sending a request, so a
            // disconnected client never reaches sendWithReconnect.
            if (!connected)
                throw new BrokerInvalidClientException(8415, 1230);
            int req_id = sendWithReconnect("br.del", "\n", null);
            // The reply is matched by session and request id. A null result means nothing arrived
            // within default_timeout, which is reported as a timeout rather than as a broker
            // error.
            reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(8417, 1450);
            // A reply_type of 2 is success and 1 is an error carrying err_code; any other type
            // goes to defaultBrokerException with no reply. All commands in this class follow this
            // pattern.
            if (reply.reply_type == 2) {
                // Local teardown happens only after the broker confirms the shutdown. On an error
                // reply the client keeps its connection, session and callbacks. connected is
                // cleared first, so a later call on this client fails at the connected check
                // before anything is sent.
                connected = false;
                cancelCallbacksInternal();
                removeClient();
                conn.release();
                conn.clearSession(sess_id);
                // The type cache is looked up through this client and deleted only if one exists.
                // A null result is normal and is skipped.
                BrokerTypeCache cache =
                    BrokerTypeCache.getTypeCacheInternal(this);
                if (cache != null)
                    cache.delete();
            }
            else if (reply.reply_type == 1) {
                // Error 200 means the broker is still a territory member and must leave the
                // territory before it can be destroyed.
                if (reply.err_code == 200)
                    throw new BrokerInTerritoryException(8593, 1571);
                if (reply.err_code == 13)
                    throw new BrokerNoPermissionException(8419, 1382);
                defaultBrokerException(8420, reply);
            } else
                defaultBrokerException(8421, null);
        }
        catch (BrokerException ex) {
            // Every BrokerException raised in the try is tagged with this method's name and
            // rethrown as the same object. This includes the exceptions this method throws itself.
            ex.tag("BrokerAdminClient.destroyBroker");
            throw ex;
        }

    }


    /**
     * Asks the %Broker to collect statistics and send a (local)
     * stats %event, which is returned.
     * <p>
     * If the %Broker replies with an error indicating
     * that the client does not have permission to perform the command,
     * a BrokerNoPermissionException is thrown.
     *
     * @return (local) stats event collected  by the %Broker
     */
    public BrokerEvent getBrokerStats()
        throws BrokerException
    {
        try {
            BrokerReply reply;
            if (!connected)
                throw new BrokerInvalidClientException(7860, 1230);
            int req_id = sendWithReconnect("br.stats", "\n", null);
            reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(7861, 1450);
            // Stats come back as binary event data in reply.data, not as text in reply_string.
            if (reply.reply_type == 2) 
                return BrokerEvent.fromBinData(null, reply.data);
            else if (reply.reply_type == 1) {
                if (reply.err_code == 13)
                    throw new BrokerNoPermissionException(8163, 1382);
                defaultBrokerException(7862, reply);
            } else
                defaultBrokerException(7863, null);
        }
        catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.getBrokerStats");
            throw ex;
        }

        // This is reached only if defaultBrokerException returns without throwing. Callers must
        // then handle a null result.
        return null;
    }


    /**
     * Asks the %Broker for its description and returns it.
     * <p>
     * If the %Broker replies with an error indicating
     * that the client does not have permission to perform the command,
     * a BrokerNoPermissionException is thrown.
     * <p>
     * The code usually looks like this:<br>
     * <pre>
     *  String description = broker.getBrokerDescription();
     *</pre>
     *
     * @return String describing the %Broker
     */
    public String getBrokerDescription()
        throws BrokerException
    {
        try {
            BrokerReply reply;
            if (!connected)
                throw new BrokerInvalidClientException(7864, 1230);
            int req_id = sendWithReconnect("br.getdesc", "\n", null);
            reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(7865, 1450);
            // The description is the single quoted string at the start of reply_string.
            if (reply.reply_type == 2) 
                return
                    BrokerConnection.parseQuotedStringFromString(
                        reply.reply_string, 0);
            else if (reply.reply_type == 1) {
                if (reply.err_code == 13)
                    throw new BrokerNoPermissionException(8164, 1382);
                defaultBrokerException(7866, reply);
            } else
                defaultBrokerException(7867, null);
        }
        catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.getBrokerDescription");
            throw ex;
        }

        return null;
    }
    
    /**
     * Sets the %Broker's description.
     * <p>
     * If the %Broker replies with an error indicating
     * that the client does not have permission to perform the command,
     * a BrokerNoPermissionException is thrown.
     * <p>
     * The code usually looks like this:<br>
     * <pre>
     *  broker.setBrokerDescription("Information from Client Group");
     *</pre>
     *
     * @param description String describing %broker
     */

    public void setBrokerDescription(String description)
        throws BrokerException
    {
        try {
            BrokerReply reply;
            if (!connected)
                throw new BrokerInvalidClientException(7868, 1230);
            // Null is rejected before anything is sent, so appendQuoted never sees it.
            if (description == null)
                throw new BrokerNullParameterException(7869, 1400, "description");
            // Arguments are sent as a leading space, the quoted value and a terminating newline.
            // Commands without arguments send only "\n".
            StringBuffer buf = new StringBuffer();
            buf.append(" ");
            appendQuoted(buf, description);
            buf.append("\n");
            int req_id =
                sendWithReconnect("br.setdesc", buf.toString(), null);
            reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(7870, 1450);
            if (reply.reply_type == 2)
                return;
            else if (reply.reply_type == 1) {
                if (reply.err_code == 13)
                    throw new BrokerNoPermissionException(8165, 1382);
                defaultBrokerException(7871, reply);
            } else
                defaultBrokerException(7872, null);
            }
        catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.setBrokerDescription");
            throw ex;
        }

    }

    
    /**
     * Tries to acquire the change lock. When done,
     * the application must release the lock using
     * releaseChangeLock().
     * <p>
     * If the connected %Broker is of an incompatible version that
     * does not support this command,
     * a BrokerIncompatibleVersionException is thrown.
     *
     * @return BrokerChangeLockInfo - whether the lock was acquired, and
     *         if it is already held, who holds it and since when
     */
    public BrokerChangeLockInfo acquireChangeLock()  throws BrokerException 
    {
      try {
          if (!connected)
              throw new BrokerInvalidClientException(9284, 1230);

          // Brokers reporting a version number below 1 lack the change-lock commands. The version
          // is checked before any request is sent.
          if (this.getBrokerVersionNumber() < 1)
            throw new BrokerIncompatibleVersionException(9362, 1208);

          int req_id =  sendWithReconnect("br.aqchangelock", "\n", null);
          BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
          if (reply == null)
              throw new BrokerTimeoutException(9285, 1450);
          
          // The info object is returned both when the lock is acquired and when another client
          // holds it. acquired is set only on a success reply.
          BrokerChangeLockInfo info = new BrokerChangeLockInfo();
          
          if (reply.reply_type == 2) {
              info.acquired = true;
          } else if (reply.reply_type == 1) {

              // Error 120 means the lock is held by someone else. The reply carries, in order: a
              // quoted client id, a numeric session id and a numeric lock time in seconds. This is
              // a normal result, not an exception.
              if (reply.err_code == 120) {
                  int end = 0;
                  int pos = 0;
                  end =  BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                  info.client_id =  BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
                  // Each find*End call must come before its parse with the same pos. end + 1 then
                  // skips the separator that follows the field.
                  pos = end +1;
                  end =  BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                  info.session_id = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
                  pos = end + 1;
                  // the lock time is sent in seconds
                  
                  end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                  int lock_time_stamp = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
                  pos = end + 1;
                  // Multiplying by 1000L widens to long before the product is formed. For example,
                  // 1,700,000,000 s becomes 1,700,000,000,000 ms, which would overflow int
                  // arithmetic.
                  info.lock_time = new BrokerDate(new Date(lock_time_stamp * 1000L), false);
                  
              } else 
                  defaultBrokerException(9286, reply);
          } else 
              defaultBrokerException(9287, null);
          // Reached with acquired set, or with the holder's details after error 120. Other error
          // replies go to defaultBrokerException.
          return info;
      }
        catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.acquireChangeLock");
            throw ex;
        }
    }
    
    /**
     * Release the change lock acquired by acquireChangeLock()
     * <p>
     * If the lock is not held, or is held by another client,
     * a BrokerBadStateException is thrown.
     * <p>
     * If the connected %Broker is of an incompatible version that
     * does not support this command,
     * a BrokerIncompatibleVersionException is thrown.
     */
    public void releaseChangeLock()  throws BrokerException 
    {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(9288, 1230);

            if (this.getBrokerVersionNumber() < 1)
            throw new BrokerIncompatibleVersionException(9363, 1208);
                
            int req_id =  sendWithReconnect("br.relchangelock", "\n", null);
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
            
            if (reply == null)
                throw new BrokerTimeoutException(9289, 1450);
            if (reply.reply_type == 2) {
                return;
            } else if (reply.reply_type == 1) {
                // Error 121 means no one holds the lock. Error 122 means another client holds it.
                if (reply.err_code == 121)
                    throw new BrokerBadStateException(9290, 1007);
                // The error-122 payload has the same layout as the error-120 reply in
                // acquireChangeLock: a quoted client id, a session id and a lock time in seconds.
                if (reply.err_code == 122) {
                    int end = 0;
                    int pos = 0;

                    // now parse the error

                    end =  BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                    String client_id =  BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
                    pos = end +1;
                    end =  BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                    int session_id = (int)BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
                    pos = end + 1;
                    // the lock time is sent in seconds

                    end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                    int lock_time_stamp = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
                    pos = end + 1;
                    BrokerDate lock_time = new BrokerDate(new Date(lock_time_stamp * 1000L), false);
                    
                    // The holder's identity and lock time are passed in the exception, so callers
                    // can report who holds the lock.
                    throw new BrokerBadStateException(9291, 1008,
                                                      client_id,
                                                      session_id, 
                                                      lock_time);
                } else 
                    defaultBrokerException(9292, reply);
            } else 
                defaultBrokerException(9293, null);
        }
        catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.releaseChangeLock");
            throw ex;
        }
    }
    

    /**
     * Gets the names and descriptions of all the %Broker in the %territory.
     * <p>
     * If the %Broker replies with an error indicating
     * that the client does not have permission to perform the command,
     * a BrokerNoPermissionException is thrown.
     * <p>
     * If the %Broker is not in a %territory, a BrokerNotInTerritoryException
     * is thrown.
     * <p>
     * The code usually looks like this:<br>
     * <pre>
     *  BrokerInfo[] infos = broker.getBrokersInTerritory();
     *  for(int i=0; i<infos.length; i++) {
     *    System.err.println("Name of broker is "+infos[i].broker_name);
     *  }
     *</pre>
     *
     * @return arrays of BrokerInfo objects, one per %Broker in %territory
     */
    public BrokerInfo[] getBrokersInTerritory() throws BrokerException 
    {
        try {
            BrokerReply reply;
            if (!connected)
                throw new BrokerInvalidClientException(6048, 1230);
            int req_id = sendWithReconnect("br.listbr", "\n", null);
            reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(6049, 1450);
            // The success reply is a quoted territory name, a numeric broker count, then five
            // quoted strings per broker.
            if (reply.reply_type == 2) {
                int pos = 0;
                int end = 0;
                String terr_st;
                end = 
                    BrokerConnection.findQuotedStringEnd(reply.reply_string,
                                                         pos);
                terr_st = 
                    BrokerConnection.parseQuotedStringFromString(reply.reply_string,
                                                                 pos);
                pos = end + 1;
                end = 
                    BrokerConnection.findNumericParamEnd(reply.reply_string,
                                                         pos);
                int count = (int)BrokerConnection.parseNumberFromString(reply.reply_string,
                                                                        pos, 
                                                                        end);
                pos = end + 1;
                // A count of 0 yields an empty array, not null. The loop must consume exactly
                // count groups of five strings.
                BrokerInfo[] infos = new BrokerInfo[count];

                for (int i = 0; i < count; i++) {
                    infos[i] = new BrokerInfo();
                    // The territory name appears once in the reply and is copied into every
                    // BrokerInfo.
                    infos[i].territory_name = terr_st;
                    end = 
                        BrokerConnection.findQuotedStringEnd(reply.reply_string,
                                                             pos);
                    infos[i].broker_name = 
                            BrokerConnection.parseQuotedStringFromString(reply.reply_string,
                                                                         pos);
                    pos = end + 1;
                    end = 
                        BrokerConnection.findQuotedStringEnd(reply.reply_string,
                                                             pos);
                    infos[i].broker_host = 
                            BrokerConnection.parseQuotedStringFromString(reply.reply_string,
                                                                         pos);
                    pos = end + 1;
                    end = 
                        BrokerConnection.findQuotedStringEnd(reply.reply_string,
                                                             pos);
                    infos[i].description = 
                            BrokerConnection.parseQuotedStringFromString(reply.reply_string,
                                                                         pos);
                    pos = end + 1;
                    end = 
                        BrokerConnection.findQuotedStringEnd(reply.reply_string,
                                                             pos);
                    // The fourth and fifth strings of each group are parsed only to advance pos
                    // past them; their values are not kept. Removing these steps would misalign
                    // every following broker.
                    String temp_st = 
                            BrokerConnection.parseQuotedStringFromString(reply.reply_string,
                                                                         pos);
                    pos = end + 1;
                    end = 
                        BrokerConnection.findQuotedStringEnd(reply.reply_string,
                                                             pos);
                    temp_st = 
                            BrokerConnection.parseQuotedStringFromString(reply.reply_string,
                                                                         pos);
                    pos = end + 1;
                }
                return infos;
            } else if (reply.reply_type == 1) {
                // Error 208 means this broker is not in any territory.
                if (reply.err_code == 208)
                    throw new BrokerNotInTerritoryException(6050, 1680);
                if (reply.err_code == 13)
                    throw new BrokerNoPermissionException(6051, 1382);
                defaultBrokerException(8550, reply);
            } else
                defaultBrokerException(8551, null);
        }
        catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.getBrokersInTerritory");
            throw ex;
        }

        return null;
    }   


    /**
     * Gets statistical information about the %territory and
     * and all the %Broker in it. 
     * <p>
     * If the %Broker replies with an error indicating
     * that the client does not have permission to perform the command,
     * a BrokerNoPermissionException is thrown.
     * <p>
     * If the %Broker is not in a %territory, a BrokerNotInTerritoryException
     * is thrown.
     *
     * @see BrokerEvent
     *
     * @return BrokerEvent holding the %territory statistics
     */
    public BrokerEvent getTerritoryStats()
        throws BrokerException
    {
        try {
            BrokerReply reply;
            if (!connected)
                throw new BrokerInvalidClientException(8552, 1230);
            int req_id = sendWithReconnect("br.terrstats", "\n", null);
            reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(8553, 1450);
            // Territory stats also arrive as binary event data in reply.data.
            if (reply.reply_type == 2) {
                return BrokerEvent.fromBinData(null, reply.data);
            } else if (reply.reply_type == 1) {
                if (reply.err_code == 208)
                    throw new BrokerNotInTerritoryException(8554, 1680);
                if (reply.err_code == 13)
                    throw new BrokerNoPermissionException(8555, 1382);
                defaultBrokerException(8556, reply);
            } else
                defaultBrokerException(8557, null);
        }
        catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.getTerritoryStats");
            throw ex;
        }

        return null;
    }


    /**
     * Tells the %Broker to create a new %territory with the
     * given name.
     * <p>
     * If the %Broker replies with an error indicating
     * that the client does not have permission to perform the command,
     * a BrokerNoPermissionException is thrown.
     * <p>
     * If this command is attempted on %Broker that is already in
     * a %territory, a BrokerInTerritoryException is thrown.
     * You must call %Broker.leaveTerritory() before create a %territory.
     * <p>
     * If territory_name contains any characters that are not printable,
     * or the %Broker rejects the name, a
     * BrokerInvalidTerritoryNameException is thrown.
     *
     * @param territory_name territory name to create
     */
    public void createTerritory(String territory_name)
        throws BrokerException
    {
        try {
            BrokerReply reply;
            if (!connected)
                throw new BrokerInvalidClientException(8558, 1230);
            if (territory_name == null)
                throw new BrokerNullParameterException(8559, 1400, "territory_name");
            // Names with non-printable characters are rejected locally, before sending. The broker
            // may still reject a printable name with error 106.
            if (!BrokerPacked.isPrintable(territory_name))
                throw new
                    BrokerInvalidTerritoryNameException(8560, 1670, territory_name);
            StringBuffer buf = new StringBuffer();
            buf.append(' ');
            appendQuoted(buf, territory_name);
            buf.append('\n');
            int req_id = sendWithReconnect("br.setterr", buf.toString(), null);
            reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(8561, 1450);
            if (reply.reply_type == 2)
                return;
            else if (reply.reply_type == 1) {
                if (reply.err_code == 200)
                    throw new BrokerInTerritoryException(8562, 1570);
                if (reply.err_code == 106)
                    throw
                        new
                        BrokerInvalidTerritoryNameException(8563, 1670,
                                                            territory_name);
                // Errors 80 and 13 both raise BrokerNoPermissionException but with different
                // message ids (1386 and 1382), so callers can tell them apart.
                if (reply.err_code == 80)
                    throw new BrokerNoPermissionException(8596, 1386);
                if (reply.err_code == 13)
                    throw new BrokerNoPermissionException(8564, 1382);
                defaultBrokerException(8565, reply);
            } else
                defaultBrokerException(8566, null);
        }
        catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.createTerritory");
            throw ex;
        }

    }


    /**
     * Tells this %Broker to join the %territory that the given
     * %Broker belongs to .  
     * <p>
     * If the %Broker replies with an error indicating
     * that the client does not have permission to perform the command,
     * a BrokerNoPermissionException is thrown.
     * If this %Broker is already in a %territory, a BrokerInTerritoryException
     * is thrown.
     * If the join fails because of conflicting event types or
     * client groups, their names are returned in a
     * BrokerJoinFailureInfo.
     * <p>
     * If the host name specified could not be resolved by a
     * host lookup, or if no %Broker of that name is found, then either
     * a BrokerHostNotFoundException or a BrokerUnknownBrokerNameException
     * is thrown.
     * <p>
     * The code usually looks like this:<br>
     * <pre>
     *  broker.joinTerritory(broker_host, broker_name);
     *</pre>
     *
     * @param broker_host host name or dot decimal address of host 
     *                    executing target %Broker
     * @param broker_name name of target %Broker
     * @return null if joined, otherwise the conflicting names
     */
    public BrokerJoinFailureInfo joinTerritory(String broker_host, String broker_name)
        throws BrokerException
    {
        try {
            BrokerReply reply;
            if (!connected)
                throw new BrokerInvalidClientException(8567, 1230);
            if (broker_host == null)
                throw new BrokerNullParameterException(8568, 1400, "broker_host");
            if (broker_name == null)
                throw new BrokerNullParameterException(8569, 1400, "broker_name");
            // broker_host may carry a port. The host part is resolved here, so the broker receives
            // an address rather than a name.
            String temp_name = getHostFromString(broker_host);
            int temp_port = getPortFromString(broker_host);
            InetAddress addr;
            try {
                // loopback names are sent as the local host's address
                if ((temp_name.equals("localhost")) ||
                    (temp_name.equals("127.0.0.1")))
                    addr = InetAddress.getLocalHost();
                else
                    addr = InetAddress.getByName(temp_name);
            } catch (UnknownHostException ex2) {
                // A failed lookup is reported with the caller's original broker_host string.
                throw new BrokerHostNotFoundException(8658, 1192, broker_host);
            }
            // From here temp_name holds the resolved numeric address. Later exceptions that
            // include temp_name therefore report this address, not the name the caller passed.
            temp_name = addr.getHostAddress();
            StringBuffer buf = new StringBuffer();
            buf.append(' ');
            if (temp_port != 6849)
                appendQuoted(buf, temp_name+":"+temp_port);
            else
                appendQuoted(buf, temp_name);
            buf.append(' ');
            appendQuoted(buf, broker_name);
            buf.append('\n');
            int req_id = sendWithReconnect("br.jointerr", buf.toString(), null);
            reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(8570, 1450);
            // A null return means the join succeeded. A non-null BrokerJoinFailureInfo is returned
            // only for error 210.
            if (reply.reply_type == 2)
                return null;
            else if (reply.reply_type == 1) {
                if (reply.err_code == 200)
                    throw new BrokerInTerritoryException(8571, 1570);
                else if (reply.err_code == 210) {
                    // Error 210 lists conflicts as a count followed by that many quoted event type
                    // names. This is then repeated for client group names. Both arrays may be
                    // empty.
                    int pos = 0;
                    int end =
                        BrokerConnection.findNumericParamEnd(reply.reply_string,
                                                             pos);
                    int num =
                        (int)
                        BrokerConnection.parseNumberFromString(reply.reply_string,
                                                               pos, end);
                    pos = end + 1;

                    BrokerJoinFailureInfo info = new BrokerJoinFailureInfo();
                    info.event_type_names = new String[num];
                    
                    int i; 
                    for (i = 0; i < num; i++) {
                        end =
                            BrokerConnection.findQuotedStringEnd(reply.reply_string,
                                                                 pos);
                        info.event_type_names[i] =
                                BrokerConnection.parseQuotedStringFromString(reply.reply_string,
                                                                             pos);
                        pos = end + 1;
                    }

                    // pos must already sit after the last event type name for the second count to
                    // be read correctly.
                    end =
                        BrokerConnection.findNumericParamEnd(reply.reply_string,
                                                             pos);
                    num =
                        (int)
                        BrokerConnection.parseNumberFromString(reply.reply_string,
                                                               pos, end);
                    pos = end + 1;

                    info.client_group_names = new String[num];

                    for (i = 0; i < num; i++) {
                        end =
                            BrokerConnection.findQuotedStringEnd(reply.reply_string,
                                                                 pos);
                        info.client_group_names[i] =
                                BrokerConnection.parseQuotedStringFromString(reply.reply_string,
                                                                             pos);
                        pos = end + 1;
                    }
                    return info; 
                } else if (reply.err_code == 203) {
                    // the detailed error code leads the reply string
                    int end =
                        BrokerConnection.findNumericParamEnd(reply.reply_string,
                                                             0);
                    // Error 203 wraps a detailed code from the join attempt. The detailed code is
                    // mapped separately from the outer err_code, and some values map to different
                    // message ids, such as 208 giving 1681 here versus 1680 elsewhere.
                    int err_code = (int)BrokerConnection.parseNumberFromString(reply.reply_string,
                                                                   0, end);

                    // Every inner code throws. Unknown inner codes become BrokerFailureException
                    // carrying the raw reply_string, so error 203 never reaches
                    // defaultBrokerException.
                    if (err_code == 208)
                        throw new BrokerNotInTerritoryException(8572, 1681);
                    else if (err_code == 45)
                        throw new BrokerUnknownBrokerNameException(8574, 1462, broker_name, temp_name, temp_port);
                    else if (err_code == 205)
                        throw new BrokerFailureException(8616, 1017, 0, reply.reply_string);
                    else if (err_code == 24)
                        throw new BrokerFailureException(8986, 2014);
                    else if (err_code == 13)
                        throw new BrokerNoPermissionException(9122, 1382);
                    else if (err_code == 533)
                        throw new BrokerSSLTerritoryException(6844, 2400, temp_name, temp_port);
                    else if (err_code == 202)
                        throw new BrokerNotRunningException(9349, 1020, temp_name, temp_port);
                    else
                        throw new BrokerFailureException(8594, 1016, 0, reply.reply_string);
                } else if (reply.err_code == 209)
                    throw new BrokerOutOfRangeException(8854, 2426);
                else if (reply.err_code == 205)
                    throw new BrokerFailureException(8859, 2013);
                else if (reply.err_code == 24)
                    throw new BrokerFailureException(6052, 2014);
                else if (reply.err_code == 44)
                    throw new BrokerUnknownBrokerNameException(8597, 1464, broker_name, temp_name, temp_port);
                else if (reply.err_code == 201)
                    throw new BrokerHostNotFoundException(8573, 1192, broker_host);
                else if (reply.err_code == 80) {
                    // Error 80 uses a different message id from error 13, matching
                    // createTerritory.
                    throw new BrokerNoPermissionException(8595, 1386);
                } else if (reply.err_code == 81)
                    throw new BrokerSecurityException(6053, 1445);
                else if (reply.err_code == 204)
                    throw new BrokerFailureException(8615, 1016, 204, reply.reply_string);
                else if (reply.err_code == 533)
                    throw new BrokerSSLTerritoryException(6845, 2400, temp_name, temp_port);
                else if (reply.err_code == 202)
                    throw new BrokerNotRunningException(9348, 1020, temp_name, temp_port);
                else if (reply.err_code == 13)
                    throw new BrokerNoPermissionException(8575, 1382);
                else if (reply.err_code == 16) {
                    throw new BrokerFailureException(6841, 2015);
                }
                else {
                    // Only outer error codes not listed above fall through to
                    // defaultBrokerException.
                    defaultBrokerException(8576, reply);
                }
            } else
                defaultBrokerException(8577, null);
        }
        catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.joinTerritory");
            throw ex;
        }

        return null;
    }

    /**
     * Tells the %Broker to leave the %territory to which it belongs.
     * <p>
     * If the %Broker replies with an error indicating
     * that the client does not have permission to perform the command,
     * a BrokerNoPermissionException is thrown.
     * If this %Broker is not in a %territory, a BrokerNotInTerritoryException
     * is thrown.
     * <p>
     * The code usually looks like this:<br>
     * <pre>
     *  broker.leaveTerritory(1000, false);
     *</pre>
     *
     * @param msecs timeout value in milliseconds to wait for 
     *         communication with the %Broker
     * @param forced whether to force the %Broker to leave
     */
    public void leaveTerritory(int msecs, boolean forced)
        throws BrokerException
    {
        try {
            BrokerReply reply;
            if (!connected)
                throw new BrokerInvalidClientException(8578, 1230);
            String param;
            // Forcing is sent as an extra " -forced" argument. Without it the request carries no
            // arguments.
            if (forced)
                param = " -forced\n";
            else
                param = "\n"; 
            int req_id = sendWithReconnect("br.leaveterr", param, null);
            // This command waits for the caller's msecs rather than default_timeout. A reply
            // arriving later is reported as a timeout.
            reply = conn.getReply(sess_id, req_id, msecs);
            if (reply == null)
                throw new BrokerTimeoutException(8579, 1450);
            if (reply.reply_type == 2)
                return;
            else if (reply.reply_type == 1) {
                if (reply.err_code == 208)
                    throw new BrokerNotInTerritoryException(8580, 1680);
                if (reply.err_code == 205)
                    throw new BrokerFailureException(8860, 2013);
                // Error 213 is accepted as a successful leave and returns without an exception.
                if (reply.err_code == 213)
                    return; 
                if (reply.err_code == 13)
                    throw new BrokerNoPermissionException(8581, 1382);
                defaultBrokerException(8582, reply);
            } else
                defaultBrokerException(8583, null);
        }
        catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.leaveTerritory");
            throw ex;
        }
    }

}
