package COM.velderia.api.client;

/**
 * The <code>NativeType</code> class provides convenience functions for
 * mapping between broker type codes and Java classes.
 */
public class NativeType 
{

    /**
     * Gets the expected type code given the class of the object.
     * 
     * @param c The class of the field.
     * 
     * @return The expected type code for the class, or 0 if none.
     */
    public static short getTypeForClass(Class c)
    {
        // Only exact classes match; boxed wrappers and subclasses return 0.
        if (c.equals(boolean.class))
            return 33;
        if (c.equals(byte.class))
            return 1;
        if (c.equals(short.class))
            return 2;
        if (c.equals(int.class))
            return 4;
        if (c.equals(long.class))
            return 8;
        if (c.equals(float.class))
            return 20;
        if (c.equals(double.class))
            return 24;
        // BrokerDate is an object type but maps to a type code like the primitives.
        if (c.equals(BrokerDate.class))
            return 40;
        // char maps to 50 and String to 66, never to 49 or 65, although getClassForType accepts
        // both forms.
        if (c.equals(char.class))
            return 50;
        if (c.equals(String.class))
            return 66;
        if (c.equals(NativeStruct.class))
            return 130;
        return 0;
    }

    /**
     * Gets the expected class given the type code of the field.
     * 
     * @param type The type code of the field.
     * 
     * @return The expected class or <code>Object.class</code> for
     *         unknown types.
     */
    public static Class getClassForType(short type)
    {
        // The reverse of getTypeForClass, but many-to-one: 49 and 50 both give char, and 65 and 66
        // both give String.
        switch (type) {
            case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
                return boolean.class;
            case BrokerTypeDef.FIELD_TYPE_BYTE:
                return byte.class;
            case BrokerTypeDef.FIELD_TYPE_SHORT:
                return short.class;
            case BrokerTypeDef.FIELD_TYPE_INT:
                return int.class;
            case BrokerTypeDef.FIELD_TYPE_LONG:
                return long.class;
            case BrokerTypeDef.FIELD_TYPE_FLOAT:
                return float.class;
            case BrokerTypeDef.FIELD_TYPE_DOUBLE:
                return double.class;
            case BrokerTypeDef.FIELD_TYPE_DATE:
                return BrokerDate.class;
            case BrokerTypeDef.FIELD_TYPE_CHAR:
            case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
                return char.class;
            case BrokerTypeDef.FIELD_TYPE_STRING:
            case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
                return String.class;
            case BrokerTypeDef.FIELD_TYPE_SEQUENCE:
                return NativeSequence.class;
            case BrokerTypeDef.FIELD_TYPE_STRUCT:
                return NativeStruct.class;
            // An unknown type code falls back to Object.class rather than failing.
            default:
                return Object.class;
        }
    }

    /**
     * Indicates whether a type code is primitive.
     * 
     * @return <code>true</code> if the type code is primitive.
     */
    public static boolean isPrimitive(short type)
    {
        // Date and the string types count as primitive here; sequences (129) and structs (130) do
        // not.
        switch (type) {
            case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
            case BrokerTypeDef.FIELD_TYPE_BYTE:
            case BrokerTypeDef.FIELD_TYPE_SHORT:
            case BrokerTypeDef.FIELD_TYPE_INT:
            case BrokerTypeDef.FIELD_TYPE_LONG:
            case BrokerTypeDef.FIELD_TYPE_FLOAT:
            case BrokerTypeDef.FIELD_TYPE_DOUBLE:
            case BrokerTypeDef.FIELD_TYPE_DATE:
            case BrokerTypeDef.FIELD_TYPE_CHAR:
            case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
            case BrokerTypeDef.FIELD_TYPE_STRING:
            case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns the type name for the specified type.
     * 
     * @param type The type of the field.
     * 
     * @return The type name for the specified type.
     */
    public static String getNameForType(short type)
    {
        // Sequence and struct codes have no name here and fall through to "unknown_type".
        switch (type) {
            case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
                return "boolean";
            case BrokerTypeDef.FIELD_TYPE_BYTE:
                return "byte";
            case BrokerTypeDef.FIELD_TYPE_SHORT:
                return "short";
            case BrokerTypeDef.FIELD_TYPE_INT:
                return "int";
            case BrokerTypeDef.FIELD_TYPE_LONG:
                return "long";
            case BrokerTypeDef.FIELD_TYPE_FLOAT:
                return "float";
            case BrokerTypeDef.FIELD_TYPE_DOUBLE:
                return "double";
            case BrokerTypeDef.FIELD_TYPE_CHAR:
                return "char";
            case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
                return "unicode_char";
            case BrokerTypeDef.FIELD_TYPE_STRING:
                return "string";
            case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
                return "unicode_string";
            case BrokerTypeDef.FIELD_TYPE_DATE:
                return "date";
        }
        return "unknown_type";
    }

}
