package com.wm.util;

/**
 * Something that can be marked as destroyed (no longer to be used).
 */
public interface Destroyable {

    /**
     * After this call the object is not to be used again.
     */
    void setDestroyed();
}
