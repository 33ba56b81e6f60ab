package COM.velderia.api.client;

import COM.velderia.api.util.UnicodeEscapeWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

/**
 * The object representation of a territory, with all its related components.
 * The information included are all the components in the territory entry
 * of configuration file described in A-Bus Administration Guide.
 *
 */ 
public class BrokerCompleteTerritory
{
	////////////////////////////////////////////////////////////////////////

	/**
	 * Information about the territory, including its name and
	 * security information. When storing, its territory_name,
	 * {@link BrokerTerritoryInfo#auth_type auth_type} and
	 * {@link BrokerTerritoryInfo#encrypt_level encrypt_level}
	 * slots are used.
	 */ 
	public BrokerTerritoryInfo 	info;	
	
	/**
	 * The Territory ACL. It may be null if no Territory
	 * ACL is defined.
	 */
	public BrokerAccessControlList	acl;

	/**
	 * The array describing all the other brokers in the territory.
	 * Used during {@link #store store} to join the territory.
	 * When written, the fully qualified broker name of a broker is
	 * <code>broker_name@broker_host</code>.
	 */
	public BrokerInfo[]				other_brokers_in_territory;

	////////////////////////////////////////////////////////////////////////

	/**
	 * Default constructor. User has to fill in the fields of info and
	 * other_brokers_in_territory. Most likely will want to use the convenient
	 * constructor below and fill in other_brokers_in_territory instead.
	 */
	public BrokerCompleteTerritory()
	{
	}
	
	////////////////////////////////////////////////////////////////////////

	/**
	 * Convenient constructor. The given territory info will be stored
	 * in this object.
	 *
	 * @param info
	 *		the territory's identity information, including name,
	 *		security information, and territory broker name.
	 */
	public BrokerCompleteTerritory(BrokerTerritoryInfo info)
	{
		this.info = info;
	}

	////////////////////////////////////////////////////////////////////////
	
	/**
	 * Static method to construct a new instance and to read
	 * a complete territory from the given broker.
	 * The returned object is guaranteed to be non null.
	 * 
	 * @param client
	 *		the broker client from which to read the definition
	 * @throws BrokerException
	 *		if in any case the reading fails
	 */
	public static BrokerCompleteTerritory retrieve(BrokerAdminClient client)
		throws BrokerException
	{
		try
		{
			if (client == null)
				throw new BrokerNullParameterException(
					9102, BrokerException.MINOR_NULL_PARAM, "client");

			BrokerCompleteTerritory retval = new BrokerCompleteTerritory();
			retval.refresh(client);
			
			return retval;
		}
		catch (BrokerException ex)
			{ ex.tag("BrokerCompleteTerritory.retrieve"); throw ex; }
	}

	////////////////////////////////////////////////////////////////////////

	/**
	 * Updates the local object with information from the given broker.
	 * The complete territory, as it is seen by the given broker, is
	 * retrieved from the given broker.
	 * 
	 * @param client
	 *		the broker client from which to read the definition
	 * @throws COM.velderia.api.client.BrokerException
	 *		if in any case the reading fails
	 */
	public void refresh(BrokerAdminClient client) throws BrokerException
	{
		try
		{
			if (client == null)
				throw new BrokerNullParameterException(
					9103, BrokerException.MINOR_NULL_PARAM, "client");

			info = client.getTerritoryInfo();
			acl = client.getTerritoryACL();
			BrokerEvent stats = client.getTerritoryStats();
			// The whole "brokers" sequence of the territory statistics is read, from index 0 with
			// -1 meaning to the end; each entry becomes a BrokerInfo tagged with this territory's
			// name.
			BrokerEvent[] brokers = stats.getStructSeqFieldAsEvents(
				"brokers", 0, -1);
			other_brokers_in_territory = new BrokerInfo[brokers.length];
			for (int i = 0; i < brokers.length; i++)
			{
				other_brokers_in_territory[i] = new BrokerInfo(
					info.territory_name,
					brokers[i].getStringField("brokerHost"),
					brokers[i].getStringField("brokerName"),
					brokers[i].getStringField("description"));
			}
		}
		catch (BrokerException ex)
			{ ex.tag("BrokerCompleteTerritory.refresh"); throw ex; }
	}

	////////////////////////////////////////////////////////////////////////

	/**
	 * Checks whether the fully qualified broker is in a given
	 * territory. Note that if the given broker does not exist, or an
	 * exception occurs during the checking, then false is returned.
	 *
	 */
	private static boolean isBrokerInTerritory(
		String territory_name, String host_name, String broker_name)
	{
		try
		{
			// Each check opens a new server connection to the named host, and any broker error
			// counts as not in the territory.
			BrokerServerClient server = new BrokerServerClient(host_name, null);
			BrokerInfo[] brokers = server.getBrokers(); 
			if (brokers != null)
				for (int i = 0; i < brokers.length; i++)
					if (broker_name.equals(brokers[i].broker_name))
						return territory_name.equals(brokers[i].territory_name);
			return false;
		}
		catch (BrokerException ex)
		{
			return false;
		}
	}
		
	////////////////////////////////////////////////////////////////////////

	/**
	 * Stores the complete territory in the given broker.
	 * If the given broker is in another territory, it leaves it.
	 * It then joins the territory through the first of the other
	 * brokers that is found to be in it, or creates the territory
	 * if there is none. Finally the ACL and security settings are stored.
	 *
	 * @param client
	 *		the broker client into which to store the definition
 	 * @throws BrokerException
	 *		if in any case the writing fails
	 */
	public void store(BrokerAdminClient client) throws BrokerException
	{
		try
		{
			if (client == null)
				throw new BrokerNullParameterException(
					9104, BrokerException.MINOR_NULL_PARAM, "client");
			if (info == null)
				throw new BrokerNullParameterException(
					9105, BrokerException.MINOR_NULL_MEMBER, "info");
			if (info.territory_name == null)
				throw new BrokerNullParameterException(
					9106, BrokerException.MINOR_NULL_MEMBER, "info.territory_name");
			
			// Stays true unless the client is already in the target territory or joins it through
			// a peer; a true value at the end means the territory is created.
			boolean create = true;
			try
			{
				BrokerTerritoryInfo temp = client.getTerritoryInfo();
				if (temp.territory_name.equals(info.territory_name))
					create = false;
				else
				{
					create = true;
					try
					{
						// Leaves the current territory with a 30000 ms timeout; a timeout is
						// treated as success, so a join or create can follow even if the leave has
						// not finished.
						client.leaveTerritory(30000, true);
					}
					catch (BrokerTimeoutException ex)
					{
						// assume the leaving is successful
					}
				}
			}
			catch (BrokerNotInTerritoryException ex)
			{ // assume not in any territory
				create = true;
			}

			// Join through another broker of the territory if one is found
			if (create && other_brokers_in_territory != null)
			{
				for (int i = 0; i < other_brokers_in_territory.length; i++)
				{
					try
					{
						if (isBrokerInTerritory(
							info.territory_name,
							other_brokers_in_territory[i].broker_host,
							other_brokers_in_territory[i].broker_name))
						{
							client.joinTerritory(
								other_brokers_in_territory[i].broker_host,
								other_brokers_in_territory[i].broker_name);
							create = false;
							break;
						}
					}
					catch (BrokerHostNotFoundException ex)
					{
					}
					catch (BrokerNotInTerritoryException ex)
					{
					}
					catch (BrokerUnknownBrokerNameException ex)
					{
					}
				}
			}

			// No broker to join through, so create the territory
			if (create)
			{
				client.createTerritory(info.territory_name);
			}

			// The ACL is set only after join or create, because the broker must be in the
			// territory by this point.
			if (acl != null)
			{
				client.setTerritoryACL(acl);
			}

			// A value of -1 means unchanged; if both are -1, security is left alone. If only one
			// is -1, the current value for that setting is read back so setTerritorySecurity
			// always gets two real values. For example, auth_type 2 with encrypt_level -1 sends 2
			// together with the current encryption level.
			if (info.auth_type != -1 || info.encrypt_level != -1)
			{
				int new_auth_type = info.auth_type;
				int new_encrypt_level = info.encrypt_level;
				if (info.auth_type == -1 || info.encrypt_level == -1)
				{
					// need to get parameter from old parameters
					BrokerTerritoryInfo temp = client.getTerritoryInfo();
					if (info.auth_type == -1)
						new_auth_type = temp.auth_type;
					if (info.encrypt_level == -1)
						new_encrypt_level = temp.encrypt_level;
				}

				client.setTerritorySecurity(new_auth_type, new_encrypt_level);
			}
		}
		catch (BrokerException ex)
			{ ex.tag("BrokerCompleteTerritory.store"); throw ex; }
	}

	////////////////////////////////////////////////////////////////////////

	/**
	 * Special routine to write the territory part of the configuration
	 * file (loaded with
	 * {@link BrokerAdminClient#loadConfigFile loadConfigFile})
	 * in A-Bus Configuration File Format.
	 *
	 * @param writer
	 *		the destination stream to write to
	 * @param indent_level
	 *		the level of indentation
	 * @throws BrokerException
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
					9107, BrokerException.MINOR_NULL_PARAM, "writer");
			if (indent_level < 0)
				throw new BrokerOutOfRangeException(
					9108, BrokerException.MINOR_INDENT_LESS_THAN_ZERO, "indent_level");

			if (info != null)
			{
				if (escape_unicode && !(writer instanceof UnicodeEscapeWriter))
					writer = new UnicodeEscapeWriter(writer, false);
				
				String s = info.toString(indent_level);
				// The closing part of the info text is cut off so the ACL and peer list can be
				// written inside the same block before its "}".
				int index = BrokerCompleteCollection.cutIndex(s);					
					
				writer.write(s.substring(0, index));
				indent_level++;

				if (acl != null)
					writer.write(acl.toString(indent_level, null));

				if (other_brokers_in_territory != null)
				{
					BrokerCompleteCollection.writeln(writer, indent_level,
						"otherBrokersInTerritory = {");
					// An empty array still writes an empty "otherBrokersInTerritory = {" ... "};"
					// block, whereas a null array writes no block at all.
					if (other_brokers_in_territory.length > 0)
					{
						String [] string_list = new String[other_brokers_in_territory.length];
						for (int i = 0; i < other_brokers_in_territory.length; i++)
							string_list[i] = other_brokers_in_territory[i].broker_name + "@" +
								other_brokers_in_territory[i].broker_host;
						// The names are written as a comma list at one level deeper; the indent
						// argument 0 is used because commaList handles the indentation itself.
						BrokerCompleteCollection.writeln(writer, 0,
							BrokerCompleteCollection.commaList(
								string_list, indent_level + 1, true));
					}
					BrokerCompleteCollection.writeln(writer, indent_level, "};");
				}

				BrokerCompleteCollection.writeln(writer, indent_level-1, "}");		
			}
		}
		catch (BrokerException ex)
			{ ex.tag("BrokerCompleteTerritory.write"); throw ex; }			
	}	

	////////////////////////////////////////////////////////////////////////

	/**
	 * Returns a string representation of this object in A-Bus
	 * Configuration File Format.
	 *
	 * @param indent_level
	 *		the level of indentation
	 * @throws BrokerException
	 *		if the conversion fails
	 */
	public String toString(int indent_level)
		throws BrokerException
	{
		try
		{
			if (indent_level < 0)
				throw new BrokerOutOfRangeException(
					9109, BrokerException.MINOR_INDENT_LESS_THAN_ZERO, "indent_level");
	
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
			{ ex.tag("BrokerCompleteTerritory.toString"); throw ex; }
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
