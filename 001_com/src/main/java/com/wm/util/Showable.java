package com.wm.util;

/**
 * Something that can show itself as a record of values (for display).
 */
public interface Showable {

    /**
     * Returns the values to show, as a record kept in insertion order.
     */
    Values getView();
}
