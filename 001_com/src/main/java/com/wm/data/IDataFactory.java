package com.wm.data;

import com.wm.util.Values;

/**
 * Makes IData objects.
 */
public class IDataFactory {

    /** @return a new empty IData. */
    public static IData create() {
        return new Values();
    }

    /** @return a new empty IData with room for size elements. */
    public static IData create(int size) {
        return new Values(size);
    }

    /** @return a new IData holding the {key, value} rows given, in order. */
    public static IData create(Object[][] pairs) {
        return new Values(pairs);
    }
}
