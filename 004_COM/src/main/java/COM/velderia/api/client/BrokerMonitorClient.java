package COM.velderia.api.client;

import COM.velderia.api.client.enums.KeystoreType;
import COM.velderia.api.client.enums.TruststoreType;

import java.util.MissingResourceException;
import java.util.Vector;

/**
 * The BrokerMonitorClient class provides an
 * interface to communicate with the Broker Monitor. This provides an interface
 * to get the status from the Broker Monitor.
 */
public class BrokerMonitorClient
{
  /**
   * The default port number of the Broker Monitor process.
   */
  public static final int BROKER_MONITOR_DEFAULT_PORT = 6850;

  /**
   * Create an interface to the Broker Monitor program.
   * The <code>BrokerMonitorClient</code> establishes the connection with the
   * Broker Monitor running on host <code>broker_host</code>. The 
   * <code>broker_host</code> string may contain a port number
   * in the format <code>hostname:port</code>.
   * @param broker_host the String host identification
   * @exception BrokerNullParameterException
   * Generated if the <code>broker_host</code> parameter is
   * <code>null</code>
   * @exception BrokerNotRunningException
   * Generated if there is no Broker
   * Monitor running on the host specified by <code>broker_host</code>
   * @exception BrokerIncompatibleVersionException
   * Generated if the Broker Monitor protocol version is incompatible with the client
   * @exception BrokerCommFailureException
   * Generated if a communications failure occurs.
   * @exception BrokerTimeoutException
   * Generated if the <code>BrokerClient</code> does not get
   *  the reply from the Broker Monitor with in the timeout period
   */
  public BrokerMonitorClient(String broker_host) throws BrokerException
  {
    // Passing null selects a freshly built default descriptor rather than a copy of a caller's
    // one.
    this(broker_host, null);
  }

  /**
   * Create an interface to the Broker Monitor program.
   * The <code>BrokerMonitorClient</code> establishes the connection with the
   * Broker Monitor running on host <code>broker_host</code>. The 
   * <code>broker_host</code> string may contain a port number
   * in the format <code>hostname:port</code>.
   * @param broker_host the String host identification
   * @param desc the connection descriptor to use, or <code>null</code> for a default one
   * @exception BrokerNullParameterException
   * Generated if the <code>broker_host</code> parameter is
   * <code>null</code>
   * @exception BrokerNotRunningException
   * Generated if there is no Broker
   * Monitor running on the host specified by <code>broker_host</code>
   * @exception BrokerIncompatibleVersionException
   * Generated if the Broker Monitor protocol version is incompatible with the client
   * @exception BrokerCommFailureException
   * Generated if a communications failure occurs.
   * @exception BrokerTimeoutException
   * Generated if the <code>BrokerClient</code> does not get
   *  the reply from the Broker Monitor with in the timeout period
   */
  public BrokerMonitorClient(String broker_host, BrokerConnectionDescriptor desc) 
    throws BrokerException
  {
    try
    {
      if ( broker_host == null )
        throw new BrokerNullParameterException(8741,
	  BrokerException.MINOR_NULL_PARAM,
	  "broker_host");

      // A supplied descriptor is copied, so later changes the caller makes to it do not reach this
      // client's connection.
      if ( desc != null )
      {
        // Duplicate the descriptor
        descriptor = new BrokerConnectionDescriptor(desc);
      }
      else
      {
        // Create a default descriptor
        descriptor = new BrokerConnectionDescriptor();

        // If a keystore is set, clear the certificate settings
        if (descriptor.getSSLKeystore() != null)
          descriptor.setSSLCertificate(null, null,
	    KeystoreType.PKCS12, TruststoreType.JKS, null);
      }

      // Parse out the host and port values
      parsePort(broker_host);

      // Try to connect to the Broker Monitor
      connectToMonitor();
    }
    catch (BrokerException ex)
    {
      // Every BrokerException leaving the constructor is tagged with the class name before
      // rethrowing, so the failing entry point can be identified.
      ex.tag("BrokerMonitorClient");
      throw ex;
    }
  }

  /**
   * Perform application tear-down. destroy () method should be called anytime 
   * a <code>BrokerMonitorClient</code> is no longer needed. 
   * @exception BrokerInvalidClientException
   * Generated if the client is in invalid state for performing 
   * specified operation.
   * @exception BrokerTimeoutException
   * Generated if the <code>BrokerClient</code> does not get
   *  the reply from the Broker with in the timeout period
   */
  public void destroy() throws BrokerException
  {
    try
    {
      // Verify the status
      if ( !connected )
        throw new BrokerInvalidClientException(8742,
          BrokerException.MINOR_INVALID_CLIENT);

      // The inner finally marks the client disconnected and releases the connection and session
      // even when the close request times out or fails, so a second destroy call is refused as an
      // invalid client.
      try
      {
        // Send the request
        int req_id = sendData("sv.close", "\n", null);

        // Wait for the reply
        BrokerReply reply = conn.getReply(sess_id, req_id,
          BrokerClient.default_timeout);

        if ( reply == null )
        {
          throw new BrokerTimeoutException(8743, 
	    BrokerException.MINOR_TIMEOUT);
        }

        // Check for a successful reply
        if ( reply.reply_type != 2)
        {
          // Handle the failure
          if ( reply.reply_type == 1 )
          {
            // defaultBrokerException builds an exception from the error reply; reply type 1
            // carries an error code, any other non-success type is treated as unexpected.
            BrokerClient.defaultBrokerException(8744, reply);
          }
          else
          {
            BrokerClient.defaultBrokerException(8745, null);
          }
        }
      }
      finally
      {
        // Clean up
        connected = false;
        // The connection is released before its session is cleared; both run regardless of the
        // reply outcome.
        conn.release();
        conn.clearSession(sess_id);
      }
    }
    catch (BrokerException ex)
    {
      ex.tag("BrokerMonitorClient.destroy");
      throw ex;
    }
  }

  /**
   * Get the Broker Monitor's host name.
   * @return String representing broker monitor connection host name
   */
  public String getHostName()
  {
    return host_name;
  }

  /**
   * Get the Broker Monitor's port number.
   * @return int representing broker monitor connection port number
   */
  public int getPort()
  {
    return port;
  }

  /** 
   * Get the Broker server status.
   * @param port the port on which the broker server is listening
   * @return int server status
   * @exception BrokerUnknownServerException
   * Generated if the server given in the
   * parameter is not a valid one
   * @exception BrokerInvalidClientException
   * Generated if the client is in invalid 
   * state for performing specified operation.
   * @exception BrokerTimeoutException
   * Generated if the <code>BrokerClient</code> does not get
   *  the reply from the Broker with in the timeout period
   */
  public int getServerRunStatus(int port) throws BrokerException
  {
    try
    {
      // Verify the status
      if ( !connected )
        throw new BrokerInvalidClientException(8746,
          BrokerException.MINOR_INVALID_CLIENT);

      // Send the request
      int req_id = sendData("sv.getservers", " " + port +
        "\n", null);

      // Wait for the reply
      BrokerReply reply = conn.getReply(sess_id, req_id,
        BrokerClient.default_timeout);

      if ( reply == null )
      {
        throw new BrokerTimeoutException(8747, 
	  BrokerException.MINOR_TIMEOUT);
      }

      // Check for a successful reply
      if ( reply.reply_type == 2)
      {
        // Servers list
        // Format:
        // OK <size>
        //   (<data_dir> <port> <executable> <description> <status>)
        int pos = 0;
        // Only the status of the first listed server is wanted: this skips the count, data
        // directory, port, executable and description fields in the order the reply lists them.
        int end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
        pos = end+1;

        end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
        pos = end+1;

        end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
        pos = end+1;

        end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
        pos = end+1;

        end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
        pos = end+1;

        // The end of the status string is computed but unused; parseQuotedStringFromString starts
        // from pos and finds the quote itself.
        end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
        return parseStatus(BrokerConnection.parseQuotedStringFromString(reply.reply_string,
	  pos));
      }
      else if ( reply.reply_type == 1 )
      {
        // Both error code 45 and error code 44 are reported to the caller as an unknown server for
        // the given port.
        if (reply.err_code == 45) // unknown server
          throw new BrokerUnknownServerException(8748, 
	    BrokerException.MINOR_UNKNOWN_SERVER, port);

	if (reply.err_code == 44) // bad parameter
          throw new BrokerUnknownServerException(8948, 
	    BrokerException.MINOR_UNKNOWN_SERVER, port);

        // Any other error
        BrokerClient.defaultBrokerException(8749, reply);
      }
      else // Unexpected reply type
      {
        BrokerClient.defaultBrokerException(8750, null);
      }
      // Unreachable when defaultBrokerException always throws; the return only satisfies Java's
      // definite-return rule.
      return 0;	// To make the compiler flow analysis happy
    }
    catch (BrokerException ex)
    {
      ex.tag("BrokerMonitorClient.getServerRunStatus");
      throw ex;
    }
  }

  /** 
   * Get the servers list from the Broker Monitor.
   * @return array of <code>BrokerServerInfo</code>
   * @exception BrokerInvalidClientException
   * Generated if the client is in invalid 
   * state for performing specified operation.
   * @exception BrokerTimeoutException
   * Generated if the <code>BrokerClient</code> does not get
   *  the reply from the Broker with in the timeout period
   */
  public BrokerServerInfo[] getServers() throws BrokerException
  {
    try
    {
      // Verify the status
      if ( !connected )
        throw new BrokerInvalidClientException(8751,
          BrokerException.MINOR_INVALID_CLIENT);

      // Send the request
      int req_id = sendData("sv.getservers", "\n", null);

      // Wait for the reply
      BrokerReply reply = conn.getReply(sess_id, req_id,
        BrokerClient.default_timeout);

      if ( reply == null )
      {
        throw new BrokerTimeoutException(8752, 
	  BrokerException.MINOR_TIMEOUT);
      }

      // Check for a successful reply
      if ( reply.reply_type == 2)
      {
        // Servers list
        // Format:
        // OK <size>
        //   (<data_dir> <port> <executable> <description> <status>)
        int pos = 0;
        int end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
        // The leading count sizes the array; a count of 0 yields an empty array and no fields are
        // read.
        int size = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
        pos = end+1;

        BrokerServerInfo[] servers = new BrokerServerInfo[size];

        // Each entry consumes five fields in fixed order, and pos advances one past each field end
        // to skip the separator, so a reply with fewer fields than the count claims will misparse.
        for ( int i = 0; i < size; i++ )
        {
          servers[i] = new BrokerServerInfo();

          end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
          servers[i].data_directory =
            BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
          pos = end+1;

          end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
          servers[i].port = 
            BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
          pos = end+1;

          end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
          servers[i].executable = 
            BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
          pos = end+1;

          end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
          servers[i].description = 
            BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
          pos = end+1;

          end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
          servers[i].status =
            parseStatus(BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos));
          pos = end+1;
        }
        return servers;
      }
      else if ( reply.reply_type == 1 )
      {
        BrokerClient.defaultBrokerException(8753, reply);
      }
      else // Unexpected reply type
      {
        BrokerClient.defaultBrokerException(8754, null);
      }
      return null;	// To make the compiler flow analysis happy
    }
    catch (BrokerException ex)
    {
      ex.tag("BrokerMonitorClient.getServers");
      throw ex;
    }
  }

  /** 
   * Instruct the Broker Monitor to start the specified Broker server.
   * @param port the port on which the broker server is listening
   * @exception BrokerUnknownServerException 
   * Generated if the identifier given
   * is not a valid server identifier.
   * @exception BrokerTimeoutException
   * Generated if the <code>BrokerClient</code> does not get
   *  the reply from the Broker with in the timeout period
   * @exception BrokerInvalidClientException
   * Generated if the client is in invalid 
   * state for performing specified operation.
   */
  public void startServer(int port) throws BrokerException
  {
    try
    {
      // Verify the status
      if ( !connected )
        throw new BrokerInvalidClientException(8755,
          BrokerException.MINOR_INVALID_CLIENT);

      // Send the request
      int req_id = sendData("sv.start", " " + port +
        "\n", null);

      // Wait for the reply
      BrokerReply reply = conn.getReply(sess_id, req_id,
        BrokerClient.default_timeout);

      if ( reply == null )
      {
        throw new BrokerTimeoutException(8756, 
	  BrokerException.MINOR_TIMEOUT);
      }

      // Check for a successful reply
      if ( reply.reply_type == 2)
      {
        // Successful
      }
      else if ( reply.reply_type == 1 )
      {
        if (reply.err_code == 45) // unknown server
          throw new BrokerUnknownServerException(8757, 
	    BrokerException.MINOR_UNKNOWN_SERVER, port);
	// Error code 252 from a start request is reported as a timeout with its own minor code,
	// distinct from the 1450 used when no reply arrives at all.
	if (reply.err_code == BrokerClient.AWPR_ERROR_BROKER_START_TIMEOUT)
	{
	  throw new BrokerTimeoutException(8967,
	    BrokerException.MINOR_TIMEOUT_START);
	}

        // Any other error
        BrokerClient.defaultBrokerException(8758, reply);
      }
      else // Unexpected reply type
      {
        BrokerClient.defaultBrokerException(8759, null);
      }
    }
    catch (BrokerException ex)
    {
      ex.tag("BrokerMonitorClient.startServer");
      throw ex;
    }
  }

  /** 
   * Tells the Broker Monitor to reload its configuration from the persistence 
   * store. It causes the Broker Monitor to refresh the status across all the brokers under its
   * care.
   * @exception BrokerTimeoutException Generated if the <code>BrokerClient</code> 
   * does not get the reply from the Broker with in the timeout period
   * @exception BrokerInvalidClientException 
   * Generated if the <code>BrokerClient</code> is 
   * in an invalid state for performing the specified operation
   */
  public void reloadConfig() throws BrokerException
  {
    try
    {
      // Verify the status
      if ( !connected )
        throw new BrokerInvalidClientException(8760,
          BrokerException.MINOR_INVALID_CLIENT);

      // Send the request
      int req_id = sendData("sv.refresh", "\n", null);

      // Wait for the reply
      BrokerReply reply = conn.getReply(sess_id, req_id,
        BrokerClient.default_timeout);

      if ( reply == null )
      {
        throw new BrokerTimeoutException(8761, 
	  BrokerException.MINOR_TIMEOUT);
      }

      // Check for a successful reply
      if ( reply.reply_type != 2)
      {
        // Handle the failure
        if ( reply.reply_type == 1 )
        {
          BrokerClient.defaultBrokerException(8762, reply);
        }
        else
        {
          BrokerClient.defaultBrokerException(8763, null);
        }
      }
    }
    catch (BrokerException ex)
    {
      ex.tag("BrokerMonitorClient.reloadConfig");
      throw ex;
    }
  }

  /**
   * This method causes the Broker Monitor to refresh its stored status of the
   * specified broker.
   * @param port the port on which the broker server is listening 
   * @exception BrokerInvalidClientException Generated if the client is in 
   * invalid state for performing specified operation.
   * @exception BrokerTimeoutException Generated if the <code>BrokerClient</code> 
   * does not get the reply from the Broker with in the timeout period
   * @exception BrokerUnknownServerException Generated if the broker specified 
   * by the port parameter is unknown
   */
  public void reloadConfigForServer(int port) throws BrokerException
  {
    try
    {
      // Verify the status
      if ( !connected )
        throw new BrokerInvalidClientException(8764,
          BrokerException.MINOR_INVALID_CLIENT);

      // Same command as reloadConfig but with the port appended, which limits the refresh to one
      // server.
      int req_id = sendData("sv.refresh", " " + port +
        "\n", null);

      // Wait for the reply
      BrokerReply reply = conn.getReply(sess_id, req_id,
        BrokerClient.default_timeout);

      if ( reply == null )
      {
        throw new BrokerTimeoutException(8765, 
	  BrokerException.MINOR_TIMEOUT);
      }

      // Check for a successful reply
      if ( reply.reply_type == 2)
      {
        // Successful
      }
      else if ( reply.reply_type == 1 )
      {
        if (reply.err_code == 45) // unknown server
          throw new BrokerUnknownServerException(8766, 
	    BrokerException.MINOR_UNKNOWN_SERVER, port);

        // Any other error
        BrokerClient.defaultBrokerException(8767, reply);
      }
      else // Unexpected reply type
      {
        BrokerClient.defaultBrokerException(8768, null);
      }
    }
    catch (BrokerException ex)
    {
      ex.tag("BrokerMonitorClient.reloadConfigForServer");
      throw ex;
    }
  }

  /**
   * Get the Broker Monitor protocol version number.
   * @return version the protocol version
   */
  public int getVersionNumber()
  {
    return protocol_version;
  }

  /**
   * Gets the version of the Broker Monitor being contacted.
   * @return String with label and version number
   * @exception BrokerInvalidClientException 
   * Generated if the <code>BrokerClient</code> is 
   * in an invalid state for performing the specified operation
   * @exception BrokerTimeoutException Generated if the <code>BrokerClient</code> 
   * does not get the reply from the Broker with in the timeout period
   */
  public String getVersion() throws BrokerException
  {
    try
    {
      // Verify the status
      if ( !connected )
        throw new BrokerInvalidClientException(8769,
          BrokerException.MINOR_INVALID_CLIENT);
  
      // Send the request
      int req_id = sendData("sv.version", "\n", null);
  
      // Wait for the reply
      BrokerReply reply = conn.getReply(sess_id, req_id,
        BrokerClient.default_timeout);
  
      if ( reply == null )
      {
	throw new BrokerTimeoutException(8770,
	  BrokerException.MINOR_TIMEOUT);
      }
  
      // Check for a successful reply
      if ( reply.reply_type == 2)
      {
	// Get the quoted string
	return BrokerConnection.parseQuotedStringFromString(
	  reply.reply_string, 0);
      }
      else if ( reply.reply_type == 1 )
      {
        BrokerClient.defaultBrokerException(8771, reply);
      }
      else // Unexpected reply type
      {
        BrokerClient.defaultBrokerException(8772, null);
      }
  
      return null;	// To make the compiler flow analysis happy
    }
    catch (BrokerException ex)
    {
      ex.tag("BrokerMonitorClient.getVersion");
      throw ex;
    }
  }

  /**
   * Get the status of the Broker Monitor Log for the specified broker.
   * <code>BrokerServerLogInfo</code>  contains information about the status of 
   * the brokers logs and not individual log entries.
   * <p>
   * If the protocol version is too old,
   * then <code>BrokerIncompatibleVersionException</code> will be thrown
   * <p>
   * An <code>BrokerNoPermissionException</code> will be thrown if you do not have
   * the required permission
   * @param base_port the broker port
   * @return <code>BrokerServerLogInfo</code>
   * @see BrokerServerLogInfo
   * @exception BrokerInvalidClientException 
   * Generated if the client is not connected
   * @exception BrokerIncompatibleVersionException
   * Generated if previous version of broker monitor is encountered
   * @exception BrokerNoPermissionException
   * Generated if the user does not have the required permission
   * @exception BrokerTimeoutException Generated if the <code>BrokerClient</code> 
   * does not get the reply from the Broker with in the timeout period
   */
  public BrokerServerLogInfo getServerLogStatus(int base_port) 
    throws BrokerException
  {
    try
    {
      // Verify the status
      if ( !connected )
        throw new BrokerInvalidClientException(9310,
          BrokerException.MINOR_INVALID_CLIENT);
  
      // Verify the protocol version
      if ( protocol_version < 1 )
        throw new BrokerIncompatibleVersionException(9342,
          BrokerException.MINOR_SERVER_LOG_NOT_SUPPORTED);
  
      StringBuffer buf = new StringBuffer();
      buf.append(' ');
      buf.append(base_port);
      buf.append('\n');
  
      // Send the request
      int req_id = sendData("sv.logstats", buf.toString(), null);
  
      // Wait for the reply
      BrokerReply reply = conn.getReply(sess_id, req_id,
        BrokerClient.default_timeout);
  
      if ( reply == null )
      {
	throw new BrokerTimeoutException(9311,
	  BrokerException.MINOR_TIMEOUT);
      }
  
      // Check for a successful reply
      if ( reply.reply_type == 2 )
        return BrokerServerLogInfo.parseInfo(reply.reply_string);
      else if ( reply.reply_type == 1 )
      {
        if ( reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION ) // no permission
          throw new BrokerNoPermissionException(9312,
	      BrokerException.MINOR_ADMIN_NO_PERMISSION);
  
        // Any other error
        BrokerClient.defaultBrokerException(9313, reply);
      }
      else // Unexpected reply type
      {
        BrokerClient.defaultBrokerException(9314, null);
      }
  
      return null;	// To make the compiler flow analysis happy
    }
    catch (BrokerException ex)
    {
      ex.tag("BrokerMonitorClient.getServerLogStatus");
      throw ex;
    }
  }

  /**
   * Obtains the log entries for the specified broker.
   * If the protocol version is too old,
   * then <code>BrokerIncompatibleVersionException</code> will be thrown
   * <p>
   * An <code>BrokerNoPermissionException</code> will be thrown if you do not have
   * the required permission
   * @param base_port the broker port
   * @param first_entry the date of the first entry, specify null to start from the beginning
   * @param locale the locale of the returned log entries, null for the default
   * @param num_entries the total number of log entries to be returned
   * @exception BrokerOutOfRangeException Generated if num_entries parameter 
   * is incorrect
   * @exception BrokerInvalidClientException Generated if the client is not connected
   * @exception BrokerIncompatibleVersionException Generated if the monitor client 
   * protocol is not of the recent version
   * @exception BrokerNoPermissionException Generated if permission for viewing 
   * the log entries is not present
   * @exception BrokerTimeoutException Generated if the <code>BrokerClient</code> 
   * does not get the reply from the Broker with in the timeout period
   */
  public BrokerServerLogEntry[] getServerLogEntries(int base_port,
      BrokerDate first_entry, String locale, int num_entries) 
    throws BrokerException
  {
    try
    {
      // A null locale is sent as an empty quoted string.
      if ( locale == null )
        locale = "";
      // -1 is accepted as a count, so only values below -1 are rejected.
      if ( num_entries < -1 )
        throw new BrokerOutOfRangeException(9321,
            BrokerException.MINOR_OUT_OF_RANGE_LOG_OUTPUT);
  
      // Verify the status
      if ( !connected )
        throw new BrokerInvalidClientException(9322,
          BrokerException.MINOR_INVALID_CLIENT);
  
      // Verify the protocol version
      if ( protocol_version < 1 )
        throw new BrokerIncompatibleVersionException(9343,
          BrokerException.MINOR_SERVER_LOG_NOT_SUPPORTED);
  
      // Build the command
      StringBuffer buf = new StringBuffer();
      buf.append(' ');
      buf.append(base_port);
  
      buf.append(' ');
      // With no start date, 0 is sent as the start time.
      if ( first_entry == null )
        buf.append('0');
      else
      {
        // Get the start date in seconds
        long time = first_entry.getJavaDate().getTime();
        // Milliseconds are converted to whole seconds, e.g. 1500 ms becomes 1.
        buf.append(time/1000);
      }
  
      buf.append(' ');
      buf.append(num_entries);
  
      buf.append(' ');
      BrokerClient.appendQuoted(buf, locale);
  
      // Choose the encoding based on the locale
      buf.append(' ');
      // Only the "C" locale asks for ASCII output; every other locale, including the empty one,
      // asks for Unicode.
      if ( locale.equals("C") )
        buf.append("ASCII");
      else
        buf.append("Unicode");
  
      buf.append("\n");
  
      // Send the request
      int req_id = sendData("sv.getlogmsgs", buf.toString(), null);
  
      // Wait for the reply
      BrokerReply reply = conn.getReply(sess_id, req_id,
        BrokerClient.default_timeout);
  
      if ( reply == null )
      {
	throw new BrokerTimeoutException(9323,
	  BrokerException.MINOR_TIMEOUT);
      }
  
      // Check for a successful reply
      if ( reply.reply_type == 2)
        return BrokerServerLogEntry.parseInfos(reply.reply_string);
      else if ( reply.reply_type == 1 )
      {
        if ( reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION ) // no permission
          throw new BrokerNoPermissionException(9324,
            BrokerException.MINOR_ADMIN_NO_PERMISSION);
  
        // Any other error
        BrokerClient.defaultBrokerException(9325, reply);
      }
      else // Unexpected reply type
      {
        BrokerClient.defaultBrokerException(9326, null);
      }
  
      return null;	// To make the compiler flow analysis happy
    }
    catch (BrokerException ex)
    {
      ex.tag("BrokerMonitorClient.getServerLogEntries");
      throw ex;
    }
  }

  /**
   * Causes the Broker Monitor Logs to be pruned
   * If the protocol version is too old,
   * then <code>BrokerIncompatibleVersionException</code> will be thrown
   * <p>
   * An <code>BrokerNoPermissionException</code> will be thrown if you do not have
   * the required permission
   * @param base_port the broker port
   * @param older_than all the entries older than this date will be removed
   * @exception BrokerInvalidClientException Generated if the <code>BrokerClient</code> 
   * is invaid state
   * @exception BrokerIncompatibleVersionException Generated if the <code>BrokerClient</code> 
   * expects to work with lower version of Broker Monitor protocol.
   * @exception BrokerNoPermissionException Generated if the required permission is not available
   * @exception BrokerNullParameterException Generated if <code>older_than</code> parameter is null
   * @exception BrokerTimeoutException Generated if the <code>BrokerClient</code> 
   * does not get the reply from the Broker with in the timeout period
   */
  public void pruneMonitorLog(int base_port, BrokerDate older_than)
    throws BrokerException
  {
    try
    {
      // Verify the parameter
      if ( older_than == null )
        throw new BrokerNullParameterException(9333,
	  BrokerException.MINOR_NULL_PARAM, "older_than");
  
      // Verify the status
      if ( !connected )
        throw new BrokerInvalidClientException(9334,
          BrokerException.MINOR_INVALID_CLIENT);
  
      // Verify the protocol version
      if ( protocol_version < 1 )
        throw new BrokerIncompatibleVersionException(9344,
          BrokerException.MINOR_SERVER_LOG_NOT_SUPPORTED);
  
      // Build the command
      StringBuffer buf = new StringBuffer();
      // The broker port goes first; the last parameter is always '0'.
      buf.append(' ');
      buf.append(base_port);
  
      buf.append(' ');

      // Date in seconds
      long time = older_than.getJavaDate().getTime();
      buf.append(time/1000);
  
      buf.append(' ');
      buf.append('0');
      buf.append("\n");
  
      // Send the request
      int req_id = sendData("sv.prunelog", buf.toString(), null);
  
      // Wait for the reply
      BrokerReply reply = conn.getReply(sess_id, req_id,
        BrokerClient.default_timeout);
  
      if ( reply == null )
      {
	throw new BrokerTimeoutException(9335,
	  BrokerException.MINOR_TIMEOUT);
      }
  
      // Check for a successful reply
      if ( reply.reply_type == 2 )
      {
        // A successful prune returns nothing, so there is nothing to read from the reply.
        ;
      }
      else if ( reply.reply_type == 1 )
      {
        if ( reply.err_code == BrokerClient.AWPR_ERROR_NO_PERMISSION ) // no permission
          throw new BrokerNoPermissionException(9336,
            BrokerException.MINOR_ADMIN_NO_PERMISSION);
  
        // Any other error
        BrokerClient.defaultBrokerException(9337, reply);
      }
      else // Unexpected reply type
      {
        BrokerClient.defaultBrokerException(9338, null);
      }
    }
    catch (BrokerException ex)
    {
      ex.tag("BrokerMonitorClient.pruneMonitorLog");
      throw ex;
    }
  }

  /** 
   * Get a string representation describing the properties of the client.
   * String will have the format:<br> 
   * <code>BrokerMonitorClient: <br>
   *     monitor_host=&lt;host name&gt; <br>
   *     monitor_port=&lt;port number&gt;
   * </code>
   * @return String representation of current object, or <code>null</code> if not connected
   */
  @Override
  public String toString()
  {
    // Returns null rather than a string once disconnected or before connecting.
    if ( !connected )
      return null;

    String format_string = "BrokerMonitorClient:\n" +
      "  monitor_host=${host_name}\n" +
      "  monitor_port=${port}\n";

    // A localized format from the resource bundle replaces the built-in one when present, choosing
    // the variant that matches the platform line separator; a missing key keeps the default.
    if ( BrokerException._rb != null )
    {
      // Get the appropriate format string based on system's line separator
      try
      {
        if ( BrokerPacked.newline.equals("\n") )
	  format_string = BrokerException._rb.getString("MONITOR_CLIENT_STRING");
	else
	  format_string =
	    BrokerException._rb.getString("MONITOR_CLIENT_STRING_CR");
      }
      catch (MissingResourceException ex)
      {
        // Keep the default format string
      }
    }

    // Preparse the format string into pieces
    Vector tokens = BrokerFormat.preparse(format_string);

    // Scan over all tokens
    StringBuffer sbuf = new StringBuffer();
    for (int t = 0; t < tokens.size(); ++t)
    {
      BrokerFormatToken token;
      token = ((BrokerFormatToken) tokens.elementAt(t));

      // Only the host_name and port references are substituted; other references produce no
      // output.
      if (token.isReference())
      {
        String field = token.getValue();

        if (field.equals("host_name"))
          sbuf.append(host_name);
	else if (field.equals("port"))
          sbuf.append(String.valueOf(port));
      }
      else
      { 
        sbuf.append(token.getValue());
      }
    }
    return sbuf.toString();
  }


  // Private helper methods
  // Parse the name and port values
  private void parsePort(String broker_host)
  {
    // Default port
    port = BROKER_MONITOR_DEFAULT_PORT; 

    try
    {
      // Only the first colon splits host from port, so "host:12:34" tries to parse "12:34" as the
      // port and keeps the default.
      int index = broker_host.indexOf(':');

      if (index >= 0)
      {
        // We have [host:port]
        host_name = broker_host.substring(0, index);
        // An empty host part, as in ":7000", falls back to localhost.
        if (host_name.length() == 0)
          host_name = "localhost";

        try
        {
          // An unparsable port is ignored and the default port from the top of the method stays.
          port = Integer.parseInt(broker_host.substring(index+1));
        }
        catch (Exception ex)
        {
          // Parsing the port has failed
        }

        return;
      }
    }
    catch (Exception ex)
    {
      // Searching the broker_host string has failed
    }

    // Default port
    host_name = broker_host;
    // A null broker_host is rejected earlier by the constructor, so only the empty string reaches
    // here.
    if (host_name.length() == 0)
      host_name = "localhost";
  }

  // Create the connection to the Broker Monitor
  private void connectToMonitor() throws BrokerException
  {
    BrokerConnection new_conn;

    try
    {
      new_conn = BrokerConnection.getConnection(host_name, port,
        descriptor);
    }
    catch (BrokerNotRunningException ex)
    {
      // Rethrown with this client's host and port so the message names the monitor address.
      throw new BrokerNotRunningException(8779,
        BrokerException.MINOR_MONITOR_NOT_RUNNING, host_name, port);
    }

    // Convert the locale to POSIX format
    String posix_locale = 
	BrokerClient.getPOSIXLocaleFromJava(descriptor.getLocale()); 

    // A communication failure with minor code 1050 gets exactly one reconnect and session retry;
    // any other failure releases the connection and propagates.
    try
    {
      // Start a session with the Broker Monitor
      startSession(new_conn, posix_locale);
    }
    catch (BrokerCommFailureException ex)
    {
      // On a comm failure, retry the connection once.
      if (ex.getMinorCode() != BrokerException.MINOR_BROKER_BUSY)
      {
        // Release the connection
        new_conn.release();
        // This exception bypasses the outer catch below because it is thrown from a catch clause
        // of the same try, so the connection is released here first.
        throw ex;
      }
      else
      {
        // Try the connection again
        new_conn.release();

        try
        {
          new_conn = BrokerConnection.getConnection(host_name, port,
            descriptor);
        }
        catch (BrokerNotRunningException ex2)
        {
          throw new BrokerNotRunningException(8993,
            BrokerException.MINOR_MONITOR_NOT_RUNNING, host_name, port);
        }

        try
        {
          // Start a session with the Broker Monitor
          startSession(new_conn, posix_locale);
        }
        catch (BrokerException ex2)
        {
          // Release the connection
          new_conn.release();
          // A failure of the retried session releases only the second connection; the first one
          // was released before reconnecting.
          throw ex2;
        }
      }
    }
    catch (BrokerException ex)
    {
      // Release the connection
      new_conn.release();
      // Any other session failure releases the connection, leaving the client unconnected.
      throw ex;
    }

    // We have the session, finish initialization
    conn = new_conn;
    connected = true;
    // Request ids restart at 1 for each new session.
    next_req_id = 1;
  }

  // Start a session with the Broker Monitor
  private void startSession(BrokerConnection new_conn, String posix_locale)
    throws BrokerException
  {
    int req_id;
    // Session-start ids come from a counter shared with BrokerClient, guarded by its lock so
    // concurrent clients get distinct ids.
    synchronized(BrokerClient.clients_lock)
    {
      req_id = BrokerClient.next_client_req_id;
      BrokerClient.next_client_req_id++;
    }

    // Negotiation starts at the newest protocol version in the table and steps down only when the
    // monitor rejects it.
    protocol_version = BrokerClient.PROTOCOL_VERSIONS.length-1;

    BrokerReply reply;

    do
    {
      // Start the session
      StringBuffer buf = new StringBuffer(128);
      buf.append("init " + BrokerClient.PROTOCOL_VERSIONS[protocol_version] +
        " " + req_id + " /");

      // Versions from index 5 up carry the locale in the init request.
      if (protocol_version >= 5)
      {
        // Add locale information
        buf.append(" -locale ");
        BrokerClient.appendQuoted(buf, posix_locale);
      }

      buf.append(" 0\n");
      new_conn.send(buf.toString(), (byte [])null);

      // Wait for the reply
      try
      {
        // The init request is sent with session id 0 because no session exists yet.
        reply = new_conn.getReply(0, req_id,
          BrokerClient.default_timeout);
      }
      catch (BrokerConnectionClosedException ex)
      {
        // Check for an incompatible protocol version
        if (new_conn.isProtocolMismatch())
          throw new BrokerIncompatibleVersionException(8773,
            BrokerException.MINOR_INCOMPATIBLE_MONITOR);

        // Must have been a communication failure with the Broker Monitor
        throw new BrokerCommFailureException(8774,
          BrokerException.MINOR_BROKER_BUSY, host_name, port);
      }

      if ( reply == null )
      {
        throw new BrokerTimeoutException(8775,
          BrokerException.MINOR_TIMEOUT_INIT, host_name, port);
      }

      // Check for an incompatible version error
      if (reply.reply_type == 1 &&
          reply.err_code == BrokerClient.AWPR_ERROR_WRONG_VERSION)
      {
        // Step down to a version listed in the reply
        while ( protocol_version >= 0 &&
                reply.reply_string.indexOf(BrokerClient.PROTOCOL_VERSIONS[protocol_version]) < 0 )
        {
          // Moves to the highest lower version whose name appears in the error reply, then the
          // loop resends init with it.
          protocol_version--;
        }

        // If no compatible version found, then throw exception
        if ( protocol_version < 0 )
        {
          throw new BrokerIncompatibleVersionException(9273,
              BrokerException.MINOR_INCOMPATIBLE_MONITOR_NEWER);
        }
      }
    }
    // Repeats loop only if incompatible version error received
    while (reply.reply_type == 1 &&
           reply.err_code == BrokerClient.AWPR_ERROR_WRONG_VERSION);

    // Check for a successful reply
    if ( reply.reply_type == 2)
    {
      // Set the session id
      sess_id = reply.sess_id;
    }
    else if ( reply.reply_type == 1 )
    {
      BrokerClient.defaultBrokerException(8776, reply);
    }
    else // Unexpected reply type
    {
      BrokerClient.defaultBrokerException(8777, null);
    }
  }

  // Send a request to the Broker Monitor
  int sendData(String cmd, String params, byte [] data)
    throws BrokerException
  {
    int req_id;
    // Locked on this client so concurrent calls never share a request id.
    synchronized (this)
    {
      req_id = next_req_id;
      next_req_id++;
      // Request ids wrap from 9999999 back to 1, so 0 is never used as a request id.
      if ( next_req_id >= 10000000 )
        next_req_id = 1;
    }

    // Format the data to be sent:
    // cmd sess_id req_id params
    conn.send(cmd + " " + sess_id +	" " + req_id + params, data);

    return req_id;
  }

  /**
   * Maps the monitor's status words to numbers: Running 2, Stopping 3, Stopped 4, NotRunning 1;
   * every other word, including unknown ones, maps to -1.
   */
  private static int parseStatus(String status)
  {
    if (status.equals("Running"))
      return 2;

    if (status.equals("NotRunning"))
      return 1;

    if (status.equals("Stopped"))
      return 4;

    if (status.equals("Stopping"))
      return 3;

    if (status.equals("Unknown"))
      return -1;

    if (status.equals("RestartBlocked"))
      return -1;

    if (status.equals("Error"))
      return -1;

    return -1;
  }

  // Instance data
  private int protocol_version;
  /**
   * Set only after a session is established and cleared by destroy; every request method checks it
   * first.
   */
  boolean connected;
  private String host_name;
  private int port;
  BrokerConnection conn;
  int sess_id;
  private int next_req_id;
  private BrokerConnectionDescriptor descriptor;
}
