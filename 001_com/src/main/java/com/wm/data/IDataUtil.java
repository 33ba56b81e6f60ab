package com.wm.data;

/**
 * Reads and writes IData elements through a cursor.
 */
public class IDataUtil {

    /** @return the value of the key's first element, or null. The cursor moves onto it. */
    public static Object get(IDataCursor cursor, String key) {
        // Only the first element with the key is seen; later duplicates are ignored.
        return cursor.first(key) ? cursor.getValue() : null;
    }

    /** @return the value of the key's first element as a String (its toString()), or null. */
    public static String getString(IDataCursor cursor, String key) {
        Object o = get(cursor, key);
        return o == null ? null : o.toString();
    }

    /**
     * @return the value of the key's first element when it is an IData (an IDataPortable or
     *         ValuesCodable object is converted), else null.
     */
    public static IData getIData(IDataCursor cursor, String key) {
        Object o = get(cursor, key);
        if (o instanceof IDataPortable)
            return ((IDataPortable) o).getAsData();
        if (o instanceof com.wm.util.coder.ValuesCodable)
            return ((com.wm.util.coder.ValuesCodable) o).getValues();
        // The conversions are tried before the plain IData test, so an object that is both gets
        // converted.
        return o instanceof IData ? (IData) o : null;
    }

    /** @return the value of the key's first element when it is an IData[], else null. */
    public static IData[] getIDataArray(IDataCursor cursor, String key) {
        Object o = get(cursor, key);
        return o instanceof IData[] ? (IData[]) o : null;
    }

    /** @return the value of the key's first element when it is a String[], else null. */
    public static String[] getStringArray(IDataCursor cursor, String key) {
        Object o = get(cursor, key);
        return o instanceof String[] ? (String[]) o : null;
    }

    /**
     * @return the value of the key's first element as an int, or def when it is absent or not a
     *         number.
     */
    public static int getInt(IDataCursor cursor, String key, int def) {
        Object o = get(cursor, key);
        // A Number is truncated by intValue, e.g. 2.9 gives 2.
        if (o instanceof Number)
            return ((Number) o).intValue();
        if (o == null)
            return def;
        try {
            // The text is trimmed first, so " 42 " gives 42, while "4.2" or "abc" give def.
            return Integer.parseInt(o.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * @return the value at the cursor as a boolean: Boolean.TRUE or a String "true" (any case).
     */
    public static boolean getBoolean(IDataCursor cursor) {
        Object o = cursor.getValue();
        if (o instanceof Boolean)
            return ((Boolean) o).booleanValue();
        // Any other string is false, e.g. "yes" or "1".
        return o != null && Boolean.valueOf(o.toString().trim()).booleanValue();
    }

    /** @return the value of the key's first element as a boolean, see getBoolean(IDataCursor). */
    public static boolean getBoolean(IDataCursor cursor, String key) {
        // An absent key is false.
        return cursor.first(key) && getBoolean(cursor);
    }

    /**
     * Sets the value of the key's first element, or appends an element. The cursor stands on it
     * afterwards.
     */
    public static void put(IDataCursor cursor, String key, Object value) {
        if (cursor.first(key)) {
            cursor.setValue(value);
        } else {
            // Appends after the last element, so new keys keep the order they were put in.
            cursor.last();
            cursor.insertAfter(key, value);
        }
    }

    /** Removes the key's first element. */
    public static void remove(IDataCursor cursor, String key) {
        if (cursor.first(key))
            cursor.delete();
    }

    /**
     * Puts every element of src into dst: a key dst holds gets the new value, others are
     * appended. A key held more than once in src ends with its last value.
     */
    public static void merge(IData src, IData dst) {
        // A null source or target does nothing.
        if (src == null || dst == null)
            return;
        IDataCursor s = src.getCursor();
        IDataCursor d = dst.getCursor();
        // Each put searches from the first element, so where d stands between puts does not
        // matter.
        while (s.next())
            put(d, s.getKey(), s.getValue());
        s.destroy();
        d.destroy();
    }

    /**
     * Appends every element of src to dst, in order, duplicates included.
     */
    public static void copy(IData src, IData dst) {
        // Neither src nor dst may be null here.
        IDataCursor s = src.getCursor();
        IDataCursor d = dst.getCursor();
        // Starting on the last element makes insertAfter append, and each insert leaves d on the
        // new element, so the order of src is kept.
        d.last();
        while (s.next())
            d.insertAfter(s.getKey(), s.getValue());
        s.destroy();
        d.destroy();
    }
}
