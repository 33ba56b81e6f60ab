package com.wm.util;

import java.util.Vector;

/**
 * A growable list of objects (a Vector).
 */
public class List extends Vector {

    /**
     * Version of the serialized form; change it only when that form changes.
     */
    private static final long serialVersionUID = 1L;

    public List() {
        super();
    }

    public List(int size) {
        super(size);
    }
}
