/*
 * Converts a ReflectEvent to and from a flat byte layout of 4-byte-aligned records, and hands
 * primitive reads and writes, string encoding and flat sequences to NativePacker. Packing writes a
 * header, then one length-prefixed record per field, recursing through packField, packStructValue
 * and packSequenceValue for structs and nested sequences, and ends with an envelope struct. Each
 * pack method takes and returns a running offset, and the local writes are skipped for a null
 * buffer so that a first pass can compute the size. Unpacking reads the header, walks the field
 * records by their length words through unpackField, fills the given event, and then reads the
 * envelope when the event has one. Index errors in either walk surface as
 * BrokerCorruptDataException.
 */
package COM.velderia.api.client;

/**
 * Utilities for packing and unpacking ReflectEvent.
 *
 */
public class ReflectPacker {
    /**
     * Byte offsets inside the event header, counted from the start of the buffer; the type name
     * starts at 30 and runs for the name length stored at 28, and the event extension begins at
     * the next 4-byte boundary after it.
     */
    protected static final int LOC_HEADER_EVENT_LENGTH = 0;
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
     * Offsets inside the event extension, relative to its 4-byte-aligned start after the type
     * name; its 8 bytes hold the high and low 32-bit halves of the event id and end the header.
     */
    protected static final int LOC_EXTENSION_EVENT_ID_HIGH = 0;
    protected static final int LOC_EXTENSION_EVENT_ID_LOW = 4;
    protected static final int LOC_EXTENSION_END = 8;

    /**
     * Offsets inside one field record: a 4-byte record length covering the whole record, the
     * 2-byte type, the 2-byte name length, then the name, padding to 4 bytes, and the value.
     */
    protected static final int LOC_FIELD_LENGTH = 0;
    protected static final int LOC_FIELD_TYPE = 4;
    protected static final int LOC_FIELD_NAME_LENGTH = 6;
    protected static final int LOC_FIELD_NAME = 8;

    /**
     * Offsets inside a packed string value; the stored length counts from the start of the length
     * word, so it is the data length plus 4.
     */
    protected static final int LOC_STRING_LENGTH = 0;
    protected static final int LOC_STRING_DATA = 4;

    /**
     * Offsets inside a packed sequence: total length, element count, two pad bytes, the element
     * type, then the elements from byte 12.
     */
    protected static final int LOC_SEQUENCE_LENGTH = 0;
    protected static final int LOC_SEQUENCE_COUNT = 4;
    protected static final int LOC_SEQUENCE_PAD_1 = 8;
    protected static final int LOC_SEQUENCE_TYPE = 10;
    protected static final int LOC_SEQUENCE_DATA = 12;

    /**
     * Offsets inside a packed struct: total length, field count, two pad bytes, then the member
     * field records from byte 8.
     */
    protected static final int LOC_STRUCT_LENGTH = 0;
    protected static final int LOC_STRUCT_NUM_FIELDS = 4;
    protected static final int LOC_STRUCT_PAD_1 = 6;
    protected static final int LOC_STRUCT_DATA = 8;

    /**
     * Written into the version and cookie words of every packed header.
     */
    protected static final int PACK_VERSION = 0x00010001;
    protected static final int EVENT_DATA_COOKIE = 0x00F0E0D0;

    protected static final NativeStruct EMPTY_STRUCT = new NativeStruct(0);

    /**
     * Packs a ReflectEvent object and puts it into a buffer.
     *
     * @param data the buffer the message is packed into. The length of the
     * buffer needs to be at least as long as the length returned by a previous
     * call to packEvent() on the same event object.
     *
     * @param event the event to be packed
     *
     * @return the number of bytes packed into the buffer
     *
     * @throws BrokerException if an error occurs during packing
     */
    public static int packEvent(byte[] data, ReflectEvent event)
            throws BrokerException {

        // The header is always placed at offset 0, so the field records begin at the header length
        // that packHeader returns.
        try {
            int offset = 0;

            // Pack the header
            offset = packHeader(data, offset, event);

            // Pack the fields
            String[] fields = event.getFieldNames(null);
            // Each packField call returns the offset just past its record; a field that cannot be
            // found returns the offset unchanged and adds no bytes.
            for (int i = 0; i < fields.length; i++) {
                offset = packField(data, offset, event, fields[i],
                        event.getFieldType(fields[i]));
            }

            // Set the cached length for the event
            packInteger(data, LOC_HEADER_EVENT_LENGTH, offset);

            // Pack the envelope
            if (event.hasEnvelope()) {
                // The length word at offset 0 was written before this point, so it covers the
                // header and fields but not the envelope; unpackEvent likewise finds the envelope
                // at the offset right after the last field record.
                ReflectEvent envelope =
                        event.getStructFieldAsEvent("_env");
                offset = packStructValue(data, offset, envelope);
            } else {
                // An empty struct record is still written when there is no envelope: with a null
                // struct, packStructValue emits 8 bytes holding length 8, count 0 and pad 0.
                offset = packStructValue(data, offset, null);
            }

            // The returned total includes the envelope, so it can exceed the value stored in the
            // length word at offset 0.
            return offset;
        } catch (IndexOutOfBoundsException e) {
            // Any read or write past the buffer end during packing, including a buffer shorter
            // than the packed size, is reported as corrupt data rather than as an index error.
            throw new BrokerCorruptDataException(9454, BrokerException.MINOR_CORRUPT_EVENT);
        }
    }

    /**
     * Packs the header part of the event.
     */
    protected static int packHeader(byte[] data, int offset,
                                    ReflectEvent event)
            throws BrokerException {

        // Get length of native type name
        int namelen = packString16AsA(null, 0, event.getTypeName());
        // The field area starts after the 30 fixed header bytes plus the type name, rounded up to
        // 4; for a 10-byte name this is round4(40) = 40, and adding the 8-byte extension gives a
        // header length of 48.
        int fieldOffset = round4(offset + LOC_HEADER_TYPE_NAME + namelen);
        int length = fieldOffset + round4(LOC_EXTENSION_END);

        // With no buffer, only the header size is computed, which the sizing pass needs before any
        // field is laid out.
        if (data == null)
            return length;

        // Pack the cookie
        packInteger(data, offset + LOC_HEADER_COOKIE, EVENT_DATA_COOKIE);

        // Pack the version number
        packInteger(data, offset + LOC_HEADER_VERSION, PACK_VERSION);

        // Pack the -ET version
        packInteger(data, offset + LOC_HEADER_ET_VERSION, 0);

        // Pack header length and logical clock
        packInteger(data, offset + LOC_HEADER_HEADER_LENGTH, length);
        // The logical clock is always packed as 0.
        packInteger(data, offset + LOC_HEADER_LOGICAL_CLOCK, 0);

        // Pack num fields, num names, and native type name length
        packShort(data, offset + LOC_HEADER_NUM_FIELDS,
                (short) event.getFieldCount(null));
        // Exactly one name, the native type name, is recorded in the name count.
        packShort(data, offset + LOC_HEADER_NUM_NAMES, (short) 1);
        // The name length is the byte count measured above, stored as a short, so that unpackEvent
        // can locate the extension after the name.
        packShort(data, offset + LOC_HEADER_NAME_LENGTH, (short) namelen);

        // Pack native type name
        packString16AsA(data, offset + LOC_HEADER_TYPE_NAME,
                event.getTypeName());

        // Pack event extension
        packInteger(data, offset + fieldOffset +
                LOC_EXTENSION_EVENT_ID_HIGH, 0);
        // Both halves of the event id are packed as 0; unpackEvent rebuilds a long from them and
        // stores it only when the event has an event id field.
        packInteger(data, offset + fieldOffset +
                LOC_EXTENSION_EVENT_ID_LOW, 0);

        // The returned length is also written into the header-length word, which unpackEvent uses
        // as the offset of the first field record.
        return length;
    }

    /**
     * Packs a single field.
     */
    protected static int packField(byte[] data, int offset, ReflectEvent event,
                                   String name, short type)
            throws BrokerException {

        // A field that is absent, or that is reported with the special not-found type, is skipped
        // entirely: nothing is written and the offset comes back unchanged.
        BrokerField field = event.getFieldInternal(name, (short) -1, 2);
        if ((field == null) || (field.type == BrokerTypeDef.FIELD_TYPE_SPECIAL_FIELD_NOT_FOUND))
            return offset;

        // startOffset marks the record start, so the name length and the total record length can
        // be back-filled once the variable parts are written.
        int startOffset = offset;

        // Pack type and name length
        offset = packShort(data, offset + LOC_FIELD_TYPE, type);
        // packShort returned startOffset + 6, so adding LOC_FIELD_NAME - LOC_FIELD_TYPE - 2, which
        // is 2, places the name at startOffset + 8 and leaves the name-length short at +6 to be
        // filled next.
        offset = packString16AsA(data, offset + LOC_FIELD_NAME - LOC_FIELD_TYPE-2, name);
        // The name length is the number of bytes the name actually took, measured from the offset
        // the name packer returned.
        packShort(data, startOffset + LOC_FIELD_NAME_LENGTH,
                (short) (offset - (startOffset + LOC_FIELD_NAME)));

        // At this point, offset points to the start of the value.
        // Pad to 4-byte boundary
        offset = pad4(data, offset);

        // dataOffset is the 4-aligned start of the value, where string, struct and sequence
        // lengths are written back.
        int dataOffset = offset;

        // The value is written in the format of the type passed in, and field.value is cast to the
        // matching wrapper class; a type not listed writes no value, so the record holds only its
        // header and name.
        switch(type) {
            // Single bytes are padded out to 4: a byte written at offset 12 leaves the offset at
            // 13, which pad4 moves to 16.
            case BrokerTypeDef.FIELD_TYPE_BYTE:
                if (data != null) {
                    data[offset] = ((Byte) field.value).byteValue();
                }
                ++offset;

                // Pad to 4-byte boundary
                offset = pad4(data, offset);
                break;

            case BrokerTypeDef.FIELD_TYPE_SHORT:
                offset = packShort(data, offset, ((Short) field.value).shortValue());

                // Pad to 4-byte boundary
                offset = pad4(data, offset);
                break;

            // Int, long, float, double and date values need no padding because they fill whole
            // 4-byte units.
            case BrokerTypeDef.FIELD_TYPE_INT:
                offset = packInteger(data, offset, ((Integer) field.value).intValue());
                break;

            case BrokerTypeDef.FIELD_TYPE_LONG:
                offset = packLong(data, offset, ((Long) field.value).longValue());
                break;

            case BrokerTypeDef.FIELD_TYPE_FLOAT:
                offset = packFloat(data, offset, ((Float) field.value).floatValue());
                break;

            case BrokerTypeDef.FIELD_TYPE_DOUBLE:
                offset = packDouble(data, offset, ((Double) field.value).doubleValue());
                break;

            // Booleans are packed as one byte, 1 for true and 0 for false, then padded.
            case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
                if (data != null) {
                    data[offset] = ((Boolean) field.value).booleanValue() ?
                        (byte) 1 : (byte) 0;
                }
                ++offset;

                // Pad to 4-byte boundary
                offset = pad4(data, offset);
                break;

            // Dates are packed as the 8-byte long from getPacked, which unpackField passes back to
            // the BrokerDate constructor.
            case BrokerTypeDef.FIELD_TYPE_DATE:
                offset = packLong(data, offset, ((BrokerDate) field.value).getPacked());
                break;

            // CHAR uses one byte per character, while UNICODE_CHAR below stores the char value as
            // a 2-byte short.
            case BrokerTypeDef.FIELD_TYPE_CHAR:
                offset = packChar8(data, offset, ((Character) field.value).charValue());

                // Pad to 4-byte boundary
                offset = pad4(data, offset);
                break;

            case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
                offset = packShort(data, offset, (short) ((Character) field.value).charValue());

                // Pad to 4-byte boundary
                offset = pad4(data, offset);
                break;

            // The string data goes after the 4-byte length slot; the length written back counts
            // from dataOffset, so it is the data length plus 4, which unpackField subtracts again.
            case BrokerTypeDef.FIELD_TYPE_STRING: {
                offset = packString8(data, offset + LOC_STRING_DATA,
                        (String) field.value);

                // Update length
                packInteger(data, dataOffset + LOC_STRING_LENGTH, offset - dataOffset);

                // Pad to 4-byte boundary
                offset = pad4(data, offset);
                break;
                       }
            // Same layout as STRING, but with the 16-bit string encoding.
            case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING: {
                offset = packString16(data, offset + LOC_STRING_DATA,
                        (String) field.value);

                // Update length
                packInteger(data, dataOffset + LOC_STRING_LENGTH, offset - dataOffset);

                // Pad to 4-byte boundary
                offset = pad4(data, offset);
                break;
                         }
            // The element type comes from the field type of name + "[]"; flat element types are
            // copied into a NativeSequence and packed by NativePacker, while sequences of
            // sequences or of structs use the recursive packSequenceValue in this class.
            case BrokerTypeDef.FIELD_TYPE_SEQUENCE: {
                short seq_type = event.getFieldType(name + "[]");
                if (seq_type != BrokerTypeDef.FIELD_TYPE_SEQUENCE &&
                        seq_type != BrokerTypeDef.FIELD_TYPE_STRUCT) {
                    int seq_len = event.getSequenceFieldSize(name);
                    NativeSequence sequence =
                            new NativeSequence(seq_type, seq_len, name);
                    // All seq_len elements are copied from the field value, starting at index 0.
                    sequence.setElements(0, 0, seq_len, field.value);
                    offset = NativePacker.packSequenceValue(data,
                            offset, sequence);
                } else {
                    offset = packSequenceValue(data, offset, event, name);
                }
                break;
                          }
            case BrokerTypeDef.FIELD_TYPE_STRUCT: {
                // Struct values are wrapped as a ReflectEvent and packed in the struct layout,
                // with one field record per member produced by recursive packField calls.
                ReflectEvent struct = event.createStruct(field.value);
                // Writing starts at LOC_STRUCT_NUM_FIELDS, which leaves the 4-byte length slot at
                // dataOffset to be filled after the members are packed.
                offset = packShort(data, offset + LOC_STRUCT_NUM_FIELDS,
                        (short) struct.getFieldCount(null));
                offset = packShort(data, offset, (short) 0); // pad

                String[] fields = struct.getFieldNames(null);
                for (int i = 0; i < fields.length; i++) {
                    offset = packField(data, offset, struct, fields[i],
                            struct.getFieldType(fields[i]));
                }

                // Update the length field
                packInteger(data, dataOffset + LOC_STRUCT_LENGTH, offset - dataOffset);
                break;
                          }
        }

        // Update the length field
        packInteger(data, startOffset + LOC_FIELD_LENGTH, offset - startOffset);
        // The record length written just above runs from startOffset to here, so a reader reaches
        // the next record by adding it, whatever the field type.
        return offset;
    }

    /**
     * Packs a struct value.
     */
    protected static int packStructValue(byte[] data, int offset,
                                         ReflectEvent struct)
            throws BrokerException {

        // Used for the envelope and for struct elements of sequences; a null struct yields an
        // empty 8-byte struct record.
        int startOffset = offset;

        // Pack the # of fields and the pad field
        if (struct != null) {
            offset = packShort(data, offset + LOC_STRUCT_NUM_FIELDS,
                    (short) struct.getFieldCount(null));
        } else {
            offset = packShort(data, offset + LOC_STRUCT_NUM_FIELDS, (short) 0);
        }
        offset = packShort(data, offset, (short) 0); // pad

        // Pack the fields
        String[] fields = null;
        // Member fields are packed with packField, which may recurse back here through sequences
        // of structs.
        if (struct != null) {
            fields = struct.getFieldNames(null);
            for (int i = 0; i < fields.length; i++) {
                offset = packField(data, offset, struct, fields[i],
                        struct.getFieldType(fields[i]));
            }
        }

        // Update the length field
        packInteger(data, offset - (offset - startOffset), offset - startOffset);
        // The expression offset - (offset - startOffset) above is just startOffset, so the total
        // struct length lands in the first word of the record, for example 8 for an empty struct.
        return offset;
    }

    /**
     * Packs a sequence.
     */
    protected static int packSequenceValue(byte[] data, int offset,
                                           ReflectEvent event, String name)
            throws BrokerException {
        // dataOffset is the sequence start; its first word receives the total byte length once the
        // elements are written.
        int dataOffset = offset;

        // Get the number of elements and the component element type
        int seq_len = event.getSequenceFieldSize(name);
        // The element type is read from the field type of name + "[]"; in nested calls the name
        // already carries an index such as seq[2].
        short seq_type = event.getFieldType(name + "[]");

        // Pack element count, pad and element type
        offset = packInteger(data, offset + LOC_SEQUENCE_COUNT, seq_len);
        // packInteger returned offset + 8, so the extra terms cancel and the pad short lands at
        // +8; the next call likewise adds 0 to put the type at +10, leaving the offset at +12, the
        // start of the elements.
        offset = packShort(data, offset + LOC_SEQUENCE_PAD_1 - LOC_SEQUENCE_COUNT-4, (short) 0); // pad
        offset = packShort(data, offset + LOC_SEQUENCE_TYPE - LOC_SEQUENCE_PAD_1-2, seq_type);

        // An empty sequence writes only the 12-byte prefix, so its stored length is 12.
        if (seq_len > 0) {
            switch(seq_type) {
                case BrokerTypeDef.FIELD_TYPE_BYTE: {
                    // Bytes are copied in one block; with 5 bytes starting at +12, the offset
                    // reaches 17 and pad4 moves it to 20.
                    byte[] values = event.getByteSeqField(name, 0, -1);
                    if (data != null) {
                        System.arraycopy(values, 0, data, offset, values.length);
                    }
                    offset = offset + values.length;

                    // Pad to 4-byte boundary
                    offset = pad4(data, offset);
                    break;
                             }
                case BrokerTypeDef.FIELD_TYPE_SHORT: {
                    short[] values = event.getShortSeqField(name, 0, -1);
                    for (int i = 0; i < values.length; i++) {
                        offset = packShort(data, offset, values[i]);
                    }

                    // Pad to 4-byte boundary
                    offset = pad4(data, offset);
                    break;
                              }
                case BrokerTypeDef.FIELD_TYPE_INT: {
                    int[] values = event.getIntegerSeqField(name, 0, -1);
                    for (int i = 0; i < values.length; i++) {
                        offset = packInteger(data, offset, values[i]);
                    }

                    // Pad to 4-byte boundary
                    offset = pad4(data, offset);
                    break;
                                 }
                case BrokerTypeDef.FIELD_TYPE_LONG: {
                    long[] values = event.getLongSeqField(name, 0, -1);
                    for (int i = 0; i < values.length; i++) {
                        offset = packLong(data, offset, values[i]);
                    }

                    // Pad to 4-byte boundary
                    offset = pad4(data, offset);
                    break;
                              }
                case BrokerTypeDef.FIELD_TYPE_FLOAT: {
                    float[] values = event.getFloatSeqField(name, 0, -1);
                    for (int i = 0; i < values.length; i++) {
                        offset = packFloat(data, offset, values[i]);
                    }

                    // Pad to 4-byte boundary
                    offset = pad4(data, offset);
                    break;
                               }
                case BrokerTypeDef.FIELD_TYPE_DOUBLE: {
                    double[] values = event.getDoubleSeqField(name, 0, -1);
                    for (int i = 0; i < values.length; i++) {
                        offset = packDouble(data, offset, values[i]);
                    }

                    // Pad to 4-byte boundary
                    offset = pad4(data, offset);
                    break;
                                }
                case BrokerTypeDef.FIELD_TYPE_BOOLEAN: {
                    // Booleans take one byte each, 1 or 0; without a buffer the offset is only
                    // advanced.
                    boolean[] values = event.getBooleanSeqField(name, 0, -1);
                    if (data != null) {
                        for (int i = 0; i < values.length; i++) {
                            data[offset++] = (values[i]) ? (byte) 1 : (byte) 0;
                        }
                    } else {
                        offset += values.length;
                    }

                    // Pad to 4-byte boundary
                    offset = pad4(data, offset);
                    break;
                                 }
                case BrokerTypeDef.FIELD_TYPE_DATE: {
                    // A null date is packed as 0, so every element keeps its 8-byte slot.
                    BrokerDate[] values = event.getDateSeqField(name, 0, -1);
                    for (int i = 0; i < values.length; i++) {
                        if (values[i] != null) {
                            offset = packLong(data, offset, values[i].getPacked());
                        } else {
                            offset = packLong(data, offset, 0);
                        }
                    }

                    // Pad to 4-byte boundary
                    offset = pad4(data, offset);
                    break;
                              }
                case BrokerTypeDef.FIELD_TYPE_CHAR: {
                    char[] values = event.getCharSeqField(name, 0, -1);
                    for (int i = 0; i < values.length; i++) {
                        offset = packChar8(data, offset, values[i]);
                    }

                    // Pad to 4-byte boundary
                    offset = pad4(data, offset);
                    break;
                               }
                case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR: {
                    char[] values = event.getUCCharSeqField(name, 0, -1);
                    for (int i = 0; i < values.length; i++) {
                        offset = packShort(data, offset, (short) values[i]);
                    }

                    // Pad to 4-byte boundary
                    offset = pad4(data, offset);
                    break;
                                  }
                case BrokerTypeDef.FIELD_TYPE_STRING: {
                    // Each string becomes its own length-prefixed item, a null element is packed
                    // as the empty string, and each item is padded to 4 so the next element starts
                    // aligned.
                    String[] values = event.getStringSeqField(name, 0, -1);
                    for (int i = 0; i < values.length; i++) {
                        int startOffset = offset;

                        if (values[i] != null)
                            offset = packString8(data, offset + LOC_STRING_DATA, values[i]);
                        else
                            offset = packString8(data, offset + LOC_STRING_DATA, "");

                        // Update the length field
                        packInteger(data, startOffset + LOC_STRING_LENGTH, offset - startOffset);

                        // Pad to 4-byte boundary
                        offset = pad4(data, offset);
                    }
                    break;
                                  }
                case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING: {
                    // Same per-element layout as STRING, using the 16-bit encoding.
                    String[] values = event.getUCStringSeqField(name, 0, -1);
                    for (int i = 0; i < values.length; i++) {
                        int startOffset = offset;

                        if (values[i] != null)
                            offset = packString16(data, offset + LOC_STRING_DATA, values[i]);
                        else
                            offset = packString16(data, offset + LOC_STRING_DATA, "");

                        // Update the length field
                        packInteger(data, startOffset + LOC_STRING_LENGTH, offset - startOffset);

                        // Pad to 4-byte boundary
                        offset = pad4(data, offset);
                    }
                    break;
                                   }
                // Each inner sequence is packed recursively under the element name name[i], so
                // every element carries its own 12-byte prefix and length.
                case BrokerTypeDef.FIELD_TYPE_SEQUENCE: {
                    for (int i = 0; i < seq_len; i++) {
                        offset = packSequenceValue(
                                data,
                                offset,
                                event,
                                name + "[" + i + "]");
                    }

                    // Pad to 4-byte boundary
                    offset = pad4(data, offset);
                    break;
                               }
                case BrokerTypeDef.FIELD_TYPE_STRUCT: {
                    // Struct elements are fetched by the element name name[i] and packed with
                    // packStructValue, each carrying its own length word.
                    for (int i = 0; i < seq_len; i++) {
                        offset = packStructValue(
                                data,
                                offset,
                                event.getStructFieldAsEvent(name + "[" + i + "]"));
                    }

                    // Pad to 4-byte boundary
                    offset = pad4(data, offset);
                    break;
                               }
            }
        }

        // Update the length field
        packInteger(data, dataOffset + LOC_SEQUENCE_LENGTH, offset - dataOffset);
        // The stored length covers the prefix, the elements and the padding, so readers step to
        // the next item by adding it.
        return offset;
    }

    /**
     * Unpacks the contents of the byte buffer and stores it in a ReflectEvent
     * object. The contents of the ReflectEvent object will be overwritten.
     *
     * @param data the buffer containing the packed event
     *
     * @param event the object into which the event is unpacked
     *
     * @return the ReflectEvent object
     *
     * @throws BrokerException if an error occurs during unpacking
     */
    public static ReflectEvent unpackEvent(byte[] data, ReflectEvent event)
            throws BrokerException {

        // At least the 4-byte length word must be present before it can be read.
        if (data.length < 4) {
            throw new BrokerCorruptDataException(9455, BrokerException.MINOR_CORRUPT_EVENT);
        }

        int eventLength = unpackInteger(data, LOC_HEADER_EVENT_LENGTH);
        // A stored length larger than the buffer is rejected up front, before any field is read.
        if (eventLength > data.length) {
            throw new BrokerCorruptDataException(9456, BrokerException.MINOR_CORRUPT_EVENT);
        }

        try {
            // Unpack the cookie
            unpackInteger(data, LOC_HEADER_COOKIE);

            // Unpack the version number
            unpackInteger(data, LOC_HEADER_VERSION);

            // Unpack the -ET version (not used)
            unpackInteger(data, LOC_HEADER_ET_VERSION);

            // Unpack offset to fields, num fields, and native type name length
            int headerLength = unpackInteger(data, LOC_HEADER_HEADER_LENGTH);
            // Only the header length, numFields and the name length drive the walk below; the
            // number of names at offset 26 is not read.
            short numFields = unpackShort(data, LOC_HEADER_NUM_FIELDS);
            short namelen = unpackShort(data, LOC_HEADER_NAME_LENGTH);

            // Unpack native type name
            unpackString16FromA(data, LOC_HEADER_TYPE_NAME, namelen);

            // Unpack the event extension
            int fieldOffset = round4(LOC_HEADER_TYPE_NAME + namelen);
            // The low word is masked to 32 bits so that a negative int does not sign-extend over
            // the high half; for high 1 and low -1, the result is 0x1FFFFFFFF.
            long id = ((long) unpackInteger(data, fieldOffset +
                    LOC_EXTENSION_EVENT_ID_HIGH)) << 32 |
                (unpackInteger(data, fieldOffset +
                    LOC_EXTENSION_EVENT_ID_LOW) & 0xFFFFFFFFL);

            // The id is stored only in events that have an event id field.
            if (event.hasEventId()) {
                event.setLongField("_eventId", id);
            }

            // Field records start at the header length written by packHeader.
            int dataOffset = headerLength;

            // Unpack the fields
            for (int i = 0; i < numFields; i++) {
                // The first word of each record is its total length, so adding it moves to the
                // next record whatever its type.
                unpackField(data, dataOffset, event);
                dataOffset += unpackInteger(data, dataOffset);
            }

            // Unpack the envelope
            if (event.hasEnvelope()) {
                // The envelope struct starts right after the last field record, matching where
                // packEvent wrote it; after it is read, the _env indicator is set to true.
                ReflectEvent envelope =
                        event.getStructFieldAsEvent("_env");
                unpackStructValue(data, dataOffset, envelope);
                event.setIndicator("_env", true);
            }

            return event;
        } catch (IndexOutOfBoundsException e) {
            // Out-of-range reads caused by inconsistent lengths or counts inside the buffer are
            // reported as corrupt data.
            throw new BrokerCorruptDataException(9457, BrokerException.MINOR_CORRUPT_EVENT);
        }
    }

    /**
     * Unpacks a field and inserts it into the given event.
     */
    private static void unpackField(byte[] data, int offset, ReflectEvent event)
            throws BrokerException {
        // Unpack field length
        unpackInteger(data, offset + LOC_FIELD_LENGTH);

        // Unpack field type
        short fieldType = unpackShort(data, offset + LOC_FIELD_TYPE);

        // Unpack field name
        short namelen = unpackShort(data, offset + LOC_FIELD_NAME_LENGTH);
        // The name is read using the byte length stored in the record.
        String name =
                unpackString16FromA(data, offset + LOC_FIELD_NAME, namelen);

        // Skip to the value
        offset = round4(LOC_FIELD_NAME + offset + namelen);

        // offset now points at the value, past the name and its padding; for a record at 48 with a
        // 6-byte name, that is round4(48 + 8 + 6) = 64. Types not listed are left unset.
        switch (fieldType) {
            case BrokerTypeDef.FIELD_TYPE_BYTE:
                event.setByteField(name, data[offset]);
                break;

            case BrokerTypeDef.FIELD_TYPE_SHORT:
                event.setShortField(name, unpackShort(data, offset));
                break;

            case BrokerTypeDef.FIELD_TYPE_INT:
                event.setIntegerField(name, unpackInteger(data, offset));
                break;

            case BrokerTypeDef.FIELD_TYPE_LONG:
                event.setLongField(name, unpackLong(data, offset));
                break;

            case BrokerTypeDef.FIELD_TYPE_FLOAT:
                event.setFloatField(name, Float.intBitsToFloat(
                        unpackInteger(data, offset)));
                break;

            case BrokerTypeDef.FIELD_TYPE_DOUBLE:
                event.setDoubleField(name, Double.longBitsToDouble(
                        unpackLong(data, offset)));
                break;

            // Any non-zero byte reads as true here.
            case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
                event.setBooleanField(name, (data[offset] == 0)
                        ? false : true);
                break;

            case BrokerTypeDef.FIELD_TYPE_DATE:
                event.setDateField(name, new BrokerDate(unpackLong(data, offset)));
                break;

            // The byte is masked to 0..255 so that values above 127 do not sign-extend: 0xE9 reads
            // as -23 and becomes char 233.
            case BrokerTypeDef.FIELD_TYPE_CHAR:
                event.setCharField(name, (char) (data[offset] & 0xff));
                break;

            case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
                event.setUCCharField(name, (char) unpackShort(data, offset));
                break;

            // The stored length includes its own 4-byte word, so 4 is subtracted to get the data
            // length; a stored 9 means 5 data bytes.
            case BrokerTypeDef.FIELD_TYPE_STRING: {
                int length = unpackInteger(data, offset + LOC_STRING_LENGTH)
                        - LOC_STRING_DATA;
                event.setStringField(name, unpackString8(data, offset + LOC_STRING_DATA,
                        length));
                break;
                         }
            case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING: {
                int length = unpackInteger(data, offset + LOC_STRING_LENGTH)
                        - LOC_STRING_DATA;
                event.setUCStringField(name, unpackString16(data, offset + LOC_STRING_DATA,
                        length));
                break;
                         }
            // checkSequenceLength runs before any element is decoded, so a negative or oversized
            // count is rejected first.
            case BrokerTypeDef.FIELD_TYPE_SEQUENCE: {
                int baseOffset = offset;

                // Unpack # of elements in the sequence
                int seq_len = unpackInteger(data, offset + LOC_SEQUENCE_COUNT);
                checkSequenceLength(data, offset, seq_len);

                // Unpack the type of the element
                short seq_type = unpackShort(data, offset + LOC_SEQUENCE_TYPE);

                switch (seq_type) {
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
                    case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING: {
                        // Flat element types are decoded by NativePacker from the whole sequence
                        // record and stored in the event as one array.
                        NativeSequence sequence =
                            NativePacker.unpackSequence(data, offset, name);
                        Object seq = sequence.getElements(0, sequence.getLength());
                        event.setSequenceField(name, seq_type, 0, -1, -1, seq);
                        break;
                             }
                    // Nested sequences are decoded by unpackSequence from the start of this
                    // sequence record, which reads the count and type again.
                    case BrokerTypeDef.FIELD_TYPE_SEQUENCE: {
                        unpackSequence(data, baseOffset, name, event);
                        break;
                             }
                    // Struct elements follow the 12-byte prefix; each struct begins with its own
                    // length word, which advances offset to the next element.
                    case BrokerTypeDef.FIELD_TYPE_STRUCT: {
                        event.setSequenceFieldSize(name, seq_len);

                        // Offset to the element
                        offset = offset + LOC_SEQUENCE_DATA;

                        for (int i = 0; i < seq_len; i++) {
                            unpackStructValue(data, offset,
                                    event.getStructFieldAsEvent(name + "[" + i + "]"));
                            // Advance past this element's struct
                            offset += unpackInteger(data, offset);
                        }
                        break;
                              }
                }
                break;
                          }
            // The struct is unpacked into the event's struct field of this name.
            case BrokerTypeDef.FIELD_TYPE_STRUCT: {
                unpackStructValue(data, offset,
                        event.getStructFieldAsEvent(name));
                break;
                           }
        }
    }

    /**
     * Unpacks a struct value.
     */
    protected static void unpackStructValue(byte[] data, int offset,
                                            ReflectEvent struct)
            throws BrokerException {

        // Unpack num fields
        short numFields = unpackShort(data, offset + LOC_STRUCT_NUM_FIELDS);

        // Offset to the data
        offset = offset + LOC_STRUCT_DATA;

        // Each field length is read before unpackField because unpackField works on its own copy
        // of the offset and returns nothing; the struct's own length word at +0 is not needed
        // here.
        for (int i = 0; i < numFields; i++) {
            int length = unpackInteger(data, offset);
            unpackField(data, offset, struct);
            offset += length;
        }
    }

    /**
     * Unpacks a sequence.
     */
    protected static void unpackSequence(byte[] data, int offset, String name,
                                         ReflectEvent event)
            throws BrokerException {

        // Unpack element count
        int seq_len = unpackInteger(data, offset + LOC_SEQUENCE_COUNT);
        checkSequenceLength(data, offset, seq_len);

        // Unpack element type
        short seq_type = unpackShort(data, offset + LOC_SEQUENCE_TYPE);

        // The sequence size is recorded before any element is stored.
        event.setSequenceFieldSize(name, seq_len);

        // Offset to the data
        offset = offset + LOC_SEQUENCE_DATA;

        switch (seq_type) {
            case BrokerTypeDef.FIELD_TYPE_BYTE: {
                // Bytes are not copied here: the packed buffer itself is passed, with the element
                // start in the position where the other cases pass 0.
                event.setByteSeqField(name, offset, -1, seq_len, data);
                offset = offset + seq_len;

                // Pad to 4-byte boundary
                offset = round4(offset);
                break;
                                 }
            case BrokerTypeDef.FIELD_TYPE_SHORT: {
                short[] values = new short[seq_len];
                // Each loop advances offset by the element width, and round4 then skips the
                // padding that the packer added; 3 shorts starting at +12 end at 18, which rounds
                // to 20.
                for (int i = 0; i < values.length; i++, offset += 2) {
                    values[i] = unpackShort(data, offset);
                }
                event.setShortSeqField(name, 0, -1, seq_len, values);

                // Pad to 4-byte boundary
                offset = round4(offset);
                break;
                                  }
            case BrokerTypeDef.FIELD_TYPE_INT: {
                int[] values = new int[seq_len];
                for (int i = 0; i < values.length; i++, offset += 4) {
                    values[i] = unpackInteger(data, offset);
                }
                event.setIntegerSeqField(name, 0, -1, seq_len, values);

                // Pad to 4-byte boundary
                offset = round4(offset);
                break;
                                     }
            case BrokerTypeDef.FIELD_TYPE_LONG: {
                long[] values = new long[seq_len];
                for (int i = 0; i < values.length; i++, offset += 8) {
                    values[i] = unpackLong(data, offset);
                }
                event.setLongSeqField(name, 0, -1, seq_len, values);

                // Pad to 4-byte boundary
                offset = round4(offset);
                break;
                                  }
            case BrokerTypeDef.FIELD_TYPE_FLOAT: {
                float[] values = new float[seq_len];
                for (int i = 0; i < values.length; i++, offset += 4) {
                    values[i] = unpackFloat(data, offset);
                }

                // Pad to 4-byte boundary
                offset = round4(offset);
                event.setFloatSeqField(name, 0, -1, seq_len, values);
                break;
                                   }
            case BrokerTypeDef.FIELD_TYPE_DOUBLE: {
                double[] values = new double[seq_len];
                for (int i = 0; i < values.length; i++, offset += 8) {
                    values[i] = unpackDouble(data, offset);
                }

                // Pad to 4-byte boundary
                offset = round4(offset);
                event.setDoubleSeqField(name, 0, -1, seq_len, values);
                break;
                                    }
            case BrokerTypeDef.FIELD_TYPE_BOOLEAN: {
                boolean[] values = new boolean[seq_len];
                for (int i = 0; i < values.length; i++, offset += 1) {
                    // Only a byte equal to 1 reads as true here.
                    values[i] = (data[offset] == 1) ? true: false;
                }
                event.setBooleanSeqField(name, 0, -1, seq_len, values);

                // Pad to 4-byte boundary
                offset = round4(offset);
                break;
                                     }
            case BrokerTypeDef.FIELD_TYPE_DATE: {
                BrokerDate[] values = new BrokerDate[seq_len];
                for (int i = 0; i < values.length; i++, offset += 8) {
                    values[i] = new BrokerDate(unpackLong(data, offset));
                }

                // Pad to 4-byte boundary
                offset = round4(offset);
                event.setDateSeqField(name, 0, -1, seq_len, values);
                break;
                                  }
            case BrokerTypeDef.FIELD_TYPE_CHAR: {
                char[] values = new char[seq_len];
                for (int i = 0; i < values.length; i++, offset += 1) {
                    // Masked to 0..255 as in unpackField, so bytes above 127 keep their unsigned
                    // value.
                    values[i] = (char) (data[offset] & 0xff);
                }

                // Pad to 4-byte boundary
                offset = round4(offset);
                event.setCharSeqField(name, 0, -1, seq_len, values);
                break;
                                   }
            case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR: {
                char[] values = new char[seq_len];
                for (int i = 0; i < values.length; i++, offset += 2) {
                    values[i] = (char) unpackShort(data, offset);
                }

                // Pad to 4-byte boundary
                offset = round4(offset);
                event.setUCCharSeqField(name, 0, -1, seq_len, values);
                break;
                                      }
            case BrokerTypeDef.FIELD_TYPE_STRING: {
                String[] values = new String[seq_len];
                for (int i = 0; i < values.length; i++) {
                    // Each string element starts with its length, which includes the 4-byte word;
                    // round4(offset + len) skips to the next aligned element, so len 9 from offset
                    // 12 gives round4(21) = 24.
                    int len = unpackInteger(data, offset + LOC_STRING_LENGTH);
                    values[i] = unpackString8(data, offset + LOC_STRING_DATA,
                                len - LOC_STRING_DATA);

                    offset = round4(offset + len);
                }
                event.setStringSeqField(name, 0, -1, seq_len, values);
                break;
                                      }
            case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING: {
                String[] values = new String[seq_len];
                for (int i = 0; i < values.length; i++) {
                    int len = unpackInteger(data, offset + LOC_STRING_LENGTH);
                    values[i] = unpackString16(data, offset + LOC_STRING_DATA,
                                len - LOC_STRING_DATA);

                    offset = round4(offset + len);
                }
                event.setUCStringSeqField(name, 0, -1, seq_len, values);
                break;
                                       }
            case BrokerTypeDef.FIELD_TYPE_SEQUENCE: {
                // "values" is actually an array of nested sequence objects,
                // which we never look at since offset is adjusted for each nested
                // sequence while unpacking.
                Object[] values = null;
                values = new Object[seq_len];

                for (int i = 0; i < values.length; i++) {
                    // Each inner sequence starts with its length word; it is unpacked under
                    // name[i], and the offset then jumps past it to the next 4-byte boundary.
                    int len = unpackInteger(data, offset);
                    unpackSequence(data, offset, name + "[" + i + "]", event);
                    offset = round4(offset + len);
                }
                break;
                               }
            case BrokerTypeDef.FIELD_TYPE_STRUCT: {
                NativeStruct[] values = new NativeStruct[seq_len];
                for (int i = 0; i < values.length; i++) {
                    // Each struct element is read into the struct field name[i], then skipped by
                    // its own length word rounded up to 4.
                    int len = unpackInteger(data, offset);
                    unpackStructValue(data, offset,
                            event.getStructFieldAsEvent(name + "[" + i + "]"));
                    offset = round4(offset + len);
                }
                break;
                               }
        }
    }

    // Every packed element occupies at least one byte of the buffer
    private static void checkSequenceLength(byte[] data, int offset, int seq_len)
            throws BrokerException {
        // Since every element takes at least one byte, a count larger than the bytes left after
        // offset must be corrupt; with 100 bytes and offset 60, any count above 40 or below 0 is
        // rejected.
        if (seq_len < 0 || seq_len > data.length - offset) {
            throw new BrokerCorruptDataException(9457, BrokerException.MINOR_CORRUPT_EVENT);
        }
    }

    // Wrappers on other packer and unpacker methods
    private static int packShort(byte[] data, int offset, short value) {
        // Each pack wrapper returns the offset just past what it wrote; for packShort, that is
        // offset + 2, which the offset arithmetic in packField and packSequenceValue relies on.
        return NativePacker.packShort(data, offset, value);
    }

    private static int packInteger(byte[] data, int offset, int value) {
        return NativePacker.packInteger(data, offset, value);
    }

    private static int packLong(byte[] data, int offset, long value) {
        return NativePacker.packLong(data, offset, value);
    }

    private static int packFloat(byte[] data, int offset, float value) {
        return NativePacker.packFloat(data, offset, value);
    }

    private static int packDouble(byte[] data, int offset, double value) {
        return NativePacker.packDouble(data, offset, value);
    }

    private static int packChar8(byte[] data, int offset, char value) {
        return NativePacker.packChar8(data, offset, value);
    }

    private static int packString8(byte[] data, int offset, String value) {
        return NativePacker.packString8(data, offset, value);
    }

    private static int packString16(byte[] data, int offset, String value) {
        return NativePacker.packString16(data, offset, value);
    }

    private static int packString16AsA(byte[] data, int offset, String value) {
        return NativePacker.packString16AsA(data, offset, value);
    }

    private static short unpackShort(byte[] data, int offset) {
        return NativePacker.unpackShort(data, offset);
    }

    private static int unpackInteger(byte[] data, int offset) {
        return NativePacker.unpackInteger(data, offset);
    }

    private static long unpackLong(byte[] data, int offset) {
        return NativePacker.unpackLong(data, offset);
    }

    private static float unpackFloat(byte[] data, int offset) {
        return NativePacker.unpackFloat(data, offset);
    }

    private static double unpackDouble(byte[] data, int offset) {
        return NativePacker.unpackDouble(data, offset);
    }

    private static String unpackString8(byte[] data, int offset, int byteLength) {
        return NativePacker.unpackString8(data, offset, byteLength);
    }

    private static String unpackString16(byte[] data, int offset, int byteLength) {
        return NativePacker.unpackString16(data, offset, byteLength);
    }

    private static String unpackString16FromA(byte[] data, int offset, int byteLength) {
        return NativePacker.unpackString16FromA(data, offset, byteLength);
    }

    /**
     * round4 is used where only an offset is computed, as during unpacking, and pad4 where the
     * packer advances through the buffer.
     */
    private static int round4(int x) {
        return NativePacker.round4(x);
    }

    private static int pad4(byte[] data, int offset) {
        return NativePacker.pad4(data, offset);
    }

    /**
     * Maps a value from 0 to 15 to its lowercase hexadecimal digit as an ASCII byte.
     */
    protected static final byte[] hexDigits = {
            (byte) '0', (byte) '1', (byte) '2', (byte) '3',
            (byte) '4', (byte) '5', (byte) '6', (byte) '7',
            (byte) '8', (byte) '9', (byte) 'a', (byte) 'b',
            (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f'
    };

    /**
     * Uppercase digits at indices 0 to 15, followed by lowercase digits at 16 to 31.
     */
    protected static final String hexChars =
            "0123456789ABCDEF0123456789abcdef";

    /**
     * Uppercase hexadecimal digits only, each at the index equal to its digit value.
     */
    protected static final String hex = "0123456789ABCDEF";
}
