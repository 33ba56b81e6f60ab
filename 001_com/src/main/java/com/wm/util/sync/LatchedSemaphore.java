package com.wm.util.sync;

/**
 * A signal that stays set once posted until a waiter takes it (or it is reset): a post with no
 * one waiting is not lost.
 */
public class LatchedSemaphore {

    private boolean posted;

    /** Sets the signal and wakes the waiters. */
    public synchronized void semPost() {
        posted = true;
        // Every waiter wakes, but only the first to run clears the signal and returns true; the
        // others wait again.
        notifyAll();
    }

    /** Clears the signal. */
    public synchronized void semReset() {
        posted = false;
    }

    /** Waits until the signal is set, then clears it. */
    public void semWaitReset() throws InterruptedException {
        semWaitReset(0);
    }

    /**
     * Waits until the signal is set or the time is up (0: no limit), then clears it.
     *
     * @return whether the signal was set.
     */
    public synchronized boolean semWaitReset(int millis) throws InterruptedException {
        // For millis of 0 or below, end is never used and the wait has no limit.
        long end = System.currentTimeMillis() + millis;
        while (!posted) {
            long left = end - System.currentTimeMillis();
            if (millis > 0 && left <= 0)
                return false;
            wait(millis > 0 ? left : 0);
        }
        // Clearing here is what makes one post release only one waiter.
        posted = false;
        return true;
    }
}
