package com.wm.data;

/**
 * An ordered set of key/value pairs; a key may appear more than once. It is read and written
 * through a cursor.
 */
public interface IData {

    /**
     * @return a new cursor, not yet on any element.
     */
    IDataCursor getCursor();
}
