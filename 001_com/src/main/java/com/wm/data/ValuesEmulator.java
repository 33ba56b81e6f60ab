package com.wm.data;

/**
 * Values-style get and put on any IData.
 */
public class ValuesEmulator {

    /** @return the value of the key's first element, or null. */
    public static Object get(IData data, String key) {
        // Each call takes its own cursor and destroys it before returning, so no cursor position
        // carries over between calls.
        IDataCursor c = data.getCursor();
        Object o = IDataUtil.get(c, key);
        c.destroy();
        return o;
    }

    /** @return the value of the key's first element as a String (its toString()), or null. */
    public static String getString(IData data, String key) {
        Object o = get(data, key);
        // Any value that is not a String is turned to text: an Integer 5 gives "5".
        return o == null ? null : o.toString();
    }

    /** Sets the value of the key's first element, or appends an element. */
    public static void put(IData data, String key, Object value) {
        IDataCursor c = data.getCursor();
        IDataUtil.put(c, key, value);
        c.destroy();
    }
}
