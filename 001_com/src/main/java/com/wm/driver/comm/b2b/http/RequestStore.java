package com.wm.driver.comm.b2b.http;

import com.wm.io.comm.IMessage;

import java.util.LinkedList;

/**
 * The replies of a link's send threads, in the order they came, until receive takes them.
 */
public class RequestStore {

    private final LinkedList messages = new LinkedList();

    /**
     * @param size the number of replies expected at once (a hint).
     */
    public RequestStore(int size) {
    }

    public synchronized void putMessage(IMessage msg) {
        // notifyAll wakes every waiting reader; each one checks the queue again in its loop.
        messages.addLast(msg);
        notifyAll();
    }

    public synchronized boolean isMessageAvailable() {
        return !messages.isEmpty();
    }

    /**
     * @param timeout milliseconds to wait for a reply, 0 to wait until one comes.
     * @return the oldest reply, or null when none came in time.
     */
    public synchronized Object getMessage(long timeout) {
        long end = System.currentTimeMillis() + timeout;
        while (messages.isEmpty()) {
            long left = end - System.currentTimeMillis();
            // With timeout 0 this never returns null for lack of time, only when a message
            // (possibly null) arrives or on interrupt.
            if (timeout > 0 && left <= 0)
                return null;
            try {
                wait(timeout > 0 ? left : 0);
            } catch (InterruptedException e) {
                // An interrupt gives null like a timeout, and the thread's interrupt status is
                // left cleared.
                return null;
            }
        }
        // A null can be queued (SocketLink uses it to mark a closed link), so a null return does
        // not always mean a timeout.
        return messages.removeFirst();
    }
}
