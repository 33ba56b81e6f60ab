package com.solrator.toolkit.resourcemonitor;

/**
 * Polls a PollableResource every few seconds on a daemon thread and reports to its monitor the
 * events whose level is at least the event trigger.
 */
public class Resource implements Runnable {

    private final int sleepTimeInSeconds;
    private final PollableResource pollable;
    private int eventTrigger;
    private ResourceMonitor monitor;
    /**
     * Volatile because run reads it without the lock; clearing it is what ends the poll loop.
     */
    private volatile Thread thread;

    public Resource(int sleepTimeInSeconds, PollableResource pollable) {
        this.sleepTimeInSeconds = sleepTimeInSeconds;
        this.pollable = pollable;
    }

    /** Only events of this level or higher are reported. */
    public void setEventTrigger(int eventTrigger) {
        this.eventTrigger = eventTrigger;
    }

    void setMonitor(ResourceMonitor monitor) {
        this.monitor = monitor;
    }

    public synchronized void start() {
        if (thread != null)
            return;
        thread = new Thread(this, "Resource poll");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stop() {
        Thread t = thread;
        thread = null;
        if (t != null)
            t.interrupt();
    }

    public void run() {
        // Ends once stop clears thread or a later start replaces it. A thread still inside
        // checkStatus finishes that poll and may report it before leaving.
        while (thread == Thread.currentThread()) {
            ResourceEvent event = pollable.checkStatus(this);
            if (event != null && event.getLevel() >= eventTrigger && monitor != null)
                monitor.fire(event);
            try {
                // Seconds as long milliseconds, so large values do not overflow int; the interrupt
                // from stop ends the sleep at once.
                Thread.sleep(sleepTimeInSeconds * 1000L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
