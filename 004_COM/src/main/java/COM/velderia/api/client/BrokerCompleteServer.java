package COM.velderia.api.client;

import COM.velderia.api.util.UnicodeEscapeWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

/**
 * The object representation of a host, with all its related components.
 * The information included are all the components in the server entry
 * of configuration file described in A-Bus Administration Guide,
 * plus the "complete broker" components of the default broker and
 * all its peers on the same host if so desired.
 *
 */ 
public class BrokerCompleteServer
{
	////////////////////////////////////////////////////////////////////////

	/**
	 * The host name of the server.
	 */ 
	public String					host_name;

	/**
	 * The description of the server as given by
	 * {@link BrokerServerClient#getDescription BrokerServerClient.getDescription()}.
	 */
	public String					description;

	/**
	 * The port number of the server. When writing, it is
	 * concatenated to the host name with a colon (":") if it is
	 * not the default broker port.
	 */
	public int 						port;
		
	/** 
	 * The license key, or null. This is not used when writing.
	 */
	public String					license_key;
	
	/**
	 * The log configuration.
	 */ 
	public BrokerLogConfig			log_config;

	/** The SSL configuration. */
	public BrokerSSLConfig			ssl_config;
	
	/**
	 * The Administration ACL. It may be null if no Administration
	 * ACL is defined.
	 */
	public BrokerAccessControlList	acl;
	
	/**
	 * The array containing the complete brokers running on this
	 * host, if so desired.
	 */
	public BrokerCompleteBroker[] 	brokers;
	 
	////////////////////////////////////////////////////////////////////////

	/**
	 * Static method to construct a complete server
	 * (without broker definition). The returned
	 * object is guaranteed to be non null. The broker field is null.
	 *
	 * @param client
	 *		the broker client from which to read the definition
	 * @throws COM.velderia.api.client.BrokerException
	 *		if in any case the reading fails
	 */
	public static BrokerCompleteServer retrieve(BrokerServerClient client)
		throws BrokerException
	{
		try
		{
			if (client == null)
				throw new BrokerNullParameterException(
					8690, BrokerException.MINOR_NULL_PARAM, "client");

			BrokerCompleteServer retval = new BrokerCompleteServer();
			retval.refresh(client);
			return retval;
		}
		catch (BrokerException ex)
			{ ex.tag("BrokerCompleteServer.retrieve"); throw ex; }
	}			

	/**
	 * Static method to construct a complete server (with complete definition of
	 * the brokers on this host). The returned
	 * object is guaranteed to be non null.
	 *
	 * @param client
	 *		the broker client from which to read the definition
	 * @param client_id
	 *		the ID of the client for which to get the list of brokers.
	 * @param client_group
	 *		the client group to which the client belongs
	 * @param app_name
	 *		the application name for use in connecting to peer brokers
	 *		on this host
	 * @param desc
	 *		the connections descriptor for use in connecting to peer brokers
	 *		on this host
	 * @throws COM.velderia.api.client.BrokerException
	 *		if in any case the reading fails
	 */
	public static BrokerCompleteServer deepRetrieve(BrokerServerClient client,
		String client_id, String client_group, String app_name, BrokerConnectionDescriptor desc)
		throws BrokerException
	{
		try
		{
			if (client == null)
				throw new BrokerNullParameterException(
					8691, BrokerException.MINOR_NULL_PARAM, "client");
			if (client_group == null)
				throw new BrokerNullParameterException(
					8692, BrokerException.MINOR_NULL_PARAM, "client_group");
			if (app_name == null)
				throw new BrokerNullParameterException(
					8693, BrokerException.MINOR_NULL_PARAM, "app_name");

			BrokerCompleteServer retval = new BrokerCompleteServer();
			retval.deepRefresh(client, client_id, client_group, app_name, desc);
			return retval;
		}
		catch (BrokerException ex)
			{ ex.tag("BrokerCompleteServer.deepRetrieve"); throw ex; }
	}			

	////////////////////////////////////////////////////////////////////////

	/**
	 * Updates the local object. The host specification is retrieved
	 * from the given broker.
	 *
	 * @param client
	 *		the broker client from which to read the definition
	 * @throws COM.velderia.api.client.BrokerException
	 *		if in any case the reading fails
	 */
	public void refresh(BrokerServerClient client) throws BrokerException
	{
		try
		{
			if (client == null)
				throw new BrokerNullParameterException(
					8694, BrokerException.MINOR_NULL_PARAM, "client");

			host_name = client.getHostName();
			// The license key is read here but is never written out and never stored.
			license_key = client.getLicense();
			description = client.getDescription();
			port = client.getActivePort();
			log_config = client.getLogConfig();
			ssl_config = client.getActiveSSLConfig();
			acl = client.getAdminACL();
		}
		catch (BrokerException ex)
			{ ex.tag("BrokerCompleteServer.refresh"); throw ex; }
	}			

	////////////////////////////////////////////////////////////////////////

	/**
	 * Updates the local object. The host specification and complete
	 * brokers are retrieved from the given broker.
	 *
	 * @param client
	 *		the broker client from which to read the definition
	 * @param client_id
	 *		the ID of the client for which to get the list of brokers.
	 * @param client_group
	 *		the client group to which the client belongs
	 * @param app_name
	 *		the application name for use in connecting to peer brokers
	 *		on this host
	 * @param desc
	 *		the connections descriptor for use in connecting to peer brokers
	 *		on this host
	 * @throws COM.velderia.api.client.BrokerException
	 *		if in any case the reading fails
	 */
	public void deepRefresh(BrokerServerClient client, String client_id, String client_group,
		String app_name, BrokerConnectionDescriptor desc) throws BrokerException
	{
		try
		{
			if (client == null)
				throw new BrokerNullParameterException(
					8695, BrokerException.MINOR_NULL_PARAM, "client");
			if (client_group == null)
				throw new BrokerNullParameterException(
					8734, BrokerException.MINOR_NULL_PARAM, "client_group");
			if (app_name == null)
				throw new BrokerNullParameterException(
					8735, BrokerException.MINOR_NULL_PARAM, "app_name");

			// The host name must be filled in by refresh first, since each per-broker connection
			// below is opened with it.
			refresh(client);
			BrokerInfo[] info = client.getBrokers();
			String default_broker_name = client.getDefaultBrokerName();
			// The array is replaced wholesale, so brokers from an earlier refresh that are no
			// longer reported disappear.
			brokers = new BrokerCompleteBroker[info.length];
			for (int i = 0; i < info.length; i++)
			{
				brokers[i] = new BrokerCompleteBroker(info[i]);
				// When the server reports no default broker, is_default is left as the constructor
				// set it.
				if (default_broker_name != null)
					brokers[i].is_default = default_broker_name.equals(brokers[i].broker_name);

				BrokerAdminClient broker_client = new BrokerAdminClient(
						host_name, info[i].broker_name,
						client_id, client_group, app_name, desc);
				// Each broker is read through its own connection with the caller's client identity
				// and descriptor.
				brokers[i].deepRefresh(broker_client);
				// If deepRefresh throws, this disconnect is skipped and the connection stays open.
				broker_client.disconnect();
			}
		}
		catch (BrokerException ex)
			{ ex.tag("BrokerCompleteServer.deepRefresh"); throw ex; }
	}			

	////////////////////////////////////////////////////////////////////////

	/**
	 * Updates the broker. The host specification is updated in the
	 * given broker.
	 *
	 * @param client
	 *			the broker client into which to store the definition
	 * @throws COM.velderia.api.client.BrokerException
	 *			if in any case the writing fails
	 */
	public void store(BrokerServerClient client) throws BrokerException
	{
		try
		{
			if (client == null)
				throw new BrokerNullParameterException(
					8696, BrokerException.MINOR_NULL_PARAM, "client");

			if (description != null)
				client.setDescription(description);
			// The port number is not stored.
			if (port != 0)
				{ }
			if (log_config != null)
				client.setLogConfig(log_config);
			if (ssl_config != null)
				client.setSSLConfig(ssl_config);
			if (acl != null)
				client.setAdminACL(acl);
		}
		catch (BrokerException ex)
			{ ex.tag("BrokerCompleteServer.store"); throw ex; }
	}
	
	////////////////////////////////////////////////////////////////////////

	/**
	 * Not implemented. After checking its parameters, it always throws
	 * a {@link BrokerNotImplementedException BrokerNotImplementedException}.
	 *
	 * @param client
	 *			the broker client into which to store the definition
	 * @param client_id
	 *		the ID of the client
	 * @param client_group
	 *		the client group into which to store the broker
	 * @param app_name
	 *		the application name for connecting to a peer broker
	 * @param desc
	 *		the connections descriptor for connecting to a peer broker
	 * @throws COM.velderia.api.client.BrokerException
	 *			always
	 */
	void deepStore(BrokerServerClient client, String client_id, String client_group,
		String app_name, BrokerConnectionDescriptor desc)
		throws BrokerException
	{
		try
		{
			if (client == null)
				throw new BrokerNullParameterException(
					8697, BrokerException.MINOR_NULL_PARAM, "client");
			if (client_group == null)
				throw new BrokerNullParameterException(
					8698, BrokerException.MINOR_NULL_PARAM, "client_group");
			if (app_name == null)
				throw new BrokerNullParameterException(
					8699, BrokerException.MINOR_NULL_PARAM, "app_name");
			
			// The parameters are checked first so that null arguments give the null-parameter
			// error rather than not-implemented.
			throw new BrokerNotImplementedException(
				9101, BrokerException.MINOR_NOT_IMPLEMENTED);
		}
		catch (BrokerException ex)
			{ ex.tag("BrokerCompleteServer.deepStore"); throw ex; }
	}

	////////////////////////////////////////////////////////////////////////

	/**
	 * Special routine to write the host specification part of the server
	 * definition in the style of the configuration file loaded with
	 * {@link BrokerAdminClient#loadConfigFile loadConfigFile}.
	 *
	 * @param writer
	 *		the destination stream to write to
	 * @param indent_level
	 *		the level of indentation
	 * @throws COM.velderia.api.client.BrokerException
	 *		if in any case the writing fails
	 * @throws java.io.IOException
	 *		if in any case the writing to the stream fails
	 */
	public void write(Writer writer, int indent_level)
		throws BrokerException, IOException
	{
		write(writer, indent_level, true);
	}

	void write(Writer writer, int indent_level, boolean escape_unicode)
		throws BrokerException, IOException
	{
		try
		{
			if (writer == null)
				throw new BrokerNullParameterException(
					8700, BrokerException.MINOR_NULL_PARAM, "writer");
			if (indent_level < 0)
				throw new BrokerOutOfRangeException(
					8701, BrokerException.MINOR_INDENT_LESS_THAN_ZERO, "indent_level");

			// Without a host name nothing is written at all, not even an empty server block.
			if (host_name != null)
			{
				if (escape_unicode && !(writer instanceof UnicodeEscapeWriter))
					writer = new UnicodeEscapeWriter(writer, false);
				
				BrokerCompleteCollection.writeln(writer, indent_level, "server {");
				// Every entry below sits one level inside "server {"; the closing brace is written
				// at indent_level-1 to get back to the caller's level.
				indent_level++;
				if (host_name != null)
				{
					// A negative port or the default broker port writes the bare host name; any
					// other port is appended, for example "host:6849" when the default differs.
					if (port >= 0 && port != BrokerClient.getDefaultBrokerPort())
						BrokerCompleteCollection.writeln(writer, indent_level, "name = " +
							BrokerCompleteCollection.quote(host_name + ":" + Integer.toString(port)) + ";");
					else
						BrokerCompleteCollection.writeln(writer, indent_level, "name = " +
							BrokerCompleteCollection.quote(host_name) + ";");
				}
				if (description != null)
					BrokerCompleteCollection.writeln(writer, indent_level, "description = " +
						BrokerCompleteCollection.quote(description) + ";");
				
				if (log_config != null) writer.write(log_config.toString(indent_level));
				if (ssl_config != null) writer.write(ssl_config.toString(indent_level));
				if (acl != null) writer.write(acl.toString(indent_level, null));
				if (brokers != null)
					for (int i = 0; i < brokers.length; i++)
						brokers[i].write(writer, indent_level, escape_unicode);
	
				BrokerCompleteCollection.writeln(writer, indent_level-1, "}");
			}
		}
		catch (BrokerException ex)
			{ ex.tag("BrokerCompleteServer.write"); throw ex; }
	}			

	////////////////////////////////////////////////////////////////////////

	/**
	 * Returns a string representation of this object.
	 * If an {@link java.io.IOException IOException}
	 * occurs, it is printed to the standard error stream and
	 * whatever was written so far is returned.
	 *
	 * @param indent_level
	 *		the level of indentation
	 * @throws COM.velderia.api.client.BrokerException
	 *		if in any case the conversion fails
	 */
	public String toString(int indent_level)
		throws BrokerException
	{
		try
		{
			if (indent_level < 0)
				throw new BrokerOutOfRangeException(
					8702, BrokerException.MINOR_INDENT_LESS_THAN_ZERO, "indent_level");
	
			StringWriter writer = new StringWriter();
		
			try
			{
				write(writer, indent_level);
				writer.close(); /* this does nothing, in particular, the writer
					members are still accessible. */
			}
			catch (IOException ex)
			{
				System.err.println(ex);
			}
	
			return writer.getBuffer().toString();
		}
		catch (BrokerException ex)
			{ ex.tag("BrokerCompleteServer.toString"); throw ex; }
	}		

	////////////////////////////////////////////////////////////////////////

	/**
	 * Returns a string representation of this object, or an empty
	 * string if the conversion fails.
	 *
	 * @see #toString(int)
	 */
	public String toString()
	{
		try
			{ return toString(0); }
		catch (BrokerException ex)
			{ return ""; }
	}		

	////////////////////////////////////////////////////////////////////////
}
