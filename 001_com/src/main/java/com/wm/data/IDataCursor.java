package com.wm.data;

/**
 * A position in an IData. A new cursor stands before the first element; the moves return false
 * when no element is there, and the cursor then stands nowhere.
 */
public interface IDataCursor {

    /** Moves to the first element. */
    boolean first();

    /** Moves to the first element with this key. */
    boolean first(String key);

    /** Moves to the last element. */
    boolean last();

    /** Moves to the next element (the first one from before the start). */
    boolean next();

    /** Moves to the next element with this key. */
    boolean next(String key);

    /** @return the key at the cursor, or null when the cursor is on no element. */
    String getKey();

    /** @return the value at the cursor, or null when the cursor is on no element. */
    Object getValue();

    /** Replaces the value at the cursor. */
    void setValue(Object value);

    /**
     * Removes the element at the cursor; next() then moves to the element that followed it.
     *
     * @return false when the cursor is on no element.
     */
    boolean delete();

    /**
     * Inserts an element after the cursor (at the end when the cursor is on no element) and
     * moves the cursor onto it.
     */
    void insertAfter(String key, Object value);

    /**
     * Inserts an element before the cursor (at the start when the cursor is on no element) and
     * moves the cursor onto it.
     */
    void insertBefore(String key, Object value);

    /** @return a new cursor on the same element. */
    IDataCursor getCursorClone();

    /** Releases the cursor. */
    void destroy();
}
