package com.wm.util.pool;

/**
 * A pool of threads that run the Runnables handed to them (see PooledThread.runTarget).
 */
public class ThreadPool extends ObjectPool {

    public ThreadPool(int min, int max, String name) {
        super(min, max, name);
    }

    public PooledObject createObject() {
        // Every thread gets the pool's name, so they all share one name.
        return new PooledThread(this, name);
    }
}
