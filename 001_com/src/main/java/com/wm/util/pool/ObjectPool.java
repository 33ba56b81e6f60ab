package com.wm.util.pool;

import java.util.ArrayList;

/**
 * A pool of between min and max objects, made by createObject as needed. allocate waits while
 * all max are in use.
 */
public abstract class ObjectPool {

    protected final int min;
    protected final int max;
    protected final String name;
    private final ArrayList free = new ArrayList();
    private final ArrayList all = new ArrayList();
    private boolean closed;

    protected ObjectPool(int min, int max, String name) {
        this.min = min;
        // max is at least 1, so allocate can always make a first object; min is kept as given.
        this.max = Math.max(1, max);
        this.name = name;
    }

    /** @return a new object for the pool. */
    public abstract PooledObject createObject();

    /** @return a free object, made if fewer than max exist; waits while all are in use. */
    public synchronized PooledObject allocate() {
        while (true) {
            if (closed)
                throw new IllegalStateException(name + " released");
            // Free objects are reused last in, first out, before any new one is made.
            if (!free.isEmpty())
                return (PooledObject) free.remove(free.size() - 1);
            if (all.size() < max) {
                PooledObject o = createObject();
                all.add(o);
                return o;
            }
            try {
                // All max objects are out: wait for release or releaseAll to notify, then check
                // again.
                wait();
            } catch (InterruptedException e) {
                // The interrupt flag is set again so the caller can still see it.
                Thread.currentThread().interrupt();
                throw new IllegalStateException(name + ": interrupted while waiting for an object");
            }
        }
    }

    /** Gives an object back; beyond min free ones it is destroyed. */
    public synchronized void release(PooledObject o) {
        // An object given back after releaseAll, or not made by this pool, is destroyed and not
        // kept.
        if (closed || !all.contains(o)) {
            o.destroy();
            return;
        }
        // At least one free object is kept, and the count never drops below min. With min 2, two
        // free and three in all, the returned object is destroyed.
        if (free.size() >= Math.max(min, 1) && all.size() > min) {
            all.remove(o);
            o.destroy();
        } else {
            free.add(o);
        }
        notifyAll();
    }

    /** Destroys every object; the pool hands out no more. */
    public synchronized void releaseAll() {
        closed = true;
        for (int i = 0; i < all.size(); i++)
            ((PooledObject) all.get(i)).destroy();
        all.clear();
        free.clear();
        notifyAll();
    }

    public synchronized String toString() {
        return name + " [" + all.size() + " objects, " + free.size() + " free, max " + max + "]";
    }
}
