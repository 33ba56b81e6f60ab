package COM.velderia.api.client;

import java.lang.reflect.Field;

/**
 * Wraps a Field object together with a short value that denotes what type
 * of data the field contains.
 */
class ReflectField 
{
    Field field;
    short type;

    ReflectField(Field field)
    {
        this.field = field;
        // The type code is computed once from the declared Java type when the field is wrapped.
        this.type = getFieldTypeCode(field.getType());
    }

    /**
     * Test for type equivalence. A type of -1 matches any type; the plain
     * and unicode forms of strings and chars are treated as equal, as are
     * 32767 and struct.
     * 
     * @param t1 The first field type.
     * @param t2 The second field type.
     * 
     * @return <code>true</code> if the types are equivalent.
     */
    static boolean typeEquals(short t1, short t2)
    {
        if (t1 == t2) return true;
        // a type of -1 matches any type
        if (t1 == -1 || t2 == -1) 
            return true;
        // Each pair is tested in both orders so the result does not depend on argument order.
        if ((t1 == 65 && t2 == 66) 
            || (t1 == 66 && t2 == 65))
            return true;
        if ((t1 == 49 && t2 == 50) 
            || (t1 == 50 && t2 == 49))
            return true;
        // 32767 is matched only against 130, not against other codes.
        if ((t1 == 32767 && t2 == 130) 
            || (t1 == 130 && t2 == 32767))
            return true;
        return false;
    }

    /**
     * Gets the proper type code for the field type.
     * 
     * @param fieldType The class of the field.
     *
     * @return The proper type code for the field type.
     */
    static short getFieldTypeCode(Class fieldType)
    {
        short fieldTypeCode;
        if (fieldType.isPrimitive()) {
            if (fieldType.equals(byte.class)) {
                fieldTypeCode = 1;
            } else if (fieldType.equals(short.class)) {
                fieldTypeCode = 2;
            } else if (fieldType.equals(int.class)) {
                fieldTypeCode = 4;
            } else if (fieldType.equals(long.class)) {
                fieldTypeCode = 8;
            } else if (fieldType.equals(float.class)) {
                fieldTypeCode = 20;
            } else if (fieldType.equals(double.class)) {
                fieldTypeCode = 24;
            } else if (fieldType.equals(boolean.class)) {
                fieldTypeCode = 33;
            } else if (fieldType.equals(char.class)) {
                fieldTypeCode = 50;
            } else {
                // Every Java primitive except void is handled above, so this is reached only for
                // void.class.
                throw new Error("Unknown primitive type: " + fieldType);
            }
        } else if (fieldType.isArray()) {
            // Any array, of whatever component type or dimension, maps to the sequence code.
            fieldTypeCode = 129;
        } else if (fieldType.equals(BrokerDate.class)) {
            fieldTypeCode = 40;
        } else if (fieldType.equals(String.class)) {
            // map string to unicode string by default
            fieldTypeCode = 66;
        } else {
            // default to assuming that the field is a struct
            fieldTypeCode = 130;
        }
        return fieldTypeCode;
    }
    
}
