package com.wm.util;

import java.util.HashMap;

/**
 * A two-way map between names and int values.
 */
public class IntEnum {

    /**
     * Values by name: a name appears once, and the last addInt for it wins.
     */
    private final HashMap byName = new HashMap();
    private final HashMap byValue = new HashMap();
    private final int undefined;

    /** @param undefined the value getInt gives for an unknown name. */
    public IntEnum(int undefined) {
        this.undefined = undefined;
    }

    /** Adds a name; the first name added for a value is the one getString gives. */
    public synchronized void addInt(String name, int value) {
        // Adding a name again moves it to the new value, but its entry under the old value stays,
        // so getString of the old value still returns it.
        byName.put(name, Integer.valueOf(value));
        // Later names for a value are aliases that getInt resolves, but they never replace the
        // first name that getString returns.
        if (!byValue.containsKey(Integer.valueOf(value)))
            byValue.put(Integer.valueOf(value), name);
    }

    /** @return the value of the name, or the undefined value. */
    public synchronized int getInt(String name) {
        Integer i = (Integer) byName.get(name);
        // A null name or an unknown name both give the undefined value.
        return i == null ? undefined : i.intValue();
    }

    /** @return the value of the name, or def for an unknown name. */
    public synchronized int getInt(String name, int def) {
        Integer i = (Integer) byName.get(name);
        return i == null ? def : i.intValue();
    }

    /** @return the name of the value, or def for an unknown value. */
    public synchronized String getString(int value, String def) {
        String s = (String) byValue.get(Integer.valueOf(value));
        return s == null ? def : s;
    }

    /** @return the name of the value, or null. */
    public synchronized String getString(int value) {
        return (String) byValue.get(Integer.valueOf(value));
    }
}
