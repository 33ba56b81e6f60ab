/*
 * Converts NativeEvent objects to and from a big-endian binary layout (a header, then the body
 * fields, then an envelope struct) and to and from a hex text form built on that layout. Each pack
 * routine that takes a byte array also accepts null, in which case it writes nothing and only
 * returns the advanced offset, so a caller can size a buffer with one pass and fill it with a
 * second, identical pass. Every packed field, struct, string and sequence starts with its own byte
 * length, which the unpack and envelope-search routines use to hop from one item to the next
 * without decoding it. Field and type names use an escaped single-byte form (packString16AsA and
 * unpackString16FromA), and value sections are kept on four-byte boundaries with round4. The
 * public byte-array entry points report short or corrupt buffers as BrokerCorruptDataException,
 * and malformed text input raises BrokerFormatException.
 */
package COM.velderia.api.client;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Class defining methods for packing and unpacking events and fields
 */
public class
NativePacker {
    // data section description locations -- relative to section start
    protected static final int LOC_HEADER_EVENT_LENGTH = 0;
    /**
     * The header holds four-byte ints at offsets 0 to 20 (event length, cookie, version, ET
     * version, header length, logical clock), then two-byte shorts at 24, 26 and 28 (field count,
     * name count, name byte count), then the type name bytes from 30.
     */
    protected static final int LOC_HEADER_COOKIE = 4;
    protected static final int LOC_HEADER_VERSION = 8;
    protected static final int LOC_HEADER_ET_VERSION = 12;
    protected static final int LOC_HEADER_HEADER_LENGTH = 16;
    protected static final int LOC_HEADER_LOGICAL_CLOCK = 20;
    protected static final int LOC_HEADER_NUM_FIELDS = 24;
    protected static final int LOC_HEADER_NUM_NAMES = 26;
    protected static final int LOC_HEADER_NAME_LENGTH = 28;
    protected static final int LOC_HEADER_TYPE_NAME = 30;

    /**
     * Extension offsets are relative to exStart, which is round4(30 + name byte count);
     * LOC_EXTENSION_END is the extension's size, so the extension holds two ints making up a
     * 64-bit event ID.
     */
    protected static final int LOC_EXTENSION_EVENT_ID_HIGH = 0;
    protected static final int LOC_EXTENSION_EVENT_ID_LOW = 4;
    protected static final int LOC_EXTENSION_END = 8;

    /**
     * Field layout: an int total length covering the whole field, a short type, a short name byte
     * count, then the name bytes; the value starts at the next four-byte boundary after the name.
     */
    protected static final int LOC_FIELD_LENGTH = 0;
    protected static final int LOC_FIELD_TYPE = 4;
    protected static final int LOC_FIELD_NAME_LENGTH = 6;
    protected static final int LOC_FIELD_NAME = 8;
    
    /**
     * The stored string length includes this four-byte length slot itself, so the payload length
     * is the stored value minus LOC_STRING_DATA.
     */
    protected static final int LOC_STRING_LENGTH = 0;
    protected static final int LOC_STRING_DATA = 4;
    
    /**
     * Sequence layout: an int total length, an int element count, a two-byte pad, a short element
     * type, then element data from byte 12.
     */
    protected static final int LOC_SEQUENCE_LENGTH = 0;
    protected static final int LOC_SEQUENCE_COUNT = 4;
    protected static final int LOC_SEQUENCE_PAD_1 = 8;
    protected static final int LOC_SEQUENCE_TYPE = 10;
    protected static final int LOC_SEQUENCE_DATA = 12;
    
    /**
     * Struct layout: an int total length, a short field count, a two-byte pad, then the packed
     * fields from byte 8.
     */
    protected static final int LOC_STRUCT_LENGTH = 0;
    protected static final int LOC_STRUCT_NUM_FIELDS = 4;
    protected static final int LOC_STRUCT_PAD_1 = 6;
    protected static final int LOC_STRUCT_DATA = 8;

    // constants for packing
    protected static final int PACK_VERSION = (1<<16)|1;
    /**
     * packHeader writes both this cookie and PACK_VERSION (65537, which is 1 in each 16-bit half)
     * into the header; no unpack method in this class reads either one back.
     */
    protected static final int EVENT_DATA_COOKIE = 0xF0E0D0;

    /**
     * A shared zero-field struct that packSequenceValue packs in place of null elements of a
     * struct sequence.
     */
    protected static final NativeStruct EMPTY_STRUCT = new NativeStruct(0);
    
    /**
     * Method which packs an event into a byte array.
     * The event will contain the following sections:
     *   ET Header data
     *   Default field structure
     *   Envelope field structure
     * @param data the byte array to pack into, or null to only compute the length
     * @param event the NativeEvent to pack
     * @return the location of the end of the packed event
     */
    public static int
    packEvent(byte[] data, NativeEvent event) throws BrokerException
    {
        // pack header and main section
        try {
            // With a null data array every step only counts bytes, so this method then returns the
            // total packed size of the event without writing anything.
            int offset = 0;
            // pack the header
            offset = packHeader(data, offset, event);
            // pack the main structure
            NativeFieldIterator body = event.getBodyIterator();
            // Body fields are packed one after another right after the header; each call returns
            // the offset where the next field begins.
            while (body.hasNext() == true) {
                offset = packField(data, offset, body.next());
            }
            // store event length
            packInteger(data, 0, offset);
            // pack envelope
            offset = packStructValue(data, offset, event.getEnvelope());
            // The event length stored at offset 0 is written before the envelope is appended, so
            // it covers the header and body only; the returned offset also includes the envelope.
            return offset;
        } catch (IndexOutOfBoundsException ex) {
            // A buffer too small for the event makes one of the writes throw
            // IndexOutOfBoundsException, which is reported as a corrupt-event broker exception.
            throw new BrokerCorruptDataException(6229, BrokerException.MINOR_CORRUPT_EVENT);
        }
    }
    
    /**
     * Method which packs an ET header. If there is a body and/or a name
     * associated with the event, they will be packed after the header.
     * @param data the byte array that the data will be packed into
     * @param offset the location in the byte array to store the header
     * @param event the NativeEvent to pack the header of
     * @return the location of the end of the header in the byte array
     */
    protected static int
    packHeader(byte[] data, int offset, NativeEvent event) throws BrokerException
    {
        // A counting pass with a null array gives the escaped name's byte count. For example, the
        // name "Foo" gives 3, so exStart is round4(33) = 36 and headerLength is 44.
        int nameLength = packString16AsA(null, 0, event.getEventTypeName());
        // The header length is computed from offset but then used as an absolute position and also
        // added to offset when writing, so both only agree when offset is 0, which is what every
        // caller in this class passes.
        int exStart = round4(offset + LOC_HEADER_TYPE_NAME + nameLength);
        int headerLength = exStart + round4(LOC_EXTENSION_END);
        
        // The length check comes after the size computation so that counting-mode callers get the
        // same headerLength that a real pack would store.
        if (data == null) {
        	// No buffer passed; return the packed length of the header.
        	return headerLength;
        }
        // The event length slot at offset 0 is left untouched here; packEvent and
        // packEventAsString fill it once the body has been packed.
        packInteger(data, offset + LOC_HEADER_COOKIE,       EVENT_DATA_COOKIE);
        packInteger(data, offset + LOC_HEADER_VERSION,      PACK_VERSION);
        packInteger(data, offset + LOC_HEADER_ET_VERSION,   0); // not used
        packInteger(data, offset + LOC_HEADER_HEADER_LENGTH,headerLength);
        packInteger(data, offset + LOC_HEADER_LOGICAL_CLOCK,0); // not used
        // The field count is cast to short, so it must fit in a signed 16-bit value; a count of
        // 40000 would be stored as -25536, and the unpack loops would then read zero fields.
        packShort  (data, offset + LOC_HEADER_NUM_FIELDS,   (short)event.getBody().getFieldCount());
        // Only one type name is ever written.
        packShort  (data, offset + LOC_HEADER_NUM_NAMES,    (short)1);
        packShort  (data, offset + LOC_HEADER_NAME_LENGTH,  (short)nameLength);
        // store name
        packString16AsA(data, offset + LOC_HEADER_TYPE_NAME,   event.getEventTypeName());
        
        // set unique ID in extension data
        packInteger(data, offset + exStart + LOC_EXTENSION_EVENT_ID_HIGH,   0);
        // Both halves of the event ID are written as zero, so unpackEvent reads back an ID of 0
        // for anything packed here.
        packInteger(data, offset + exStart + LOC_EXTENSION_EVENT_ID_LOW,    0);

        // Returns the header's end offset, which is also where the first body field starts.
        return headerLength;
    }
    
    /**
     * Method which packs a NativeField
     * @param data the byte array that the data will be packed into
     * @param offset the location in the byte array to store the field
     * @param field the NativeField to pack
     * @return the location of the end of the field in the byte array
     */
    protected static int
    packField(byte[] data, int offset, NativeField field) throws BrokerException
    {
        // The four-byte length slot at start is skipped for now and filled at the end, once the
        // field's full size is known.
        int start = offset;
        offset = packShort(data, start + LOC_FIELD_TYPE, field.type);
        // The name is written in escaped single-byte form; its byte count comes from the returned
        // offset rather than the string length, because escaping can expand one character to six
        // bytes.
        offset = packString16AsA(data, start + LOC_FIELD_NAME, field.name);
        // Example: for the name "id", the name occupies start+8 to start+10, so 2 is stored here
        // and the value begins at round4(start+10) = start+12.
        packShort(data, start + LOC_FIELD_NAME_LENGTH, (short)(offset - (start + LOC_FIELD_NAME)));
        
        // pad4 only advances the offset and writes no padding bytes, so gap bytes keep whatever
        // the buffer held (zero in a freshly allocated array).
        offset = pad4(data, offset);
        int valueStart = offset;
        // The field's type code, not the runtime class of the value, picks the encoding; the value
        // is cast to the matching wrapper, so a mismatched value throws ClassCastException.
        switch(field.type) {
        	// A boolean takes one byte, 1 or 0, and is then padded to the next four-byte boundary.
        	case BrokerTypeDef.FIELD_TYPE_BOOLEAN: // boolean
        		if (data != null)
        			data[offset] = (byte)(((Boolean)field.value).booleanValue() ? 1 : 0);
        		++offset;
        		offset = pad4(data, offset);
        		break;
            // The Byte value is auto-unboxed into the buffer; in counting mode only the offset
            // moves.
            case BrokerTypeDef.FIELD_TYPE_BYTE: // byte
            	if (data != null)
            		data[offset] = (Byte)field.value;
            	++offset;
            	offset = pad4(data, offset);
            	break;
            case BrokerTypeDef.FIELD_TYPE_SHORT: // short
                offset = packShort(data, offset, ((Short)field.value).shortValue());
                offset = pad4(data, offset);
                break;
            // Int, long, date, float and double values need no pad4 because they start on a
            // four-byte boundary and are four or eight bytes long.
            case BrokerTypeDef.FIELD_TYPE_INT: // integer
                offset = packInteger(data, offset, ((Integer)field.value).intValue());
                break;
            case BrokerTypeDef.FIELD_TYPE_LONG: // long
                offset = packLong(data, offset, ((Long)field.value).longValue());
                break;
            // Dates are stored as the eight-byte value from BrokerDate.getPacked(), and
            // unpackField rebuilds them from that same long.
            case BrokerTypeDef.FIELD_TYPE_DATE: // date
                offset = packLong(data, offset, ((BrokerDate)field.value).getPacked());
                break;
            case BrokerTypeDef.FIELD_TYPE_FLOAT: // float
                offset = packFloat(data, offset, ((Float)field.value).floatValue());
                break;
            case BrokerTypeDef.FIELD_TYPE_DOUBLE: // double
                offset = packDouble(data, offset, ((Double)field.value).doubleValue());
                break;
            // Characters above 0xFF cannot fit in one byte, and packChar8 stores them as an
            // underscore.
            case BrokerTypeDef.FIELD_TYPE_CHAR: // 8-bit char
                offset = packChar8(data, offset, ((Character)field.value).charValue());
                offset = pad4(data, offset);
                break;
            case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR: // 16-bit char
            	offset = packShort(data, offset, (short)((Character)field.value).charValue());
            	offset = pad4(data, offset);
            	break;
            // The string bytes go after a four-byte slot, which is then filled with the length
            // including that slot. Example: "abc" stores 7 at valueStart, fills bytes 4 to 6, and
            // pads to valueStart+8.
            case BrokerTypeDef.FIELD_TYPE_STRING: // 8-bit string
                offset = packString8(data, offset + LOC_STRING_DATA, (String)field.value);
                packInteger(data, valueStart + LOC_STRING_LENGTH, offset - valueStart);
                offset = pad4(data, offset);
                break;
            // Same layout as the 8-bit string, except each character takes two bytes, so "ab"
            // stores a length of 8.
            case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING: // 16-bit string
                offset = packString16(data, offset + LOC_STRING_DATA, (String)field.value);
                packInteger(data, valueStart + LOC_STRING_LENGTH, offset - valueStart);
                offset = pad4(data, offset);
                break;
            // For struct and event types the field object itself is the NativeStruct. Its count
            // and pad are written after a four-byte length slot at valueStart, then each child
            // field is packed recursively, and the length is filled in once the children are done.
            case BrokerTypeDef.FIELD_TYPE_STRUCT: // struct
            case BrokerTypeDef.FIELD_TYPE_EVENT: // definition
            {
                // pack the new structure
                offset = packShort(data, offset + LOC_STRUCT_NUM_FIELDS, (short)field.getFieldCount());
                // This writes the two-byte pad, so child fields start at valueStart +
                // LOC_STRUCT_DATA.
                offset = packShort(data, offset, (short)0);
                NativeFieldIterator structIt = ((NativeStruct)field).getIterator();
                while (structIt.hasNext() == true) {
                    offset = packField(data, offset, structIt.next());
                }
                packInteger(data, valueStart + LOC_STRUCT_LENGTH, offset - valueStart);
                break;
            }
            // packSequenceValue writes its own length prefix and ends on a four-byte boundary, so
            // no extra padding is needed here.
            case BrokerTypeDef.FIELD_TYPE_SEQUENCE: // sequence
                offset = packSequenceValue(data, offset, (NativeSequence)field.value);
                break;
            // Unknown types write no value bytes, so the field is just its length, type and name.
            default:
            	break;
        }
        
        // The field's total length runs from start to the padded end of the value, which lets
        // readers skip the field by adding this value to its start.
        packInteger(data, start + LOC_FIELD_LENGTH, offset - start);
        return offset;
    }
    
    /**
     * Packs a struct at start using the struct layout (length, count, pad, fields) and returns the
     * end offset. packEvent uses it for the envelope and packSequenceValue uses it for struct
     * elements.
     */
    protected static int
    packStructValue(byte[] data, int start, NativeStruct struct) throws BrokerException
    {
        // pack the new structure
        int offset = start;
        // The count is written at start+4 first, leaving the length slot at start to be filled
        // after the fields, because their total size is only known then.
        offset = packShort(data, offset + LOC_STRUCT_NUM_FIELDS, (short)struct.getFieldCount());
        offset = packShort(data, offset, (short)0);
        NativeFieldIterator structIt = struct.getIterator();
        while (structIt.hasNext() == true) {
            offset = packField(data, offset, structIt.next());
        }
        // Example: an empty struct packs to 8 bytes and stores 8 as its length.
        packInteger(data, start + LOC_STRUCT_LENGTH, offset - start);
        return offset;
    }
    
    /**
     * Packs a sequence at start as a length, count, pad, element type and then the elements, and
     * returns the end offset aligned to four bytes. Elements are fetched as a typed array whose
     * class must match the element type, and in counting mode each case only advances pos.
     */
    protected static int
    packSequenceValue(byte[] data, int start, NativeSequence sequence) throws BrokerException
    {
        int pos = start;

        // pos is overwritten by each header write; after the element-type short it equals start +
        // LOC_SEQUENCE_DATA, where the elements begin.
        pos = packInteger(data, start + LOC_SEQUENCE_COUNT, sequence.getLength());
        pos = packShort(data, start + LOC_SEQUENCE_PAD_1, (short)0);
        pos = packShort(data, start + LOC_SEQUENCE_TYPE, sequence.getElementType());

        // An empty sequence ends right after its 12-byte header, which is already four-byte
        // aligned.
        if (sequence.getLength() > 0) {
            switch (sequence.getElementType()) {
    	    	case BrokerTypeDef.FIELD_TYPE_BOOLEAN: // boolean
    			{
                    // Booleans take one byte each (1 or 0), with a single pad after the last
                    // element rather than after each one.
                    boolean[] values = (boolean[])sequence.getElements(0, -1); // -1 means whole array
                    if (data != null) {
                        for (int i = 0; i < values.length; i++) {
                        	data[pos++] =  values[i] ? (byte)1 : (byte)0;
                        }
                    } else {
                    	pos += values.length;
                    }
                    pos = pad4(data, pos);
                    break;
    			}
        		case BrokerTypeDef.FIELD_TYPE_BYTE: // byte
                {
                	// Bytes are copied as one block in a single System.arraycopy call.
                	byte[] values = (byte[])sequence.getElements(0, -1); // -1 means whole array
                	if (data != null)
                		System.arraycopy(values, 0, data, pos, values.length);
                	pos += values.length;
                    pos = pad4(data, pos);
                    break;
                }
                case BrokerTypeDef.FIELD_TYPE_SHORT: // short
                {
                    short[] values = (short[])sequence.getElements(0, -1); // -1 means whole array
                    for (int i = 0; i < values.length; i++) {
                        pos = packShort(data, pos, values[i]);
                    }
                    pos = pad4(data, pos);
                    break;
                }
                case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR: // 16-bit char
                {
                    char[] values = (char[])sequence.getElements(0, -1); // -1 means whole array
                    for (int i = 0; i < values.length; i++) {
                        pos = packShort(data, pos, (short)values[i]);
                    }
                    pos = pad4(data, pos);
                    break;
                }
                case BrokerTypeDef.FIELD_TYPE_INT: // integer
                {
                    int[] values = (int[])sequence.getElements(0, -1); // -1 means whole array
                    for (int i = 0; i < values.length; i++) {
                        pos = packInteger(data, pos, values[i]);
                    }
                    pos = pad4(data, pos);
                    break;
                }
                case BrokerTypeDef.FIELD_TYPE_LONG: // long
                {
                    long[] values = (long[])sequence.getElements(0, -1); // -1 means whole array
                    for (int i = 0; i < values.length; i++) {
                        pos = packLong(data, pos, values[i]);
                    }
                    pos = pad4(data, pos);
                    break;
                }
                case BrokerTypeDef.FIELD_TYPE_DATE: // date
                {
                    // Null dates are packed as a zero long, so they unpack as a BrokerDate built
                    // from 0 rather than as null.
                    BrokerDate[] values = (BrokerDate[])sequence.getElements(0, -1); // -1 means whole array
                    for (int i = 0; i < values.length; i++) {
                        if (values[i] != null) {
                          pos = packLong(data, pos, ((values[i]).getPacked()));
                        } else {
                          pos = packLong(data, pos, (long)0);
                        }
                    }
                    pos = pad4(data, pos);
                    break;
                }
                case BrokerTypeDef.FIELD_TYPE_FLOAT: // float
                {
                    float[] values = (float[])sequence.getElements(0, -1); // -1 means whole array
                    for (int i = 0; i < values.length; i++) {
                        pos = packFloat(data, pos, values[i]);
                    }
                    pos = pad4(data, pos);
                    break;
                }
                case BrokerTypeDef.FIELD_TYPE_DOUBLE: // double
                {
                    double[] values = (double[])sequence.getElements(0, -1); // -1 means whole array
                    for (int i = 0; i < values.length; i++) {
                        pos = packDouble(data, pos, values[i]);
                    }
                    pos = pad4(data, pos);
                    break;
                }
                case BrokerTypeDef.FIELD_TYPE_CHAR: // 8-bit char
                {
                    char[] values = (char[])sequence.getElements(0, -1); // -1 means whole array
                    for (int i = 0; i < values.length; i++) {
                        pos = packChar8(data, pos, values[i]);
                    }
                    pos = pad4(data, pos);
                    break;
                }
                case BrokerTypeDef.FIELD_TYPE_STRING: // 8-bit string
                {
                    // Each string element carries its own four-byte length prefix (counting the
                    // prefix) and is padded separately; null elements are packed as empty strings,
                    // giving a 4-byte element.
                    String[] values = (String[])sequence.getElements(0, -1); // -1 means whole array
                    for (int i = 0; i < values.length; i++) {
                    	int lengthPos = pos;
                        if (values[i] != null) {
                          pos = packString8(data, lengthPos + LOC_STRING_DATA, values[i]);
                        } else {
                          pos = packString8(data, lengthPos + LOC_STRING_DATA, "");
                        }
                        // The length is written after the characters, because only then is pos
                        // known.
                        packInteger(data, lengthPos, pos - lengthPos);
                        pos = pad4(data, pos);
                    }
                    break;
                }
                case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING: // 16-bit string
                {
                    String[] values = (String[])sequence.getElements(0, -1); // -1 means whole array
                    for (int i = 0; i < values.length; i++) {
                    	int lengthPos = pos;
                        if (values[i] != null) {
                          pos = packString16(data, lengthPos + LOC_STRING_DATA, values[i]);
                        } else {
                          pos = packString16(data, lengthPos + LOC_STRING_DATA, "");
                        }
                        packInteger(data, lengthPos, pos - lengthPos);
                        pos = pad4(data, pos);
                    }
                    break;
                }
                case BrokerTypeDef.FIELD_TYPE_STRUCT: // struct
                {
                    // Null struct elements are packed as EMPTY_STRUCT, so they come back on unpack
                    // as empty structs rather than null.
                    NativeStruct[] values = (NativeStruct[])sequence.getElements(0, -1); // -1 means whole array
                    for (int i = 0; i < values.length; i++) {
                        if (values[i] != null) {
                          pos = packStructValue(data, pos, values[i]);
                        } else {
                          pos = packStructValue(data, pos, EMPTY_STRUCT);
                        }
                    }
                    pos = pad4(data, pos);
                    break;
                }
                case BrokerTypeDef.FIELD_TYPE_SEQUENCE: // sequence
                {
                    // Null inner sequences are replaced by one empty sequence, created on first
                    // need from getEmptySequence with this sequence's element type, and that
                    // replacement is stored back into the array returned by getElements.
                    NativeSequence values[] = (NativeSequence[])sequence.getElements(0, -1); // -1 means whole array
                    NativeSequence empty = null;
                    for (int i = 0; i < values.length; i++) {
                        if (values[i] == null) {
                        	if (empty == null) {
                        		empty = NativeSequence.getEmptySequence(sequence.getElementType());
                        	}
                        	values[i] = empty;
                        }
                        pos = packSequenceValue(data, pos, values[i]);
                    }
                    pos = pad4(data, pos);
                    break;
                }
            }
        }
        
        // The total length includes the 12-byte header. Example: a sequence of three ints is 12 +
        // 12 = 24 bytes.
        packInteger(data, start + LOC_SEQUENCE_LENGTH, pos - start);
        return pos;
    }
    
    /**
     * Method which checks if the specified envelope field is found.
     * @param envName name of envelope field
     * @param data the byte array to unpack from
     * @return true of the envelope field is found; false otherwise
     */
    public static boolean
    isEnvelopeFieldFound(String envName, byte[] data) throws BrokerException
    {
        // At least four bytes are needed before the event length at offset 0 can be read.
        if (data.length < 4) {
            throw new BrokerCorruptDataException(6218, BrokerException.MINOR_CORRUPT_EVENT);
        }
        
        // Get the length of the event and verify that the buffer is this long
        int eventLength = unpackInteger(data, LOC_HEADER_EVENT_LENGTH);
        // Only the header and body are covered by the stored event length; envelope reads beyond
        // it are bounded by the catch below rather than by this check.
        if (eventLength > data.length) {
            throw new BrokerCorruptDataException(6219, BrokerException.MINOR_CORRUPT_EVENT);
        }
        
        try {
	        // Get the start of the body and the number of fields
	        int pos = unpackInteger(data, LOC_HEADER_HEADER_LENGTH);
	        short numFields = unpackShort(data, LOC_HEADER_NUM_FIELDS);
	        
	        // Skip the body
	        int fpos = pos;
	        // Each body field starts with its total length, so the body is skipped without
	        // decoding by adding up those lengths from the header's end.
	        for (int i = 0; i < numFields; i++) {
	            fpos += unpackInteger(data, fpos);
	        }
	        
	        // Get the start of the envelope
	        short numEnvFields = unpackShort(data, fpos + LOC_STRUCT_NUM_FIELDS);
	        // The envelope's own length is never read; the search steps over its 8-byte struct
	        // header and then walks its fields one by one.
	        fpos += LOC_STRUCT_DATA;
	        
	        // Find the desired envelope field
	        for (int i = 0; i < numEnvFields; i++) {
	        	int envpos = fpos;
	        	unpackShort(data, envpos + LOC_FIELD_TYPE);
	        	int nameLength = unpackShort(data, envpos + LOC_FIELD_NAME_LENGTH);
	        	// Names are decoded from their escaped byte form before the comparison, so envName
	        	// is matched as ordinary Java text.
	        	String name = unpackString16FromA(data, envpos + LOC_FIELD_NAME, nameLength);
	            if (name.equals(envName) == true) {
	                return true;
	            }
	            // Moves to the next envelope field using the current field's stored total length.
	            fpos += unpackInteger(data, fpos);
	        }
        
        } catch (IndexOutOfBoundsException ex) {
        	// Any offset that runs past the buffer, such as from a corrupt length, is reported as
        	// a corrupt event.
        	throw new BrokerCorruptDataException(9444, BrokerException.MINOR_CORRUPT_EVENT);
        }
        
        return false;
    }
    
    /**
     * Method which returns the specified envelope field.
     * @param envName name of envelope field
     * @param data the byte array to unpack from
     * @return an object containing the specified field value.
     */
    public static Object
    getEnvelopeFieldValue(String envName, byte[] data) throws BrokerException
    {
        if (data.length < 4) {
            throw new BrokerCorruptDataException(6220, BrokerException.MINOR_CORRUPT_EVENT);
        }
        
        // Get the length of the event and verify that the buffer is this long
        int eventLength = unpackInteger(data, LOC_HEADER_EVENT_LENGTH);
        if (eventLength > data.length) {
            throw new BrokerCorruptDataException(6221, BrokerException.MINOR_CORRUPT_EVENT);
        }
        
        // This uses the same header, body-skip and envelope walk as isEnvelopeFieldFound, but
        // fully unpacks the matching field instead of returning true.
        try {
	        // Get the start of the body and the number of fields
	        int pos = unpackInteger(data, LOC_HEADER_HEADER_LENGTH);
	        short numFields = unpackShort(data, LOC_HEADER_NUM_FIELDS);
	        
	        // Skip the body
	        int fpos = pos;
	        for (int i = 0; i < numFields; i++) {
	            fpos += unpackInteger(data, fpos);
	        }
	        
	        // Get the start of the envelope
	        short numEnvFields = unpackShort(data, fpos + LOC_STRUCT_NUM_FIELDS);
	        fpos += LOC_STRUCT_DATA;
	        
	        // Find the desired envelope field
	        for (int i = 0; i < numEnvFields; i++) {
	        	int envpos = fpos;
	        	unpackShort(data, envpos + LOC_FIELD_TYPE);
	        	int nameLength = unpackShort(data, envpos + LOC_FIELD_NAME_LENGTH);
	        	String name = unpackString16FromA(data, envpos + LOC_FIELD_NAME, nameLength);
	            if (name.equals(envName) == true) {
	            	// Only the matching field is decoded; the other envelope fields are skipped by
	            	// their lengths.
	            	NativeField field = unpackField(data, fpos);
	                return field.value;
	            }
	            fpos += unpackInteger(data, fpos);
	        }
        
        } catch (IndexOutOfBoundsException ex) {
        	throw new BrokerCorruptDataException(6222, BrokerException.MINOR_CORRUPT_EVENT);
        }
        
        // A missing field gives null, which callers cannot tell apart from a field whose value
        // unpacks as null (type 0).
        return null;
    }
    
    /**
     * Method which sets the value of the "age" envelope field in the specified data array.
     * This will update the contents of the envelope field "age".
     * @param data the byte array to unpack from
     * @param ageValue new age value
     */
    public static void
    setEnvelopeAgePacked(byte[] data, int ageValue) throws BrokerException
    {
        if (data.length < 4) {
            throw new BrokerCorruptDataException(6223, BrokerException.MINOR_CORRUPT_EVENT);
        }
        
        // Get the length of the event and verify that the buffer is this long
        int eventLength = unpackInteger(data, LOC_HEADER_EVENT_LENGTH);
        if (eventLength > data.length) {
            throw new BrokerCorruptDataException(6224, BrokerException.MINOR_CORRUPT_EVENT);
        }
        
        try {
	        // Get the start of the body and the number of fields
	        int pos = unpackInteger(data, LOC_HEADER_HEADER_LENGTH);
	        short numFields = unpackShort(data, LOC_HEADER_NUM_FIELDS);
	        
	        // Skip the body
	        int fpos = pos;
	        for (int i = 0; i < numFields; i++) {
	            fpos += unpackInteger(data, fpos);
	        }
	        
	        // Get the start of the envelope
	        short numEnvFields = unpackShort(data, fpos + LOC_STRUCT_NUM_FIELDS);
	        fpos += LOC_STRUCT_DATA;
	        
	        // Find the desired envelope field
	        for (int i = 0; i < numEnvFields; i++) {
	        	// The same envelope walk as the lookup methods, with the name fixed to "age".
	        	int nameLength = unpackShort(data, fpos + LOC_FIELD_NAME_LENGTH);
	        	String name = unpackString16FromA(data, fpos + LOC_FIELD_NAME, nameLength);
	            if (name.equals("age") == true) {
	            	// Found the field; now update it
	            	NativeField field = unpackField(data, fpos);
	            	// The field keeps the type read from the buffer, and packField casts the new
	            	// value according to that type.
	            	field.value = new Integer(ageValue);
	            	// The field is re-encoded at its original offset. With an integer type the
	            	// name and the four-byte value are the same size as before, so later fields
	            	// and the stored lengths stay valid.
	            	packField(data, fpos, field);
	            	// Stops after the first "age" field; if none is found the method returns
	            	// without changing the buffer.
	            	return;
	            }
	            fpos += unpackInteger(data, fpos);
	        }
        
        } catch (IndexOutOfBoundsException ex) {
            throw new BrokerCorruptDataException(6225, BrokerException.MINOR_CORRUPT_EVENT);
        }
    }
    
    /**
     * Method which unpacks an event from a data array.
     * Unpack the header, main structure, and envelope.
     * @param data the byte array to unpack from
     * @return a NativeEvent representing the event in the data array
     */
    public static NativeEvent
    unpackEvent(byte[] data) throws BrokerException
    {
        // The same length checks as the envelope methods, using their own error codes.
        if (data.length < 4) {
            throw new BrokerCorruptDataException(6226, BrokerException.MINOR_CORRUPT_EVENT);
        }
        
        // Get the length of the event and verify that the buffer is this long
        int eventLength = unpackInteger(data, LOC_HEADER_EVENT_LENGTH);
        if (eventLength > data.length) {
            throw new BrokerCorruptDataException(6227, BrokerException.MINOR_CORRUPT_EVENT);
        }
        
        try {
	        // Get the header fields
	        int headerLength = unpackInteger(data, LOC_HEADER_HEADER_LENGTH);
	        short numFields = unpackShort(data, LOC_HEADER_NUM_FIELDS);
	        short nameLength = unpackShort(data, LOC_HEADER_NAME_LENGTH);
	        String name = unpackString16FromA(data, LOC_HEADER_TYPE_NAME, nameLength);
	        
	        // This recomputes exStart as packHeader does with offset 0. The event ID that follows
	        // joins the high word shifted left by 32 with the low word masked to 32 bits, because
	        // without the mask a low word of 0xFFFFFFFF would sign-extend and wipe out the high
	        // half.
	        int exStart = round4(LOC_HEADER_TYPE_NAME + nameLength);
	
	        // Get the extension data
	        long eventId = (long)unpackInteger(data, exStart + LOC_EXTENSION_EVENT_ID_HIGH) << 32L| ((long)unpackInteger(data, exStart + LOC_EXTENSION_EVENT_ID_LOW) & 0xffffffffL);
	
	        // The field count from the header is passed to the constructor before the fields are
	        // added one at a time.
	        NativeEvent event = new NativeEvent(name, numFields);
	        event.setEventId(eventId);
	
	        // Unpack the fields into the body
	        NativeFieldIterator body = event.getBodyIterator();
	        // Body fields start at the stored header length rather than a recomputed one, and each
	        // step advances by the field's own stored length.
	        int pos = headerLength;
	        for (int i = 0; i < numFields; i++) {
	            body.add(unpackField(data, pos));
	            pos += unpackInteger(data, pos);
	        }
	        
	        // Unpack the envelope
	        NativeStruct envelope = unpackStructValue(data, pos, "_env");
	        // After the loop pos is just past the body, which is where packEvent appended the
	        // envelope.
	        event.setEnvelope(envelope);
	        return event;
        } catch (IndexOutOfBoundsException ex) {
        	throw new BrokerCorruptDataException(6228, BrokerException.MINOR_CORRUPT_EVENT);
        }
    }
    
    /**
     * Decodes the field at offset into a NativeField, a NativeStruct (struct and event types) or a
     * NativeSequenceField, using the type and name stored in front of the value. It never reads
     * the field's total length; callers use that to move on.
     */
    private static NativeField
    unpackField(byte[] data, int offset) throws BrokerException
    {
        short type = unpackShort(data, offset + LOC_FIELD_TYPE);
        short nameLength = unpackShort(data, offset + LOC_FIELD_NAME_LENGTH);
        String name = unpackString16FromA(data, offset + LOC_FIELD_NAME, nameLength);
        // This mirrors packField's alignment: the value starts at the four-byte boundary after the
        // name bytes.
        offset = round4(offset + LOC_FIELD_NAME + nameLength);
        
        NativeField field = null;
        switch (type) {
        	// no break's on these since every case returns
            case 0: // no value
            	// Type 0 carries no value bytes, so the field is returned with a null value.
            	return new NativeField(name, type, null);
            case BrokerTypeDef.FIELD_TYPE_BOOLEAN: // boolean
            	// Any nonzero byte counts as true here, while unpackSequence treats only the byte
            	// 1 as true.
            	return new NativeField(name, type, new Boolean(data[offset] != 0));
            case BrokerTypeDef.FIELD_TYPE_BYTE: // byte
            	return new NativeField(name, type, new Byte(data[offset]));
            case BrokerTypeDef.FIELD_TYPE_SHORT: // short
                return new NativeField(name, type, new Short(unpackShort(data, offset)));
            case BrokerTypeDef.FIELD_TYPE_INT: // integer
                return new NativeField(name, type, new Integer(unpackInteger(data, offset)));
            case BrokerTypeDef.FIELD_TYPE_LONG: // long
                return new NativeField(name, type, new Long(unpackLong(data, offset)));
            case BrokerTypeDef.FIELD_TYPE_DATE: // date
                return new NativeField(name, type, new BrokerDate(unpackLong(data, offset)));
            case BrokerTypeDef.FIELD_TYPE_FLOAT: // float
                return new NativeField(name, type, new Float(unpackFloat(data, offset)));
            case BrokerTypeDef.FIELD_TYPE_DOUBLE: // double
                return new NativeField(name, type, new Double(unpackDouble(data, offset)));
            case BrokerTypeDef.FIELD_TYPE_CHAR: // 8-bit char
            	// The byte is masked to 0 to 255 before the cast, so bytes above 0x7F become chars
            	// 0x80 to 0xFF instead of sign-extended values.
            	return new NativeField(name, type, new Character((char)(data[offset] & 0xff)));
            case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR: // 16-bit char
            	return new NativeField(name, type, new Character((char)unpackShort(data, offset)));
            case BrokerTypeDef.FIELD_TYPE_STRING: // 8-bit string
            {
            	// The stored length counts its own four-byte slot, so it is taken off to get the
            	// payload size. Example: a stored 7 gives 3 bytes of text.
            	int byteLength = unpackInteger(data, offset + LOC_STRING_LENGTH) - LOC_STRING_DATA;
            	String value = unpackString8(data, offset + LOC_STRING_DATA, byteLength);
            	return new NativeField(name, type, value);
            }
            case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING: // 16-bit string
            {
            	int byteLength = unpackInteger(data, offset + LOC_STRING_LENGTH) - LOC_STRING_DATA;
            	String value = unpackString16(data, offset + LOC_STRING_DATA, byteLength);
            	return new NativeField(name, type, value);
            }
            // The struct is returned as the field itself, named after the field, matching
            // packField's cast of the field object to NativeStruct.
            case BrokerTypeDef.FIELD_TYPE_STRUCT: // struct
            case BrokerTypeDef.FIELD_TYPE_EVENT: // definition
            {
            	return unpackStructValue(data, offset, name);
            }
            // The sequence is built under the field's name and wrapped so it can sit in a field
            // list.
            case BrokerTypeDef.FIELD_TYPE_SEQUENCE: // sequence
            {
            	NativeSequence sequence = unpackSequence(data, offset, name);
            	return new NativeSequenceField(name, sequence);
            }
            // Unrecognised type codes give null rather than a field object.
            default:
                break;
        }
        return field;
    }
    
    /**
     * Builds a named NativeStruct from the struct layout at offset, reading the count and then
     * each child field in turn. Its own length prefix is not read here; callers skip the struct by
     * that length themselves.
     */
    protected static NativeStruct
    unpackStructValue(byte[] data, int offset, String name) throws BrokerException
    {
        short numFields = unpackShort(data, offset + LOC_STRUCT_NUM_FIELDS);
        NativeStruct struct = new NativeStruct(name, numFields);
        NativeFieldIterator structIt = struct.getIterator();
        // Child fields start after the 8-byte struct header, and each is skipped by its own stored
        // length, so nested structs are handled by recursion through unpackField.
        int fieldPos = offset + LOC_STRUCT_DATA;
        for (int i = 0; i < numFields; i++) {
            structIt.add(unpackField(data, fieldPos));
            fieldPos += unpackInteger(data, fieldPos);
        }
        return struct;
    }
    
    /**
     * Rebuilds a NativeSequence from the sequence layout at offset. It reads the element count and
     * type from the header, decodes the elements into a typed array and hands them to setElements.
     * Each element type reverses the matching case in packSequenceValue, and unknown types give a
     * sequence with its length set but no elements stored.
     */
    protected static NativeSequence
    unpackSequence(byte[] data, int offset, String name) throws BrokerException
    {
        int count = unpackInteger(data, offset + LOC_SEQUENCE_COUNT);
        short type = unpackShort(data, offset + LOC_SEQUENCE_TYPE);
        NativeSequence sequence = new NativeSequence(type, count, name);
        sequence.setLength(count);
        // Element data begins 12 bytes into the sequence, after the length, count, pad and type.
        offset += LOC_SEQUENCE_DATA;
        
        switch(type) {
        case BrokerTypeDef.FIELD_TYPE_BOOLEAN: // boolean
        {
            boolean[] values = new boolean[count];
            for (int i = 0; i < values.length; i++) {
            	// Only a byte equal to 1 becomes true, which matches the 1 or 0 that
            	// packSequenceValue writes.
            	values[i] =  data[offset++] == 1;
            }
            sequence.setElements(0, 0, count, values);
            offset = round4(offset);
            break;
        }
        case BrokerTypeDef.FIELD_TYPE_BYTE: // byte
        {
        	// Passes the packed buffer itself with the current offset in place of a freshly built
        	// array.
        	sequence.setElements(offset, 0, count, data);
        	offset += count;
        	offset  = round4(offset);
            break;
        }
        case BrokerTypeDef.FIELD_TYPE_SHORT: // short
        {
            short[] values = new short[count];
            for (int i = 0; i < values.length; i++) {
                values[i] = unpackShort(data, offset);
                offset += 2;
            }
            sequence.setElements(0, 0, count, values);
            offset = round4(offset);
            break;
        }
        case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR: // 16-bit char
        {
            char[] values = new char[count];
            for (int i = 0; i < values.length; i++) {
                values[i] = (char)unpackShort(data, offset);
                offset += 2;
            }
            sequence.setElements(0, 0, count, values);
            offset = round4(offset);
            break;
        }
        case BrokerTypeDef.FIELD_TYPE_INT: // integer
        {
            int[] values = new int[count];
            for (int i = 0; i < values.length; i++) {
                values[i] = unpackInteger(data, offset);
                offset += 4;
            }
            sequence.setElements(0, 0, count, values);
            offset = round4(offset);
            break;
        }
        case BrokerTypeDef.FIELD_TYPE_LONG: // long
        {
            long[] values = new long[count];
            for (int i = 0; i < values.length; i++) {
                values[i] = unpackLong(data, offset);
                offset += 8;
            }
            sequence.setElements(0, 0, count, values);
            offset = round4(offset);
            break;
        }
        case BrokerTypeDef.FIELD_TYPE_DATE: // date
        {
            BrokerDate[] values = new BrokerDate[count];
            for (int i = 0; i < values.length; i++) {
                values[i] = new BrokerDate(unpackLong(data, offset));
                offset += 8;
            }
            sequence.setElements(0, 0, count, values);
            offset = round4(offset);
            break;
        }
        case BrokerTypeDef.FIELD_TYPE_FLOAT: // float
        {
            float[] values = new float[count];
            for (int i = 0; i < values.length; i++) {
                values[i] = unpackFloat(data, offset);
                offset += 4;
            }
            sequence.setElements(0, 0, count, values);
            offset = round4(offset);
            break;
        }
        case BrokerTypeDef.FIELD_TYPE_DOUBLE: // double
        {
            double[] values = new double[count];
            for (int i = 0; i < values.length; i++) {
                values[i] = unpackDouble(data, offset);
                offset += 8;
            }
            sequence.setElements(0, 0, count, values);
            offset = round4(offset);
            break;
        }
        case BrokerTypeDef.FIELD_TYPE_CHAR: // 8-bit char
        {
            char[] values = new char[count];
            for (int i = 0; i < values.length; i++) {
                values[i] = (char)(data[offset] & 0xff);
                offset++;
            }
            sequence.setElements(0, 0, count, values);
            offset = round4(offset);
            break;
        }
        case BrokerTypeDef.FIELD_TYPE_STRING: // 8-bit string
        {
            String[] values = new String[count];
            for (int i = 0; i < values.length; i++) {
            	// Each element's stored length includes its four-byte prefix, so the payload is
            	// that length minus 4, and the next element begins at the rounded-up end. Example:
            	// a stored 7 at offset 12 is followed by the next element at 20.
            	int byteLength = unpackInteger(data, offset);
                values[i] = unpackString8(data, offset + LOC_STRING_DATA, byteLength - LOC_STRING_DATA);
                offset = round4(offset + byteLength);
            }
            sequence.setElements(0, 0, count, values);
            break;
        }
        case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING: // 16-bit string
        {
            String[] values = new String[count];
            for (int i = 0; i < values.length; i++) {
            	int byteLength = unpackInteger(data, offset);
                values[i] = unpackString16(data, offset + LOC_STRING_DATA, byteLength - LOC_STRING_DATA);
                offset = round4(offset + byteLength);
            }
            sequence.setElements(0, 0, count, values);
            break;
        }
        case BrokerTypeDef.FIELD_TYPE_STRUCT: // struct
        {
            NativeStruct[] values = new NativeStruct[count];
            for (int i = 0; i < values.length; i++) {
            	int byteLength = unpackInteger(data, offset);
                // Struct elements are unpacked with an empty name, since the packed form stores no
                // element names.
                values[i] = unpackStructValue(data, offset, "");
                offset = round4(offset + byteLength);
            }
            sequence.setElements(0, 0, count, values);
            break;
        }
        case BrokerTypeDef.FIELD_TYPE_SEQUENCE: // sequence
        {
            NativeSequence[] values = new NativeSequence[count];
            for (int i = 0; i < values.length; i++) {
            	int byteLength = unpackInteger(data, offset);
                // Inner sequences take the outer sequence's name, and each is skipped by its own
                // stored length.
                values[i] = unpackSequence(data, offset, name);
                offset = round4(offset + byteLength);
            }
            // An empty nested-sequence array is not passed to setElements, leaving the sequence
            // with only its length set.
            if (values.length > 0) {
            	sequence.setElements(0, 0, count, values);
            }
            break;
        }
        }
        
        return sequence;
    }
    
    /**
     * Writes a short as two big-endian bytes, high byte first, and returns offset+2; with a null
     * array it only returns offset+2.
     */
    protected static int
    packShort(byte[] data, int offset, short value)
    {
        if (data == null)
            return offset + 2;
        
    	data[offset++] = (byte)((value >> 8) & 0xff);
        data[offset++] = (byte)(value & 0xff);
        return offset;
    }
    
    /**
     * Writes an int as four big-endian bytes. Example: 0x01020304 becomes the bytes 01 02 03 04.
     */
    protected static int
    packInteger(byte[] data, int offset, int value)
    {
        if (data == null)
            return offset + 4;
    	data[offset++] = (byte)((value >> 24) & 0xff);
        data[offset++] = (byte)((value >> 16) & 0xff);
        data[offset++] = (byte)((value >>  8) & 0xff);
        data[offset++] = (byte)((value >>  0) & 0xff);
        return offset;
    }
    
    /**
     * Writes a long as eight big-endian bytes; in counting mode it returns offset+8.
     */
    protected static int
    packLong(byte[] data, int offset, long value)
    {
        if (data == null)
            return offset + 8;
    	data[offset++] = (byte)((value >> 56) & 0xffL);
        data[offset++] = (byte)((value >> 48) & 0xffL);
        data[offset++] = (byte)((value >> 40) & 0xffL);
        data[offset++] = (byte)((value >> 32) & 0xffL);
        data[offset++] = (byte)((value >> 24) & 0xffL);
        data[offset++] = (byte)((value >> 16) & 0xffL);
        data[offset++] = (byte)((value >>  8) & 0xffL);
        data[offset++] = (byte)((value >>  0) & 0xffL);
        return offset;
    }
    
    /**
     * The float is stored as its IEEE 754 bit pattern in four bytes, so unpackFloat reproduces it
     * exactly, NaN payloads included.
     */
    protected static int
    packFloat(byte[] data, int offset, float value)
    {
    	return packInteger(data, offset, Float.floatToIntBits(value));
    }
    
    /**
     * The double is stored as its IEEE 754 bit pattern in eight bytes through packLong.
     */
    protected static int
    packDouble(byte[] data, int offset, double value)
    {
        return packLong(data, offset, Double.doubleToLongBits(value));
    }
    
    /**
     * Stores one byte per character; with a null array it only returns offset+1.
     */
    protected static int
    packChar8(byte[] data, int offset, char value)
    {
        if (data == null)
            return offset + 1;
    	
        // A char with any bits in its high byte becomes an underscore. Example: 0x00E9 is stored
        // as the byte 0xE9, while 0x20AC is stored as '_'.
        data[offset++] = ((short)value & 0xff00) == 0 ? (byte)value : (byte)'_';
        return offset;
    }
    
    /**
     * Writes one byte per UTF-16 code unit, with no length prefix; callers add the prefix
     * themselves.
     */
    protected static int
    packString8(byte[] data, int offset, String value)
    {
    	// In counting mode the size is exactly the string length, because each character, replaced
    	// or not, takes one byte.
    	if (data == null)
			return offset + value.length();
    	
    	// Get a character array representing the string
        char[] chars  = value.toCharArray();
        
        for (int i = 0; i < chars.length; i++) {
        	// If this character requires a wide byte storage, save a simplified ASCII character
        	short word = (short)chars[i];
        	// Characters above 0xFF become underscores, so only strings within 0x00 to 0xFF
        	// survive a round trip through unpackString8.
        	if ((word & 0xff00) != 0) {
        		data[offset++] = (byte)'_';
        	} else {
        		data[offset++] = (byte)(word & 0xff);
        	}
        }
        
        return offset;
    }
    
    /**
     * Writes each UTF-16 code unit as two big-endian bytes, so surrogate pairs are stored as two
     * separate units and rebuilt by unpackString16.
     */
    protected static int
    packString16(byte[] data, int offset, String value)
    {
    	// Counting mode returns two bytes per char.
    	if (data == null)
			return offset + value.length()*2;
    	
    	// Get a character array representing the string
        char[] chars  = value.toCharArray();
        
        for (int i = 0; i < chars.length; i++) {
        	// Write the character as two big-endian bytes
        	short word = (short)chars[i];
        	data[offset++] = (byte)((word >> 8) & 0xff);
        	data[offset++] = (byte)(word & 0xff);
        }
        
        return offset;
    }
    
    /**
     * Encodes a name as single bytes that unpackString16FromA can reverse. A char above 0xFF
     * becomes a six-byte escape of backslash, 'u' and four lowercase hex digits; a literal
     * backslash followed by 'u' becomes the four bytes backslash-u-backslash-u; every other char
     * is one byte. Counting mode (null data) returns the same offsets without writing, and a null
     * value throws NullPointerException from toCharArray.
     */
    protected static int
    packString16AsA(byte[] data, int offset, String value)
    {
    	// Get a character array representing the string
        char[] chars  = value.toCharArray();
        
        for (int i = 0; i < chars.length; i++) {
        	// If this character requires a wide byte storage, save an escaped ASCII sequence
        	short word = (short)chars[i];
        	// Example: "a" followed by char 0x20AC and then "b" encodes to the 8 bytes a,
        	// backslash, u, 2, 0, a, c, b.
        	if ((word & 0xff00) != 0) {
        		if (data != null) {
		        	data[offset++] = (byte)'\\';
		        	data[offset++] = (byte)'u';
		        	data[offset++] = hexDigits[(word >> 12) & 0xf];
		        	data[offset++] = hexDigits[(word >>  8) & 0xf];
		        	data[offset++] = hexDigits[(word >>  4) & 0xf];
		        	data[offset++] = hexDigits[word & 0xf];
        		} else {
        			offset += 6;
        		}
        	} else {
	        	// Doubling the backslash-u pair stops the decoder from taking it as the start of a
	        	// hex escape; the following 'u' is consumed here by the extra ++i.
	        	if (chars[i] == '\\' && (i+1 < chars.length) && (chars[i+1] == 'u')) {
	        		if (data != null) {
		        		data[offset++] = (byte)'\\';
		        		data[offset++] = (byte)'u';
		        		data[offset++] = (byte)'\\';
		        		data[offset++] = (byte)'u';
	        		} else {
	        			offset += 4;
	        		}
		        	++i;
	        	} else	{
	        		if (data != null) {
	        			data[offset++] = (byte)(word & 0xff);
	        		} else {
	        			++offset;
	        		}
	        	}
        	}
        }
        
        return offset;
    }
    
    /**
     * Reads a big-endian short. The high byte may sign-extend, but the cast to short drops those
     * bits, while the low byte is masked. Example: the bytes FF 10 give 0xFF10, which is -240.
     */
    protected static short
    unpackShort(byte[] data, int offset)
    {
        return (short)((data[offset++] << 8) | (data[offset++] & 0xff));
    }
    
    /**
     * Reads a big-endian int. The top byte needs no mask because shifting it by 24 pushes any
     * sign-extension bits out of the int, while the lower three bytes are masked to stop their
     * sign bits spreading.
     */
    protected static int
    unpackInteger(byte[] data, int offset)
    {
        return  (data[offset++] << 24) |
                ((data[offset++] << 16) & 0xff0000) |
                ((data[offset++] << 8) & 0xff00) |
                (data[offset++] & 0xff);
    }
    
    /**
     * Each byte is widened to long, shifted and masked to its own eight bits, so negative bytes
     * cannot set bits belonging to other positions.
     */
    protected static long
    unpackLong(byte[] data, int offset)
    {
        return  (((long)data[offset++] << 56L) & 0xff00000000000000L) |
                (((long)data[offset++] << 48L) & 0x00ff000000000000L) |
                (((long)data[offset++] << 40L) & 0x0000ff0000000000L) |
                (((long)data[offset++] << 32L) & 0x000000ff00000000L) |
                (((long)data[offset++] << 24L) & 0x00000000ff000000L) |
                (((long)data[offset++] << 16L) & 0x0000000000ff0000L) |
                (((long)data[offset++] <<  8L) & 0x000000000000ff00L) |
                ((long)data[offset++] & 0x00000000000000ffL);
    }
    
    protected static float
    unpackFloat(byte[] data, int offset)
    {
        return Float.intBitsToFloat(unpackInteger(data, offset));
    }
    
    protected static double
    unpackDouble(byte[] data, int offset)
    {
        return Double.longBitsToDouble(unpackLong(data, offset));
    }
    
    /**
     * Turns byteLength bytes into chars from 0 to 255 with no length prefix, reversing packString8
     * for text that did not need underscores.
     */
    protected static String
    unpackString8(byte[] data, int offset, int byteLength)
    {
    	char[] chars = new char[byteLength];
    	for (int i = 0; i < chars.length; ++i) {
    		short word = (short)((short)data[offset++] & 0xff);
    		chars[i] = (char)word;
    	}
    	return new String(chars, 0, chars.length);
    }
    
    /**
     * Reads two bytes per char in big-endian order.
     */
    protected static String
    unpackString16(byte[] data, int offset, int byteLength)
    {
    	// An odd byteLength drops its last byte, since only whole two-byte units are read.
    	int charLength = byteLength/2;
    	char[] chars = new char[charLength];
    	for (int i = 0; i < charLength; ++i) {
    		chars[i] = (char)(data[offset++] << 8 | (data[offset++] & 0xff));
    	}
    	return new String(chars, 0, charLength);
    }
    
    /**
     * Reverses packString16AsA for a name of byteLength bytes. The four bytes
     * backslash-u-backslash-u decode to a literal backslash and 'u', backslash-u with hex digits
     * decodes to one char, and any other byte becomes the char with that value. The result can be
     * shorter than byteLength, because escapes shrink, so only actualLength chars are used.
     */
    protected static String
    unpackString16FromA(byte[] data, int offset, int byteLength)
    {
    	int actualLength = 0;
    	char[] chars = new char[byteLength];
    	for (int i = 0; i < byteLength; ++i) {
    		char c = (char)(data[offset + i] & 0xff);
    		if (c == '\\') {
    			// The literal pair is checked first. It writes the backslash directly and leaves c
    			// as 'u' for the common append below, and i jumps past the other three bytes.
    			if (((i + 3) < byteLength) && (((char)data[offset + i + 1]) == 'u') && (((char)data[offset + i + 2]) == '\\') && (((char)data[offset + i + 3]) == 'u')) {
    				chars[actualLength++] = '\\';
    				c = 'u';
    				i += 3;
    			} else {
	    			// After backslash-u, up to four hex digits are read; decoding stops at the
	    			// first non-hex byte or the end of the name, keeping the value built so far,
	    			// which is 0 if no digits followed.
	    			if (((i + 1) < byteLength) && (((char)data[offset + i + 1]) == 'u')) {
	    				++i;
	    				short word = 0;
	    				
	    				// hexChars lists the uppercase digits and then the lowercase ones, and
	    				// indexOf finds the first match, so masking with 0xf gives the digit value
	    				// in either case. Example: 'a' is at index 26, and 26 & 0xf is 10.
	    				int x = hexChars.indexOf((char)data[offset + i + 1]);
	    				if (((i + 1) < byteLength) && (x >= 0)) {
	    					word = (short)(x&0xf);
	    					++i;
	    					
	    					x = hexChars.indexOf((char)data[offset + i + 1]);
	    					if (((i + 1) < byteLength) && (x >= 0)) {
	    						word = (short)((word << 4) + (x&0xf));
	    						++i;
	    						
	    						x = hexChars.indexOf((char)data[offset + i + 1]);
	    						if (((i + 1) < byteLength) && (x >= 0)) {
	    							word = (short)((word << 4) + (x&0xf));
	    							++i;
	    							
	    							x = hexChars.indexOf((char)data[offset + i + 1]);
	    							if (((i + 1) < byteLength) && (x >= 0)) {
	    								word = (short)((word << 4) + (x&0xf));
	    								++i;
	    							}
	    						}
	    					}
	    				}
	    				
	    				// Example: the bytes backslash, u, 2, 0, a, c give the digits 2, 0, 10 and
	    				// 12, building 0x20AC, which is stored as one char.
	    				c = (char)word;
	    			}
    			}
    		}
    		
    		chars[actualLength++] = c;
    	}
    	offset += byteLength;
    	return new String(chars, 0, actualLength);
    }
    
    /**
     * Rounds up to a multiple of four: adding 3 and clearing the low two bits by the shifts.
     * Example: 33 becomes 36, and 36 stays 36.
     */
    protected static int
    round4(int x)
    {
    	return ((x + 3) >> 2) << 2;
    }
    
    /**
     * Alignment only: the data argument is not used, so no padding bytes are written.
     */
    protected static int
    pad4(byte[] data, int offset)
    {
    	return round4(offset);
    }
    
    
    /**
     * Lowercase digits for the escapes written by packString16AsA, indexed by a four-bit value.
     */
    protected final static byte[] hexDigits = {
    		(byte)'0', (byte)'1', (byte)'2', (byte)'3', (byte)'4', (byte)'5', (byte)'6', (byte)'7',
    		(byte)'8', (byte)'9', (byte)'a', (byte)'b', (byte)'c', (byte)'d', (byte)'e', (byte)'f'
    };
    
    /**
     * The digits appear in uppercase and then in lowercase, so an index masked with 0xf gives the
     * value in either case; used by unpackString16FromA.
     */
    protected final static String hexChars = "0123456789ABCDEF0123456789abcdef";
    
    /**
     * Uppercase-only digits used by unpackEventFromString, matching the uppercase digits that
     * packEventAsString writes.
     */
    protected final static String hex = "0123456789ABCDEF";


    /**
     * Method which packs a NativeEvent into a String according to the specifications
     * @param event the event to turn into a string
     * @return the string representing the event
     * @retval null on error
     */
    public static String
    packEventAsString(NativeEvent event) throws BrokerException
    {
      	byte[] body;
      	int size;
      	int i;
      	
      	// Builds a text form with two sections: the header and body packed as in packEvent, and
      	// then the envelope packed on its own into a separate buffer starting at offset 0. Each
      	// section is a "name=size" line followed by the bytes as space-separated two-digit
      	// uppercase hex, 16 per line.
      	StringBuffer st = new StringBuffer();
      	
	    // Convert Body.
	    
      	// First get the size of the packed body in bytes.
      	size = packHeader(null, 0, event);
      	// First pass: counting mode gives the exact byte count of the header and body, so the
      	// buffer below is allocated to fit exactly.
      	NativeFieldIterator bodyIt = event.getBodyIterator();
      	while (bodyIt.hasNext() == true) {
      		size = packField(null, size, bodyIt.next());
      	}
      	
      	// Now allocate memory for the packed body.
      	body = new byte[size];
	    
      	// Now pack the data into the buffer
      	int offset = packHeader(body, 0, event);
      	// Second pass over a fresh iterator, since the first one is used up; it must produce the
      	// same offsets as the counting pass.
      	bodyIt = event.getBodyIterator();
      	while (bodyIt.hasNext() == true) {
      		offset = packField(body, offset, bodyIt.next());
      	}
      	
      	// Store the length field
      	packInteger(body, 0, offset);
	    
	    // The header line gives the decimal byte count, which unpackEventFromString reads back to
	    // know how many hex tokens follow.
	    st.append("ActiveEvent.Body=");
	    st.append(size);
	    st.append(BrokerPacked.newline);
	    
	    for (i = 0; i < size; i++) {
	        st.append(' ');
	        try {
	        // The shift and mask take the high nibble and the modulo takes the low one, so both
	        // indices stay between 0 and 15. Example: the byte 0xA7 is written as " A7".
	        st.append("0123456789ABCDEF".charAt((body[i] >> 4) & 0xf));
	        st.append("0123456789ABCDEF".charAt((body[i] & 0xff )%16));
	        } catch (StringIndexOutOfBoundsException ex) {
	            return null;
	        }
	        
	        // A line break follows every 16th byte.
	        if (((i % 16) == 15)) {
	            st.append(BrokerPacked.newline);
	        }
	    }
	    // A last partial row also gets a line break. Example: 20 bytes give breaks after byte 15
	    // and after byte 19, while 32 bytes need no extra break because the break after byte 31
	    // ends the last row.
	    if (i % 16 != 0) {
	        st.append(BrokerPacked.newline);
	    }
	    
	    // Pack the envelope
      	size = packStructValue(null, 0, event.getEnvelope());
      	// The envelope is sized and packed as a separate struct starting at offset 0, not after
      	// the body as in packEvent, so its struct length field matches the size written on its
      	// section line.
      	byte[] envelope = new byte[size];
      	packStructValue(envelope, 0, event.getEnvelope());
	    
	    st.append("ActiveEvent.Envelope=");
	    st.append(size);
	    st.append(BrokerPacked.newline);
	    for (i = 0; i < size; i++) {
	        st.append(' ');
	        try {
	        st.append("0123456789ABCDEF".charAt((envelope[i] >> 4) & 0xf));
	        st.append("0123456789ABCDEF".charAt((envelope[i] & 0xff )%16));
	        } catch (StringIndexOutOfBoundsException ex) {
	            return null;
	        }
	        
	        if (((i % 16) == 15)) {
	            st.append(BrokerPacked.newline);
	        }
	    }
	    if (i % 16 != 0) {
	        st.append(BrokerPacked.newline);
	    }
	
	    return st.toString();
    }
    
    /**
     * Method which unpacks a NativeEvent from a String according to the specifications
     * @param bin_string the string which contains the string representation
     * of the NativeEvent
     * @return the unpacked NativeEvent
     */
    public static NativeEvent
    unpackEventFromString(String bin_string) throws BrokerException
    {
       	byte[] body;
       	byte[] envelope;
      	// Reverses packEventAsString: it reads the body section and the envelope section into two
      	// byte arrays and then decodes them with the same helpers as unpackEvent. Each parse step
      	// maps running out of tokens or a too-short token to its own BrokerFormatException code.
      	int index = 0;
      	int size;
      	// The delimiters cover spaces, LF and CR, so either kind of line ending separates tokens.
      	StringTokenizer st = new StringTokenizer(bin_string, " \n\r");
      	String token;
      	int i;
    	
    	// Unpack Body
      	try {
      	    token = st.nextToken();
      	    if (token.startsWith("ActiveEvent.Body=") == false) {
      	    	throw new BrokerFormatException(6208, BrokerException.MINOR_FORMAT_BIN_STRING_BODY);
      	    }
      	    
      	    size = 0;
      	    // The count is parsed from the digits after the 17-character "ActiveEvent.Body="
      	    // prefix. Example: "ActiveEvent.Body=44" gives 4 and then 44. Characters are not
      	    // checked to be digits.
      	    for (index = 17; index < token.length(); index++) {
      	    	size = size*10 + (token.charAt(index) - '0');
      	    }
      	} catch (StringIndexOutOfBoundsException ex) {
      		throw new BrokerFormatException(6209, BrokerException.MINOR_FORMAT_BIN_STRING_BODY);
      	} catch (NoSuchElementException ex) {
      		throw new BrokerFormatException(6210, BrokerException.MINOR_FORMAT_BIN_STRING_BODY);
      	}
      	
    	// The count sets exactly how many hex tokens are read, so extra or missing bytes shift the
    	// rest of the parse.
    	body = new byte[size];
    	try {
	    	for (i = 0; i < size; i++) {
	    	    token = st.nextToken();
	    	    // Each token's first two characters form one byte, high nibble first; a
	    	    // one-character token throws StringIndexOutOfBoundsException and is reported as a
	    	    // format error.
	    	    body[i] = (byte)(hex.indexOf(token.charAt(0))*16 + hex.indexOf(token.charAt(1)));
	    	}
      	} catch (StringIndexOutOfBoundsException ex) {
      		throw new BrokerFormatException(6211, BrokerException.MINOR_FORMAT_BIN_STRING_DATA);
      	} catch (NoSuchElementException ex) {
      		throw new BrokerFormatException(6212, BrokerException.MINOR_FORMAT_BIN_STRING_DATA);
      	}
    	
    	// Unpack envelope.
      	try {
      	    token = st.nextToken();
      	    if (token.startsWith("ActiveEvent.Envelope=") == false) {
      	    	throw new BrokerFormatException(6213, BrokerException.MINOR_FORMAT_BIN_STRING_ENVELOPE);
      	    }
      	    
      	    size = 0;
      	    // Same count parsing as for the body, after the 21-character "ActiveEvent.Envelope="
      	    // prefix.
      	    for (index = 21; index < token.length(); index++) {
      	    	size = size*10 + (token.charAt(index) - '0');
      	    }
      	} catch (StringIndexOutOfBoundsException ex) {
      		throw new BrokerFormatException(6214, BrokerException.MINOR_FORMAT_BIN_STRING_ENVELOPE);
      	} catch (NoSuchElementException ex) {
      		throw new BrokerFormatException(6215, BrokerException.MINOR_FORMAT_BIN_STRING_ENVELOPE);
      	}
      	
    	envelope = new byte[size];
    	try {
	    	for (i = 0; i < size; i++) {
	    	    token = st.nextToken();
	    	    envelope[i] = (byte)(hex.indexOf(token.charAt(0))*16 + hex.indexOf(token.charAt(1)));
	    	}
      	} catch (StringIndexOutOfBoundsException ex) {
      		throw new BrokerFormatException(6216, BrokerException.MINOR_FORMAT_BIN_STRING_DATA);
      	} catch (NoSuchElementException ex) {
      		throw new BrokerFormatException(6217, BrokerException.MINOR_FORMAT_BIN_STRING_DATA);
      	}
      	
      	// Header and body are decoded as in unpackEvent, except that the extension's event ID is
      	// not read here.
      	int headerLength = unpackInteger(body, LOC_HEADER_HEADER_LENGTH);
      	short numFields = unpackShort(body, LOC_HEADER_NUM_FIELDS);
      	short nameLength = unpackShort(body, LOC_HEADER_NAME_LENGTH);
      	NativeEvent ne = new NativeEvent(unpackString16FromA(body, LOC_HEADER_TYPE_NAME, nameLength), numFields);
      	
      	NativeFieldIterator bodyIt = ne.getBodyIterator();
      	// The body fields start at the stored header length and are stepped through by their own
      	// stored lengths.
      	int pos = headerLength;
      	for (i = 0; i < numFields; i++) {
      		bodyIt.add(unpackField(body, pos));
      		pos += unpackInteger(body, pos);
      	}
      	
      	// The envelope has its own buffer, so its struct starts at offset 0.
      	NativeStruct envS = unpackStructValue(envelope, 0, "_env");
      	ne.setEnvelope(envS);
      	
      	return ne;
    }
}
