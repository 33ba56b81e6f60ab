package com.wm.util;

import java.util.IdentityHashMap;

/**
 * A table keyed by object identity (not equals): each object gets its own entry.
 */
public class OIDTable {

    /**
     * Two equal but distinct objects get separate entries, and a value is found only through the
     * very object it was put with.
     */
    private final IdentityHashMap map = new IdentityHashMap();

    /** @return the value the key held before, or null. */
    public synchronized Object put(Object key, Object value) {
        // A null key is allowed and is kept as its own entry.
        return map.put(key, value);
    }

    public synchronized Object get(Object key) {
        return map.get(key);
    }

    public synchronized Object remove(Object key) {
        return map.remove(key);
    }
}
