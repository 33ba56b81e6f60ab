package COM.velderia.api.client;

import java.util.ArrayList;
import java.util.List;

/**
 * The native form of an event: its type name, id, body struct and envelope struct. Fields are
 * addressed by names such as <code>a</code>, <code>a.b</code>, <code>a[2]</code>,
 * <code>a[1][2].b</code>; with envelope access on, names starting with <code>_env.</code> address
 * the envelope.
 */
public class NativeEvent
{
    private String event_type_name;
    private long event_id;
    private NativeStruct body;
    private NativeStruct envelope;

    public NativeEvent(String event_type_name)
    {
        // Five body fields are expected by default.
        this(event_type_name, (short) 5);
    }

    /**
     * @param capacity The number of body fields expected.
     */
    public NativeEvent(String event_type_name, short capacity)
    {
        this.event_type_name = event_type_name;
        // A capacity below 1 is raised to 1.
        body = new NativeStruct("", capacity < 1 ? 1 : capacity, (short) 0);
        envelope = new NativeStruct("_env");
    }

    /**
     * A deep copy of another event.
     */
    public NativeEvent(NativeEvent other) throws BrokerException
    {
        event_type_name = other.event_type_name;
        event_id = other.event_id;
        body = (NativeStruct) other.body.duplicate();
        envelope = (NativeStruct) other.envelope.duplicate();
    }

    public String getEventTypeName() { return event_type_name; }
    public void setEventTypeName(String name) { event_type_name = name; }
    public long getEventId() { return event_id; }
    public void setEventId(long id) { event_id = id; }
    public NativeStruct getBody() { return body; }
    public void setBody(NativeStruct body) { this.body = body; }
    public NativeStruct getEnvelope() { return envelope; }
    public void setEnvelope(NativeStruct envelope) { this.envelope = envelope; }
    public NativeFieldIterator getBodyIterator() { return body.getIterator(); }
    public NativeFieldIterator getEnvelopeIterator() { return envelope.getIterator(); }

    /**
     * Clears the fields of the body.
     */
    public void clear()
    {
        // Only the body is cleared; the envelope keeps its fields.
        body.clear();
    }

    //
    // field names
    //

    // One part of a field name: a member name and the indices that follow it.
    private static final class Part
    {
        /**
         * indices is empty for a plain member.
         */
        String name;
        int[] indices;
    }

    /**
     * "a[1][2].b" gives the parts {a, [1, 2]} and {b, []}. An empty segment, as in "", ".a",
     * "a..b" or "a.", is an invalid name.
     */
    private static List<Part> parse(String field_name) throws BrokerException
    {
        List<Part> parts = new ArrayList<Part>();
        int i = 0, n = field_name.length();
        while (true) {
            int start = i;
            while (i < n && field_name.charAt(i) != '.' && field_name.charAt(i) != '[') {
                i++;
            }
            if (i == start) {
                throw new BrokerInvalidFieldNameException(9482, BrokerException.MINOR_EXPECTING_SEQUENCE_END, field_name);
            }
            Part part = new Part();
            part.name = field_name.substring(start, i);
            List<Integer> indices = new ArrayList<Integer>();
            while (i < n && field_name.charAt(i) == '[') {
                int close = field_name.indexOf(']', i);
                if (close < 0) {
                    throw new BrokerInvalidFieldNameException(9483, BrokerException.MINOR_EXPECTING_SEQUENCE_END, field_name);
                }
                try {
                    // Spaces inside the brackets are allowed: "a[ 2 ]" is index 2.
                    int index = Integer.parseInt(field_name.substring(i + 1, close).trim());
                    // A negative index is out of range, while a non-number is an invalid name.
                    if (index < 0) {
                        throw new BrokerOutOfRangeException(9484, BrokerException.MINOR_SEQUENCE_INDEX_OUT_OF_BOUNDS, field_name);
                    }
                    indices.add(index);
                }
                catch (NumberFormatException ex) {
                    throw new BrokerInvalidFieldNameException(9485, BrokerException.MINOR_EXPECTING_SEQUENCE_END, field_name);
                }
                i = close + 1;
            }
            part.indices = new int[indices.size()];
            for (int k = 0; k < part.indices.length; k++) {
                part.indices[k] = indices.get(k);
            }
            parts.add(part);
            if (i == n) {
                return parts;
            }
            // After a name and its indices only '.' or the end may follow, so "a[1]b" is rejected.
            if (field_name.charAt(i) != '.') {
                throw new BrokerInvalidFieldNameException(9486, BrokerException.MINOR_EXPECTING_SEQUENCE_END, field_name);
            }
            i++;
        }
    }

    // The struct a name starts in; drops a leading "_env" part when the envelope is addressed.
    private NativeStruct root(List<Part> parts, boolean envelope_access)
    {
        // "_env" is dropped only with envelope access on and no index on it; otherwise it is an
        // ordinary body member. The list is changed in place, so "_env" alone leaves it empty.
        if (envelope_access && parts.get(0).name.equals("_env") && parts.get(0).indices.length == 0) {
            parts.remove(0);
            return envelope;
        }
        return body;
    }

    // The struct that holds the last part of the name, or null if part of the way is not set.
    private NativeStruct parent(String field_name, List<Part> parts, NativeStruct struct, boolean create)
        throws BrokerException
    {
        // Every part but the last must be a struct, or an element of a sequence of structs.
        for (int i = 0; i < parts.size() - 1; i++) {
            Part part = parts.get(i);
            NativeField field = struct.getField(part.name);
            if (part.indices.length > 0) {
                if (field == null) {
                    if (!create) {
                        return null;
                    }
                    // A missing indexed member is created as a sequence of structs with one
                    // dimension per index, so "a[1][2].b" makes a two-dimensional a.
                    field = new NativeSequenceField(part.name, BrokerTypeDef.FIELD_TYPE_STRUCT, part.indices.length, (short) 0);
                    struct.setField(field);
                }
                if (!(field instanceof NativeSequenceField)) {
                    throw new BrokerFieldTypeMismatchException(9487, BrokerException.MINOR_CANNOT_ACCESS_NON_SEQUENCE, field_name);
                }
                NativeSequenceField seq = (NativeSequenceField) field;
                field = seq.elementExists(part.indices) ? seq.getElementValue(part.indices) : null;
                if (field == null) {
                    if (!create) {
                        return null;
                    }
                    // A missing element becomes an empty struct.
                    field = new NativeStruct("");
                    seq.setElementValue(part.indices, field);
                }
            }
            else if (field == null) {
                if (!create) {
                    return null;
                }
                field = new NativeStruct(part.name);
                struct.setField(field);
            }
            // A basic field on the way, as in "a.b" when a is an int, is a type mismatch, not a
            // missing field.
            if (!(field instanceof NativeStruct)) {
                throw new BrokerFieldTypeMismatchException(9488, BrokerException.MINOR_CANNOT_ACCESS_PART_OF_BASIC, field_name);
            }
            struct = (NativeStruct) field;
        }
        return struct;
    }

    // The field a name addresses, or null if it is not set.
    private NativeField find(String field_name, boolean envelope_access) throws BrokerException
    {
        // Null or "" always gives the body, even with envelope access on.
        if (field_name == null || field_name.length() == 0) {
            return body;
        }
        List<Part> parts = parse(field_name);
        NativeStruct struct = root(parts, envelope_access);
        // Only "_env" alone empties the list; it addresses the whole envelope.
        if (parts.isEmpty()) {
            return struct;
        }
        struct = parent(field_name, parts, struct, false);
        if (struct == null) {
            return null;
        }
        Part last = parts.get(parts.size() - 1);
        NativeField field = struct.getField(last.name);
        // A missing member gives null; an unindexed one is returned whatever its type.
        if (field == null || last.indices.length == 0) {
            return field;
        }
        if (!(field instanceof NativeSequenceField)) {
            throw new BrokerFieldTypeMismatchException(9489, BrokerException.MINOR_CANNOT_ACCESS_NON_SEQUENCE, field_name);
        }
        NativeSequenceField seq = (NativeSequenceField) field;
        // An element the sequence does not hold reads as not set rather than an error.
        if (!seq.elementExists(last.indices)) {
            return null;
        }
        return seq.getElementValue(last.indices);
    }

    //
    // access to fields
    //

    /**
     * Gets a field as a <code>BrokerField</code>: a struct's value is the <code>NativeStruct</code>,
     * a sequence's the <code>NativeSequence</code>. Returns <code>BrokerField.NOT_FOUND</code> if
     * the field is not set.
     */
    public BrokerField getField(String field_name, boolean envelope_access) throws BrokerException
    {
        NativeField field = find(field_name, envelope_access);
        if (field == null) {
            // A missing field is reported by value here, where getFieldType throws instead.
            return BrokerField.NOT_FOUND;
        }
        return new BrokerField(field.type, field.value);
    }

    public boolean isFieldSet(String field_name) throws BrokerException
    {
        // Envelope access is always on here, so "_env." names reach the envelope.
        return find(field_name, true) != null;
    }

    public short getFieldType(String field_name) throws BrokerException
    {
        NativeField field = find(field_name, true);
        if (field == null) {
            throw new BrokerFieldNotFoundException(9490, BrokerException.MINOR_FIELD_NOT_FOUND, field_name);
        }
        return field.type;
    }

    /**
     * The names of the members of the struct a name addresses (the body for null or "").
     */
    public String[] getFieldNames(String field_name) throws BrokerException
    {
        NativeField field = find(field_name, true);
        if (field == null) {
            throw new BrokerFieldNotFoundException(9491, BrokerException.MINOR_FIELD_NOT_FOUND, field_name);
        }
        if (!(field instanceof NativeStruct)) {
            throw new BrokerFieldTypeMismatchException(9492, BrokerException.MINOR_CANNOT_ACCESS_PART_OF_BASIC, field_name);
        }
        return ((NativeStruct) field).getFieldNames();
    }

    /**
     * Sets a field, creating the structs on the way to it. A struct or event value
     * (type 130 or 32767) is a <code>NativeStruct</code> and is copied.
     */
    public void setField(String field_name, short field_type, Object value, boolean envelope_access)
        throws BrokerException
    {
        List<Part> parts = parse(field_name);
        NativeStruct struct = root(parts, envelope_access);
        // The name "_env" alone cannot replace the whole envelope.
        if (parts.isEmpty()) {
            throw new BrokerInvalidFieldNameException(9493, BrokerException.MINOR_EXPECTING_SEQUENCE_END, field_name);
        }
        struct = parent(field_name, parts, struct, true);
        Part last = parts.get(parts.size() - 1);
        Object stored = value;
        // Struct and event values are stored as duplicates carrying field_type; any other value is
        // stored as given.
        if (field_type == BrokerTypeDef.FIELD_TYPE_STRUCT || field_type == BrokerTypeDef.FIELD_TYPE_EVENT) {
            if (!(value instanceof NativeStruct)) {
                throw new BrokerFieldTypeMismatchException(9494, BrokerException.MINOR_PARAM_MISMATCH, field_name);
            }
            NativeStruct copy = (NativeStruct) ((NativeStruct) value).duplicate();
            copy.type = field_type;
            stored = copy;
        }
        if (last.indices.length == 0) {
            // The stored struct takes the member name, so it is found under that name.
            if (stored instanceof NativeStruct) {
                ((NativeStruct) stored).name = last.name;
                struct.setField((NativeStruct) stored);
            }
            else {
                struct.setField(new NativeField(last.name, field_type, stored));
            }
            return;
        }
        // An indexed last part sets one element; a missing sequence is made with field_type as
        // element type and one dimension per index.
        NativeSequenceField seq = sequenceAt(struct, last, field_name, field_type, last.indices.length, true);
        seq.setElementValue(last.indices, stored);
    }

    // The sequence field a part names, created with the given element type if asked.
    private NativeSequenceField sequenceAt(NativeStruct struct, Part part, String field_name,
                                           short elem_type, int rank, boolean create) throws BrokerException
    {
        NativeField field = struct.getField(part.name);
        if (field == null) {
            // An element type of -1 means unknown, so nothing can be created and a missing
            // sequence is not found. The rank is used only when creating.
            if (!create || elem_type == -1) {
                throw new BrokerFieldNotFoundException(9495, BrokerException.MINOR_FIELD_NOT_FOUND, field_name);
            }
            field = new NativeSequenceField(part.name, elem_type, rank, (short) 0);
            struct.setField(field);
        }
        if (!(field instanceof NativeSequenceField)) {
            throw new BrokerFieldTypeMismatchException(9496, BrokerException.MINOR_FIELD_NOT_SEQUENCE, field_name);
        }
        return (NativeSequenceField) field;
    }

    // The last part of a sequence name and the struct holding it; creates the way if asked.
    private NativeStruct sequenceParent(String field_name, List<Part> parts, boolean create)
        throws BrokerException
    {
        // Envelope access is always on here.
        NativeStruct struct = root(parts, true);
        if (parts.isEmpty()) {
            throw new BrokerInvalidFieldNameException(9497, BrokerException.MINOR_EXPECTING_SEQUENCE_END, field_name);
        }
        return parent(field_name, parts, struct, create);
    }

    /**
     * Gets n elements (-1 for all) from offset of the sequence a name addresses, as a
     * <code>BrokerField</code> whose type is the element type and whose value is an array.
     * Returns <code>BrokerField.NOT_FOUND</code> if the sequence is not set.
     */
    public BrokerField getSequenceField(String field_name, int offset, int n, boolean envelope_access)
        throws BrokerException
    {
        List<Part> parts = parse(field_name);
        // Without envelope access the walk starts at the body and "_env" is not dropped.
        NativeStruct struct = envelope_access ? sequenceParent(field_name, parts, false)
                                              : parent(field_name, parts, body, false);
        if (struct == null) {
            return BrokerField.NOT_FOUND;
        }
        Part last = parts.get(parts.size() - 1);
        NativeField field = struct.getField(last.name);
        if (field == null) {
            return BrokerField.NOT_FOUND;
        }
        if (!(field instanceof NativeSequenceField)) {
            throw new BrokerFieldTypeMismatchException(9498, BrokerException.MINOR_FIELD_NOT_SEQUENCE, field_name);
        }
        NativeSequenceField seq = (NativeSequenceField) field;
        Object elements = seq.getElements(last.indices, offset, n);
        if (elements == null) {
            return BrokerField.NOT_FOUND;
        }
        // The element type is asked with one more index than the name gives, set to 0: "m[2]" asks
        // for [2, 0].
        int[] element_indices = new int[last.indices.length + 1];
        System.arraycopy(last.indices, 0, element_indices, 0, last.indices.length);
        return new BrokerField(seq.getElementType(element_indices), elements);
    }

    /**
     * Copies n elements (-1 for all) of an array, from src_offset, into the sequence a name
     * addresses, from dest_offset (-1 makes the sequence the array). Creates the sequence.
     */
    public void setSequenceField(String field_name, short elem_type, int src_offset, int dest_offset, int n,
                                 Object value, boolean envelope_access) throws BrokerException
    {
        List<Part> parts = parse(field_name);
        NativeStruct struct = envelope_access ? sequenceParent(field_name, parts, true)
                                              : parent(field_name, parts, body, true);
        Part last = parts.get(parts.size() - 1);
        // The array fills one dimension below the name, so the sequence gets one more dimension
        // than the name's indices: "m[3]" makes a two-dimensional m and fills row 3.
        NativeSequenceField seq = sequenceAt(struct, last, field_name, elem_type, last.indices.length + 1, true);
        if (value instanceof NativeStruct[]) {
            NativeStruct[] src = (NativeStruct[]) value;
            NativeStruct[] copies = new NativeStruct[src.length];
            for (int i = 0; i < src.length; i++) {
                if (src[i] != null) {
                    copies[i] = (NativeStruct) src[i].duplicate();
                    // Null entries stay null; copies are typed event only for event sequences and
                    // struct otherwise.
                    copies[i].type = elem_type == BrokerTypeDef.FIELD_TYPE_EVENT ? BrokerTypeDef.FIELD_TYPE_EVENT : BrokerTypeDef.FIELD_TYPE_STRUCT;
                }
            }
            value = copies;
        }
        seq.setElements(last.indices, src_offset, dest_offset, n, value);
    }

    public int getSequenceFieldLength(String field_name) throws BrokerException
    {
        List<Part> parts = parse(field_name);
        NativeStruct struct = sequenceParent(field_name, parts, false);
        Part last = parts.get(parts.size() - 1);
        if (struct == null) {
            throw new BrokerFieldNotFoundException(9499, BrokerException.MINOR_FIELD_NOT_FOUND, field_name);
        }
        // Type -1 with no creation means a missing sequence is not found; the rank of 0 is never
        // used.
        return sequenceAt(struct, last, field_name, (short) -1, 0, false).getLength(last.indices);
    }

    /**
     * Sets the length of the sequence a name addresses; creates it with the element type
     * (-1 if not known, then the sequence must exist).
     */
    public void setSequenceFieldLength(String field_name, int length, short elem_type) throws BrokerException
    {
        List<Part> parts = parse(field_name);
        // The way to the sequence is created only when the element type is known.
        NativeStruct struct = sequenceParent(field_name, parts, elem_type != -1);
        Part last = parts.get(parts.size() - 1);
        if (struct == null) {
            throw new BrokerFieldNotFoundException(9500, BrokerException.MINOR_FIELD_NOT_FOUND, field_name);
        }
        sequenceAt(struct, last, field_name, elem_type, last.indices.length + 1, true).setLength(last.indices, length);
    }

    /**
     * Removes a member of a struct; an indexed name resets the element to its default value.
     */
    public void clearField(String field_name, boolean envelope_access) throws BrokerException
    {
        List<Part> parts = parse(field_name);
        NativeStruct struct = root(parts, envelope_access);
        if (parts.isEmpty()) {
            // Reached only for "_env" with envelope access, and clears the whole envelope.
            struct.clear();
            return;
        }
        struct = parent(field_name, parts, struct, false);
        Part last = parts.get(parts.size() - 1);
        if (struct == null || struct.getField(last.name) == null) {
            throw new BrokerFieldNotFoundException(9501, BrokerException.MINOR_FIELD_NOT_FOUND, field_name);
        }
        if (last.indices.length == 0) {
            // A plain member is removed from its struct.
            struct.clearField(last.name);
            return;
        }
        NativeSequenceField seq = sequenceAt(struct, last, field_name, (short) -1, 0, false);
        if (!seq.elementExists(last.indices)) {
            throw new BrokerFieldNotFoundException(9502, BrokerException.MINOR_FIELD_NOT_FOUND, field_name);
        }
        // An element is reset to its type's default, not removed, so the sequence length is
        // unchanged.
        seq.setElementValue(last.indices, defaultValue(seq.getElementType(last.indices)));
    }

    /**
     * Struct, event and other types without a listed default give null.
     */
    private static Object defaultValue(short type)
    {
        switch (type) {
            case BrokerTypeDef.FIELD_TYPE_BYTE: return Byte.valueOf((byte) 0);
            case BrokerTypeDef.FIELD_TYPE_SHORT: return Short.valueOf((short) 0);
            case BrokerTypeDef.FIELD_TYPE_INT: return Integer.valueOf(0);
            case BrokerTypeDef.FIELD_TYPE_LONG: return Long.valueOf(0L);
            case BrokerTypeDef.FIELD_TYPE_FLOAT: return Float.valueOf(0f);
            case BrokerTypeDef.FIELD_TYPE_DOUBLE: return Double.valueOf(0d);
            case BrokerTypeDef.FIELD_TYPE_BOOLEAN: return Boolean.FALSE;
            case BrokerTypeDef.FIELD_TYPE_DATE: return new BrokerDate();
            case BrokerTypeDef.FIELD_TYPE_CHAR:
            case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR: return Character.valueOf((char) 0);
            case BrokerTypeDef.FIELD_TYPE_STRING:
            case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING: return "";
            default: return null;
        }
    }
}
