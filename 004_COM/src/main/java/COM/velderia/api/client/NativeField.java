package COM.velderia.api.client;

/**
 * The <code>NativeField</code> class represents one named, typed value of a native event: a
 * primitive value (boxed), and through its subclasses a structure or a sequence.
 */
public class NativeField
{
    /**
     * The name of the field (null for an element of a sequence).
     */
    protected String name;

    /**
     * The broker type code of the field.
     */
    protected short type;

    /**
     * The value: a boxed primitive, <code>String</code> or <code>BrokerDate</code>; the struct
     * itself for a <code>NativeStruct</code>; a <code>NativeSequence</code> for a sequence.
     */
    protected Object value;

    /**
     * The packing hints of the field.
     */
    protected short packHints;

    public NativeField()
    {
    }

    /**
     * packHints is not set here and stays 0 until assigned.
     */
    public NativeField(String name, short type, Object value)
    {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public short getType()
    {
        return type;
    }

    /**
     * Gets the value of the field, which must be of the given type.
     */
    public Object getValue(short type) throws BrokerException
    {
        // The type code must match exactly. A mismatch throws before the value is read, so a
        // caller never gets a value cast as the wrong kind. The set path uses its own error code,
        // 9481, so the two failures can be told apart.
        if (this.type != type) {
            throw new BrokerFieldTypeMismatchException(9480, BrokerException.MINOR_FIELD_TYPE_MISMATCH, name, this.type);
        }
        return value;
    }

    /**
     * Sets the value of the field, which must be of the given type.
     */
    public void setValue(Object value, short type) throws BrokerException
    {
        if (this.type != type) {
            throw new BrokerFieldTypeMismatchException(9481, BrokerException.MINOR_FIELD_TYPE_MISMATCH, name, this.type);
        }
        this.value = value;
    }

    /**
     * The number of members; a field that is not a structure has none.
     */
    public int getFieldCount() throws BrokerException
    {
        // Structures override this. Primitives and sequences keep the count of 0.
        return 0;
    }

    public boolean isPrimitive()
    {
        return NativeType.isPrimitive(type);
    }

    public boolean isSequence()
    {
        return type == BrokerTypeDef.FIELD_TYPE_SEQUENCE;
    }

    public boolean isStruct()
    {
        return type == BrokerTypeDef.FIELD_TYPE_STRUCT;
    }

    // An event field is a structure with type code 32767.
    public boolean isStructOrEvent()
    {
        return type == BrokerTypeDef.FIELD_TYPE_STRUCT || type == BrokerTypeDef.FIELD_TYPE_EVENT;
    }

    /**
     * Duplicates the field. Dates are copied; the other values cannot change.
     */
    protected Object duplicate() throws BrokerException
    {
        NativeField field = new NativeField(name, type,
                                            value instanceof BrokerDate ? new BrokerDate((BrokerDate) value) : value);
        // The constructor takes no packing hints, so they are copied separately. Without this line
        // the copy would carry hints of 0.
        field.packHints = packHints;
        return field;
    }
}
