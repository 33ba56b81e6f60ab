package com.wm.util.pool;

/**
 * An object handed out by an ObjectPool and given back to it.
 */
public interface PooledObject {

    /** Ends the object when its pool lets it go for good. */
    void destroy();
}
