/*
 * Keeps one Broker event as two big-endian byte buffers and reads or edits its fields in place,
 * without building an object tree. The body holds an Event header with the type name, an event-ID
 * extension and field records. The envelope is a single Struct record, and each buffer starts with
 * a 4-byte count of its used bytes. Public accessors take a path such as "a.b[2].c", pick the
 * envelope when it starts with "_env", split it with FastTokenizer and hand it to getFieldWorker
 * or setFieldWorker, which descend Event, Struct and Sequence records by offset. Edits resize a
 * buffer through insertBytes and deleteBytes, and each recursion level returns a byte size change
 * that its caller adds to the length words of the enclosing records. Text forms come from
 * eventToBinString, which the String constructor parses back, and from eventToString; a static
 * per-thread map decides which threads may set restricted envelope fields.
 */
package COM.velderia.api.client;

import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**	Holds a Broker Event in its packed binary form (body and envelope) and gives access to its fields,
	so that Broker API classes are insulated from the packed event format.

	@see BrokerTypeDef */
public class BrokerPacked
{
	/**
	 * Each array's first 4 bytes hold how many of its bytes are in use, as read by getDataSize;
	 * anything past that count is spare capacity for growth. The envelope is laid out as one
	 * Struct record at offset 0, so its Struct length word and the buffer's used-length word are
	 * the same 4 bytes.
	 */
	private byte[] body, envelope;
	/**
	 * Maps a Thread to itself; a thread may set restricted envelope fields only while its key is
	 * present. Every access synchronizes on the map itself, and an entry stays until that thread
	 * calls allowSetEnvelope(false).
	 */
	private static HashMap env_set_allowed = new HashMap();

	// These constants are used to unpack the Body of the event.
	private static final int
		LOC_HEADER_EVENT_LENGTH = 0,
		LOC_HEADER_COOKIE       = 4,
		LOC_HEADER_VERSION      = 8,
		LOC_HEADER_ET_VERSION   = 12,
		LOC_HEADER_HEADER_LENGTH= 16,
		LOC_HEADER_LOGICAL_CLOCK= 20,
		LOC_HEADER_NUM_FIELDS   = 24,
		LOC_HEADER_NUM_NAMES    = 26,
		LOC_HEADER_NAME_LENGTH  = 28,
		LOC_HEADER_TYPE_NAME    = 30;

	/**
	 * The event-ID extension sits right after the type-name list, at round4(30 + packed name
	 * length) for a single name, and holds the high and low 32-bit halves of a 64-bit id in 8
	 * bytes.
	 */
	private static final int
		LOC_EXTENSION_EVENT_ID_HIGH = 0,
		LOC_EXTENSION_EVENT_ID_LOW  = 4,
		LOC_EXTENSION_END           = 8;

	/**
	 * Field record layout: a 4-byte total record length covering header, padded name and value, a
	 * 2-byte type, a 2-byte packed name length, the name from offset 8 padded to 4 bytes, then the
	 * value. A new int field "count" takes 8 + round4(5) + 4 = 20 bytes.
	 */
	private static final int
		LOC_FIELD_LENGTH        = 0,
		LOC_FIELD_TYPE          = 4,
		LOC_FIELD_NAME_LENGTH   = 6,
		LOC_FIELD_NAME          = 8;

	/**
	 * The string length word counts itself plus the unpadded data bytes, so "abc" stores 7, while
	 * the next item starts round4(7) = 8 bytes later.
	 */
	private static final int
		LOC_STRING_LENGTH       = 0,
		LOC_STRING_DATA         = 4;

	/**
	 * The Sequence length word includes the 12-byte header. Fixed-size elements follow each other
	 * directly from offset 12; variable-size elements (strings, Structs, Sequences) each begin
	 * with their own length word and are stepped over with round4 of it.
	 */
	private static final int
		LOC_SEQUENCE_LENGTH     = 0,
		LOC_SEQUENCE_COUNT      = 4,
		LOC_SEQUENCE_PAD_1      = 8,
		LOC_SEQUENCE_TYPE       = 10,
		LOC_SEQUENCE_DATA       = 12;

	/**
	 * The Struct length word includes the 8-byte header, and the field records follow from offset
	 * 8; the same offsets let an empty Struct be written as length 8, count 0.
	 */
	private static final int
		LOC_STRUCT_LENGTH       = 0,
		LOC_STRUCT_NUM_FIELDS   = 4,
		LOC_STRUCT_PAD_1        = 6,
		LOC_STRUCT_DATA         = 8;

	// Pack format version and the cookie that marks valid event data.
	private static final int
		PACK_VERSION            = 0x10001,
		EVENT_DATA_COOKIE       = 0x00f0e0d0;

	// These flags select the 'body' or the 'envelope' buffer of the Broker Event.
	private static final boolean
		FLAG_BODY = true,
		FLAG_ENVELOPE = false;

	/**
	 * hex holds uppercase digits for writing and parsing the bin-string form. In hex_chars,
	 * indexOf(c) & 0xF maps either case to its value, e.g. 'b' at index 27 gives 11.
	 */
	private static final String hex = "0123456789ABCDEF", hex_chars = "0123456789ABCDEF0123456789abcdef";
	private static final byte[] hex_digits = {(byte)'0', (byte)'1', (byte)'2', (byte)'3', (byte)'4', (byte)'5', (byte)'6', (byte)'7', (byte)'8', (byte)'9', (byte)'a', (byte)'b', (byte)'c', (byte)'d', (byte)'e', (byte)'f'};

	// These constants are used to indicate that certain getField() and setField() extensions should be invoked instead of
	// the standard methods.
	// 	SPECIAL_FIELD_NAMES - return the names of the top-level fields in a Struct field
	//	SPECIAL_SEQ_SIZE - return the current number of elements in a Sequence
	//	SPECIAL_FIELD_TYPE_ONLY - return only the type of a field (do not worry about the field value)
	//	SPECIAL_NO_FIELD_NAME_VALIDATION - do not validate the characters of the field names
	private static final int
		SPECIAL_FIELD_NAMES				= 1,
		SPECIAL_SEQ_SIZE				= 2,
		SPECIAL_FIELD_TYPE_ONLY			= 3,
        SPECIAL_NO_FIELD_NAME_VALIDATION = 4;

	// These constants are used to specify configuration details to fieldToString().
	//	MODE_IN_SEQUENCE - the value is an element of a Sequence: no type, name or semicolon.
	//	MODE_IN_STRUCT - omit the type name before the field name.
	//	MODE_TYPE_ONLY - omit the data value.
	//	MODE_NO_SEMICOLON - omit the closing semicolon.
    private static final int MODE_IN_SEQUENCE = 1, MODE_IN_STRUCT = 2, MODE_TYPE_ONLY = 4, MODE_NO_SEMICOLON = 8;

    /**
     * Filled by the static initializer from the resource bundle; when the bundle or a key is
     * missing the array stays empty, so no word counts as reserved for that list.
     */
    private static String[] reserved_words = new String[0];
    private static String[] extended_reserved_words = new String[0];

    /**
     * eventToString trims its own output by arithmetic on buffer lengths, and that arithmetic
     * depends on this separator's length.
     */
    static final String newline	= System.getProperty("line.separator");

	static
	{
		if (BrokerException._rb != null)
        {
	        // Both lookups share one try, so if the first key exists and the second is missing,
	        // reserved_words is set while extended_reserved_words stays empty.
	        try
	        {
	            reserved_words = BrokerException._rb.getStringArray("RESERVED_WORDS");
	            extended_reserved_words = BrokerException._rb.getStringArray("EXTENDED_RESERVED_WORDS");
	        }
	        catch	(MissingResourceException ex)
			{
			}
		}
	}

	/**
	 * Splits a path into name tokens and one-character separator tokens '.', '[' and ']';
	 * "a.b[12]" yields "a", ".", "b", "[", "12", "]". The workers consume these tokens in pairs of
	 * name and terminator.
	 */
	static class FastTokenizer
	{
		private int currentPosition = 0;
        private int maxPosition;
		String orig;

		FastTokenizer(String str)
		{
			orig = str;
			maxPosition = orig.length();
		}

		boolean hasMoreTokens()
		{
			return currentPosition < maxPosition;
		}

		/**
		 * Scans from the current position to the next separator. Calling it when no characters
		 * remain makes charAt throw, which is reported as NoSuchElementException, as
		 * StringTokenizer does.
		 */
		String nextToken()
		{
			try
			{
				int start = currentPosition, end = currentPosition;
				char test;

				do
				{
					test = orig.charAt(end);
					if (test == '.' || test == '[' || test == ']')
						break;
					end++;
				} while (end < maxPosition);

				// start == end means the current character is itself a separator, so exactly that
				// one character is returned and consumed; this is how "[" and "]" reach the
				// workers as tokens.
				if (start == end)
					end++;
				currentPosition = end;
				return orig.substring(start, end);
			}
			catch (Throwable t)
			{
				throw new NoSuchElementException();
			}
		}
	}
	/** Constructor.
	@param event_type_name The name of the Broker event type.
	@param version The version to use for the event body.
	@exception BrokerException Thrown on internal errors. */
	public BrokerPacked(String event_type_name, int version)
		throws BrokerException
	{
		initBody(event_type_name, version);
		initEnvelope();
	}
	/** Constructor.
	@param data A byte array with the binary Broker Event to unpack.
	@exception BrokerException Thrown if the data is not a valid Broker Event. */
	public BrokerPacked(byte[] data)
		throws BrokerException
	{
		int size;

		// The caller's array becomes the body without a copy; its leading length word marks where
		// the body ends and everything after it is copied out as the envelope. For a 200-byte
		// array whose body length word is 120, the envelope is bytes 120 to 199. The envelope
		// bytes stay behind in body as unused spare capacity.
		body = data;
		// At least 30 bytes are needed so the header fields up to the name length can be read.
		if (data.length < LOC_HEADER_TYPE_NAME)
			throw new BrokerCorruptDataException(9123, BrokerException.MINOR_CORRUPT_EVENT);
		size = getDataSize(FLAG_BODY);

		// The body length must leave at least 8 bytes for the envelope's Struct header; a negative
		// value is rejected here rather than reaching the array copy.
		if (size < 0 || size > data.length - LOC_STRUCT_DATA)
			throw new BrokerCorruptDataException(9123, BrokerException.MINOR_CORRUPT_EVENT);
		envelope = new byte[data.length - size];
		System.arraycopy(body, size, envelope, 0, data.length - size);

		// The body must also carry the expected cookie and minimal sizes, and the envelope's own
		// length word must fit within the bytes that were copied.
		if (!isValidEvent() || getDataSize(FLAG_ENVELOPE) > envelope.length)
			throw new BrokerCorruptDataException(7333, BrokerException.MINOR_CORRUPT_EVENT);
	}
	/** Constructor.
	@param packed_event The BrokerPacked Event that will be copied. */
	public BrokerPacked(BrokerPacked packed_event)
	{
		try
		{
			// Whole arrays, spare capacity included, are copied, so later edits to either object
			// do not affect the other.
			body = new byte[packed_event.body.length];
			System.arraycopy(packed_event.body, 0, body, 0, packed_event.body.length);
			envelope = new byte[packed_event.envelope.length];
			System.arraycopy(packed_event.envelope, 0, envelope, 0, packed_event.envelope.length);
		}
		catch (Exception ex)
		{
			System.out.println("Clone not supported");
		}
	}
	/** Constructor.
	@param bin_string A string with the hexadecimal Broker Event to unpack.
	@exception BrokerException Thrown if the string is formatted improperly. */
	public BrokerPacked(String bin_string)
		throws BrokerException
	{
		// Expects the layout eventToBinString writes: an "ActiveEvent.Body=N" token, N two-digit
		// hex tokens, then "ActiveEvent.Envelope=M" and M hex tokens, all split on spaces and line
		// breaks.
		StringTokenizer st = new StringTokenizer(bin_string, " \n\r");
		String token;
		int i, size, index = 0;

		try
		{
			token = st.nextToken();
			if (!token.startsWith("ActiveEvent.Body="))
				throw new BrokerFormatException(7334, BrokerException.MINOR_FORMAT_BIN_STRING_BODY);
			
			size = 0;
			// Index 17 is the length of "ActiveEvent.Body=". Each following character adds its
			// code minus 48 as a decimal digit, so "120" gives (1*10 + 2)*10 + 0 = 120.
			for (index = 17; index < token.length(); index++)
				size = size * 10 + (token.charAt(index) - 48);
		}
		catch (StringIndexOutOfBoundsException ex)
		{
			throw new BrokerFormatException(7335, BrokerException.MINOR_FORMAT_BIN_STRING_BODY);
		}
		catch (NoSuchElementException ex)
		{
			throw new BrokerFormatException(7336, BrokerException.MINOR_FORMAT_BIN_STRING_BODY);
		}

		// countTokens still includes the envelope tokens here, so this check only keeps the count
		// from exceeding what is left in the string.
		if (size < 0 || size > st.countTokens())
			throw new BrokerFormatException(7336, BrokerException.MINOR_FORMAT_BIN_STRING_BODY);

		body = new byte[size];
		i = 0;

		try
		{
			for (; i < size; i++)
			{
				token = st.nextToken();
				// The byte is high digit * 16 + low digit, so "3F" gives 3*16 + 15 = 63. A token
				// shorter than two characters raises StringIndexOutOfBoundsException, which is
				// reported as a data format error.
				body[i] = (byte)(hex.indexOf(token.charAt(0)) * 16 + hex.indexOf(token.charAt(1)));
			}
		}
		catch (StringIndexOutOfBoundsException ex)
		{
			throw new BrokerFormatException(7337, BrokerException.MINOR_FORMAT_BIN_STRING_DATA);			
		}
		catch (NoSuchElementException ex)
		{
			throw new BrokerFormatException(7338, BrokerException.MINOR_FORMAT_BIN_STRING_DATA);			
		}

		try
		{
			token = st.nextToken();
			if (!token.startsWith("ActiveEvent.Envelope="))
				throw new BrokerFormatException(6174, BrokerException.MINOR_FORMAT_BIN_STRING_ENVELOPE);
			
			size = 0;
			// Index 21 is the length of "ActiveEvent.Envelope="; the count is parsed the same way
			// as the body's.
			for (index = 21; index < token.length(); index++)
				size = size * 10 + (token.charAt(index) - 48);
		}
		catch (StringIndexOutOfBoundsException ex)
		{
			throw new BrokerFormatException(7339, BrokerException.MINOR_FORMAT_BIN_STRING_ENVELOPE);
		}
		catch (NoSuchElementException ex)
		{
			throw new BrokerFormatException(6176, BrokerException.MINOR_FORMAT_BIN_STRING_ENVELOPE);
		}

		if (size < 0 || size > st.countTokens())
			throw new BrokerFormatException(6176, BrokerException.MINOR_FORMAT_BIN_STRING_ENVELOPE);

		envelope = new byte[size];
		i = 0;

		try
		{
			for (; i < size; i++)
			{
				token = st.nextToken();
				envelope[i] = (byte)(hex.indexOf(token.charAt(0)) * 16 + hex.indexOf(token.charAt(1)));
			}
		}
		catch (StringIndexOutOfBoundsException ex)
		{
			throw new BrokerFormatException(6177, BrokerException.MINOR_FORMAT_BIN_STRING_DATA);			
		}
		catch (NoSuchElementException ex)
		{
			throw new BrokerFormatException(7342, BrokerException.MINOR_FORMAT_BIN_STRING_DATA);			
		}
	}

	/** Translate the Broker Event to a human readable string.
	@return The hexadecimal Broker Event. */
	public String eventToBinString()
	{
		// Writes only the used bytes of each buffer as given by their length words, as uppercase
		// hex pairs each preceded by a space, 16 per line.
		StringBuffer st = new StringBuffer();
		int size = getDataSize(FLAG_BODY), i;

		st.append("ActiveEvent.Body=");
		st.append(size);
		st.append(newline);
		for (i = 0; i < size; i++)
		{
			st.append(' ');
            try
            {
                // The shift sign-extends a negative byte, and & 0x0F keeps only the high nibble;
                // (b & 0xFF) % 16 is the low nibble. Byte -1 (0xFF) prints as "FF".
                st.append(hex.charAt((body[i] >> 4) & 0x0F));
                st.append(hex.charAt((body[i] & 0xFF) % 16));
            }
            catch (StringIndexOutOfBoundsException ex)
            {
                return null;
            }

			// A line break follows every 16th byte, i.e. after indexes 15, 31 and so on.
			if (i % 16 == 15)
				st.append(newline);
		}
		// This ends a partial last line. When the count is a multiple of 16, including zero, the
		// last break has already been written (or no bytes were written), so none is added.
		if (i % 16 != 0)
			st.append(newline);

		size = getDataSize(FLAG_ENVELOPE);
		st.append("ActiveEvent.Envelope=");
		st.append(size);
		st.append(newline);
		for (i = 0; i < size; i++)
		{
			st.append(' ');
            try
            {
                st.append(hex.charAt((envelope[i] >> 4) & 0x0F));
                st.append(hex.charAt((envelope[i] & 0xFF) % 16));
            }
            catch (StringIndexOutOfBoundsException ex)
            {
                return null;
            }

            if (i % 16 == 15)
				st.append(newline);
		}
		if (i % 16 != 0)
			st.append(newline);

		return st.toString();
	}

	/**
	 * Total used bytes of both buffers, which is the length getData returns.
	 */
	int getDataSize()
	{
		return getDataSize(FLAG_BODY) + getDataSize(FLAG_ENVELOPE);
	}
	/** A copy of the binary Broker Event, the body followed by the envelope.

	@return The binary Broker Event. */
	public byte[] getData()
	{
		// The result is body bytes followed by envelope bytes, the layout the byte[] constructor
		// splits apart again.
		byte[] data = new byte[getDataSize(FLAG_BODY) + getDataSize(FLAG_ENVELOPE)];	
		
		System.arraycopy(body, 0, data, 0, getDataSize(FLAG_BODY));
		System.arraycopy(envelope, 0, data, getDataSize(FLAG_BODY), getDataSize(FLAG_ENVELOPE));
		return data;
	}


	private void initBody(String event_type_name, int version)
		throws BrokerException
	{
		// name_len is the packed length after escaping. The extension starts after the name padded
		// to 4 and adds 8 bytes, so a 4-byte name gives ex_start = round4(34) = 36 and header_size
		// 44.
		int name_len = lengthOfAString(event_type_name), ex_start = round4(LOC_HEADER_TYPE_NAME + name_len);	
		int header_size = ex_start + round4(LOC_EXTENSION_END), size = header_size;
	
		// A fresh body is given at least 1024 bytes so the first field insertions need no
		// reallocation.
		if (size < 1024)
			size = 1024;
		body = new byte[size];

		// With no fields yet, the event length and the header length are both header_size; fields
		// are always located by skipping the header length.
		packInteger(FLAG_BODY, LOC_HEADER_EVENT_LENGTH, header_size);
		packInteger(FLAG_BODY, LOC_HEADER_COOKIE, EVENT_DATA_COOKIE);
		packInteger(FLAG_BODY, LOC_HEADER_VERSION, PACK_VERSION); 
		packInteger(FLAG_BODY, LOC_HEADER_ET_VERSION, version);
		packInteger(FLAG_BODY, LOC_HEADER_HEADER_LENGTH, header_size);
		packInteger(FLAG_BODY, LOC_HEADER_LOGICAL_CLOCK, 0);
		packShort(FLAG_BODY, LOC_HEADER_NUM_FIELDS, (short)0);
		// One type name is recorded; getEventId and setEventId walk this many names from offset 28
		// to find the extension.
		packShort(FLAG_BODY, LOC_HEADER_NUM_NAMES, (short)1);
		packShort(FLAG_BODY, LOC_HEADER_NAME_LENGTH, (short)name_len);
		packAString(FLAG_BODY, LOC_HEADER_TYPE_NAME, event_type_name);

		// The event ID starts as zero in both halves.
		packInteger(FLAG_BODY, ex_start+LOC_EXTENSION_EVENT_ID_HIGH, 0);
		packInteger(FLAG_BODY, ex_start+LOC_EXTENSION_EVENT_ID_LOW, 0);
	}

	private void initEnvelope()
		throws BrokerException
	{
		// Writes an empty Struct: length 8, field count 0 and pad 0, in a 64-byte array. The
		// field-record offsets used here (0, 4, 6) coincide with the Struct's length, count and
		// pad offsets.
		int size = round4(LOC_FIELD_NAME);
	
		if (size < 64)
			size = 64;
		envelope = new byte[size];

		packInteger(FLAG_ENVELOPE, LOC_FIELD_LENGTH, round4(LOC_FIELD_NAME));
		packShort(FLAG_ENVELOPE, LOC_FIELD_TYPE, (short)0);
		packShort(FLAG_ENVELOPE, LOC_FIELD_NAME_LENGTH, (short)0);
	}

	/**
	 * Ensures the body array can hold space_needed more bytes than are in use. Only the used bytes
	 * are copied into the new array.
	 */
	private void growBody(int space_needed)
		throws BrokerException
	{
		byte[] new_body;

		// The strict comparison returns early only when at least one spare byte would remain after
		// the insertion.
		if (body.length > getDataSize(FLAG_BODY) + space_needed)
			return;
	
		// double small buffers, grow large ones in steps
		if (space_needed <= body.length && body.length <= 128*1024)
			space_needed = body.length;
		else if (space_needed < 128*1024 && body.length >= 128*1024)
			space_needed = 128*1024;
		else
			space_needed += 1024;

		// Worked cases: a 1024-byte body needing 40 bytes doubles to 2048; a 200K body needing 40
		// grows by 128K; a 1024-byte body needing 5000 grows by 5000 + 1024 to 7048.
		new_body = new byte[body.length + space_needed];
		System.arraycopy(body, 0, new_body, 0, getDataSize(FLAG_BODY));
		body = new_body;
	}

	/**
	 * Same growth policy as growBody, applied to the envelope array.
	 */
	private void growEnvelope(int space_needed)
		throws BrokerException
	{
		byte[] new_env;

		if (envelope.length > getDataSize(FLAG_ENVELOPE) + space_needed)
			return;
	
		if (space_needed <= envelope.length && envelope.length <= 128*1024)
			space_needed = envelope.length;
		else if (space_needed < 128*1024 && envelope.length >= 128*1024)
			space_needed = 128*1024;
		else
			space_needed += 1024;

		new_env = new byte[envelope.length + space_needed];
		System.arraycopy(envelope, 0, new_env, 0, getDataSize(FLAG_ENVELOPE));
		envelope = new_env;
	}

	/**
	 * Opens a gap of num_bytes zero bytes at index by shifting the used tail right, then adds
	 * num_bytes to the buffer's total length word at offset 0. The length words of the records
	 * enclosing the gap are left to the callers, which use the size change. For example, with 100
	 * bytes used and 12 inserted at 40, bytes 40 to 99 move to 52 to 111, bytes 40 to 51 become
	 * zero and the length word reads 112.
	 */
	private void insertBytes(boolean is_body, int index, int num_bytes)
		throws BrokerException
	{
		int i, move_size;

		if (is_body)
		{
			// 'body' in Event
			growBody(num_bytes);
			// Growing first may replace the body array, so the shift must run on the array as it
			// is after growBody returns.
			move_size = getDataSize(FLAG_BODY) - index;
			System.arraycopy(body, index, body, index+num_bytes, move_size);
			for (i = index; i < index+num_bytes; i++)
				body[i] = 0;
			packInteger(FLAG_BODY, 0, unpackInteger(FLAG_BODY, 0) + num_bytes);
		}
		else
		{
			// 'envelope' in Event
			growEnvelope(num_bytes);
			move_size = getDataSize(FLAG_ENVELOPE) - index;
			System.arraycopy(envelope, index, envelope, index+num_bytes, move_size);
			for (i = index; i < index+num_bytes; i++)
				envelope[i] = 0;
			packInteger(FLAG_ENVELOPE, 0, unpackInteger(FLAG_ENVELOPE, 0) + num_bytes);
		}
	}

	/**
	 * Closes a gap by shifting the tail left and lowers the total length word; the array never
	 * shrinks, and stale bytes stay past the new end. As with insertBytes, enclosing record
	 * lengths are left to the callers.
	 */
	private void deleteBytes(boolean is_body, int index, int num_bytes)
		throws BrokerException
	{
		int move_size;

		if (is_body)
		{
			// 'body' in Event
			move_size = getDataSize(FLAG_BODY) - index - num_bytes;
			System.arraycopy(body, index+num_bytes, body, index, move_size);
			packInteger(FLAG_BODY, 0, unpackInteger(FLAG_BODY, 0) - num_bytes);
		}
		else
		{
			// 'envelope' in Event
			move_size = getDataSize(FLAG_ENVELOPE) - index - num_bytes;
			System.arraycopy(envelope, index+num_bytes, envelope, index, move_size);
			packInteger(FLAG_ENVELOPE, 0, unpackInteger(FLAG_ENVELOPE, 0) - num_bytes);
		}
	}
	/** The version used to pack the Broker Event.

	@return The version. */
	public int getPackVersion()
		throws BrokerException
	{
		return unpackInteger(FLAG_BODY, LOC_HEADER_VERSION);
	}
	/** The system version used to pack the Broker Event.

	@return The version. */
	public int getSystemPackVersion()
	{
		return PACK_VERSION;
	}
	/** The version of the Broker Event Type used for the event body.

	@return The version. */
	public int getTypeVersion()
	{
		return unpackInteger(FLAG_BODY, LOC_HEADER_ET_VERSION);
	}
	/** The event ID of the Broker Event.

	@return The event ID. */
	public long getEventId()
	{
		// The type-name list starts at offset 28; each entry is a 2-byte length plus the name,
		// padded to 4.
		int num_names = unpackShort(FLAG_BODY, LOC_HEADER_NUM_NAMES), ex_start = LOC_HEADER_NAME_LENGTH;
		long id;

		// Each step skips round4(length + 2); one 4-byte name gives 28 + round4(6) = 36, the same
		// ex_start that initBody computed as round4(30 + 4).
		for (int i = 0; i < num_names; i++)
			ex_start += round4(unpackShort(FLAG_BODY, ex_start) + 2);

		// The low half is masked with 0xFFFFFFFFL so a negative int does not sign-fill the high 32
		// bits.
		id = ((long)unpackInteger(FLAG_BODY, ex_start+LOC_EXTENSION_EVENT_ID_HIGH)<<32) |
			(((long)unpackInteger(FLAG_BODY, ex_start+LOC_EXTENSION_EVENT_ID_LOW))&0xFFFFFFFFL);
		return id;
	}
	/** The Broker Event Type name of the Broker Event.

	@return The Broker Event Type name. */
	public String getTypeName()
	{
		int size = unpackShort(FLAG_BODY, LOC_HEADER_NAME_LENGTH);
		return unpackAString(FLAG_BODY, LOC_HEADER_TYPE_NAME, size);
	}

	/**
	 * Finds the extension the same way getEventId does and writes the high and low halves of the
	 * id separately.
	 */
	void setEventId(long value)
	{
		int num_names = unpackShort(FLAG_BODY, LOC_HEADER_NUM_NAMES), ex_start = LOC_HEADER_NAME_LENGTH;
		
		for (int i = 0; i < num_names; i++)
			ex_start += round4(unpackShort(FLAG_BODY, ex_start) + 2);
		
		packInteger(FLAG_BODY, ex_start+LOC_EXTENSION_EVENT_ID_HIGH, (int)((value>>32) & 0xFFFFFFFFL));
		packInteger(FLAG_BODY, ex_start+LOC_EXTENSION_EVENT_ID_LOW, (int)(value & 0xFFFFFFFFL));
	}
	/** Get the type and value of a field in a Broker Event.

	@param field_name The name of the field, which is formatted in Box or Dot notation, depending on the complexity of the data.
	@param is_typechecked If true, a missing field reached through a Sequence index is reported as out of range.
	@return The type and value of the field.
	@exception BrokerException Thrown if the field name is invalid or the field is not found. */
	public BrokerField getField(String field_name, boolean is_typechecked)
		throws BrokerException
	{
		// getFieldInternal reports a missing field as FIELD_TYPE_SPECIAL_FIELD_NOT_FOUND rather
		// than throwing; this public form turns that marker into BrokerFieldNotFoundException.
		BrokerField field = getFieldInternal(field_name, is_typechecked, true);
		
		if (field.type == BrokerTypeDef.FIELD_TYPE_SPECIAL_FIELD_NOT_FOUND)
			throw new BrokerFieldNotFoundException(7371, BrokerException.MINOR_FIELD_NOT_FOUND, field_name);
		return field;
	}

	/**
	 * Package-level variant of getField that returns the not-found marker instead of throwing and
	 * can skip field-name character checks.
	 */
	BrokerField getFieldInternal(String field_name, boolean is_typechecked, boolean validate_field_name)
		throws BrokerException
	{
		String full_field_name;
		FastTokenizer ft;
		boolean is_body;
		short top_type;
		int use_flag;

		if (field_name == null)
			throw new BrokerNullParameterException(7343, BrokerException.MINOR_NULL_PARAM, "field_name");
		full_field_name = field_name;

		// Any path equal to "_env" or starting with "_env." addresses the envelope, whose root is
		// a Struct at offset 0. Every other path addresses the body, whose root is the Event
		// header at offset 0.
		if (!field_name.startsWith("_env.") && !field_name.equals("_env"))
		{
			// body
			is_body = FLAG_BODY;
			top_type = BrokerTypeDef.FIELD_TYPE_EVENT;
		}
		else
		{
			// envelope
			if (field_name.startsWith("_env."))
				field_name = field_name.substring(5);
			else
				field_name = field_name.substring(4);
			is_body = FLAG_ENVELOPE;
			top_type = BrokerTypeDef.FIELD_TYPE_STRUCT;
		}
		// After the prefix is stripped, "_env" alone leaves an empty path with no tokens, so the
		// worker returns the whole envelope Struct.
		ft = new FastTokenizer(field_name);
		// use_flag holds one mode at a time, so the no-validation mode here excludes the other
		// special modes in the same call.
		use_flag = validate_field_name ? 0 : SPECIAL_NO_FIELD_NAME_VALIDATION;
		return getFieldWorker(is_body, 0, top_type, full_field_name, field_name, ft, 0, -1, use_flag, is_typechecked);
	}
	/** Get the type of a field in a Broker Event.

	@param field_name The name of the field, which is formatted in Box or Dot notation, depending on the complexity of the data.
	@return The type of the field
	@exception BrokerException Thrown if the field name is invalid or the field is not found. */
	public BrokerField getFieldType(String field_name)
		throws BrokerException
	{
		String full_field_name;
		FastTokenizer ft;
		boolean is_body;
		short top_type;
		BrokerField field;

		if (field_name == null)
			throw new BrokerNullParameterException(7344, BrokerException.MINOR_NULL_PARAM, "field_name");
		full_field_name = field_name;

		if (!field_name.startsWith("_env.") && !field_name.equals("_env"))
		{
			// body
			is_body = FLAG_BODY;
			top_type = BrokerTypeDef.FIELD_TYPE_EVENT;
		}
		else
		{
			// envelope
			if (field_name.startsWith("_env."))
				field_name = field_name.substring(5);
			else
				field_name = field_name.substring(4);
			is_body = FLAG_ENVELOPE;
			top_type = BrokerTypeDef.FIELD_TYPE_STRUCT;
		}
		ft = new FastTokenizer(field_name);
		// SPECIAL_FIELD_TYPE_ONLY stops at the named field and returns only its type. It also lets
		// a trailing "[]" ask for a Sequence's element type, so "list[]" gives the element type of
		// list.
		field = getFieldWorker(is_body, 0, top_type, full_field_name, field_name, ft, 0, -1, SPECIAL_FIELD_TYPE_ONLY, false);
		if (field == null || field.type == BrokerTypeDef.FIELD_TYPE_SPECIAL_FIELD_NOT_FOUND)
			throw new BrokerFieldNotFoundException(6016, BrokerException.MINOR_FIELD_NOT_FOUND, full_field_name);

		return field;
	}
	/** Get the type and value of a field in a Broker Event, and get only a subset of the elements if the data is a Sequence.

	@param field_name The name of the field, which is formatted in Box or Dot notation, depending on the complexity of the data.
	@param offset The offset into the source data to start copying (only if the field is a Sequence).
	@param max_n The maximum number of elements to copy (only if the field is a Sequence; -1 copies all remaining elements).
	@param is_typechecked If true, a missing field reached through a Sequence index is reported as out of range.
	@return The type and value of the field.
	@exception BrokerException Thrown if the field name is invalid or the field is not found. */
	public BrokerField getSequenceField(String field_name, int offset, int max_n, boolean is_typechecked)
		throws BrokerException
	{
		String full_field_name;
		FastTokenizer ft;
		boolean is_body;
		short top_type;
		BrokerField field;

		if (field_name == null)
			throw new BrokerNullParameterException(7345, BrokerException.MINOR_NULL_PARAM, "field_name");
		full_field_name = field_name;

		if (!field_name.startsWith("_env.") && !field_name.equals("_env"))
		{
			// body
			is_body = FLAG_BODY;
			top_type = BrokerTypeDef.FIELD_TYPE_EVENT;
		}
		else
		{
			// envelope
			if (field_name.startsWith("_env."))
				field_name = field_name.substring(5);
			else
				field_name = field_name.substring(4);
			is_body = FLAG_ENVELOPE;
			top_type = BrokerTypeDef.FIELD_TYPE_STRUCT;
		}
		ft = new FastTokenizer(field_name);
		// offset and max_n only matter when the path ends at a Sequence; getFieldValue then
		// returns that slice of its elements.
		field = getFieldWorker(is_body, 0, top_type, full_field_name, field_name, ft, offset, max_n, 0, is_typechecked);
		if (field == null || field.type == BrokerTypeDef.FIELD_TYPE_SPECIAL_FIELD_NOT_FOUND)
			throw new BrokerFieldNotFoundException(6017, BrokerException.MINOR_FIELD_NOT_FOUND, full_field_name);

		return field;
	}
	/** Set the value of a field in a Broker Event, which creates the field if it does not already exist and grows a Sequence
	if the caller specifies an index past its end.

	@param field_name The name of the field, which is formatted in Box or Dot notation, depending on the complexity of the data.
	@param value_type The type of the value to store.
	@param value The data value of the field to store (a BrokerSeqInfo for Sequences).
	@exception BrokerException Thrown if the field name, type or value is invalid. */
	public void setField(String field_name, short value_type, Object value)
		throws BrokerException
	{
		String full_field_name;
		FastTokenizer ft;
		boolean is_body;
		short top_type;

		if (field_name == null)
			throw new BrokerNullParameterException(7346, BrokerException.MINOR_NULL_PARAM, "field_name");
		if (value == null)
			throw new BrokerNullParameterException(7347, BrokerException.MINOR_NULL_PARAM, "value");

		full_field_name = field_name;

		if (!field_name.startsWith("_env.") && !field_name.equals("_env"))
		{
			// body
			is_body = FLAG_BODY;
			top_type = BrokerTypeDef.FIELD_TYPE_EVENT;
		}
		else
		{
			// envelope
			if (field_name.startsWith("_env."))
				field_name = field_name.substring(5);
			else
				field_name = field_name.substring(4);
			is_body = FLAG_ENVELOPE;
			top_type = BrokerTypeDef.FIELD_TYPE_STRUCT;
			// canSetEnvField throws BrokerNoPermissionException for restricted envelope names
			// unless the current thread was granted permission through allowSetEnvelope(true).
			if (value_type == BrokerTypeDef.FIELD_TYPE_SEQUENCE)
				canSetEnvField(full_field_name, field_name);
			else
				canSetEnvField(full_field_name, field_name);
		}

		ft = new FastTokenizer(field_name);
		// The returned size change is not needed here: the root's length word at offset 0 is the
		// buffer's total length, which insertBytes and deleteBytes already keep current.
		setFieldWorker(is_body, 0, top_type, full_field_name, field_name, ft, value_type, value, 0, false);
	}
	/** Remove a field from a Broker Event.

	@param field_name The name of the field, which is formatted in Box or Dot notation, depending on the complexity of the data.
	@param is_typechecked If true, a missing field reached through a Sequence index is reported as out of range.
	@exception BrokerException Thrown if the field name is invalid or the field is not found. */
	public void clearField(String field_name, boolean is_typechecked)
		throws BrokerException
	{
		String full_field_name;
  		FastTokenizer ft;
		boolean is_body;
		short top_type;

		if (field_name == null)
			throw new BrokerNullParameterException(7348, BrokerException.MINOR_NULL_PARAM, "field_name");

		full_field_name = field_name;

		if (!field_name.startsWith("_env.") && !field_name.equals("_env"))
		{
			// body
			is_body = FLAG_BODY;
			top_type = BrokerTypeDef.FIELD_TYPE_EVENT;
		}
		else
		{
			// envelope
			if (field_name.startsWith("_env."))
				field_name = field_name.substring(5);
			else
				field_name = field_name.substring(4);
			is_body = FLAG_ENVELOPE;
			top_type = BrokerTypeDef.FIELD_TYPE_STRUCT;
		}
		ft = new FastTokenizer(field_name);
		// The SPECIAL_CLEAR value type with a null value makes setFieldWorker delete the named
		// field's whole record.
		setFieldWorker(is_body, 0, top_type, full_field_name, field_name, ft, BrokerTypeDef.FIELD_TYPE_SPECIAL_CLEAR, null, 0, is_typechecked);
	}
	/** Get the number of elements in a Sequence field.

	@param field_name The name of the field, which is formatted in Box or Dot notation, depending on the complexity of the data.
	@param is_typechecked If true, a missing field reached through a Sequence index is reported as out of range.
	@return The current size of the Sequence.
	@exception BrokerException Thrown if the field name is invalid, the field is not found or is not a Sequence. */
	public int getSequenceSize(String field_name, boolean is_typechecked)
		throws BrokerException
	{
		String full_field_name;
		FastTokenizer ft;
		boolean is_body;
		short top_type;
		BrokerField field;
	
		if (field_name == null)
			throw new BrokerNullParameterException(7349, BrokerException.MINOR_NULL_PARAM, "field_name");
		full_field_name = field_name;

		if (!field_name.startsWith("_env.") && !field_name.equals("_env"))
		{
			// body
			is_body = FLAG_BODY;
			top_type = BrokerTypeDef.FIELD_TYPE_EVENT;
		}
		else
		{
			// envelope
			if (field_name.startsWith("_env."))
				field_name = field_name.substring(5);
			else
				field_name = field_name.substring(4);
			is_body = FLAG_ENVELOPE;
			top_type = BrokerTypeDef.FIELD_TYPE_STRUCT;
		}
		ft = new FastTokenizer(field_name);
		// SPECIAL_SEQ_SIZE makes the worker return the element count, boxed as an Integer in
		// field.value.
		field = getFieldWorker(is_body, 0, top_type, full_field_name, field_name, ft, 0, -1, SPECIAL_SEQ_SIZE, is_typechecked);
		if (field == null || field.type == BrokerTypeDef.FIELD_TYPE_SPECIAL_FIELD_NOT_FOUND)
			throw new BrokerFieldNotFoundException(6018, BrokerException.MINOR_FIELD_NOT_FOUND, full_field_name);

		return ((Integer)field.value).intValue();
	}
	/** Set the number of elements in a Sequence field.

	@param field_name The name of the field, which is formatted in Box or Dot notation, depending on the complexity of the data.
	@param type The element type of the Sequence.
	@param size The new size of the Sequence.
	@exception BrokerException Thrown if the field name, type or size is invalid. */
	public void setSequenceSize(String field_name, short type, int size)
		throws BrokerException
	{
		String full_field_name;
		FastTokenizer ft;
		boolean is_body;
		short top_type;

		if (field_name == null)
			throw new BrokerNullParameterException(7350, BrokerException.MINOR_NULL_PARAM, "field_name");
		if (size < 0)
			throw new BrokerOutOfRangeException(7351, BrokerException.MINOR_NEGATIVE_SEQUENCE_SIZE);

		full_field_name = field_name;

		if (!field_name.startsWith("_env.") && !field_name.equals("_env"))
		{
			// body
			is_body = FLAG_BODY;
			top_type = BrokerTypeDef.FIELD_TYPE_EVENT;
		}
		else
		{
			// envelope
			if (field_name.startsWith("_env."))
				field_name = field_name.substring(5);
			else
				field_name = field_name.substring(4);
			is_body = FLAG_ENVELOPE;
			top_type = BrokerTypeDef.FIELD_TYPE_STRUCT;

			// the envelope signature is a byte Sequence
			if (type == BrokerTypeDef.FIELD_TYPE_SPECIAL_UNKNOWN && field_name.equals("signature"))
				type = BrokerTypeDef.FIELD_TYPE_BYTE;
			canSetEnvField(full_field_name, field_name);
		}

		ft = new FastTokenizer(field_name);
		// Only the element type and the count n in this BrokerSeqInfo are used. setFieldWorker
		// resizes an existing Sequence, or creates the field first, which needs a known element
		// type.
		BrokerSeqInfo info = new BrokerSeqInfo(type, 0, 0, size, null);
		setFieldWorker(is_body, 0, top_type, full_field_name, field_name, ft, BrokerTypeDef.FIELD_TYPE_SPECIAL_SEQ_SIZE, info, 0, false);
	}
	/** Get the names of the fields inside a Struct or Struct Event.

	@param field_name The name of the field, which is formatted in Box or Dot notation, depending on the complexity of the data.
	@return The names of the fields.
	@exception BrokerException Thrown if the field name is invalid, the field is not found or is not a Struct. */
	public String[] getFieldNames(String field_name)
		throws BrokerException
	{
		String full_field_name;
		FastTokenizer ft;
		boolean is_body;
		short top_type;
		BrokerField field;

		if (field_name == null)
			throw new BrokerNullParameterException(7352, BrokerException.MINOR_NULL_PARAM, "field_name");
		full_field_name = field_name;

		if (!field_name.startsWith("_env.") && !field_name.equals("_env"))
		{
			// body
			is_body = FLAG_BODY;
			top_type = BrokerTypeDef.FIELD_TYPE_EVENT;
		}
		else
		{
			// envelope
			if (field_name.startsWith("_env."))
				field_name = field_name.substring(5);
			else
				field_name = field_name.substring(4);
			is_body = FLAG_ENVELOPE;
			top_type = BrokerTypeDef.FIELD_TYPE_STRUCT;
		}
		ft = new FastTokenizer(field_name);
		// SPECIAL_FIELD_NAMES returns the names of the direct fields of the Struct or Event the
		// path ends at, in record order.
		field = getFieldWorker(is_body, 0, top_type, full_field_name, field_name, ft, 0, -1, SPECIAL_FIELD_NAMES, false);
		if (field == null || field.type == BrokerTypeDef.FIELD_TYPE_SPECIAL_FIELD_NOT_FOUND)
			throw new BrokerFieldNotFoundException(6019, BrokerException.MINOR_FIELD_NOT_FOUND, full_field_name);

		return (String[])field.value;
	}
	/** Validate the contents of a Broker Event based on its Broker Event Type.

	@param def A Broker Event Type object to compare with this Broker Event.
	@exception BrokerException Thrown if the Broker Event and Broker Event Type objects disagree. */
	public void validate(BrokerTypeDef def)
		throws BrokerException
	{
		if (def == null)
			throw new BrokerNullParameterException(7353, BrokerException.MINOR_NULL_PARAM, "def");

		try
		{
			// validateField reads the last byte of each record as a bounds probe, so a length word
			// that points past the buffer raises ArrayIndexOutOfBoundsException.
			validateField(def, FLAG_BODY, 0, BrokerTypeDef.FIELD_TYPE_EVENT, "");
		}
		catch (ArrayIndexOutOfBoundsException ex)
		{
			// Any such out-of-range read during the walk is reported as corrupt event data.
			throw new BrokerCorruptDataException(7354, BrokerException.MINOR_CORRUPT_EVENT);
		}
	}
	/** Translate the Broker Event to a human-readable Broker Event string.

	@param def A Broker Event Type object, in case the Broker Event is omitting certain fields
	@param indent_level The amount of indentation to use when generating the string (typically 0 or 1).
	@param locale The Locale to use for local time stamps and number formatting.
	@param buf A non-null StringBuffer to append the result to.
	@exception BrokerException Thrown if the Broker Event does not match the Broker Event Type. */
	public void eventToString(BrokerTypeDef def, int indent_level, Locale locale, StringBuffer buf)
		throws BrokerException
	{
		int saved_length, indent = indent_level;

		// Writes the body as an "event" block, reopens it, appends the envelope as a nested Struct
		// named "_env", then closes the block again.
		preIndentString(buf, indent);
		fieldToString(def, FLAG_BODY, 0, BrokerTypeDef.FIELD_TYPE_EVENT, 0, "", indent, locale, buf);
		// drop the closing brace of the body so the envelope can be added inside it
		saved_length = buf.length() - (2+newline.length()+4*indent);
		// The body text ends with a line break, 4*indent spaces and "};", so the last 2 + newline
		// length + 4*indent characters are cut to reopen the block; with indent 0 and "\n" that is
		// 3 characters.
		if (saved_length > 0)
			buf.setLength(saved_length);

		indent++;
		preIndentString(buf, indent);
		// The envelope is rendered from its data alone at one deeper indent. If it adds no more
		// than 30 + 16*indent characters (46 at indent 1), it is treated as empty and cut off
		// again.
		fieldToString(null, FLAG_ENVELOPE, 0, BrokerTypeDef.FIELD_TYPE_STRUCT, 0, "_env", indent, locale, buf);
		// leave out an empty envelope
		if (buf.length() <= saved_length+30+indent*16)
			buf.setLength(saved_length);

		indentString(buf, indent_level);
		buf.append("};" + newline);
		buf.append(newline);
	}
	/** Specify whether the current thread may set restricted envelope fields.

	@return The previous setting for the current thread. */
	public static boolean allowSetEnvelope(boolean allowed)
	{
		// Grants or revokes the current thread's permission and returns whether it was granted
		// before. Entries persist until revoked, holding a reference to the Thread.
		boolean old = false;

		synchronized (env_set_allowed)
		{
			old = env_set_allowed.get(Thread.currentThread()) != null;
			if (allowed)
				env_set_allowed.put(Thread.currentThread(), Thread.currentThread());
			else
				env_set_allowed.remove(Thread.currentThread());
		}
		return old;
	}
	/**	Whether the current thread may set restricted envelope fields. */
	public static boolean getAllowSetEnvelope()
	{
		Object someObject = null;

		synchronized (env_set_allowed)
		{
			// Read under the same lock that allowSetEnvelope and canSetEnvField use.
			someObject = env_set_allowed.get(Thread.currentThread());
		}

		return someObject != null;
	}

	/**
	 * Recursive descent. pos points at the current value and field_type is its type; each call
	 * consumes the tokens for one level and recurses with the child's position and type. When the
	 * path is used up, the use_flag mode decides whether it returns the value, the type, the
	 * count, the names or the not-found marker.
	 */
	private BrokerField getFieldWorker(boolean is_body, int pos, short field_type, String full_field_name, String field_name, FastTokenizer name_part,
		int offset, int max_n, int use_flag, boolean is_typechecked)
		throws BrokerException
	{
		String next_token, terminator;
		String[] names;
		int num_fields, i, name_len, index, token_Alength;
		short type;
		boolean is_dot, is_open_bracket;
		char[] token_chars;

		// Remaining tokens mean the current value must be a container; any scalar type is
		// rejected.
		if (name_part.hasMoreTokens())
		{
			next_token = name_part.nextToken();
			switch (field_type)
			{
				case BrokerTypeDef.FIELD_TYPE_BYTE:
				case BrokerTypeDef.FIELD_TYPE_SHORT:
				case BrokerTypeDef.FIELD_TYPE_INT:
				case BrokerTypeDef.FIELD_TYPE_LONG:
				case BrokerTypeDef.FIELD_TYPE_FLOAT:
				case BrokerTypeDef.FIELD_TYPE_DOUBLE:
				case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
				case BrokerTypeDef.FIELD_TYPE_DATE:
				case BrokerTypeDef.FIELD_TYPE_CHAR:
				case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
				case BrokerTypeDef.FIELD_TYPE_STRING:
				case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
					// simple values have no sub-fields
					throw new BrokerFieldTypeMismatchException(7357, BrokerException.MINOR_CANNOT_ACCESS_PART_OF_BASIC, full_field_name);

				case BrokerTypeDef.FIELD_TYPE_SEQUENCE:	// Sequence
					// The caller consumed the "[" as its terminator, so next_token is the index
					// text, or "]" for an empty "[]".
					index = -1;
					if (!next_token.equals("]"))
					{
						// A numeric index must be followed by "]"; "a[3" fails here.
						if (!name_part.hasMoreTokens())
							throw new BrokerInvalidFieldNameException(7358, BrokerException.MINOR_EXPECTING_SEQUENCE_END, full_field_name);
						terminator = name_part.nextToken();
						if (!terminator.equals("]"))
							throw new BrokerInvalidFieldNameException(7359, BrokerException.MINOR_EXPECTING_SEQUENCE_END, full_field_name);
						try
						{
							index = Integer.parseInt(next_token, 10);
						}
						catch (NumberFormatException ex)
						{
							throw new BrokerInvalidFieldNameException(7360, BrokerException.MINOR_INVALID_CHAR_IN_SEQUENCE_INDEX, full_field_name);
						}
					}
					else if (!name_part.hasMoreTokens())
					{
						// a trailing "[]" only names the element type
						if (use_flag == SPECIAL_FIELD_TYPE_ONLY)
						{
							// Only a path ending in "[]" with SPECIAL_FIELD_TYPE_ONLY is answered,
							// with the element type. An empty "[]" that is followed by more path
							// keeps index -1, which the range check below rejects.
							type = unpackShort(is_body, pos+LOC_SEQUENCE_TYPE);
							return new BrokerField(type, null);
						}
						throw new BrokerInvalidFieldNameException(7361, BrokerException.MINOR_EXPECTING_SEQUENCE_VALUE, full_field_name);
					}

					// Reading never grows a Sequence; the index must lie within the current
					// element count.
					if (index < 0 || index >= unpackInteger(is_body, pos+LOC_SEQUENCE_COUNT))
						throw new BrokerOutOfRangeException(7362, BrokerException.MINOR_SEQUENCE_INDEX_OUT_OF_BOUNDS, full_field_name);
					type = unpackShort(is_body, pos+LOC_SEQUENCE_TYPE);

					// After "]" the path may continue only with "." into a Struct element or "["
					// into a nested Sequence.
					if (name_part.hasMoreTokens())
					{
						terminator = name_part.nextToken();
						is_dot = terminator.equals(".");
						is_open_bracket = terminator.equals("[");
						if (is_dot && type != BrokerTypeDef.FIELD_TYPE_STRUCT)
							throw new BrokerFieldTypeMismatchException(7363, BrokerException.MINOR_CANNOT_ACCESS_NON_STRUCT, full_field_name);
						if (is_open_bracket && type != BrokerTypeDef.FIELD_TYPE_SEQUENCE)
							throw new BrokerFieldTypeMismatchException(7364, BrokerException.MINOR_CANNOT_ACCESS_NON_SEQUENCE, full_field_name);
						if (!is_dot && !is_open_bracket)
							throw new BrokerInvalidFieldNameException(7365, BrokerException.MINOR_FIELD_NAME_CHAR_RESTRICTION, full_field_name);
					}

					// Fixed-size elements sit at 12 + index * size, so int element 3 starts at pos
					// + 12 + 12. Variable-size elements are reached by stepping over each earlier
					// element's own length word rounded up to 4.
					pos += LOC_SEQUENCE_DATA;
					switch (type)
					{
						case BrokerTypeDef.FIELD_TYPE_BYTE:
						case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
						case BrokerTypeDef.FIELD_TYPE_CHAR:	// use 1 byte
							pos += index;
							break;

						case BrokerTypeDef.FIELD_TYPE_SHORT:
						case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
							pos += 2 * index;
							break;

						case BrokerTypeDef.FIELD_TYPE_INT:
						case BrokerTypeDef.FIELD_TYPE_FLOAT:
							pos += 4 * index;
							break;

						case BrokerTypeDef.FIELD_TYPE_LONG:
						case BrokerTypeDef.FIELD_TYPE_DOUBLE:
						case BrokerTypeDef.FIELD_TYPE_DATE:
							pos += 8 * index;
							break;

						case BrokerTypeDef.FIELD_TYPE_STRING:
						case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
						case BrokerTypeDef.FIELD_TYPE_SEQUENCE:
						case BrokerTypeDef.FIELD_TYPE_STRUCT:
							// variable length elements
							for (i = 0; i < index; i++)
								pos += round4(unpackInteger(is_body, pos));
							break;

						default:
							throw new BrokerInvalidTypeException(7366, BrokerException.MINOR_EVENT_INVALID_TYPE);
					}
					return getFieldWorker(is_body, pos, type, full_field_name, field_name, name_part, offset, max_n, use_flag, is_typechecked);

				case BrokerTypeDef.FIELD_TYPE_STRUCT:	// Struct
				case BrokerTypeDef.FIELD_TYPE_EVENT:	// Event
					// The token after a name is its terminator: "." or "[" when the path
					// continues, or empty at the end.
					if (name_part.hasMoreTokens())
						terminator = name_part.nextToken();
					else
						terminator = "";

					token_chars = null;
					// The checks reject an empty or separator-only name and non-identifier
					// characters. In "a..b" the second "." arrives as a name and is rejected here.
					if (use_flag != SPECIAL_NO_FIELD_NAME_VALIDATION)
					{
						token_chars = next_token.toCharArray();
						if (token_chars.length == 0 || (token_chars.length == 1 && (token_chars[0] == '.' || token_chars[0] == '[' || token_chars[0] == ']')))
							throw new BrokerInvalidFieldNameException(7367, BrokerException.MINOR_FIELD_NAME_LENGTH, full_field_name);
						validateFieldNameChars(token_chars);
						if (!terminator.equals(".") && !terminator.equals("[") && !terminator.equals(""))
							throw new BrokerInvalidFieldNameException(7368, BrokerException.MINOR_FIELD_NAME_CHAR_RESTRICTION, full_field_name);
					}

					// Event fields start after the variable-length header; Struct fields start
					// after the fixed 8-byte header.
					if (field_type == BrokerTypeDef.FIELD_TYPE_EVENT)
					{
						num_fields = unpackShort(is_body, pos+LOC_HEADER_NUM_FIELDS);
						pos += unpackInteger(is_body, pos+LOC_HEADER_HEADER_LENGTH);
					}
					else
					{
						num_fields = unpackShort(is_body, pos+LOC_STRUCT_NUM_FIELDS);
						pos += LOC_STRUCT_DATA;
					}

					if (token_chars == null)
						token_chars = next_token.toCharArray();
					// Names are compared in packed form: first the packed length, then the bytes,
					// so stored escapes never need decoding.
					token_Alength = lengthOfAChars(token_chars);

					for (i = 0; i < num_fields; i++)
					{
						name_len = unpackShort(is_body, pos+LOC_FIELD_NAME_LENGTH);

						if (name_len == token_Alength)
						{
							if (charArrayEqualsPackedAString(token_chars, (is_body?body:envelope), pos+LOC_FIELD_NAME))
							{
								type = unpackShort(is_body, pos+LOC_FIELD_TYPE);
								if (terminator.equals(".") && type != BrokerTypeDef.FIELD_TYPE_STRUCT)
									throw new BrokerFieldTypeMismatchException(7369, BrokerException.MINOR_CANNOT_ACCESS_NON_STRUCT, full_field_name);
								if (terminator.equals("[") && type != BrokerTypeDef.FIELD_TYPE_SEQUENCE)
									throw new BrokerFieldTypeMismatchException(7370, BrokerException.MINOR_CANNOT_ACCESS_NON_SEQUENCE, full_field_name);

								// Skips the 8-byte record header and the padded name to reach the
								// value; a 5-byte name moves pos by 8 + 8.
								pos += LOC_FIELD_NAME + round4(unpackShort(is_body, pos+LOC_FIELD_NAME_LENGTH));
								return getFieldWorker(is_body, pos, type, full_field_name, field_name, name_part, offset, max_n, use_flag, is_typechecked);
							}
						}
						// Each record's total length word leads to the next record.
						pos += unpackInteger(is_body, pos + LOC_FIELD_LENGTH);
					}
					// With typechecking, a missing name whose path goes on into "[" is reported as
					// an out-of-range index rather than a missing field.
					if (is_typechecked)
						checkForSequences(full_field_name, name_part, terminator);
					return new BrokerField(BrokerTypeDef.FIELD_TYPE_SPECIAL_FIELD_NOT_FOUND, null);

				default:
					throw new BrokerInvalidTypeException(7372, BrokerException.MINOR_EVENT_INVALID_TYPE);
			}
		}
		else if (use_flag == SPECIAL_SEQ_SIZE)
		{
			if (field_type != BrokerTypeDef.FIELD_TYPE_SEQUENCE)
				throw new BrokerFieldTypeMismatchException(7355, BrokerException.MINOR_FIELD_NOT_SEQUENCE, full_field_name);
			// The boxed count is returned with type 0; getSequenceSize reads only the value.
			return new BrokerField((short)0, (Object)new Integer(unpackInteger(is_body, pos+LOC_SEQUENCE_COUNT)));
		}
		else if (use_flag == SPECIAL_FIELD_NAMES)
		{
			// Only Structs and Events have named fields to list.
			if (field_type != BrokerTypeDef.FIELD_TYPE_STRUCT && field_type != BrokerTypeDef.FIELD_TYPE_EVENT)
				throw new BrokerInvalidTypeException(7356, BrokerException.MINOR_NO_FIELDS_IN_TYPE);

			if (field_type == BrokerTypeDef.FIELD_TYPE_EVENT)
			{
				num_fields = unpackShort(is_body, pos+LOC_HEADER_NUM_FIELDS);
				pos += unpackInteger(is_body, pos+LOC_HEADER_HEADER_LENGTH);
			}
			else
			{
				num_fields = unpackShort(is_body, pos+LOC_STRUCT_NUM_FIELDS);
				pos += LOC_STRUCT_DATA;
			}

			names = new String[num_fields];
			for (i = 0; i < num_fields; i++)
			{
				names[i] = unpackAString(is_body, pos+LOC_FIELD_NAME, unpackShort(is_body, pos+LOC_FIELD_NAME_LENGTH));
				pos += unpackInteger(is_body, pos + LOC_FIELD_LENGTH);
			}
			return new BrokerField((short)0, (Object)names);
		}
		else if (use_flag == SPECIAL_FIELD_TYPE_ONLY)
			return new BrokerField(field_type, null);
		else
			return getFieldValue(is_body, pos, field_type, offset, max_n);
	}

	/**
	 * Mirrors getFieldWorker but writes, creating missing fields and Sequence elements along the
	 * path. It returns how many bytes its subtree grew (negative when it shrank), and each caller
	 * adds that to the length words it owns. On failure, the BrokerException carries the change
	 * made before the failure in getSizeChange, so outer levels still correct their lengths before
	 * passing it on. At the end of the path, a plain String written to a unicode string field is
	 * stored as unicode, and an Event position accepts a Struct value that replaces all its
	 * fields.
	 */
	private int setFieldWorker(boolean is_body, int pos, short field_type, String full_field_name, String field_name, FastTokenizer name_part,
		short value_type, Object value, int use_flag, boolean is_typechecked)
		throws BrokerException
	{
		String next_token, terminator;
		short type;
		int num_fields, i, name_len, size_change, seq_pos, sizeof_int, index;
		int token_Alength, orig_pos, field_pos, new_length;
		char[] token_chars;
		BrokerSeqInfo info;

		if (name_part.hasMoreTokens())
		{
			// not end of specification
			next_token = name_part.nextToken();
			switch(field_type)
			{
				case BrokerTypeDef.FIELD_TYPE_BYTE:
				case BrokerTypeDef.FIELD_TYPE_SHORT:
				case BrokerTypeDef.FIELD_TYPE_INT:
				case BrokerTypeDef.FIELD_TYPE_LONG:
				case BrokerTypeDef.FIELD_TYPE_FLOAT:
				case BrokerTypeDef.FIELD_TYPE_DOUBLE:
				case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
				case BrokerTypeDef.FIELD_TYPE_DATE:
				case BrokerTypeDef.FIELD_TYPE_CHAR:
				case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
				case BrokerTypeDef.FIELD_TYPE_STRING:
				case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
					// simple values have no sub-fields
					throw new BrokerFieldTypeMismatchException(7375, BrokerException.MINOR_CANNOT_ACCESS_PART_OF_BASIC, full_field_name);

				case BrokerTypeDef.FIELD_TYPE_SEQUENCE:	// Sequence
					// seq_pos keeps the Sequence's own start so its length word can be updated
					// after the child returns.
					size_change = 0;
					seq_pos = pos;

					if (!name_part.hasMoreTokens())
						throw new BrokerInvalidFieldNameException(7376, BrokerException.MINOR_EXPECTING_SEQUENCE_END, full_field_name);

					terminator = name_part.nextToken();
					if (!terminator.equals("]"))
						throw new BrokerInvalidFieldNameException(7377, BrokerException.MINOR_EXPECTING_SEQUENCE_END, full_field_name);
					// Unlike reading, writing needs a real index between the brackets.
					if (next_token.length() < 1)
						throw new BrokerInvalidFieldNameException(7378, BrokerException.MINOR_EXPECTING_SEQUENCE_VALUE, full_field_name);
					try
					{
						// Signed text such as "-1" parses here and is rejected by the index < 0
						// check below.
						index = new Integer(next_token).intValue(); // get index
					}
					catch (NumberFormatException ex)
					{
						throw new BrokerInvalidFieldNameException(7379, BrokerException.MINOR_INVALID_CHAR_IN_SEQUENCE_INDEX, full_field_name);
					}

					// check for allowed value types
					type = unpackShort(is_body, pos+LOC_SEQUENCE_TYPE);
					// An untyped Sequence (element type SPECIAL_UNKNOWN, as after creation) takes
					// its element type from the path: "." makes it a Struct Sequence and "[" a
					// Sequence of Sequences.
					if (name_part.hasMoreTokens())
					{
						terminator = name_part.nextToken();
						// an untyped Sequence takes its element type from the first use
						if (type == BrokerTypeDef.FIELD_TYPE_SPECIAL_UNKNOWN)
						{
							if (terminator.equals("."))
							{
								type = BrokerTypeDef.FIELD_TYPE_STRUCT;
								packShort(is_body, pos+LOC_SEQUENCE_TYPE, BrokerTypeDef.FIELD_TYPE_STRUCT);
							}
							else if (terminator.equals("["))
							{
								type = BrokerTypeDef.FIELD_TYPE_SEQUENCE;
								packShort(is_body, pos+LOC_SEQUENCE_TYPE, BrokerTypeDef.FIELD_TYPE_SEQUENCE);
							}
						}

						if (terminator.equals(".") && type != BrokerTypeDef.FIELD_TYPE_STRUCT)
							throw new BrokerFieldTypeMismatchException(7380, BrokerException.MINOR_CANNOT_ACCESS_NON_STRUCT, full_field_name);
						if (terminator.equals("[") && type != BrokerTypeDef.FIELD_TYPE_SEQUENCE)
							throw new BrokerFieldTypeMismatchException(7381, BrokerException.MINOR_CANNOT_ACCESS_NON_SEQUENCE, full_field_name);

						if (!terminator.equals(".") && !terminator.equals("["))
							throw new BrokerInvalidFieldNameException(7382, BrokerException.MINOR_FIELD_NAME_CHAR_RESTRICTION, full_field_name);
					}
					else if (type == BrokerTypeDef.FIELD_TYPE_SPECIAL_UNKNOWN)
					{
						// When the path ends at the element, the value's type becomes the element
						// type.
						type = value_type;
						packShort(is_body, pos+LOC_SEQUENCE_TYPE, value_type);
					}

					if (index < 0)
						throw new BrokerOutOfRangeException(7383, BrokerException.MINOR_SEQUENCE_OFFSET_OUT_OF_RANGE);
					// Writing past the end grows the Sequence to index + 1 elements. Setting int
					// index 4 in a 2-element Sequence adds 3 elements, round4(12) = 12 bytes.
					if (index >= unpackInteger(is_body, pos+LOC_SEQUENCE_COUNT))
						size_change += forceSeqSize(is_body, pos, index+1);
					// The element's offset is found as in getFieldWorker, but here the Sequence
					// may already have grown.
					pos += LOC_SEQUENCE_DATA;
					switch (type)
					{
						case BrokerTypeDef.FIELD_TYPE_BYTE:
						case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
						case BrokerTypeDef.FIELD_TYPE_CHAR:	// use 1 byte
							pos += index;
							break;

						case BrokerTypeDef.FIELD_TYPE_SHORT:
						case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
							pos += 2 * index;
							break;

						case BrokerTypeDef.FIELD_TYPE_INT:
						case BrokerTypeDef.FIELD_TYPE_FLOAT:
							pos += 4 * index;
							break;

						case BrokerTypeDef.FIELD_TYPE_LONG:
						case BrokerTypeDef.FIELD_TYPE_DOUBLE:
						case BrokerTypeDef.FIELD_TYPE_DATE:
							pos += 8 * index;
							break;

						case BrokerTypeDef.FIELD_TYPE_STRING:
						case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
						case BrokerTypeDef.FIELD_TYPE_SEQUENCE:
						case BrokerTypeDef.FIELD_TYPE_STRUCT:
							// variable length elements
							for (i = 0; i < index; i++)
								pos += round4(unpackInteger(is_body, pos));
							break;

						default:
						{
							// The growth already done is attached so the enclosing levels can
							// still fix their lengths.
							BrokerException ex = new BrokerInvalidTypeException(7575, BrokerException.MINOR_EVENT_INVALID_TYPE);
							ex.setSizeChange(size_change);
							throw ex;
						}
					}
					try
					{
						size_change += setFieldWorker(is_body, pos, type, full_field_name, field_name, name_part, value_type, value, use_flag, is_typechecked);
					}
					catch (BrokerException ex)
					{
						// seq_pos + LOC_STRING_LENGTH is offset 0 of the Sequence, its length
						// word. It receives this level's growth plus the child's partial change
						// before the exception goes up.
						packInteger(is_body, seq_pos+LOC_STRING_LENGTH, unpackInteger(is_body, seq_pos+LOC_STRING_LENGTH) + size_change + ex.getSizeChange());
						ex.setSizeChange(size_change + ex.getSizeChange());
						throw ex;
					}

					// forceSeqSize's grow branch does not touch the Sequence length word, so the
					// total change is added to it here.
					packInteger(is_body, seq_pos+LOC_STRING_LENGTH, unpackInteger(is_body, seq_pos+LOC_STRING_LENGTH) + size_change);
					return size_change;

				case BrokerTypeDef.FIELD_TYPE_STRUCT:	// Struct
				case BrokerTypeDef.FIELD_TYPE_EVENT:	// Event
					size_change = 0;
					// orig_pos keeps the container's start for updating its field count and its
					// length word.
					orig_pos = pos;
					field_pos = pos;

					if (name_part.hasMoreTokens())
					{
						terminator = name_part.nextToken();
					}
					else
					{
						terminator = "";
					}

					token_chars = null;
					if (use_flag != SPECIAL_NO_FIELD_NAME_VALIDATION)
					{
						token_chars = next_token.toCharArray();
						if (token_chars.length == 0 || (token_chars.length == 1 && (token_chars[0] == '.' || token_chars[0] == '[' || token_chars[0] == ']')))
							throw new BrokerInvalidFieldNameException(7384, BrokerException.MINOR_FIELD_NAME_LENGTH, full_field_name);
						validateFieldNameChars(token_chars);
					}

					// Event fields begin after the header length; Struct fields begin after 8
					// bytes.
					if (field_type == BrokerTypeDef.FIELD_TYPE_EVENT)
					{
						num_fields = unpackShort(is_body, pos + LOC_HEADER_NUM_FIELDS);
						pos += unpackInteger(is_body, pos + LOC_HEADER_HEADER_LENGTH);
					}
					else
					{
						num_fields = unpackShort(is_body, pos + LOC_STRUCT_NUM_FIELDS);
						pos += LOC_STRUCT_DATA;
					}

					if (token_chars == null)
						token_chars = next_token.toCharArray();
					token_Alength = lengthOfAChars(token_chars);

					// Same record walk and packed-name match as in getFieldWorker.
					for (i = 0; i < num_fields; i++)
					{
						name_len = unpackShort(is_body, pos+LOC_FIELD_NAME_LENGTH);

						if (name_len == token_Alength)
						{
							if (charArrayEqualsPackedAString(token_chars, (is_body?body:envelope), pos+LOC_FIELD_NAME))
							{
								type = unpackShort(is_body, pos + LOC_FIELD_TYPE);
								if (terminator.equals(".") && type != BrokerTypeDef.FIELD_TYPE_STRUCT)
									throw new BrokerFieldTypeMismatchException(7385, BrokerException.MINOR_CANNOT_ACCESS_NON_STRUCT, full_field_name);
								if (terminator.equals("[") && type != BrokerTypeDef.FIELD_TYPE_SEQUENCE)
									throw new BrokerFieldTypeMismatchException(7386, BrokerException.MINOR_CANNOT_ACCESS_NON_SEQUENCE, full_field_name);

								// field_pos keeps the matched record's start, whose length word
								// must follow the child's size change.
								field_pos = pos;
								pos += LOC_FIELD_NAME + round4(unpackShort(is_body, pos + LOC_FIELD_NAME_LENGTH));
								// Clearing removes the whole record, moves size_change down by its
								// length and lowers the parent's field count by one.
								if (terminator.length() == 0 && value_type == BrokerTypeDef.FIELD_TYPE_SPECIAL_CLEAR)
								{
									// clear: remove the whole field
									size_change -= unpackInteger(is_body, field_pos);
									// The record length is read again because size_change already
									// holds it negated.
									deleteBytes(is_body, field_pos, unpackInteger(is_body, field_pos));

									if (field_type == BrokerTypeDef.FIELD_TYPE_STRUCT)
										packShort(is_body, orig_pos+LOC_STRUCT_NUM_FIELDS, (short)(unpackShort(is_body, orig_pos+LOC_STRUCT_NUM_FIELDS) - 1));
									else
										packShort(is_body, orig_pos+LOC_HEADER_NUM_FIELDS, (short)(unpackShort(is_body, orig_pos+LOC_HEADER_NUM_FIELDS) - 1));

									// orig_pos 0 is a root whose length word is the buffer total,
									// already adjusted by insertBytes or deleteBytes; adding again
									// would count the change twice.
									if (orig_pos != 0)
										packInteger(is_body, orig_pos, unpackInteger(is_body, orig_pos) + size_change);
									return size_change;
								}
								else
								{
									// update size change based on data changes to the children
									try
									{
										// For an existing field, the child's change goes into this
										// record's length word and into the container's.
										size_change = setFieldWorker(is_body, pos, type, full_field_name, field_name, name_part, value_type, value, use_flag, is_typechecked);
									}
									catch (BrokerException ex)
									{
										// On failure, the partial change is still applied to both
										// length words before the exception is passed up.
										packInteger(is_body, field_pos, unpackInteger(is_body, field_pos) + ex.getSizeChange());
										if (orig_pos != 0)
											packInteger(is_body, orig_pos, unpackInteger(is_body, orig_pos) + ex.getSizeChange());
										throw ex;
									}

									// The record's length word grows or shrinks with its value,
									// keeping the record walk intact.
									packInteger(is_body, field_pos, unpackInteger(is_body, field_pos) + size_change);
									// The root is skipped for the same reason as in the clear
									// case.
									if (orig_pos != 0)
										packInteger(is_body, orig_pos, unpackInteger(is_body, orig_pos) + size_change);
									return size_change;
								}
							}
						}
						pos += unpackInteger(is_body, pos + LOC_FIELD_LENGTH);
					}

					// the field does not exist yet
					if (value_type == BrokerTypeDef.FIELD_TYPE_SPECIAL_CLEAR)
					{
						// Clearing a missing field fails; with typechecking, a path that continues
						// into "[" is reported as an out-of-range index instead.
						if (is_typechecked)
							checkForSequences(full_field_name, name_part, terminator);
						throw new BrokerFieldNotFoundException(7387, BrokerException.MINOR_FIELD_NOT_FOUND, full_field_name);
					}

					// A new field's type comes from the value type at the end of the path, or from
					// the terminator in the middle of it.
					type = value_type;
					// At the end of the path, a SEQ_SIZE request creates a Sequence, which needs a
					// known element type. Any other value type with no packed size (getElemSize 0)
					// cannot be stored.
					if (terminator.equals(""))
					{
						if (value_type == BrokerTypeDef.FIELD_TYPE_SPECIAL_SEQ_SIZE)
						{
							info = (BrokerSeqInfo)value;
							// The Sequence would be created empty and untyped, so the resize could
							// not size its elements.
							if (info.type == BrokerTypeDef.FIELD_TYPE_SPECIAL_UNKNOWN)
								throw new BrokerFieldTypeMismatchException(7695, BrokerException.MINOR_SEQUENCE_TYPE_NOT_KNOWN, full_field_name);
							
							type = BrokerTypeDef.FIELD_TYPE_SEQUENCE;
						}
						else if (getElemSize(type) == 0)
							throw new BrokerInvalidTypeException(7388, BrokerException.MINOR_INVALID_TYPE);
					}
					else
					{
						if (terminator.equals("["))
							type = BrokerTypeDef.FIELD_TYPE_SEQUENCE;
						else if (terminator.equals("."))
							type = BrokerTypeDef.FIELD_TYPE_STRUCT;
					}

					// Reserved words are refused only for newly created fields, and only without
					// typechecking; existing fields matched above never reach this.
					if (!is_typechecked && isReservedWord(next_token))
						throw new BrokerInvalidFieldNameException(7425, BrokerException.MINOR_FIELD_NAME_RESERVED, next_token);

					// New record size is 8 + padded name + padded empty value; a new string field
					// "msg" takes 8 + 4 + 4 = 16 bytes.
					new_length = LOC_FIELD_NAME + round4(token_Alength) + round4(getElemSize(type));
					// After the loop pos is just past the container's last record, so the new
					// field is appended at the end.
					insertBytes(is_body, pos, new_length);

					// one more field in the parent
					if (field_type == BrokerTypeDef.FIELD_TYPE_STRUCT)
						packShort(is_body, orig_pos+LOC_STRUCT_NUM_FIELDS, (short)(unpackShort(is_body, orig_pos+LOC_STRUCT_NUM_FIELDS) + 1));
					else
						packShort(is_body, orig_pos+LOC_HEADER_NUM_FIELDS, (short)(unpackShort(is_body, orig_pos+LOC_HEADER_NUM_FIELDS) + 1));

					// fill in value
					packInteger(is_body, pos+LOC_FIELD_LENGTH, new_length);
					// The type written is the resolved one: Sequence or Struct for a path that
					// continues, otherwise the value type.
					packShort(is_body, pos+LOC_FIELD_TYPE, type);
					packShort(is_body, pos+LOC_FIELD_NAME_LENGTH, (short)token_Alength);
					packAChars(is_body, pos+LOC_FIELD_NAME, token_chars);

					// field_pos now points at the new record, and pos moves to its empty value.
					field_pos = pos;
					pos += LOC_FIELD_NAME + round4(token_Alength);

					// initial lengths for the new value
					switch (type)
					{
						// An empty string's length word is 4, counting only itself.
						case BrokerTypeDef.FIELD_TYPE_STRING:
						case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
							packInteger(is_body, pos+LOC_STRING_LENGTH, round4(LOC_STRING_DATA));
							break;
						// An empty Sequence has length 12, count 0 and an unknown element type, to
						// be fixed on first use.
						case BrokerTypeDef.FIELD_TYPE_SEQUENCE:
							packInteger(is_body, pos+LOC_SEQUENCE_LENGTH, LOC_SEQUENCE_DATA);
							packInteger(is_body, pos+LOC_SEQUENCE_COUNT, 0);
							packShort(is_body, pos+LOC_SEQUENCE_TYPE, BrokerTypeDef.FIELD_TYPE_SPECIAL_UNKNOWN);
							break;
						case BrokerTypeDef.FIELD_TYPE_STRUCT:
							packInteger(is_body, pos+LOC_STRUCT_LENGTH, LOC_STRUCT_DATA);
							break;
						default:
							break;
					}

					// setup following field data
					try
					{
						// Recursion writes the rest of the path or the value itself into the fresh
						// empty value.
						size_change = setFieldWorker(is_body, pos, type, full_field_name, field_name, name_part, value_type, value, use_flag, is_typechecked);
					}
					catch (BrokerException ex)
					{
						// On failure the new record stays in place; the exception's size change is
						// raised by new_length so outer levels count the inserted record too.
						packInteger(is_body, field_pos, unpackInteger(is_body, field_pos) + ex.getSizeChange());
						if (orig_pos != 0)
							packInteger(is_body, orig_pos, unpackInteger(is_body, orig_pos) + ex.getSizeChange() + new_length);
						ex.setSizeChange(ex.getSizeChange() + new_length);
						throw ex;
					}

					// update current field based on actual data size of children and work back to outer fields
					packInteger(is_body, field_pos, unpackInteger(is_body, field_pos) + size_change);
					// The container grows by the child's change plus the record just inserted.
					size_change += new_length;
					// The root's length word already includes the insertion through insertBytes.
					if (orig_pos != 0)
						packInteger(is_body, orig_pos, unpackInteger(is_body, orig_pos) + size_change);
					return size_change;

				default:
					throw new BrokerInvalidTypeException(7389, BrokerException.MINOR_EVENT_INVALID_TYPE);
			}
		}
		else
		{
			// set value here
			if (value_type == BrokerTypeDef.FIELD_TYPE_SPECIAL_CLEAR)
				throw new BrokerFieldTypeMismatchException(7373, BrokerException.MINOR_CANNOT_CLEAR_NON_FIELD, full_field_name);
			else if (value_type == BrokerTypeDef.FIELD_TYPE_SPECIAL_SEQ_SIZE)
			{
				// Resizing an existing Sequence: its element type is filled in if still unknown,
				// then forceSeqSize adds or removes elements.
				info = (BrokerSeqInfo)value;
				type = unpackShort(is_body, pos+LOC_SEQUENCE_TYPE);
				if (type == BrokerTypeDef.FIELD_TYPE_SPECIAL_UNKNOWN)
					packShort(is_body, pos+LOC_SEQUENCE_TYPE, info.type);

				// The length is read before forceSeqSize and written back as old plus change,
				// which is right whether forceSeqSize left the word alone (grow) or rewrote it
				// (shrink).
				sizeof_int = unpackInteger(is_body, pos+LOC_SEQUENCE_LENGTH);
				size_change = forceSeqSize(is_body, pos, info.n);
				packInteger(is_body, pos+LOC_SEQUENCE_LENGTH, sizeof_int+size_change);
				return size_change;
			}
			else if (value_type == BrokerTypeDef.FIELD_TYPE_STRING && field_type == BrokerTypeDef.FIELD_TYPE_UNICODE_STRING)
				value_type = BrokerTypeDef.FIELD_TYPE_UNICODE_STRING;

			// validate type
			if (field_type == value_type || (field_type == BrokerTypeDef.FIELD_TYPE_EVENT && value_type == BrokerTypeDef.FIELD_TYPE_STRUCT))
				return setFieldValue(is_body, pos, full_field_name, value_type, value);
			else
				throw new BrokerFieldTypeMismatchException(7374, BrokerException.MINOR_FIELD_TYPE_MISMATCH, full_field_name, field_type);
		}
	}

	/**
	 * Walks the remaining tokens in name/terminator pairs and throws an out-of-range error as soon
	 * as a terminator is "[". For a missing "a" in "a.b[0]", the "." passes, "b" is consumed and
	 * the "[" that follows it throws.
	 */
	private void checkForSequences(String full_field_name, FastTokenizer name_part, String terminator)
		throws BrokerException
	{
		String new_terminator;

		if (terminator.equals("["))
			throw new BrokerOutOfRangeException(7782, BrokerException.MINOR_SEQUENCE_INDEX_OUT_OF_BOUNDS, full_field_name);
		else
		{
			if (name_part.hasMoreTokens())
			{
				name_part.nextToken();
				if (name_part.hasMoreTokens())
				{
					new_terminator = name_part.nextToken();
					checkForSequences(full_field_name, name_part, new_terminator);
				}
			}
		}
	}

	private void fieldToString(BrokerTypeDef def, boolean is_body, int pos, short field_type, int mode, String field_name, int indent, Locale locale, StringBuffer st)
		throws BrokerException
	{
		// Top-level entry with nesting level 0, so an Event type prints its "event TypeName"
		// header.
		fieldToString(def, is_body, pos, field_type, mode, field_name, indent, locale, st, 0);
	}

	/**
	 * level counts nesting; only level 0 prints an Event as "event TypeName", deeper Events print
	 * as Structs. pos -1 marks a field the type definition has but the data lacks; it is printed
	 * with a default value (0, false, '\0', empty string, empty braces).
	 */
	private void fieldToString(BrokerTypeDef def, boolean is_body, int pos, short field_type, int mode, String field_name, int indent, Locale locale, StringBuffer st, int level)
		throws BrokerException
	{
		BrokerTypeDef field_def = null, temp_def;
		BrokerIntHolder seq_levels;
		BrokerDate date;
		String local_name;
		String[] names = null;
		Vector loop_detect;
		int count, size, i, j, num_fields, name_len, temp_pos, sub_pos, seq_depth, local_mode;
		short seq_type, type, s;
		double d;
		float f;
		long l;
		boolean isField;
		HashMap field_list;

		// A type definition must match the data type, except that an Event definition may describe
		// Struct data.
		if (def != null && def.getFieldType(null) != field_type && (def.getFieldType(null) != BrokerTypeDef.FIELD_TYPE_EVENT || field_type != BrokerTypeDef.FIELD_TYPE_STRUCT))
			throw new BrokerFieldTypeMismatchException(7390, BrokerException.MINOR_STRING_VALIDATE_FAILURE);
		switch (field_type)
		{
			// Scalar pattern shared by every case: unless inside a Sequence, a line break and
			// indent, the type name unless MODE_IN_STRUCT, the field name, and " = " unless
			// type-only; then the value unless type-only; then ';' unless in a Sequence or
			// MODE_NO_SEMICOLON.
			case BrokerTypeDef.FIELD_TYPE_BYTE:
				if ((mode & MODE_IN_SEQUENCE) == 0)
				{
					indentString(st, indent);
					if ((mode & MODE_IN_STRUCT) == 0)
					{
						st.append(BrokerTypeCache.BYTE_STRING);
						st.append(" ");
					}
					st.append(field_name);
					if ((mode & MODE_TYPE_ONLY) == 0)
						st.append(" = ");
				}

				if ((mode & MODE_TYPE_ONLY) == 0)
				{
					// Scalars are checked with pos > 0 because offset 0 always holds a container
					// root, so any position above 0 is real data.
					if (pos > 0)
						st.append(unpackByte(is_body, pos));
					else
						st.append(0);
				}

				if ((mode & MODE_IN_SEQUENCE) == 0 && (mode & MODE_NO_SEMICOLON) == 0)
					st.append(';');
				break;

			case BrokerTypeDef.FIELD_TYPE_INT:
				if ((mode & MODE_IN_SEQUENCE) == 0)
				{
					indentString(st, indent);
					if ((mode & MODE_IN_STRUCT) == 0)
					{
						st.append(BrokerTypeCache.INT_STRING);
						st.append(" ");
					}
					st.append(field_name);
					if ((mode & MODE_TYPE_ONLY) == 0)
						st.append(" = ");
				}

				if ((mode & MODE_TYPE_ONLY) == 0)
				{
					if (pos > 0)
						st.append(unpackInteger(is_body, pos));
					else
						st.append(0);
				}

				if ((mode & MODE_IN_SEQUENCE) == 0 && (mode & MODE_NO_SEMICOLON) == 0)
					st.append(';');
				break;

			case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
				if ((mode & MODE_IN_SEQUENCE) == 0)
				{
					indentString(st, indent);
					if ((mode & MODE_IN_STRUCT) == 0)
					{
						st.append(BrokerTypeCache.BOOLEAN_STRING);
						st.append(" ");
					}
					st.append(field_name);
					if ((mode & MODE_TYPE_ONLY) == 0)
						st.append(" = ");
				}

				if ((mode & MODE_TYPE_ONLY) == 0)
				{
					if (pos > 0 && unpackByte(is_body, pos) != 0)
					    st.append(Boolean.TRUE);
					else
					    st.append(Boolean.FALSE);
				}

				if ((mode & MODE_IN_SEQUENCE) == 0 && (mode & MODE_NO_SEMICOLON) == 0)
					st.append(';');
				break;

			case BrokerTypeDef.FIELD_TYPE_STRING:
				if ((mode & MODE_IN_SEQUENCE) == 0)
				{
					indentString(st, indent);
					if ((mode & MODE_IN_STRUCT) == 0)
					{
						st.append(BrokerTypeCache.STRING_STRING);
						st.append(" ");
					}
					st.append(field_name);
					if ((mode & MODE_TYPE_ONLY) == 0)
						st.append(" = ");
				}

				if ((mode & MODE_TYPE_ONLY) == 0)
				{
					st.append('"');
					// String data length is the length word minus the 4 bytes of the word itself.
					if (pos > 0)
						appendEscaped(st, unpackADataString(is_body, pos+LOC_STRING_DATA, unpackInteger(is_body, pos) - LOC_STRING_DATA));
					st.append('"');
				}

				if ((mode & MODE_IN_SEQUENCE) == 0 && (mode & MODE_NO_SEMICOLON) == 0)
					st.append(';');
				break;

			case BrokerTypeDef.FIELD_TYPE_CHAR:
				if ((mode & MODE_IN_SEQUENCE) == 0)
				{
					indentString(st, indent);
					if ((mode & MODE_IN_STRUCT) == 0)
					{
						st.append(BrokerTypeCache.CHAR_STRING);
						st.append(" ");
					}
					st.append(field_name);
					if ((mode & MODE_TYPE_ONLY) == 0)
						st.append(" = ");
				}

				if ((mode & MODE_TYPE_ONLY) == 0)
				{
					st.append('\'');
					if (pos > 0)
					{
						// A char is stored as one byte; & 0xFF gives 0-255 rather than a negative
						// value.
						byte value = unpackByte(is_body, pos);
						appendEscapedChar(st, (char)(value & 0xFF));
					}
					else
						st.append("\\0");
					st.append('\'');
				}

				if ((mode & MODE_IN_SEQUENCE) == 0 && (mode & MODE_NO_SEMICOLON) == 0)
					st.append(';');
				break;

			case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
				if ((mode & MODE_IN_SEQUENCE) == 0)
				{
					indentString(st, indent);
					if ((mode & MODE_IN_STRUCT) == 0)
					{
						st.append(BrokerTypeCache.UNICODE_CHAR_STRING);
						st.append(" ");
					}
					st.append(field_name);
					if ((mode & MODE_TYPE_ONLY) == 0)
						st.append(" = ");
				}

				if ((mode & MODE_TYPE_ONLY) == 0)
				{
					st.append('\'');
					if (pos > 0)
					{
						// A unicode char is one 16-bit unit read big-endian.
						s = unpackShort(is_body, pos);
						appendEscapedChar(st, (char)s);
					}
					else
						st.append("\\0");
					st.append('\'');
				}

				if ((mode & MODE_IN_SEQUENCE) == 0 && (mode & MODE_NO_SEMICOLON) == 0)
					st.append(';');
				break;

			case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
				if ((mode & MODE_IN_SEQUENCE) == 0)
				{
					indentString(st, indent);
					if ((mode & MODE_IN_STRUCT) == 0)
					{
						st.append(BrokerTypeCache.UNICODE_STRING_STRING);
						st.append(" ");
					}
					st.append(field_name);
					if ((mode & MODE_TYPE_ONLY) == 0)
						st.append(" = ");
				}

				if ((mode & MODE_TYPE_ONLY) == 0)
				{
					st.append('"');
					if (pos > 0)
						appendEscaped(st, unpackUCString(is_body, pos+LOC_STRING_DATA, unpackInteger(is_body, pos) - LOC_STRING_DATA));
					st.append('"');
				}

				if ((mode & MODE_IN_SEQUENCE) == 0 && (mode & MODE_NO_SEMICOLON) == 0)
					st.append(';');
				break;

			case BrokerTypeDef.FIELD_TYPE_SHORT:
				if ((mode & MODE_IN_SEQUENCE) == 0)
				{
					indentString(st, indent);
					if ((mode & MODE_IN_STRUCT) == 0)
					{
						st.append(BrokerTypeCache.SHORT_STRING);
						st.append(" ");
					}
					st.append(field_name);
					if ((mode & MODE_TYPE_ONLY) == 0)
						st.append(" = ");
				}

				if ((mode & MODE_TYPE_ONLY) == 0)
				{
					if (pos > 0)
						st.append(unpackShort(is_body, pos));
					else
						st.append(0);
				}

				if ((mode & MODE_IN_SEQUENCE) == 0 && (mode & MODE_NO_SEMICOLON) == 0)
					st.append(';');
				break;

			case BrokerTypeDef.FIELD_TYPE_LONG:
				if ((mode & MODE_IN_SEQUENCE) == 0)
				{
					indentString(st, indent);
					if ((mode & MODE_IN_STRUCT) == 0)
					{
						st.append(BrokerTypeCache.LONG_STRING);
						st.append(" ");
					}
					st.append(field_name);
					if ((mode & MODE_TYPE_ONLY) == 0)
						st.append(" = ");
				}

				if ((mode & MODE_TYPE_ONLY) == 0)
				{
					if (pos > 0)
					{
						l = unpackLong(is_body, pos);
						st.append(l);
						// Values outside int range get an 'L' suffix, e.g. 5000000000L; smaller
						// values print plain.
						if (l > Integer.MAX_VALUE || l < Integer.MIN_VALUE)
							st.append('L');
					}
					else
						st.append((long)0);
				}

				if ((mode & MODE_IN_SEQUENCE) == 0 && (mode & MODE_NO_SEMICOLON) == 0)
					st.append(';');
				break;

			case BrokerTypeDef.FIELD_TYPE_FLOAT:
				if ((mode & MODE_IN_SEQUENCE) == 0)
				{
					indentString(st, indent);
					if ((mode & MODE_IN_STRUCT) == 0)
					{
						st.append(BrokerTypeCache.FLOAT_STRING);
						st.append(" ");
					}
					st.append(field_name);
					if ((mode & MODE_TYPE_ONLY) == 0)
						st.append(" = ");
				}

				if ((mode & MODE_TYPE_ONLY) == 0)
				{
					f = pos > 0 ? unpackFloat(is_body, pos) : 0.0f;
					// Locale.US uses Java's own float text; any other locale goes through its
					// number format.
					if (locale.equals(Locale.US))
						st.append(f);
					else
						st.append(BrokerFormat.getNumberFormat(locale).format((double)f));
				}

				if ((mode & MODE_IN_SEQUENCE) == 0 && (mode & MODE_NO_SEMICOLON) == 0)
					st.append(';');
				break;

			case BrokerTypeDef.FIELD_TYPE_DOUBLE:
				if ((mode & MODE_IN_SEQUENCE) == 0)
				{
					indentString(st, indent);
					if ((mode & MODE_IN_STRUCT) == 0)
					{
						st.append(BrokerTypeCache.DOUBLE_STRING);
						st.append(" ");
					}
					st.append(field_name);
					if ((mode & MODE_TYPE_ONLY) == 0)
						st.append(" = ");
				}

				if ((mode & MODE_TYPE_ONLY) == 0)
				{
					d = pos > 0 ? unpackDouble(is_body, pos) : 0.0d;
					if (locale.equals(Locale.US))
						st.append(d);
					else
						st.append(BrokerFormat.getNumberFormat(locale).format(d));
				}

				if ((mode & MODE_IN_SEQUENCE) == 0 && (mode & MODE_NO_SEMICOLON) == 0)
					st.append(';');
				break;

			case BrokerTypeDef.FIELD_TYPE_DATE:
				if ((mode & MODE_IN_SEQUENCE) == 0)
				{
					indentString(st, indent);
					if ((mode & MODE_IN_STRUCT) == 0)
					{
						st.append(BrokerTypeCache.DATE_STRING);
						st.append(" ");
					}
					st.append(field_name);
					if ((mode & MODE_TYPE_ONLY) == 0)
						st.append(" = ");
				}

				if ((mode & MODE_TYPE_ONLY) == 0)
				{
					// An absent date prints the default BrokerDate value.
					date = new BrokerDate();
					if (pos > 0)
						date.setPacked(unpackLong(is_body, pos));
					st.append('"');
					st.append(date.toString(locale));
					st.append('"');
				}

				if ((mode & MODE_IN_SEQUENCE) == 0 && (mode & MODE_NO_SEMICOLON) == 0)
					st.append(';');
				break;

			case BrokerTypeDef.FIELD_TYPE_SEQUENCE:	// Sequence
				// The element definition of a Sequence is stored under the name "[]".
				if (def != null)
					field_def = def.getFieldDef("[]");
				if (pos > 0)
				{
					seq_type = unpackShort(is_body, pos+LOC_SEQUENCE_TYPE);
					count = unpackInteger(is_body, pos+LOC_SEQUENCE_COUNT);
				}
				else
				{
					// An absent Sequence takes its element type from the definition and has no
					// elements.
					seq_type = field_def.getFieldType(null);
					count = 0;
				}
				// getElemSize returns 0 for an unknown element type, and such elements are printed
				// as unknown below.
				size = getElemSize(seq_type);
				pos += LOC_SEQUENCE_DATA;

				if ((mode & MODE_IN_SEQUENCE) == 0)
				{
					if ((mode & MODE_IN_STRUCT) == 0)
					{
						if (field_def != null)
						{
							seq_depth = 0;
							indentString(st, indent);

							loop_detect = new Vector();
							// Counts nested Sequence definitions down to the base type, so int[][]
							// prints "int name[][]".
							for (temp_def = def; temp_def.getFieldTypeInternal(null) == BrokerTypeDef.FIELD_TYPE_SEQUENCE; temp_def = temp_def.getFieldDef("[]"))
								seq_depth++;
							temp_def.getTypeString(st, null, indent, false, null, loop_detect);
							st.append(" ");
							st.append(field_name);
							for (i = 0; i < seq_depth; i++)
								st.append("[]");
							if ((mode & MODE_TYPE_ONLY) != 0)
								st.append(';');
						}
						else
						{
							// without a type definition, derive the type from the data
							local_name = field_name + "[]";
							// Without a definition, element types are read from the data: Struct
							// or nested Sequence elements are scanned by
							// sequenceFieldToTypeString, simple types print type-only as name +
							// "[]".
							if (seq_type == BrokerTypeDef.FIELD_TYPE_SEQUENCE || seq_type == BrokerTypeDef.FIELD_TYPE_STRUCT)
							{
								seq_levels = new BrokerIntHolder(0);
								field_list = new HashMap();
								sequenceFieldToTypeString(is_body, pos-LOC_SEQUENCE_DATA, seq_type, local_name, seq_levels, field_list, indent, locale, st);
							}
							else
								fieldToString(null, is_body, pos, seq_type, MODE_TYPE_ONLY | MODE_NO_SEMICOLON, local_name, indent, locale, st, level+1);
						}
					}
					else
					{
						indentString(st, indent);
						st.append(field_name);
					}
		
					if ((mode & MODE_TYPE_ONLY) == 0)
						st.append(" = ");
				}

				if ((mode & MODE_TYPE_ONLY) == 0)
				{
					st.append("{ ");

					indent++;
					// A line break comes before the first element of a top-level Sequence of
					// non-Struct elements and of any Sequence of Sequences. Struct elements start
					// their own line in the Struct case, so none is added for them here.
					if (count > 0 && ((mode & MODE_IN_SEQUENCE) == 0 || seq_type == BrokerTypeDef.FIELD_TYPE_SEQUENCE) && ((mode & MODE_IN_SEQUENCE) != 0 || seq_type != BrokerTypeDef.FIELD_TYPE_STRUCT))
						indentString(st, indent);
					for (i = 0; i < count; i++)
					{
						// With an unknown element type there is no stride for advancing pos, so
						// each element prints as unknown at the same position.
						if (size == 0)
						{
							indentString(st, indent);
							st.append(BrokerTypeCache.UNKNOWN_STRING);
							st.append(" ");
							st.append(field_name);
						}
						else
						{
							fieldToString(field_def, is_body, pos, seq_type, MODE_IN_SEQUENCE, field_name, indent, locale, st, level+1);
			
							// dynamic size
							if (seq_type == BrokerTypeDef.FIELD_TYPE_STRING || seq_type == BrokerTypeDef.FIELD_TYPE_UNICODE_STRING || seq_type == BrokerTypeDef.FIELD_TYPE_STRUCT || seq_type == BrokerTypeDef.FIELD_TYPE_SEQUENCE)
								pos += round4(unpackInteger(is_body, pos));
							else
								pos += size;
						}

						// Elements are separated by ", "; nested Sequences also get a line break
						// between them.
						if (i < count-1)
						{
							st.append(", ");
							if (seq_type == BrokerTypeDef.FIELD_TYPE_SEQUENCE)
								indentString(st, indent);
						}
						else if ((mode & MODE_IN_SEQUENCE) != 0)
							st.append(" ");
					}
					indent--;

					// The closing brace goes on its own line when elements were printed on
					// separate lines.
					if (count > 0 && ((mode & MODE_IN_SEQUENCE) == 0 || seq_type == BrokerTypeDef.FIELD_TYPE_SEQUENCE || seq_type == BrokerTypeDef.FIELD_TYPE_STRUCT))
						indentString(st, indent);
					st.append("}");
				}

				if ((mode & MODE_IN_SEQUENCE) == 0 && (mode & MODE_NO_SEMICOLON) == 0)
					st.append(';');
				break;

			case BrokerTypeDef.FIELD_TYPE_STRUCT:	// Struct
			case BrokerTypeDef.FIELD_TYPE_EVENT:	// Event
				// Structs, and Events below the top level, print as Struct fields; only the
				// top-level Event prints an "event" header.
				isField = (field_type == BrokerTypeDef.FIELD_TYPE_STRUCT || level > 0);

				if (def != null)
					names = def.getFieldNames(null);

				// pos -1 comes from a defined but absent field; it has no data to count.
				if (pos < 0)
				{
					// no data here yet
					num_fields = 0;
				}
				else if (isField)
				{
					num_fields = unpackShort(is_body, pos+LOC_STRUCT_NUM_FIELDS);
				}
				else
				{
					num_fields = unpackShort(is_body, pos+LOC_HEADER_NUM_FIELDS);
				}

				indentString(st, indent);

				if (isField)
				{
					// Outside Sequences and Structs the type precedes the name: the definition's
					// type string, or without one a "struct { ... }" block listing each field
					// type-only from the data.
					if ((mode & MODE_IN_SEQUENCE) == 0 && (mode & MODE_IN_STRUCT) == 0)
					{
						if (def != null)
						{
							loop_detect = new Vector();
							def.getTypeString(st, null, indent, false, null, loop_detect);
							st.append(" ");
						}
						else
						{
							st.append(BrokerTypeCache.STRUCT_STRING);
							st.append(" {");

							indent++;

							temp_pos = pos+LOC_STRUCT_DATA;
							for (i = 0; i < num_fields; i++)
							{
								name_len = unpackShort(is_body, temp_pos+LOC_FIELD_NAME_LENGTH);
								local_name = unpackAString(is_body, temp_pos+LOC_FIELD_NAME, name_len);
								type = unpackShort(is_body, temp_pos+LOC_FIELD_TYPE);

								fieldToString(null, is_body, temp_pos+LOC_FIELD_NAME+round4(name_len), type, MODE_TYPE_ONLY, local_name, indent, locale, st, level+1);
								temp_pos += unpackInteger(is_body, temp_pos + LOC_FIELD_LENGTH);
							}

							indent--;
							indentString(st, indent);
							st.append("} ");
						}
					}

					// Struct fields begin 8 bytes in; an absent Struct keeps pos -1 so its
					// children are absent too.
					if (pos >= 0)
						pos += LOC_STRUCT_DATA;

					if ((mode & MODE_IN_SEQUENCE) == 0)
					{
						st.append(field_name);
						if ((mode & MODE_TYPE_ONLY) == 0)
							st.append(" = ");
					}
				}
				else
				{
					st.append(BrokerTypeCache.EVENT_STRING);
					st.append(" ");
					if (def != null)
						st.append(def.getTypeName());
					else
					{
						name_len = unpackShort(is_body, pos+LOC_HEADER_NAME_LENGTH);	
						st.append(unpackAString(is_body, pos+LOC_HEADER_TYPE_NAME, name_len));
					}
					st.append(" ");

					if (pos >= 0)
						pos += unpackInteger(is_body, pos+LOC_HEADER_HEADER_LENGTH);
				}

				if ((mode & MODE_TYPE_ONLY) == 0)
				{
					// Children never inherit the in-sequence or no-semicolon modes; fields of a
					// Struct get MODE_IN_STRUCT so they print without type names.
					local_mode = mode & ~MODE_NO_SEMICOLON & ~MODE_IN_SEQUENCE;

					// fields of a Struct are written without type names
					if (field_type == BrokerTypeDef.FIELD_TYPE_STRUCT)
						local_mode |= MODE_IN_STRUCT;

					st.append("{");
					indent++;

					// Without a definition, fields print in data order; field_def is still null
					// here, so children are rendered from data alone.
					if (def == null)
					{
						for (i = 0; i < num_fields; i++)
						{
							name_len = unpackShort(is_body, pos+LOC_FIELD_NAME_LENGTH);
							local_name = unpackAString(is_body, pos+LOC_FIELD_NAME, name_len);
							
							type = unpackShort(is_body, pos+LOC_FIELD_TYPE);
							fieldToString(field_def, is_body, pos+LOC_FIELD_NAME+round4(name_len), type, local_mode, local_name, indent, locale, st, level+1);
							pos += unpackInteger(is_body, pos + LOC_FIELD_LENGTH);
						}
					}
					else
					{
						// With a definition, fields print in definition order, each found in the
						// data by name; j reaches num_fields only when the name was not found.
						j = 0;
						for (i = 0; i < names.length; i++)
						{
							field_def = def.getFieldDef(names[i]);
							if (pos >= 0)
							{
								sub_pos = pos;
								for (j = 0; j < num_fields; j++)
								{
									name_len = unpackShort(is_body, sub_pos+LOC_FIELD_NAME_LENGTH);
									local_name = unpackAString(is_body, sub_pos+LOC_FIELD_NAME, name_len);
									if (names[i].equals(local_name))
									{
										type = unpackShort(is_body, sub_pos+LOC_FIELD_TYPE);
										fieldToString(field_def, is_body, sub_pos+LOC_FIELD_NAME+round4(name_len), type, local_mode, local_name, indent, locale, st, level+1);
										break;
									}
									sub_pos += unpackInteger(is_body, sub_pos + LOC_FIELD_LENGTH);
								}
							}

							// A defined field missing from the data is printed with pos -1 and its
							// defined type.
							if (pos < 0 || j >= num_fields)
							{
								// field is not in the data so have to write it a different way
								fieldToString(field_def, is_body, -1, field_def.getFieldType(null), local_mode, names[i], indent, locale, st, level+1);
							}
						}
					}

					indent--;
					indentString(st, indent);
					st.append("}");
				}

				if ((mode & MODE_IN_SEQUENCE) == 0 && (mode & MODE_NO_SEMICOLON) == 0)
					st.append(';');
				break;

			default:
				if ((mode & MODE_IN_SEQUENCE) == 0)
				{
					indentString(st, indent);
					if ((mode & MODE_IN_STRUCT) == 0)
					{
						st.append(BrokerTypeCache.UNKNOWN_STRING);
						st.append(" ");
					}
					st.append(field_name);
					if ((mode & MODE_TYPE_ONLY) == 0)
						st.append(" = ");
				}

				if ((mode & MODE_TYPE_ONLY) == 0)
				    st.append("???");

				if ((mode & MODE_IN_SEQUENCE) == 0 && (mode & MODE_NO_SEMICOLON) == 0)
					st.append(';');
				break;
		}
	}

	/**
	 * Builds a type declaration from the data of a Sequence whose elements are Sequences or
	 * Structs, for when no definition is given. seq_levels counts the "[]" pairs to print. For
	 * Struct elements, field_list collects the union of field names over all elements, each
	 * printed once with the type of its first occurrence.
	 */
	private boolean sequenceFieldToTypeString(boolean is_body, int pos, short field_type, String field_name, BrokerIntHolder seq_levels,
		HashMap field_list, int indent, Locale locale, StringBuffer st)
		throws BrokerException
	{
		int count = unpackInteger(is_body, pos+LOC_SEQUENCE_COUNT), i, name_len, temp_pos, j, num_fields;
		short seq_type, type;
		String local_name;
		boolean struct_field_header_added_already = false;

		pos += LOC_SEQUENCE_DATA;
		// An empty Struct Sequence still opens a "struct {" header so the closing "}" below has a
		// match.
		if (count == 0 && field_type == BrokerTypeDef.FIELD_TYPE_STRUCT)
		{
			indentString(st, indent);
			st.append(BrokerTypeCache.STRUCT_STRING);
			st.append(" {");
		}

		for (i = 0; i < count; i++)
		{
			// For a Sequence of Sequences, the first element with a known element type decides the
			// declaration; elements still untyped are skipped.
			if (field_type == BrokerTypeDef.FIELD_TYPE_SEQUENCE)
			{
				seq_type = unpackShort(is_body, pos+LOC_SEQUENCE_TYPE);
				if (seq_type == BrokerTypeDef.FIELD_TYPE_SEQUENCE || seq_type == BrokerTypeDef.FIELD_TYPE_STRUCT)
				{
					seq_levels.value++;
					if (sequenceFieldToTypeString(is_body, pos, seq_type, field_name, seq_levels, field_list, indent, locale, st))
						return true;
				}
				else if (seq_type != BrokerTypeDef.FIELD_TYPE_SPECIAL_UNKNOWN)
				{
					// Each nesting level adds one "[]" after the base type.
					seq_levels.value++;
					fieldToString(null, is_body, pos, seq_type, MODE_TYPE_ONLY | MODE_NO_SEMICOLON, field_name, indent, locale, st, 1);
					for (j = 0; j < seq_levels.value; j++)
						st.append("[]");
					return true;
				}
			}
			else	// Struct: collect the field names of all elements
			{
				num_fields = unpackShort(is_body, pos+LOC_STRUCT_NUM_FIELDS);

				// The Struct header is written once, and only when no field names have been
				// collected yet.
				if (!struct_field_header_added_already && field_list.size() == 0)
				{
					indentString(st, indent);
					st.append(BrokerTypeCache.STRUCT_STRING);
					st.append(" {");
					struct_field_header_added_already = true;
				}

				indent++;
				temp_pos = pos+LOC_STRUCT_DATA;
				for (j = 0; j < num_fields; j++)
				{
					name_len = unpackShort(is_body, temp_pos+LOC_FIELD_NAME_LENGTH);
					local_name = unpackAString(is_body, temp_pos+LOC_FIELD_NAME, name_len);
					// A field name already seen in an earlier element is not printed again.
					if (field_list.get(local_name) == null)
					{
						type = unpackShort(is_body, temp_pos+LOC_FIELD_TYPE);
						field_list.put(local_name, new Short(type));
						fieldToString(null, is_body, temp_pos+LOC_FIELD_NAME+round4(name_len), type, MODE_TYPE_ONLY, local_name, indent, locale, st, 1);
					}
					temp_pos += unpackInteger(is_body, temp_pos + LOC_FIELD_LENGTH);
				}
				indent--;
			}
			// Steps to the next element by its length word at offset 0.
			pos += unpackInteger(is_body, pos+LOC_SEQUENCE_LENGTH);
		}

		// Closes the declaration and appends the name with one "[]" per level counted.
		indentString(st, indent);
		st.append("} ");
		st.append(field_name);
		for (j = 0; j < seq_levels.value; j++)
			st.append("[]");
		return true;
	}

	private void validateField(BrokerTypeDef def, boolean is_body, int pos, short field_type, String field_name)
		throws BrokerException
	{
		String local_name;
		short type, seq_type;
		int count, size, len, i, j, num_fields, name_len;
		BrokerTypeDef field_def;

		// Data and definition types must agree, except that Event data is accepted with a Struct
		// definition.
		if (def.getFieldType(null) != field_type && (field_type != BrokerTypeDef.FIELD_TYPE_EVENT || def.getFieldType(null) != BrokerTypeDef.FIELD_TYPE_STRUCT))	// catches mismatches
			throw new BrokerFieldTypeMismatchException(7391, BrokerException.MINOR_VALIDATE_FAILURE);

		switch (field_type)
		{
			case BrokerTypeDef.FIELD_TYPE_BYTE:
			case BrokerTypeDef.FIELD_TYPE_SHORT:
			case BrokerTypeDef.FIELD_TYPE_INT:
			case BrokerTypeDef.FIELD_TYPE_LONG:
			case BrokerTypeDef.FIELD_TYPE_FLOAT:
			case BrokerTypeDef.FIELD_TYPE_DOUBLE:
			case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
			case BrokerTypeDef.FIELD_TYPE_DATE:
			case BrokerTypeDef.FIELD_TYPE_CHAR:
			case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
			case BrokerTypeDef.FIELD_TYPE_STRING:
			case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
				break;

			case BrokerTypeDef.FIELD_TYPE_STRUCT:	// Struct
			case BrokerTypeDef.FIELD_TYPE_EVENT:	// Event
				len = unpackInteger(is_body, pos+LOC_STRUCT_LENGTH);
				// For both Struct and Event, offset 0 is the total length; reading the record's
				// last byte throws if that length runs past the array.
				unpackByte(is_body, pos + len - 1);	// bounds check
				def.getFieldNames(null);

				if (field_type == BrokerTypeDef.FIELD_TYPE_STRUCT)
				{
					num_fields = unpackShort(is_body, pos+LOC_STRUCT_NUM_FIELDS);
				}
				else
				{
					num_fields = unpackShort(is_body, pos+LOC_HEADER_NUM_FIELDS);
				}

				// compute start pos of fields within Struct and Event
				if (field_type == BrokerTypeDef.FIELD_TYPE_STRUCT)
					pos += LOC_STRUCT_DATA;
				else
					pos += unpackInteger(is_body, pos+LOC_HEADER_HEADER_LENGTH);

				// Each field record is probed the same way, then its value is checked against the
				// definition of the same name.
				for (i = 0; i < num_fields; i++)
				{
					// bounds check
					len = unpackInteger(is_body, pos+LOC_FIELD_LENGTH);
					unpackByte(is_body, pos + len - 1);
					name_len = unpackShort(is_body, pos+LOC_FIELD_NAME_LENGTH);
					local_name = unpackAString(is_body, pos+LOC_FIELD_NAME, name_len);
					field_def = def.getFieldDef(local_name);
					type = unpackShort(is_body, pos+LOC_FIELD_TYPE);

					validateField(field_def, is_body, pos+LOC_FIELD_NAME+round4(name_len), type, local_name);
					pos += unpackInteger(is_body, pos + LOC_FIELD_LENGTH);
				}
				break;

			case BrokerTypeDef.FIELD_TYPE_SEQUENCE:	// Sequence
				seq_type = unpackShort(is_body, pos+LOC_SEQUENCE_TYPE);
				count = unpackInteger(is_body, pos+LOC_SEQUENCE_COUNT);

				// bounds check
				size = getElemSize(seq_type);
				// The Sequence's last byte is probed first; each element is then checked against
				// the "[]" definition.
				len = unpackInteger(is_body, pos);
				unpackByte(is_body, pos + len - 1);
				field_def = def.getFieldDef("[]");
				pos += LOC_SEQUENCE_DATA;

				for (j = 0; j < count; j++)
				{
					// Elements are stepped by size for fixed types and by their padded length word
					// for variable types.
					validateField(field_def, is_body, pos, seq_type, field_name);

					// dynamic size
					if (seq_type == BrokerTypeDef.FIELD_TYPE_STRING || seq_type == BrokerTypeDef.FIELD_TYPE_UNICODE_STRING || seq_type == BrokerTypeDef.FIELD_TYPE_STRUCT || seq_type == BrokerTypeDef.FIELD_TYPE_SEQUENCE)
						pos += round4(unpackInteger(is_body, pos));
					else
						pos += size;
				}
				break;

			default:
				throw new BrokerInvalidTypeException(7392, BrokerException.MINOR_EVENT_INVALID_TYPE);
		}
	}

	private boolean canSetEnvField(String full_field_name, String field_name)
		throws BrokerException
	{
		// Restricted names are the empty path (the whole envelope), the listed names, and "route"
		// itself or any "route[...]" path; a name such as "routeX" is not restricted. Checks under
		// the same lock as allowSetEnvelope.
		Object someObject = null;

		// these envelope fields may only be set by threads that called allowSetEnvelope(true)
		if (field_name.length() == 0 ||
			field_name.equals("pubSeqn") ||
			field_name.equals("pubId") ||
			field_name.equals("destId") ||
			field_name.equals("pubDistinguishedName") ||
			field_name.equals("connectionIntegrity") ||
			(field_name.startsWith("route") && (field_name.length() == 5 || field_name.startsWith("route["))) ||
			field_name.equals("recvTime") ||
			field_name.equals("enqueueTime") || 
			field_name.equals("pubLabel") ||
			field_name.equals("pubNetAddr"))
		{
			// Only the restricted names reach the permission lookup; any other name passes without
			// it.
			synchronized (env_set_allowed)
			{
				someObject = env_set_allowed.get(Thread.currentThread());
			}

			if (someObject == null)
				throw new BrokerNoPermissionException(6175, BrokerException.MINOR_CANNOT_SET_FIELD, full_field_name);
		}
		return true;
	}

	private int forceSeqSize(boolean is_body, int pos, int new_size)
		throws BrokerException
	{
		int count, i, size_diff, orig_pos, new_length, need_space, num_bytes, temp;
		short seq_type, new_type;

		// Growing appends zeroed elements at the end of the Sequence; shrinking cuts the trailing
		// elements.
		count = unpackInteger(is_body, pos+LOC_SEQUENCE_COUNT);
		if (count < new_size)
		{
			size_diff = new_size - count;
			seq_type = unpackShort(is_body, pos+LOC_SEQUENCE_TYPE);

			// Added space is padded to 4: a byte Sequence growing by 2 gets round4(2) = 4 bytes,
			// an int Sequence growing by 2 gets 8.
			need_space = round4(getElemSize(seq_type) * size_diff);
			// The insert point is the Sequence's current end, pos + its length word.
			insertBytes(is_body, pos + unpackInteger(is_body, pos+LOC_SEQUENCE_LENGTH), need_space);

			packInteger(is_body, pos+LOC_SEQUENCE_COUNT, new_size);
			orig_pos = pos;
			// The length word is not updated yet, so pos lands on the first new zeroed byte.
			pos += unpackInteger(is_body, pos + LOC_SEQUENCE_LENGTH);

			// initialize the lengths of the new elements
			switch (seq_type)
			{
				case BrokerTypeDef.FIELD_TYPE_STRING:
				case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
					for (i = 0; i < size_diff; i++)
					{
						// Each new string element gets length 4, an empty string.
						packInteger(is_body, pos, 4);
						pos += 4;
					}
					break;

				case BrokerTypeDef.FIELD_TYPE_SEQUENCE:
					// New nested Sequences copy the element type of the first existing element, or
					// stay unknown when there was none; each is an empty 12-byte header.
					if (count > 0)
					{
						new_type = unpackShort(is_body, orig_pos + LOC_SEQUENCE_DATA + LOC_SEQUENCE_TYPE);
					}
					else
						new_type = BrokerTypeDef.FIELD_TYPE_SPECIAL_UNKNOWN;
					for (i = 0; i < size_diff; i++)
					{
						packInteger(is_body, pos, 12);
						packShort(is_body, pos + 10, new_type);
						pos += 12;
					}
					break;

				case BrokerTypeDef.FIELD_TYPE_STRUCT:
					for (i = 0; i < size_diff; i++)
					{
						// Each new Struct element is an empty 8-byte Struct.
						packInteger(is_body, pos, 8);
						pos += 8;
					}
					break;

				default:
					break;
			}
			// The Sequence's own length word is left for the caller, which adds the returned byte
			// count to it.
			return need_space;
		}
		else if (count > new_size)
		{
			// Shrinking measures the first new_size elements, rewrites length and count, and
			// deletes the rest. For an int Sequence of 5 (length 12 + 20 = 32) cut to 2,
			// new_length is 20 and 12 bytes are removed.
			size_diff = count - new_size;
			seq_type = unpackShort(is_body, pos+LOC_SEQUENCE_TYPE);
			orig_pos = pos;
			pos += LOC_SEQUENCE_DATA;
			new_length = LOC_SEQUENCE_DATA;

			switch(seq_type)
			{
				case BrokerTypeDef.FIELD_TYPE_STRING:
				case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
				case BrokerTypeDef.FIELD_TYPE_SEQUENCE:
				case BrokerTypeDef.FIELD_TYPE_STRUCT:
					for (i = 0; i < new_size; i++)
					{
						temp = round4(unpackInteger(is_body, pos));
						new_length += temp;
						pos += temp;
					}
					break;
				default:
					temp = round4(new_size * getElemSize(seq_type));
					new_length += temp;
					pos += temp;
					break;
			}
			// Unlike the grow branch, this branch writes the length word itself and still returns
			// the change.
			num_bytes = unpackInteger(is_body, orig_pos) - new_length;
			packInteger(is_body, orig_pos, new_length);
			packInteger(is_body, orig_pos+LOC_SEQUENCE_COUNT, new_size);
			// pos is now the end of the elements that are kept.
			deleteBytes(is_body, pos, num_bytes);
			return -num_bytes;
		}
		return 0;
	}

	private BrokerField getFieldValue(boolean is_body, int pos, short field_type, int offset, int max_n)
		throws BrokerException
	{
		int seq_size, item_size, i;
		short seq_type;
		Object array_value;
		BrokerDate date;
		BrokerPacked p;

		// Scalars come back boxed, Sequences as a typed array inside BrokerSeqInfo, and Structs or
		// Events as a standalone BrokerPacked holding a copy of their fields.
		switch (field_type)
		{
			case BrokerTypeDef.FIELD_TYPE_BYTE:
				return new BrokerField(field_type, (Object)new Byte(unpackByte(is_body, pos)));

			case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
				// Any non-zero byte reads as true.
				return (unpackByte(is_body, pos) == 0) ? new BrokerField(field_type, (Object)Boolean.FALSE) : new BrokerField(field_type, (Object)Boolean.TRUE);

			case BrokerTypeDef.FIELD_TYPE_CHAR:
				// & 0xFF keeps chars in 0-255.
				return new BrokerField(field_type, (Object)new Character((char)(unpackByte(is_body, pos) & 0xFF)));

			case BrokerTypeDef.FIELD_TYPE_SHORT:
				return new BrokerField(field_type, (Object)new Short(unpackShort(is_body, pos)));

			case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
				return new BrokerField(field_type, (Object)new Character((char)unpackShort(is_body, pos)));

			case BrokerTypeDef.FIELD_TYPE_INT:
				return new BrokerField(field_type, (Object)new Integer(unpackInteger(is_body, pos)));

			case BrokerTypeDef.FIELD_TYPE_FLOAT:
				return new BrokerField(field_type, (Object)new Float(unpackFloat(is_body, pos)));

			case BrokerTypeDef.FIELD_TYPE_DATE:
				date = new BrokerDate();
				date.setPacked(unpackLong(is_body, pos));
				return new BrokerField(field_type, (Object)date);

			case BrokerTypeDef.FIELD_TYPE_LONG:
				return new BrokerField(field_type, (Object)new Long(unpackLong(is_body, pos)));

			case BrokerTypeDef.FIELD_TYPE_DOUBLE:
				return new BrokerField(field_type, (Object)new Double(unpackDouble(is_body, pos)));

			case BrokerTypeDef.FIELD_TYPE_STRING:
				// Data length is the string length word minus 4.
				return new BrokerField(field_type, (Object)unpackADataString(is_body, pos+LOC_STRING_DATA, unpackInteger(is_body, pos+LOC_STRING_LENGTH)-LOC_STRING_DATA));

			case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
				return new BrokerField(field_type, (Object)unpackUCString(is_body, pos+LOC_STRING_DATA, unpackInteger(is_body, pos+LOC_STRING_LENGTH)-LOC_STRING_DATA));

			case BrokerTypeDef.FIELD_TYPE_SEQUENCE:	// Sequence
				seq_size = unpackInteger(is_body, pos + LOC_SEQUENCE_COUNT);
				// A count below zero or above the buffer's used size cannot be real and is
				// reported as corrupt data.
				if (seq_size < 0 || seq_size > getDataSize(is_body))
					throw new BrokerCorruptDataException(7354, BrokerException.MINOR_CORRUPT_EVENT);
				// offset may equal the count, which yields an empty array.
				if (offset < 0 || offset > seq_size)
					throw new BrokerOutOfRangeException(7401, BrokerException.MINOR_SEQUENCE_OFFSET_OUT_OF_RANGE);
				if (max_n < -1)
					throw new BrokerOutOfRangeException(7402, BrokerException.MINOR_MAX_OUT_OF_RANGE);
				// max_n -1 means all elements; larger requests are cut to what follows offset:
				// count 10, offset 7, max_n 5 gives 3 elements.
				if (max_n == -1)
					max_n = seq_size;
				if (offset+max_n > seq_size)
					max_n = seq_size-offset;

				seq_type = unpackShort(is_body, pos+LOC_SEQUENCE_TYPE);
				item_size = getElemSize(seq_type);
				pos += LOC_SEQUENCE_DATA;

				switch (seq_type)
				{
					case BrokerTypeDef.FIELD_TYPE_BYTE:
					case BrokerTypeDef.FIELD_TYPE_SHORT:
					case BrokerTypeDef.FIELD_TYPE_INT:
					case BrokerTypeDef.FIELD_TYPE_LONG:
					case BrokerTypeDef.FIELD_TYPE_FLOAT:
					case BrokerTypeDef.FIELD_TYPE_DOUBLE:
					case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
					case BrokerTypeDef.FIELD_TYPE_DATE:
					case BrokerTypeDef.FIELD_TYPE_CHAR:
					case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
						// Fixed-size elements are skipped by multiplication, variable ones one at
						// a time by padded length.
						pos += offset * item_size;
						break;

					case BrokerTypeDef.FIELD_TYPE_STRING:
					case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
					case BrokerTypeDef.FIELD_TYPE_SEQUENCE:
					case BrokerTypeDef.FIELD_TYPE_STRUCT:
						// variable length elements
						for (i = 0; i < offset; i++)
							pos += round4(unpackInteger(is_body, pos));
						break;

					default:
						throw new BrokerInvalidTypeException(7403, BrokerException.MINOR_EVENT_INVALID_TYPE);
				}
				// unpackTypedArray builds the Java array for max_n elements starting at pos.
				array_value = unpackTypedArray(is_body, pos, seq_type, max_n);
				return new BrokerField(BrokerTypeDef.FIELD_TYPE_SEQUENCE, (Object)new BrokerSeqInfo(seq_type, array_value));

			case BrokerTypeDef.FIELD_TYPE_STRUCT:	// Struct
			{
				int new_pos, old_pos;

				// create a new packed event holding the contents of the Struct
				p = new BrokerPacked("struct_value", 0);
				// The copy's fields start right after its own header; the source Struct's field
				// bytes are its length minus the 8-byte header.
				new_pos = p.unpackInteger(FLAG_BODY, LOC_HEADER_HEADER_LENGTH);
				old_pos = unpackInteger(is_body, pos+LOC_STRUCT_LENGTH)-LOC_STRUCT_DATA;
				p.packShort(FLAG_BODY, LOC_HEADER_NUM_FIELDS, unpackShort(is_body, pos+LOC_STRUCT_NUM_FIELDS));
				// Space is opened in the new event, its field count copied, then the field bytes
				// are copied in unchanged.
				p.insertBytes(FLAG_BODY, new_pos, old_pos);

				if (is_body)
					System.arraycopy(body, pos+LOC_STRUCT_DATA, p.body, new_pos, old_pos);
				else
					System.arraycopy(envelope, pos+LOC_STRUCT_DATA, p.body, new_pos, old_pos);
				return new BrokerField(field_type, (Object)p);
			}

			case BrokerTypeDef.FIELD_TYPE_EVENT:	// Event
			{
				int new_pos, old_pos, old_size;
				
				// create a new packed event holding the fields of the body
				p = new BrokerPacked("struct_value", 0);

				// Offsets are read from the start of the buffer, i.e. the root Event header, and
				// the bytes after its header are copied into a fresh event.
				new_pos = p.unpackInteger(FLAG_BODY, LOC_HEADER_HEADER_LENGTH);
				old_pos = unpackInteger(FLAG_BODY, LOC_HEADER_HEADER_LENGTH);
				old_size = unpackInteger(is_body, LOC_HEADER_EVENT_LENGTH) - old_pos;
				p.packShort(FLAG_BODY, LOC_HEADER_NUM_FIELDS, unpackShort(is_body, LOC_HEADER_NUM_FIELDS));

				p.insertBytes(FLAG_BODY, new_pos, old_size);
				if (is_body)
					System.arraycopy(body, old_pos, p.body, new_pos, old_size);
				return new BrokerField(field_type, (Object)p);
			}

			default:
				throw new BrokerInvalidTypeException(7404, BrokerException.MINOR_INVALID_TYPE);
		}
	}

	private int setFieldValue(boolean is_body, int pos, String full_field_name, short field_type, Object value)
		throws BrokerException
	{
		int item_size, i, size_change, seq_pos, length, array_size, num_to_copy, seq_size;
		short seq_type;
		boolean clip_size;
		BrokerSeqInfo info;
		BrokerPacked p;

		// Scalar types overwrite fixed-size bytes in place and return 0; strings, Structs and
		// Sequences may resize and return the byte change.
		switch (field_type)
		{
			case BrokerTypeDef.FIELD_TYPE_BYTE:
				if (value instanceof Byte)
					packByte(is_body, pos, ((Byte)value).byteValue());
				else
					throw new BrokerFieldTypeMismatchException(7405, BrokerException.MINOR_PARAM_MISMATCH);
				return 0;

			case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
				if (value instanceof Boolean)
				{
					if (((Boolean)value).booleanValue())
						packByte(is_body, pos, (byte)1);
					else
						packByte(is_body, pos, (byte)0);
				}
				else
					throw new BrokerFieldTypeMismatchException(7411, BrokerException.MINOR_PARAM_MISMATCH);
				return 0;

			case BrokerTypeDef.FIELD_TYPE_CHAR:
				if (value instanceof Character)
				{
					// Chars above 0xFF do not fit one byte and are stored as '_'.
					if (((short)(((Character)value).charValue()) & 0xFF00) != 0)
						packByte(is_body, pos, (byte)'_');
					else
						packByte(is_body, pos, (byte)(((Character)value).charValue()));
				}
				else
					throw new BrokerFieldTypeMismatchException(7799, BrokerException.MINOR_PARAM_MISMATCH);
				return 0;

			case BrokerTypeDef.FIELD_TYPE_SHORT:
				if (value instanceof Short)
					packShort(is_body, pos, ((Short)value).shortValue());
				else
					throw new BrokerFieldTypeMismatchException(7406, BrokerException.MINOR_PARAM_MISMATCH);
				return 0;

			case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
				if (value instanceof Character)
					packShort(is_body, pos, (short)(((Character)value).charValue()));
				else
					throw new BrokerFieldTypeMismatchException(6178, BrokerException.MINOR_PARAM_MISMATCH);
				return 0;

			// Type 0 is handled like int here, matching getElemSize and getTypedArraySize.
			case 0:
			case BrokerTypeDef.FIELD_TYPE_INT:
				if (value instanceof Integer)
					packInteger(is_body, pos, ((Integer)value).intValue());
				else
					throw new BrokerFieldTypeMismatchException(7407, BrokerException.MINOR_PARAM_MISMATCH);
				return 0;

			case BrokerTypeDef.FIELD_TYPE_FLOAT:
				if (value instanceof Float)
					packFloat(is_body, pos, ((Float)value).floatValue());
				else
					throw new BrokerFieldTypeMismatchException(7409, BrokerException.MINOR_PARAM_MISMATCH);
				return 0;

			case BrokerTypeDef.FIELD_TYPE_DATE:
				if (value instanceof BrokerDate)
					packLong(is_body, pos, ((BrokerDate)value).getPacked());
				else
					throw new BrokerFieldTypeMismatchException(7412, BrokerException.MINOR_PARAM_MISMATCH);
				return 0;

			case BrokerTypeDef.FIELD_TYPE_LONG:
				if (value instanceof Long)
					packLong(is_body, pos, ((Long)value).longValue());
				else
					throw new BrokerFieldTypeMismatchException(7408, BrokerException.MINOR_PARAM_MISMATCH);
				return 0;

			case BrokerTypeDef.FIELD_TYPE_DOUBLE:
				if (value instanceof Double)
					packDouble(is_body, pos, ((Double)value).doubleValue());
				else
					throw new BrokerFieldTypeMismatchException(7410, BrokerException.MINOR_PARAM_MISMATCH);
				return 0;

			case BrokerTypeDef.FIELD_TYPE_STRING:
				{
					int new_length, old_length, value_length;

					if (!(value instanceof String))
						throw new BrokerFieldTypeMismatchException(7413, BrokerException.MINOR_PARAM_MISMATCH);
					
					value_length = ((String)value).length();
					new_length = round4(value_length);
					// Data bytes are compared padded: old "abc" (length word 7) uses round4(7) - 4
					// = 4 bytes, and "hello" needs 8, so 4 bytes are inserted.
					old_length = round4(unpackInteger(is_body, pos+LOC_STRING_LENGTH)) - LOC_STRING_DATA;
					size_change = new_length - old_length;

					// The gap opens at the string's start, not its end; since the length word and
					// data are rewritten below, only the byte count matters.
					if (new_length > old_length)
						insertBytes(is_body, pos, new_length-old_length);
					else if (new_length < old_length)
						deleteBytes(is_body, pos, old_length-new_length);

					// The stored length counts the 4-byte word plus unpadded chars, so "hello"
					// stores 9.
					new_length = LOC_STRING_DATA + value_length;
					packADataString(is_body, pos+LOC_STRING_DATA, (String)value);
					packInteger(is_body, pos+LOC_STRING_LENGTH, new_length);
				}
				return size_change;

			case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
				{
					int new_length, old_length;

					if (!(value instanceof String))
						throw new BrokerFieldTypeMismatchException(6179, BrokerException.MINOR_PARAM_MISMATCH);
					// Unicode strings take 2 bytes per char, padded to 4.
					new_length = round4(((String)value).length()*2);
					old_length = round4(unpackInteger(is_body, pos+LOC_STRING_LENGTH)) - LOC_STRING_DATA;
					size_change = new_length - old_length;

					if (new_length > old_length)
						insertBytes(is_body, pos, new_length-old_length);
					else if (new_length < old_length)
						deleteBytes(is_body, pos, old_length-new_length);

					new_length = LOC_STRING_DATA+((String)value).length()*2;
					packUCString(is_body, pos+LOC_STRING_DATA, (String)value);
					packInteger(is_body, pos+LOC_STRING_LENGTH, new_length);
				}
				return size_change;

			case BrokerTypeDef.FIELD_TYPE_STRUCT:	// Struct
				if (value instanceof BrokerPacked)
				{
					int p_header, p_size, old_header_size, old_size;

					p = (BrokerPacked)value;
					// The value's fields are the bytes after its own header; p_size counts them.
					p_header = p.unpackInteger(FLAG_BODY, LOC_HEADER_HEADER_LENGTH);
					p_size = p.getDataSize(FLAG_BODY)-p_header;
					// At the body root, the Event's fields are replaced while its header, and so
					// its header length, stays as it is.
					if (is_body == FLAG_BODY && pos == 0)
					{
						// replace all fields of the body
						old_header_size = unpackInteger(FLAG_BODY, LOC_HEADER_HEADER_LENGTH);
						// The old field bytes are the event length minus the header length.
						old_size = unpackInteger(is_body, LOC_HEADER_EVENT_LENGTH)-old_header_size;
						size_change = p_size-old_size;
						packShort(is_body, LOC_HEADER_NUM_FIELDS, p.unpackShort(FLAG_BODY, LOC_HEADER_NUM_FIELDS));
						pos = old_header_size;
					}
					else
					{
						// Elsewhere the Struct's field count and length are replaced by the
						// value's.
						old_size = unpackInteger(is_body, pos+LOC_STRUCT_LENGTH)-LOC_STRUCT_DATA;
						size_change = p_size-old_size;
						packShort(is_body, pos+LOC_STRUCT_NUM_FIELDS, p.unpackShort(FLAG_BODY, LOC_HEADER_NUM_FIELDS));
						// The envelope root's length word is the buffer total, maintained by
						// insertBytes and deleteBytes, so it is not written here.
						if (is_body != FLAG_ENVELOPE || pos != 0)
							packInteger(is_body, pos+LOC_STRUCT_LENGTH, (p_size+LOC_STRUCT_DATA));
						pos += LOC_STRUCT_DATA;
					}

					// The gap is resized to the new byte count before the value's field bytes are
					// copied over it.
					if (size_change > 0)
						insertBytes(is_body, pos, size_change);
					else if (size_change < 0)
						deleteBytes(is_body, pos, -size_change);

					if (is_body)
						System.arraycopy(p.body, p_header, body, pos, p_size);
					else
						System.arraycopy(p.body, p_header, envelope, pos, p_size);
				}
				else
					throw new BrokerFieldTypeMismatchException(7420, BrokerException.MINOR_PARAM_MISMATCH);
				return size_change;

			case BrokerTypeDef.FIELD_TYPE_SEQUENCE:	// Sequence
				if (value instanceof BrokerSeqInfo)
				{
					// The length is read once here and written back at the end as length plus the
					// total change, which also covers forceSeqSize rewriting it when it shrinks.
					seq_pos = pos;
					length = unpackInteger(is_body, seq_pos+LOC_SEQUENCE_LENGTH);
					clip_size = false;

					info = (BrokerSeqInfo)value;
					// A BrokerSeqInfo with no array changes nothing.
					if (info.value == null)
						return 0;	// do not add null arrays

					// Checks the array's Java type against info.type; a mismatch becomes a type
					// error.
					array_size = getTypedArraySize(info.type, info.value);
					if (info.src_offset < 0 || info.src_offset > array_size)
						throw new BrokerOutOfRangeException(7415, BrokerException.MINOR_SEQUENCE_OFFSET_OUT_OF_RANGE);
					if (info.dest_offset < -1)
						throw new BrokerOutOfRangeException(7416, BrokerException.MINOR_SEQUENCE_DEST_OFFSET_OUT_OF_RANGE);
					if (info.n < -1)
						throw new BrokerOutOfRangeException(7417, BrokerException.MINOR_NUM_ELEM_OUT_OF_RANGE_JAVA);
					size_change = 0;
					// n -1 copies the rest of the array, and larger n is cut: an array of 10 with
					// src_offset 4 copies 6 for n -1 or n 8.
					num_to_copy = info.n;
					if (num_to_copy < 0)
						num_to_copy = array_size - info.src_offset;
					if (num_to_copy > array_size - info.src_offset)
						num_to_copy = array_size - info.src_offset;

					// dest_offset -1: replace the whole Sequence
					if (info.dest_offset == -1)
					{
						// dest_offset -1 writes from element 0 and sets the Sequence to exactly
						// num_to_copy elements. It also changes the caller's BrokerSeqInfo in
						// place.
						info.dest_offset = 0;
						clip_size = true;
					}

					// An untyped Sequence takes the array's element type.
					seq_type = unpackShort(is_body, pos+LOC_SEQUENCE_TYPE);
					if (seq_type == BrokerTypeDef.FIELD_TYPE_SPECIAL_UNKNOWN)
					{
						seq_type = info.type;
						packShort(is_body, pos+LOC_SEQUENCE_TYPE, seq_type);
					}

					// String arrays are accepted for a unicode string Sequence and stored as
					// unicode.
					if (info.type == BrokerTypeDef.FIELD_TYPE_STRING && seq_type == BrokerTypeDef.FIELD_TYPE_UNICODE_STRING)
						info.type = BrokerTypeDef.FIELD_TYPE_UNICODE_STRING;
					if (seq_type != info.type)
						throw new BrokerFieldTypeMismatchException(7418, BrokerException.MINOR_SEQUENCE_FIELD_TYPE_MISMATCH, full_field_name, info.type);

					seq_size = unpackInteger(is_body, pos+LOC_SEQUENCE_COUNT);
					// The Sequence grows when the write runs past its end; when clipping,
					// forceSeqSize may also shrink it.
					if (info.dest_offset+num_to_copy > seq_size || clip_size)
						size_change += forceSeqSize(is_body, pos, info.dest_offset+num_to_copy);	// resizes as needed

					item_size = getElemSize(info.type);
					pos += LOC_SEQUENCE_DATA;

					switch (info.type)
					{
						case 0:
						case BrokerTypeDef.FIELD_TYPE_BYTE:
						case BrokerTypeDef.FIELD_TYPE_SHORT:
						case BrokerTypeDef.FIELD_TYPE_INT:
						case BrokerTypeDef.FIELD_TYPE_LONG:
						case BrokerTypeDef.FIELD_TYPE_FLOAT:
						case BrokerTypeDef.FIELD_TYPE_DOUBLE:
						case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
						case BrokerTypeDef.FIELD_TYPE_DATE:
						case BrokerTypeDef.FIELD_TYPE_CHAR:
						case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
							// Fixed-size destinations are found by multiplication.
							pos += info.dest_offset * item_size;
							break;

						case BrokerTypeDef.FIELD_TYPE_STRING:
						case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
						case BrokerTypeDef.FIELD_TYPE_SEQUENCE:
						case BrokerTypeDef.FIELD_TYPE_STRUCT:
							// Variable-size destinations are found by stepping over each earlier
							// element's padded length.
							for (i = 0; i < info.dest_offset; i++)
								pos += round4(unpackInteger(is_body, pos));
							break;

						default:
							throw new BrokerInvalidTypeException(7419, BrokerException.MINOR_EVENT_INVALID_TYPE);
					}
					// Variable-size elements may change size as they are written, so the array's
					// total change is added in.
					size_change += packTypedArray(is_body, pos, full_field_name, info.type, info.src_offset, num_to_copy, info.value);

					// The final length is the original plus every change made in this call.
					packInteger(is_body, seq_pos+LOC_SEQUENCE_LENGTH, length+size_change);
				}
				else
					throw new BrokerInvalidTypeException(7414, BrokerException.MINOR_CANNOT_SET_SEQUENCE);
				return size_change;

			default:
				throw new BrokerInvalidTypeException(7421, BrokerException.MINOR_INVALID_TYPE);
		}
	}

	/**
	 * Bytes a value of the type takes: exact sizes for fixed types, the empty header size for
	 * variable types, and 0 for unknown types. Callers use it both as the element stride and as
	 * the size of a new empty value.
	 */
	private int getElemSize(short field_type)
	{
		switch (field_type)
		{
			case 0:
			case BrokerTypeDef.FIELD_TYPE_INT:
			case BrokerTypeDef.FIELD_TYPE_FLOAT:
				return 4;

			case BrokerTypeDef.FIELD_TYPE_BYTE:
			case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
			case BrokerTypeDef.FIELD_TYPE_CHAR:	// use 1 byte
				return 1;

			case BrokerTypeDef.FIELD_TYPE_SHORT:
			case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
				return 2;

			case BrokerTypeDef.FIELD_TYPE_LONG:
			case BrokerTypeDef.FIELD_TYPE_DOUBLE:
			case BrokerTypeDef.FIELD_TYPE_DATE:
				return 8;

			case BrokerTypeDef.FIELD_TYPE_STRING:
			case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
				return 4;	// length of an empty string

			case BrokerTypeDef.FIELD_TYPE_SEQUENCE:
				return 12;	// empty Sequence header

			case BrokerTypeDef.FIELD_TYPE_STRUCT:
				return 8;	// empty Struct header

			default:
				return 0;
		}
	}

	/**
	 * Needs a body longer than the header start of the name, an envelope of at least an empty
	 * Struct, and the expected cookie at offset 4.
	 */
	public boolean isValidEvent()
	{
		return getDataSize(FLAG_BODY) > LOC_HEADER_TYPE_NAME && getDataSize(FLAG_ENVELOPE) >= LOC_STRUCT_DATA && unpackInteger(FLAG_BODY, LOC_HEADER_COOKIE) == EVENT_DATA_COOKIE;
	}

	/**
	 * True when the terminator is "[" for a Sequence, "." for a Struct, or empty.
	 */
	private boolean isValidTerminator(short type, String terminator)
	{
		return	(type == BrokerTypeDef.FIELD_TYPE_SEQUENCE && terminator.equals("[")) ||
				(type == BrokerTypeDef.FIELD_TYPE_STRUCT && terminator.equals(".")) ||
				terminator.length() == 0;
	}
	/** Validate a field name according to Broker rules.

	@param name An Infoset name.
	@return true if the name is OK to use in a Broker Event Type
	@exception BrokerException Thrown if the field name is formatted improperly. */
	public static boolean validateFieldName(String name)
		throws BrokerException
	{
		// Same rules as validateFieldNameChars, applied to the string's chars.
		return validateFieldNameChars(name.toCharArray());
	}
	/** Validate a field name (a char array) according to Broker rules.

	@param c A non-null Infoset name.
	@return true if the name is OK to use in a Broker Event Type
	@exception BrokerException Thrown if the field name is formatted improperly. */
	public static boolean validateFieldNameChars(char[] c)
		throws BrokerException
	{
		// Names are 1 to 255 chars, start with a Java identifier start char and continue with
		// identifier part chars; "1abc" fails on its first char, "a-b" fails at '-'.
		if (c.length < 1 || c.length > 255)
			throw new BrokerInvalidFieldNameException(7422, BrokerException.MINOR_FIELD_NAME_LENGTH, new String(c));
		if (!Character.isJavaIdentifierStart(c[0]))
			throw new BrokerInvalidFieldNameException(7423, BrokerException.MINOR_FIELD_NAME_FIRST_CHAR_RESTRICTION, new String(c));

		for (int i = 0; i < c.length; i++)
		{
			if (!Character.isJavaIdentifierPart(c[i]))
				throw new BrokerInvalidFieldNameException(7424, BrokerException.MINOR_FIELD_NAME_CHAR_RESTRICTION, new String(c));
		}
		return true;
	}
	/** Validate the name of a Broker Event Type. Scopes are separated by "::", and no scope may start with a digit or underscore.
	
	@param event_type_name The name of the Broker Event Type.
	@exception BrokerException Thrown if the name is formatted improperly. */
	public static void validateEventTypeName(String event_type_name)
		throws BrokerException
	{
		// Checks the whole name, then each char. Scopes are separated by "::", and each scope's
		// first char may be neither a digit nor an underscore.
		char[] c = event_type_name.toCharArray();
		boolean is_first = true;
		int start_char = 0; 

		if (c.length < 1 || c.length > 255)
			throw new BrokerInvalidEventTypeNameException(7426, BrokerException.MINOR_EVENT_NAME_LENGTH, event_type_name);
		// Reserved words from either list are refused as type names, case-insensitively.
		if (isExtendedReservedWord(event_type_name))
			throw new BrokerInvalidEventTypeNameException(7429, BrokerException.MINOR_EVENT_NAME_RESERVED, event_type_name);

		for (int i = 0; i < c.length; i++)
		{
			// isUnderscore also catches the underscore look-alikes, so none of them may start a
			// scope.
			if (is_first && (Character.isDigit(c[i]) || isUnderscore(c[i])))
				throw new BrokerInvalidEventTypeNameException(6180, BrokerException.MINOR_EVENT_NAME_FIRST_CHAR_RESTRICTION, event_type_name);

			// ASCII punctuation and control characters are only allowed as "::" separators
			if ((c[i] >= 0 && c[i] <= 47) || (c[i] >= 58 && c[i] <= 64) || (c[i] >= 91 && c[i] <= 94) ||
				c[i] == 96 || (c[i] >= 123 && c[i] <= 159))
			{
				// Every char in the punctuation and control ranges is rejected except ':'.
				if (c[i] != ':')
					throw new BrokerInvalidEventTypeNameException(7430, BrokerException.MINOR_EVENT_NAME_CHAR_RESTRICTION, event_type_name);

				// colons must come in pairs
				if ((i > 0 && c[i-1] == ':' && i < c.length-1 && c[i+1] == ':') ||
					((i == 0 || i > 0 && c[i-1] != ':') && (i == c.length-1 || i < c.length-1 && c[i+1] != ':')))
					throw new BrokerInvalidEventTypeNameException(7428, BrokerException.MINOR_EVENT_NAME_COLONS, event_type_name);

				// cannot put colons at the beginning or end
				if (i == 0 || i == c.length-1)
					throw new BrokerInvalidEventTypeNameException(8631, BrokerException.MINOR_EVENT_NAME_LENGTH_PART, event_type_name);

				// start of new scope
				if (i > 0 && c[i-1] == ':')
				{
					// The second colon of a pair starts a new scope. "a::b" passes, "a:b" fails as
					// an unpaired colon, and "::a" passes the pairing test but fails as a leading
					// colon.
					is_first = true;
					start_char = i+1;
				}
				else
				{
					is_first = false;
				}
			}
			else
				is_first = false;
		}
	}

	public static boolean isReservedWord(String st)
	{
		// Case-insensitive match against the bundle list; with an empty list nothing matches.
		for (int i = 0; i < reserved_words.length; i++)
		{
			if (st.equalsIgnoreCase(reserved_words[i]))
				return true;
		}
		return false;
	}

	public static boolean isExtendedReservedWord(String st)
	{
		// Checks both lists, so every reserved word is also an extended reserved word.
		for (int i = 0; i < reserved_words.length; i++)
		{
			if (st.equalsIgnoreCase(reserved_words[i]))
				return true;
		}
		for (int i = 0; i < extended_reserved_words.length; i++)
		{
			if (st.equalsIgnoreCase(extended_reserved_words[i]))
				return true;
		}
		return false;
	}

	static boolean isPrintable(String st)
	{
		int len = st.length();
		char c;

		for (int i = 0; i < len; i++)
		{
			c = st.charAt(i);
			// Rejects C0 controls (0-31) and DEL plus C1 controls (127-159); space is allowed.
			if ((c >= 0 && c <= 31) || (c >= 127 && c <= 159))
				return false;
		}
		return true;
	}

	static boolean isFreeOfSpaces(String st)
	{
		int len = st.length();
		char c;

		for (int i = 0; i < len; i++)
		{
			c = st.charAt(i);
			// Same as isPrintable but also rejects the space character (32).
			if ((c >= 0 && c <= 32) || (c >= 127 && c <= 159))
				return false;
		}
		return true;
	}

	static boolean isValidEventString(String st)
	{
		int len = st.length();
		char c;

		if (len < 1)
			return false;

		for (int i = 0; i < len; i++)
		{
			c = st.charAt(i);
			// Allowed chars are '*', '.', digits, ':', letters, '[', ']', '_' and everything from
			// 160 up; an empty string fails.
			if ((c >= 0 && c <= 41) || (c >= 43 && c <= 45) || c == 47 ||
				(c >= 59 && c <= 64) || c == 92 || c == 94 || c == 96 || 
				(c >= 123 && c <= 159))
				return false;
		}
		return true;
	}

	static boolean isValidInfosetString(String st)
	{
		int len = st.length();
		char c;

		if (len < 1)
			return false;

		for (int i = 0; i < len; i++)
		{
			c = st.charAt(i);
			// Allowed chars are digits, ASCII letters, '_' and everything from 160 up; an empty
			// string fails.
			if ((c >= 0 && c <= 47) || (c >= 58 && c <= 64) || (c >= 91 && c <= 94) ||
				c == 96 || (c >= 123 && c <= 159))
				return false;
		}
		return true;
	}

	static void preIndentString(StringBuffer st, int indent)
	{
		// Spaces only, four per level, with no line break, for continuing the current line.
		for (int i = 0; i < indent; i++)
			st.append("    ");
	}

	static void indentString(StringBuffer st, int indent)
	{
		// Starts a new line and then indents four spaces per level.
		st.append(newline);
		for (int i = 0; i < indent; i++)
			st.append("    ");
	}

	private int round4(int x)
	{
		// Rounds up to a multiple of 4: 5 gives 8, 8 stays 8, 0 stays 0.
		return (((x+3)>>2)<<2);
	}

	private int getDataSize(boolean is_body)
	{
		// Each buffer's used length is its big-endian int at offset 0.
		return unpackInteger(is_body, 0);
	}

	// packing and unpacking (big-endian)
	private void packByte(boolean is_body, int index, byte b)
	{
		byte[] data;

		if (is_body == FLAG_BODY)
			data = body;
		else
			data = envelope;
		data[index] = b;
	}

	private void packShort(boolean is_body, int index, short s)
	{
		byte[] data;

		if (is_body == FLAG_BODY)
			data = body;
		else
			data = envelope;
		// High byte first, matching unpackShort.
		data[index] = (byte)((s>>8) & 0xFF);
		data[index+1] = (byte)(s & 0xFF);
	}

	private void packShort(byte[] data, int index, short s)
	{
		// Same byte order as packShort but on a given array rather than body or envelope.
		data[index++] = (byte)((s>>8) & 0xFF);
		data[index] = (byte)(s & 0xFF);
	}

	private void packInteger(boolean is_body, int index, int i)
	{
		byte[] data;

		if (is_body == FLAG_BODY)
			data = body;
		else
			data = envelope;
		// Big-endian: the most significant byte goes to the lowest index.
		data[index] = (byte)((i>>24) & 0xFF);
		data[index+1] = (byte)((i>>16) & 0xFF);
		data[index+2] = (byte)((i>>8) & 0xFF);
		data[index+3] = (byte)(i & 0xFF);
	}

	private void packLong(boolean is_body, int index, long l)
	{
		byte[] data;

		if (is_body == FLAG_BODY)
			data = body;
		else
			data = envelope;
		data[index] = (byte)((l>>56) & 0xFF);
		data[index+1] = (byte)((l>>48) & 0xFF);
		data[index+2] = (byte)((l>>40) & 0xFF);
		data[index+3] = (byte)((l>>32) & 0xFF);
		data[index+4] = (byte)((l>>24) & 0xFF);
		data[index+5] = (byte)((l>>16) & 0xFF);
		data[index+6] = (byte)((l>>8) & 0xFF);
		data[index+7] = (byte)(l & 0xFF);
	}

	private void packFloat(boolean is_body, int index, float f)
	{
		// Floats are stored as their IEEE bit pattern in an int slot.
		int int_value = Float.floatToIntBits(f);

		packInteger(is_body, index, int_value);
	}

	private void packDouble(boolean is_body, int index, double d)
	{
		long int_value = Double.doubleToLongBits(d);

		packLong(is_body, index, int_value);
	}

	static void putADataString(String s, byte[] data, int index)
		throws BrokerException
	{
		short v;
		char[] c = s.toCharArray();
		for (int i = 0; i < c.length; i++)
		{
			// One byte per char with no escaping; chars above 0xFF become '_'. This is the
			// string-value encoding, unlike putAString, which escapes names.
			v = (short)c[i];
			if ((v & 0xFF00) != 0)
				data[index] = (byte)('_');
			else
				data[index] = (byte)(v & 0xFF);
			index++;
		}
	}

	private void packADataString(boolean is_body, int index, String s)
		throws BrokerException
	{
		byte[] data;
		short v;

		if (is_body)
			data = body;
		else
			data = envelope;
		// Same encoding as putADataString, written into the selected buffer.
		char[] c = s.toCharArray();
		for (int i = 0; i < c.length; i++)
		{
			v = (short)c[i];
			if ((v & 0xFF00) != 0)
				data[index] = (byte)('_');
			else
				data[index] = (byte)(v & 0xFF);
			index++;
		}
	}

	static int lengthOfAString(String s)
	{
		// Packed length of a name in the escaped form that packAChars writes.
		return lengthOfAChars(s.toCharArray());
	}

	static int lengthOfAChars(char[] c)
	{
		int n = 0;
		short v;

		for (int i = 0; i < c.length; i++)
		{
			v = (short)c[i];
			if ((v & 0xFF00) != 0)
				n+=6;
			else if (c[i] == '\\' && i+1 < c.length && c[i+1] == 'u')
			{
				n+=4;
				i++;
			}
			else
				n++;
		}
		return n;
	}

	static void putAString(String s, byte[] data, int index)
	{
		short v;
		char[] c = s.toCharArray();
		// Writes the escaped name form; the doubled backslash-u keeps a literal pair apart from an
		// escape when getAString decodes it.
		for (int i = 0; i < c.length; i++)
		{
			v = (short)c[i];
			if ((v & 0xFF00) != 0)
			{
				data[index] = (byte)('\\');
				data[index+1] = (byte)('u');
				data[index+2] = hex_digits[v>>12 & 0xF];
				data[index+3] = hex_digits[v>>8 & 0xF];
				data[index+4] = hex_digits[v>>4 & 0xF];
				data[index+5] = hex_digits[v & 0xF];
				index+=6;
			}
			else if (c[i] == '\\' && i+1 < c.length && c[i+1] == 'u')
			{
				data[index] = (byte)('\\');
				data[index+1] = (byte)('u');
				data[index+2] = (byte)('\\');
				data[index+3] = (byte)('u');
				index+=4;
				i++;
			}
			else
			{
				data[index] = (byte)(v & 0XFF);
				index++;
			}
		}
	}

	private void packAString(boolean is_body, int index, String s)
	{
		// Names are packed with the escaping encoding, not the one-byte-per-char data encoding.
		packAChars(is_body, index, s.toCharArray());
	}

	private void packAChars(boolean is_body, int index, char[] c)
	{
		// Same encoding as putAString, written into the selected buffer.
		byte[] data = (is_body == FLAG_BODY)?body:envelope;
		short v;

		for (int i = 0; i < c.length; i++)
		{
			v = (short)c[i];
			if ((v & 0xFF00) != 0)
			{
				data[index] = (byte)('\\');
				data[index+1] = (byte)('u');
				data[index+2] = hex_digits[v>>12 & 0xF];
				data[index+3] = hex_digits[v>>8 & 0xF];
				data[index+4] = hex_digits[v>>4 & 0xF];
				data[index+5] = hex_digits[v & 0xF];
				index+=6;
			}
			else if (c[i] == '\\' && i+1 < c.length && c[i+1] == 'u')
			{
				data[index] = (byte)('\\');
				data[index+1] = (byte)('u');
				data[index+2] = (byte)('\\');
				data[index+3] = (byte)('u');
				index+=4;
				i++;
			}
			else
			{
				data[index] = (byte)(v & 0XFF);
				index++;
			}
		}
	}

	private void packUCString(boolean is_body, int index, String s)
	{
		// Two bytes per UTF-16 unit, high byte first, with no escaping.
		byte[] data = (is_body == FLAG_BODY)?body:envelope;
		short v;

		char[] c = s.toCharArray();
		for (int i = 0; i < c.length; i++)
		{
			v = (short)c[i];
			data[index] = (byte)((v>>8) & 0xFF);
			data[index+1] = (byte)(v & 0xFF);
			index+=2;
		}
	}

	private byte unpackByte(boolean is_body, int index)
	{
		return (is_body==FLAG_BODY)?body[index]:envelope[index];
	}

	private short unpackShort(boolean is_body, int index)
	{
		// The high byte keeps its sign and the low byte is masked, so 0xFF 0xFE reads as -2.
		return (is_body==FLAG_BODY)?(short)((body[index++]<<8) | (((int)body[index])&0xFF)):
			(short)((envelope[index++]<<8) | (((int)envelope[index])&0xFF));
	}

	private int unpackInteger(boolean is_body, int index)
	{
		byte[] data = is_body==FLAG_BODY?body:envelope;
		// Each lower byte is masked after shifting so sign extension does not spread into the bits
		// above it.
		return (data[index++]<<24) | ((data[index++]<<16)&0xFF0000) |
			((data[index++]<<8)&0xFF00) | ((data[index])&0xFF);
	}

	private long unpackLong(boolean is_body, int index)
	{
		byte[] data = is_body?body:envelope;
		// Every shifted byte is masked to its own 8 bits before the bytes are combined.
		return (((long)data[index])<<56 & 0xFF00000000000000L) |
			(((long)data[index+1])<<48 & 0x00FF000000000000L) |
			(((long)data[index+2])<<40 & 0x0000FF0000000000L) |
			(((long)data[index+3])<<32 & 0x000000FF00000000L) |
			(((long)data[index+4])<<24 & 0x00000000FF000000L) |
			(((long)data[index+5])<<16 & 0x0000000000FF0000L) |
			(((long)data[index+6])<<8 & 0x000000000000FF00L) |
			(((long)data[index+7]) & 0x00000000000000FFL);
	}

	private float unpackFloat(boolean is_body, int index)
	{
		int int_value = unpackInteger(is_body, index);

		// Inverse of packFloat's bit-pattern storage.
		return Float.intBitsToFloat(int_value);
	}

	private double unpackDouble(boolean is_body, int index)
	{
		long int_value = unpackLong(is_body, index);

		return Double.longBitsToDouble(int_value);
	}

	private int lengthOfUCString(boolean is_body, int index, int length)
	{
		byte[] data = is_body ? body : envelope;
		int actual_length = 0;

		// i moves past any escape consumed, and each pass of the loop adds one char.
		for (int i = 0; i < length; i++)
		{
			if ((char)data[index+i] == '\\')
			{
				// A doubled backslash-u decodes to the two chars backslash and 'u', so it counts 2
				// here (one now, one below).
				if (i+3 < length && (char)data[index+i+1] == 'u' && (char)data[index+i+2] == '\\' && (char)data[index+i+3] == 'u')
				{
					i+=3;
					actual_length++;
				}
				else if (i+1 < length && (char)data[index+i+1] == 'u')
				{
					i++;
					if (i+1 < length && hex_chars.indexOf((char)data[index+i+1]) >= 0)
					{
						i++;
						if (i+1 < length && hex_chars.indexOf((char)data[index+i+1]) >= 0)
						{
							i++;
							if (i+1 < length && hex_chars.indexOf((char)data[index+i+1]) >= 0)
							{
								i++;
								if (i+1 < length && hex_chars.indexOf((char)data[index+i+1]) >= 0)
								{
									i++;
								}
							}
						}
					}
				}
			}
			actual_length++;
		}
		return actual_length;
	}

	/**
	 * Same counting as lengthOfUCString for a given array.
	 */
	private static int lengthOfUCString2(byte[] data, int index, int length)
	{
		int actual_length = 0;

		for (int i = 0; i < length; i++)
		{
			if ((char)data[index+i] == '\\')
			{
				if (i+3 < length && (char)data[index+i+1] == 'u' && (char)data[index+i+2] == '\\' && (char)data[index+i+3] == 'u')
				{
					i+=3;
					actual_length++;
				}
				else if (i+1 < length && (char)data[index+i+1] == 'u')
				{
					i++;
					if (i+1 < length && hex_chars.indexOf((char)data[index+i+1]) >= 0)
					{
						i++;
						if (i+1 < length && hex_chars.indexOf((char)data[index+i+1]) >= 0)
						{
							i++;
							if (i+1 < length && hex_chars.indexOf((char)data[index+i+1]) >= 0)
							{
								i++;
								if (i+1 < length && hex_chars.indexOf((char)data[index+i+1]) >= 0)
								{
									i++;
								}
							}
						}
					}
				}
			}
			actual_length++;
		}
		return actual_length;
	}

	static String getADataString(byte[] data, int index, int length)
	{
		// Data strings map each byte straight to a char in 0-255.
		char[] c = new char[length];
		short s;

		for (int i = 0; i < length; i++)
		{
			// Masking gives 0-255 rather than a negative value.
			s = (short)(((short)data[index]) & 0xFF);
			c[i] = (char)s;
			index++;
		}
		return new String(c, 0, length);
	}

	private String unpackADataString(boolean is_body, int index, int length)
	{
		byte[] data = is_body ? body : envelope;
		char[] c = new char[length];
		short s;

		for (int i = 0; i < length; i++)
		{
			s = (short)(((short)data[index]) & 0xFF);
			c[i] = (char)s;
			index++;
		}
		return new String(c, 0, length);
	}

	static String getAString(byte[] data, int index, int length)
	{
		int actual_length = 0;
		char[] c = new char[length];
		char v;
		short s, x;

		for (int i = 0; i < length; i++)
		{
			s = (short)(((short)data[index+i]) & 0xFF);
			v = (char)s;
			if (v == '\\')
			{
				// The doubled pair writes the backslash here; 'u' is written by the common step
				// below.
				if (i+3 < length && (char)data[index+i+1] == 'u' && (char)data[index+i+2] == '\\' && (char)data[index+i+3] == 'u')
				{
					c[actual_length++] = '\\';
					v = 'u';
					i+=3;
				}
				else if (i+1 < length && (char)data[index+i+1] == 'u')
				{
					// Up to four hex digits are folded in, shifting 4 bits per digit.
					i++;
					s = 0;
					x = (short)hex_chars.indexOf((char)data[index+i+1]);
					if (i+1 < length && x >= 0)
					{
						s = (short)(x & 0xF);
						i++;
						x = (short)hex_chars.indexOf((char)data[index+i+1]);
						if (i+1 < length && x >= 0)
						{
							s = (short)((s<<4) + (x & 0xF));
							i++;
							x = (short)hex_chars.indexOf((char)data[index+i+1]);
							if (i+1 < length && x >= 0)
							{
								s = (short)((s<<4) + (x & 0xF));
								i++;
								x = (short)hex_chars.indexOf((char)data[index+i+1]);
								if (i+1 < length && x >= 0)
								{
									s = (short)((s<<4) + (x & 0xF));
									i++;
								}
							}
						}
					}
					// The decoded value replaces the backslash as the single output char.
					v = (char)s;
				}
			}
			c[actual_length++] = v;
		}
		return new String(c, 0, actual_length);
	}

	/**
	 * Same decoding as getAString, reading from the selected buffer.
	 */
	private String unpackAString(boolean is_body, int index, int length)
	{
		byte[] data = is_body ? body : envelope;
		int actual_length = 0;
		char[] c = new char[length];
		char v;
		short x;

		for (int i = 0; i < length; i++)
		{
			v = (char)(data[index+i] & 0xFF);
			if (v == '\\')
			{
				if (i+3 < length && (char)data[index+i+1] == 'u' && (char)data[index+i+2] == '\\' && (char)data[index+i+3] == 'u')
				{
					c[actual_length++] = '\\';
					v = 'u';
					i+=3;
				}
				else if (i+1 < length && (char)data[index+i+1] == 'u')
				{
					i++;
					short s = 0;
					x = (short)hex_chars.indexOf((char)data[index+i+1]);
					if (i+1 < length && x >= 0)
					{
						s = (short)(x & 0xF);
						i++;
						x = (short)hex_chars.indexOf((char)data[index+i+1]);
						if (i+1 < length && x >= 0)
						{
							s = (short)((s<<4) + (x & 0xF));
							i++;
							x = (short)hex_chars.indexOf((char)data[index+i+1]);
							if (i+1 < length && x >= 0)
							{
								s = (short)((s<<4) + (x & 0xF));
								i++;
								x = (short)hex_chars.indexOf((char)data[index+i+1]);
								if (i+1 < length && x >= 0)
								{
									s = (short)((s<<4) + (x & 0xF));
									i++;
								}
							}
						}
					}
					v = (char)s;
				}
			}
			c[actual_length++] = v;
		}
		return new String(c, 0, actual_length);
	}

	private String unpackUCString(boolean is_body, int index, int length)
	{
		byte[] data = is_body?body:envelope;
		// length is in bytes, so an odd trailing byte is ignored: 7 bytes give 3 chars.
		int char_length = length / 2;
		char[] c = new char[char_length];

		for (int i = 0; i < char_length; i++)
			c[i] = (char)((data[index++]<<8)|(data[index++]&0xFF));
		return new String(c, 0, char_length);
	}

	/**
	 * Escapes a char for a single-quoted literal, so a single quote is escaped; other chars are
	 * copied unchanged.
	 */
	static void appendEscapedChar(StringBuffer buf, char ch)
	{
		short c = (short)ch;

		switch (ch)
		{
			case '\0':
				buf.append("\\0");
				break;
			case '\b':
				buf.append("\\b");
				break;
			case '\t':
				buf.append("\\t");
				break;
			case '\n':
				buf.append("\\n");
				break;
			case '\f':
				buf.append("\\f");
				break;
			case '\r':
				buf.append("\\r");
				break;
			case '\'':
				buf.append("\\'");
				break;
			case '\\':
				buf.append("\\\\");
				break;
			default:
				buf.append(ch);
		}
	}

	static void appendEscaped(StringBuffer buf, String st)
	{
		// Escapes a string for a double-quoted literal, so a double quote is escaped instead of a
		// single one.
		char[] c = st.toCharArray();
		for (int i = 0; i < c.length; i++)
		{
			switch (c[i])
			{
				case '\0':
					buf.append("\\0");
					break;
				case '\b':
					buf.append("\\b");
					break;
				case '\t':
					buf.append("\\t");
					break;
				case '\n':
					buf.append("\\n");
					break;
				case '\f':
					buf.append("\\f");
					break;
				case '\r':
					buf.append("\\r");
					break;
				case '\"':
					buf.append("\\\"");
					break;
				case '\\':
					buf.append("\\\\");
					break;
				default:
					buf.append(c[i]);
			}
		}
	}

	private int getTypedArraySize(short type, Object array)
		throws BrokerException
	{
		// A ClassCastException from a wrong array type is turned into a type mismatch error.
		try
		{
			int length;

			switch (type)
			{
				case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
					return ((boolean[])array).length;
				case BrokerTypeDef.FIELD_TYPE_BYTE:
					return ((byte[])array).length;
				case BrokerTypeDef.FIELD_TYPE_SHORT:
					return ((short[])array).length;
				case BrokerTypeDef.FIELD_TYPE_CHAR:
				case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
					return ((char[])array).length;
				// Type 0 expects an int[], as in setFieldValue's Sequence branch.
				case 0:
				case BrokerTypeDef.FIELD_TYPE_INT:
					return ((int[])array).length;
				case BrokerTypeDef.FIELD_TYPE_FLOAT:
					return ((float[])array).length;
				case BrokerTypeDef.FIELD_TYPE_LONG:
					return ((long[])array).length;
				case BrokerTypeDef.FIELD_TYPE_DOUBLE:
					return ((double[])array).length;
				case BrokerTypeDef.FIELD_TYPE_DATE:
					return ((BrokerDate [])array).length;
				case BrokerTypeDef.FIELD_TYPE_STRING:
				case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
					return ((String[])array).length;
				case BrokerTypeDef.FIELD_TYPE_SEQUENCE:
					throw new BrokerInvalidTypeException(7432, BrokerException.MINOR_CANNOT_SET_SEQUENCE_SEQUENCE);
				case BrokerTypeDef.FIELD_TYPE_STRUCT:
					length = ((BrokerPacked[])array).length;
					return length;
				default:
					throw new BrokerInvalidTypeException(7433, BrokerException.MINOR_INVALID_TYPE);
			}
		}
		catch (ClassCastException ex)
		{
			throw new BrokerFieldTypeMismatchException(7434, BrokerException.MINOR_PARAM_MISMATCH);
		}
	}

	private int packTypedArray(boolean is_body, int pos, String full_field_name, short type, int offset, int n, Object array)
		throws BrokerException
	{
		// data is taken once; only the byte and char cases use it, and they never resize a buffer.
		// The variable-size cases, which may reallocate body or envelope, go through the pack
		// methods, which look the buffer up each time.
		byte[] data = (is_body == FLAG_BODY) ? body : envelope;
		int i, size_change;
	
		switch (type)
		{
			case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
				boolean[] value = (boolean[])array;
				for (i = 0; i < n; i++)
				{
					packByte(is_body, pos, value[i + offset] ? (byte)1 : (byte)0);
					pos++;
                }
				return 0;

			case BrokerTypeDef.FIELD_TYPE_BYTE:
				byte[] value2 = (byte[])array;
				// Bytes are copied straight in; the space was already made by forceSeqSize.
				System.arraycopy(value2, offset, data, pos, n);
				return 0;

			case BrokerTypeDef.FIELD_TYPE_CHAR:
				char[] value3 = (char[])array;
                for (i = 0; i < n; i++)
                {
                    // Chars above 0xFF become '_', as in single-char fields.
                    if (((short)value3[i+offset] & 0xFF00) != 0)
                        data[pos] = (byte)('_');
                    else
                        data[pos] = (byte)value3[i + offset];
                    pos++;
                }
				return 0;

			case BrokerTypeDef.FIELD_TYPE_SHORT:
				short[] value4 = (short[])array;
                for (i = 0; i < n; i++)
                {
                    packShort(is_body, pos, value4[i + offset]);
                    pos += 2;
                }
				return 0;

			case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
				char[] value5 = (char[])array;
				for (i = 0; i < n; i++)
                {
                    packShort(is_body, pos, (short)value5[i + offset]);
                    pos += 2;
                }
				return 0;

			case 0:
			case BrokerTypeDef.FIELD_TYPE_INT:
				int[] value6 = (int[])array;
				for (i = 0; i < n; i++)
                {
                    packInteger(is_body, pos, value6[i + offset]);
					pos += 4;
                }
				return 0;

			case BrokerTypeDef.FIELD_TYPE_FLOAT:
				float[] value7 = (float[])array;
				for (i = 0; i < n; i++)
                {
                    packFloat(is_body, pos, value7[i + offset]);
					pos += 4;
                }
				return 0;

			case BrokerTypeDef.FIELD_TYPE_LONG:
				long[] value8 = (long[])array;
				for (i = 0; i < n; i++)
                {
                    packLong(is_body, pos, value8[i + offset]);
					pos += 8;
                }
				return 0;

			case BrokerTypeDef.FIELD_TYPE_DATE:
				BrokerDate[] value9 = (BrokerDate[])array;
				for (i = 0; i < n; i++)
				{
					if (value9[i + offset] == null)
						throw new BrokerNullParameterException(7708, BrokerException.MINOR_NULL_PARAM, "value[?]");
		
					packLong(is_body, pos, value9[i + offset].getPacked());
					pos += 8;
                }
				return 0;

			case BrokerTypeDef.FIELD_TYPE_DOUBLE:
				double[] value10 = (double[])array;
				for (i = 0; i < n; i++)
                {
                    packDouble(is_body, pos, value10[i + offset]);
					pos += 8;
                }
				return 0;

			case BrokerTypeDef.FIELD_TYPE_STRING:
			case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
			case BrokerTypeDef.FIELD_TYPE_STRUCT:
				// Strings and Structs are written one by one with setFieldValue, which resizes
				// each element and returns its byte change.
				Object[] value11 = (Object[])array;
				size_change = 0;
				for (i = 0; i < n; i++)
                {
					if (value11[i + offset] == null)
						throw new BrokerNullParameterException(7435, BrokerException.MINOR_NULL_PARAM, "value[?]");

					size_change += setFieldValue(is_body, pos, full_field_name, type, value11[i+offset]);
					// The next element starts after this one's padded length word, read again
					// after any resize.
					pos += round4(unpackInteger(is_body, pos));		// dynamic
                }
				return size_change;

			case BrokerTypeDef.FIELD_TYPE_SEQUENCE:
				throw new BrokerInvalidTypeException(7436, BrokerException.MINOR_CANNOT_SET_SEQUENCE_SEQUENCE);

			default:
				throw new BrokerInvalidTypeException(7437, BrokerException.MINOR_EVENT_INVALID_TYPE);
		}
	}

	private Object unpackTypedArray(boolean is_body, int pos, short type, int n)
		throws BrokerException
	{
		// Reads n elements from pos; for fixed types the stride is the element size.
		byte[] data = (is_body == FLAG_BODY) ? body : envelope;
		Object value;
		int i, temp_size;
	
		switch (type)
		{
			case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
				boolean[] value14 = new boolean[n];
				for (i = 0; i < n; i++)
				{
					value14[i] = (unpackByte(is_body, pos) == 0) ? false : true;
					pos++;
				}
				return value14;

			case BrokerTypeDef.FIELD_TYPE_BYTE:
				byte[] value15 = new byte[n];
				// Bytes are copied straight out.
				System.arraycopy(data, pos, value15, 0, n);
				return value15;

			case BrokerTypeDef.FIELD_TYPE_CHAR:
				char[] value16 = new char[n];
				for (i = 0; i < n; i++)
				{
					value16[i] = (char)(data[pos] & 0xFF);
					pos++;
				}
				return value16;

			case BrokerTypeDef.FIELD_TYPE_SHORT:
				short[] value17 = new short[n];
				for (i = 0; i < n; i++)
				{
					value17[i] = unpackShort(is_body, pos);
					pos += 2;
				}
				return value17;

			case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
				char[] value18 = new char[n];
				for (i = 0; i < n; i++)
				{
					value18[i] = (char)unpackShort(is_body, pos);
					pos += 2;
				}
				return value18;

			case BrokerTypeDef.FIELD_TYPE_INT:
				int[] value19 = new int[n];
				for (i = 0; i < n; i++)
				{
					value19[i] = unpackInteger(is_body, pos);
					pos += 4;
				}
				return value19;

			case BrokerTypeDef.FIELD_TYPE_FLOAT:
				float[] value20 = new float[n];
				for (i = 0; i < n; i++)
				{
					value20[i] = unpackFloat(is_body, pos);
					pos += 4;
				}
				return value20;

			case BrokerTypeDef.FIELD_TYPE_LONG:
				long[] value21 = new long[n];
				for (i = 0; i < n; i++)
				{
					value21[i] = unpackLong(is_body, pos);
					pos += 8;
				}
				return value21;

			case BrokerTypeDef.FIELD_TYPE_DATE:
				BrokerDate[] value22 = new BrokerDate[n];
				for (i = 0; i < n; i++)
				{
					value22[i] = new BrokerDate();
					value22[i].setPacked(unpackLong(is_body, pos));
					pos += 8;
				}
				return value22;

			case BrokerTypeDef.FIELD_TYPE_DOUBLE:
				double[] value23 = new double[n];
				for (i = 0; i < n; i++)
				{
					value23[i] = unpackDouble(is_body, pos);
					pos += 8;
				}
				return value23;

			case BrokerTypeDef.FIELD_TYPE_STRING:
				value = new String[n];
				for (i = 0; i < n; i++)
				{
					// Each string's data length is its length word minus 4, and the next string
					// starts at the padded length.
					temp_size = unpackInteger(is_body, pos+LOC_STRING_LENGTH);
					((String[])value)[i] = unpackADataString(is_body, pos+LOC_STRING_DATA, temp_size-LOC_STRING_DATA);
					pos += round4(temp_size);
				}
				return value;

			case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
				value = new String[n];
				for (i = 0; i < n; i++)
				{
					temp_size = unpackInteger(is_body, pos+LOC_STRING_LENGTH);
					((String[])value)[i] = unpackUCString(is_body, pos+LOC_STRING_DATA, temp_size-LOC_STRING_DATA);
					pos += round4(temp_size);
				}
				return value;

			case BrokerTypeDef.FIELD_TYPE_STRUCT:
				BrokerPacked[] value24 = new BrokerPacked[n];
				for (i = 0; i < n; i++)
				{
					// Each Struct element becomes its own BrokerPacked through getFieldValue.
					value24[i] = (BrokerPacked)(getFieldValue(is_body, pos, type, 0, 0).value);
					// LOC_FIELD_LENGTH is offset 0, which is also the Struct length word.
					pos += unpackInteger(is_body, pos + LOC_FIELD_LENGTH);
				}
				return value24;

			case BrokerTypeDef.FIELD_TYPE_SEQUENCE:
				throw new BrokerInvalidTypeException(7438, BrokerException.MINOR_CANNOT_GET_SEQUENCE_SEQUENCE);

			default:
				throw new BrokerInvalidTypeException(7439, BrokerException.MINOR_EVENT_INVALID_TYPE);
		}

	}

	static boolean isUnderscore(char c)
	{
		// ASCII underscore plus look-alikes; validateEventTypeName refuses any of them as a
		// scope's first char.
		return c == '_' || c == '\u0332' || c == '\ufe33' || c == '\ufe4e' || c == '\uff3f';
	}

	static boolean isColon(char c)
	{
		// ':' and some Unicode colon look-alikes
		return c == ':' || c == '\u1365' || c == '\u1804' || c == '\u20a1' || c == '\ufe55' || c == '\uff1a';
	}

	private boolean charArrayEqualsPackedAString(char[] chars, byte[] data, int data_index)
	{
		int chars_index;
		short v;

		for (chars_index = 0; chars_index < chars.length; chars_index++)
		{
			v = (short)chars[chars_index];
			// A char above 0xFF must match a backslash, 'u' and its four lowercase hex digits.
			if ((v & 0xFF00) != 0)
			{
				if (data[data_index] != (byte)('\\'))
					return false;
				data_index++;
				if (data[data_index] != (byte)('u'))
					return false;
				data_index++;
				if (data[data_index] != hex_digits[v>>12 & 0xF])
					return false;
				data_index++;
				if (data[data_index] != hex_digits[v>>8 & 0xF])
					return false;
				data_index++;
				if (data[data_index] != hex_digits[v>>4 & 0xF])
					return false;
				data_index++;
				if (data[data_index] != hex_digits[v & 0xF])
					return false;
				data_index++;
			}
			else if (chars[chars_index] == '\\' && chars_index+1 < chars.length && chars[chars_index+1] == 'u')
			{
				// A literal backslash-u in the name must appear doubled in the packed bytes.
				if (data[data_index] != (byte)('\\'))
					return false;
				data_index++;
				if (data[data_index] != (byte)('u'))
					return false;
				data_index++;
				if (data[data_index] != (byte)('\\'))
					return false;
				data_index++;
				if (data[data_index] != (byte)('u'))
					return false;
				data_index++;
				chars_index++;
			}
			else
			{
				if (data[data_index] != (byte)(v & 0XFF))
					return false;
				data_index++;
			}
		}
		return true;
	}
}
