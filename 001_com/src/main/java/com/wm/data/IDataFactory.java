package com.wm.data;

/**
 * Makes IData objects.
 */
public class IDataFactory {

    /** @return a new empty IData. */
    public static IData create() {
        // Every factory method makes an ISMemDataImpl, so all IData made here behave alike.
        return new ISMemDataImpl();
    }

    /** @return a new empty IData with room for size elements. */
    public static IData create(int size) {
        return new ISMemDataImpl(size);
    }

    /** @return a new IData holding the {key, value} rows given, in order. */
    public static IData create(Object[][] pairs) {
        return new ISMemDataImpl(pairs);
    }
}
