package com.wm.util.sync;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A mutual-exclusion lock that the thread holding it may take again (each lock needs an unlock).
 */
public class WmMutex {

    private final ReentrantLock lock = new ReentrantLock();

    public void lock() {
        lock.lock();
    }

    public void unlock() {
        // ReentrantLock throws IllegalMonitorStateException when the calling thread does not hold
        // the lock.
        lock.unlock();
    }

    /** @return whether the calling thread holds the lock. */
    public boolean isAcquired() {
        // This says only whether this thread holds the lock, not whether another thread does.
        return lock.isHeldByCurrentThread();
    }
}
