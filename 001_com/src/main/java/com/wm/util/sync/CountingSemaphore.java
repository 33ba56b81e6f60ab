package com.wm.util.sync;

/**
 * A semaphore holding a count of permits.
 */
public class CountingSemaphore {

    private int count;

    public CountingSemaphore(int count) {
        this.count = count;
    }

    /** Gives a permit back and wakes a waiter. */
    public synchronized void semPost() {
        count++;
        // notify wakes a single waiter, since one permit can satisfy only one.
        notify();
    }

    /**
     * Takes a permit, waiting for one up to millis (0: no limit).
     *
     * @return whether a permit was taken.
     */
    public synchronized boolean semWait(int millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // This loops, because a wakeup can come with no permit free, or another thread can take
        // the permit first.
        while (count <= 0) {
            long left = end - System.currentTimeMillis();
            if (millis > 0 && left <= 0)
                return false;
            // wait(0) has no limit, so millis of 0 or below waits until a post.
            wait(millis > 0 ? left : 0);
        }
        count--;
        return true;
    }
}
