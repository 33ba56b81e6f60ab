package COM.velderia.api.client;

import COM.velderia.api.util.UnicodeEscapeWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Event Type definition with all its related components.
 *
 */ 
@Deprecated
public class BrokerCompleteEventType
{
	////////////////////////////////////////////////////////////////////////

	/**
	 * The event type definition.
	 */ 
	public BrokerAdminTypeDef 	type_def;

	/**
	 * Whether or not this complete event type should be stored with
	 * replacing all related infosets.
	 * <p/>
	 * <b>Note:</b> This field is always initialized to false and it should
	 * only be set to true when the user desires to replace all infosets.
	 */
	public boolean replace_infosets_on_store;
	
	////////////////////////////////////////////////////////////////////////

	/**
	 * The infosets that use this event type, as read from the broker
	 * by {@link #refresh refresh}.
	 */
	public BrokerEvent[]		infosets;

	////////////////////////////////////////////////////////////////////////

	/**
	 * Default constructor.
	 */
	public BrokerCompleteEventType()
	{
		replace_infosets_on_store = false;
	}
	
	////////////////////////////////////////////////////////////////////////

	/**
	 * Convenient constructor. The given type definition will be stored
	 * in this object.
	 */
	public BrokerCompleteEventType(BrokerAdminTypeDef type_def)
	{
		this.type_def = type_def;
	}

	////////////////////////////////////////////////////////////////////////
	
	/**
	 * Static method to construct a new instance and to read the specified
	 * event definition from the given broker. The returned 
	 * object is guaranteed to be non null.
	 * 
	 * @param client
	 * 		the broker client from which to read the event type
	 * @param event_type_name
	 *		the name of the event type
	 * @throws BrokerException
	 *			if in any case the reading fails
	 */
	public static BrokerCompleteEventType retrieve(BrokerAdminClient client,
		String event_type_name) throws BrokerException
	{
		try
		{
			if (client == null)
				throw new BrokerNullParameterException(
					8723, BrokerException.MINOR_NULL_PARAM, "client");
			if (event_type_name == null)
				throw new BrokerNullParameterException(
					8724, BrokerException.MINOR_NULL_PARAM, "event_type_name");

			BrokerCompleteEventType retval = new BrokerCompleteEventType();
			// Only the name matters here, because refresh replaces this placeholder definition
			// with the one read from the broker.
			retval.type_def = new BrokerAdminTypeDef(event_type_name, BrokerTypeDef.FIELD_TYPE_EVENT);

			retval.refresh(client);
			
			return retval;
		}
		catch (BrokerException ex) 
			{ ex.tag("BrokerCompleteEventType.retrieve"); throw ex; }
	}			

	////////////////////////////////////////////////////////////////////////

	/**
	 * Updates the local object. The event type definition and its
	 * infosets are retrieved from the given broker.
	 * 
	 * @param client
	 *			the broker client from which to read the definition
 	 * @throws COM.velderia.api.client.BrokerException
	 * 			if in any case the reading fails
	 */
	public void refresh(BrokerAdminClient client) throws BrokerException
	{
		try
		{
			if (client == null)
				throw new BrokerNullParameterException(
					8725, BrokerException.MINOR_NULL_PARAM, "client");
			if (type_def == null)
				throw new BrokerNullParameterException(
					8726, BrokerException.MINOR_NULL_MEMBER, "type_def");
			if (type_def.getTypeName() == null)
				throw new BrokerNullParameterException(
					8727, BrokerException.MINOR_NULL_MEMBER, "type_def.getName()");

			// The definition is fetched first, and the infoset query then uses the name from the
			// fetched definition.
			type_def = client.getEventAdminTypeDef(type_def.getTypeName());
			infosets = client.getEventTypeInfosets(type_def.getTypeName(), null);
		}
		catch (BrokerException ex) 
			{ ex.tag("BrokerCompleteEventType.refresh"); throw ex; }
	}			

	////////////////////////////////////////////////////////////////////////

	/**
	 * Stores this event type in the given broker through
	 * {@link BrokerAdminClient#setEventTypesAndClientGroups setEventTypesAndClientGroups}.
	 * A {@link BrokerNoPermissionException BrokerNoPermissionException}
	 * is thrown if the broker reports a failure.
	 *
	 * @param client
	 *			the broker client into which to store the definition
	 * @throws COM.velderia.api.client.BrokerException
	 *			if in any case the writing fails
	 */
	public void store(BrokerAdminClient client) throws BrokerException
	{
		try
		{
			if (client == null)
				throw new BrokerNullParameterException(
					8728, BrokerException.MINOR_NULL_PARAM, "client");
			if (type_def == null)
				throw new BrokerNullParameterException(
					8729, BrokerException.MINOR_NULL_MEMBER, "type_def");
			if (type_def.getTypeName() == null)
				throw new BrokerNullParameterException(
					8730, BrokerException.MINOR_NULL_MEMBER, "type_def.getName()");
			
			BrokerCompleteEventType[] cets = { this };
			// Only this event type is sent, with every other category null; any non-null failure
			// info is reported as a permission error, whatever the broker's actual reason.
			BrokerSetFailureInfo info = client.setEventTypesAndClientGroups(
				null, null, cets, null, false);
			if (info != null)
				throw new BrokerNoPermissionException(
					8956, BrokerException.MINOR_ADMIN_NO_PERMISSION);
		}
		catch (BrokerException ex) 
			{ ex.tag("BrokerCompleteEventType.store"); throw ex; }
	}
	
	////////////////////////////////////////////////////////////////////////

	/**
	 * Special routine to write the infoset part of the type
	 * definition. The leading "event" keyword of each infoset's
	 * string form is replaced by "infoset".
	 *
	 * @param writer
	 *		the destination stream to write to
	 * @param indent_level
	 *		the level of indentation
	 * @throws java.io.IOException
	 *		if in any case the writing fails
	 */
	private void writeInfosets(Writer writer, int indent_level) throws IOException
	{
		for (int i = 0; i < infosets.length; i++)
		{
			String s = infosets[i].toString(indent_level);
			// Only the first "event" in the string is replaced, and this assumes the infoset's
			// text contains that keyword; if it is absent, index is -1 and substring(index + 5)
			// starts at offset 4.
			int index = s.indexOf("event");
			// The search for "};" starts from the end, so only the final closing brace is cut; the
			// "};" is written without its semicolon, then a line break.
			int n = s.lastIndexOf("};");

			// When "event" is the very first word there is no indentation prefix to copy, so
			// nothing is written before "infoset".
			if (index > 0)
				writer.write(s.substring(0, index));
			writer.write("infoset");
			if (n == -1)
				writer.write(s.substring(index + 5));
			else
			{
				writer.write(s.substring(index + 5, n + 1));
				BrokerCompleteCollection.newLine(writer);
			}
		}
	}

	////////////////////////////////////////////////////////////////////////

	/**
	 * Writes the event type definition, together with its infosets,
	 * in the style of the configuration file.
	 *
	 * @param writer
	 *		the destination stream to write to
	 * @param indent_level
	 *		the level of indentation
	 * @throws java.io.IOException
	 *		if in any case the writing fails
	 */
	public void write(Writer writer, int indent_level)
		throws IOException, BrokerException
	{
		write(writer, indent_level, true);
	}

	void write(Writer writer, int indent_level, boolean escape_unicode)
		throws IOException, BrokerException
	{
		try
		{
			if (writer == null)
				throw new BrokerNullParameterException(
					8731, BrokerException.MINOR_NULL_PARAM, "writer");
			if (indent_level < 0)
				throw new BrokerOutOfRangeException(
					8732, BrokerException.MINOR_INDENT_LESS_THAN_ZERO, "indent_level");

			if (type_def != null)
			{
				// Unicode escaping is applied only once; a writer that already escapes is not
				// wrapped a second time, so nested writes do not escape twice.
				if (escape_unicode && !(writer instanceof UnicodeEscapeWriter))
					writer = new UnicodeEscapeWriter(writer, false);
				
				String s = type_def.toString(indent_level);
				// With no infosets the full definition is written unchanged, closing brace
				// included.
				if (infosets == null || infosets.length <= 0)
				{
					writer.write(s);
					BrokerCompleteCollection.newLine(writer);
				}
				else
				{
					// The type definition is cut just before its closing part so the infosets can
					// be written inside its block, one level deeper; the closing "}" is then
					// written at the original level.
					int index = BrokerCompleteCollection.cutIndex(s);					
					
					writer.write(s.substring(0, index));
					writeInfosets(writer, indent_level+1);
					BrokerCompleteCollection.writeln(writer, indent_level, "}");
				}
			}
		}
		catch (BrokerException ex) 
			{ ex.tag("BrokerCompleteEventType.write"); throw ex; }
	}			

	////////////////////////////////////////////////////////////////////////

	/**
	 * Returns a string representation of this object
	 * in the indentation format.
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
					8733, BrokerException.MINOR_INDENT_LESS_THAN_ZERO, "indent_level");

			StringWriter writer = new StringWriter();
		
			try
			{
				write(writer, indent_level);
				writer.close(); /* this does nothing, in particular, the writer
					members are still accessible. */
			}
			catch (IOException ex)
			{
				// On an I/O failure the exception is printed to standard output and the partial
				// text written so far is returned.
				System.out.println(ex);
			}

			return writer.getBuffer().toString();
		}
		catch (BrokerException ex) 
			{ ex.tag("BrokerCompleteEventType.toString"); throw ex; }
	}		

	////////////////////////////////////////////////////////////////////////

	/**
	 * Returns a string representation of this object.
	 *
	 * @see #toString(int)
	 */
	public String toString()
	{
		// Any broker failure gives an empty string, so callers cannot tell a failure from an
		// object with no type definition.
		try
			{ return toString(0); }
		catch (BrokerException ex)
			{ return ""; }
	}		

	////////////////////////////////////////////////////////////////////////
}
