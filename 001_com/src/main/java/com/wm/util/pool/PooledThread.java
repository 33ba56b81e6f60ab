package com.wm.util.pool;

/**
 * A thread of a ThreadPool: runTarget has it run a Runnable, after which it goes back to its
 * pool.
 */
public class PooledThread implements PooledObject, Runnable {

    private final ObjectPool pool;
    private final Thread thread;
    private Runnable target;
    private boolean done;

    public PooledThread(ObjectPool pool, String name) {
        this.pool = pool;
        // The thread starts at once and waits in run until runTarget gives it work.
        this.thread = newThread(this);
        thread.setName(name);
        // As a daemon, an idle pool thread does not keep the JVM running.
        thread.setDaemon(true);
        thread.start();
    }

    /** @return the thread that runs the targets; subclasses may make their own kind. */
    public Thread newThread(Runnable target) {
        return new Thread(target);
    }

    /** Runs target on this thread, then returns the thread to its pool. */
    public synchronized void runTarget(Runnable target) {
        this.target = target;
        notifyAll();
    }

    public void run() {
        while (true) {
            Runnable r;
            synchronized (this) {
                // The thread waits for a target or for destroy; the check on done comes first, so
                // destroy wins over a pending target.
                while (target == null && !done) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (done)
                    return;
                r = target;
            }
            try {
                r.run();
            } catch (RuntimeException e) {
                // A RuntimeException from the target is printed, and the thread goes on serving.
                e.printStackTrace();
            } finally {
                synchronized (this) {
                    // target is cleared before the thread goes back to the pool, so a target set
                    // by the next runTarget is not wiped out.
                    target = null;
                }
                pool.release(this);
            }
        }
    }

    public synchronized void destroy() {
        done = true;
        notifyAll();
    }
}
