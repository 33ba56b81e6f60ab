package COM.velderia.api.client;

/**
 * The thread that <code>BrokerClient.threadedCallbacks(true)</code> starts: it owns the dispatch
 * loop (loop mode 3) and hands every event with a callback to its callback until it is shut down.
 */
class BrokerCBThread extends Thread
{
    private volatile boolean stop;

    BrokerCBThread()
    {
        super("BrokerCBThread");
        // A daemon thread, so a running callback loop does not keep the JVM alive.
        setDaemon(true);
    }

    // Starts the thread.
    void setup()
    {
        start();
    }

    // Ends the loop and waits for the thread to leave it.
    void shutdown()
    {
        // Sets stop first, then breaks a blocking receive, then wakes waiters on loop_lock. This
        // lets both the wait in run and the dispatch loop see stop.
        stop = true;
        BrokerConnection.interruptGetAny();
        synchronized (BrokerClient.loop_lock) {
            BrokerClient.loop_lock.notifyAll();
        }
        // A thread cannot end while it waits for itself, so joining from the callback thread would
        // block for the whole timeout.
        if (Thread.currentThread() != this) {
            try {
                join(BrokerClient.default_timeout);
            }
            catch (InterruptedException ex) {
                // give up waiting
            }
        }
    }

    public void run()
    {
        // Wait until no other dispatch or main loop owns the loop, then take it.
        synchronized (BrokerClient.loop_lock) {
            // Waits while another loop mode owns the loop. shutdown and the other loops' notifyAll
            // wake this wait so it can check again.
            while (BrokerClient.loop_mode != BrokerClient.LOOP_MODE_NONE && !stop) {
                try {
                    BrokerClient.loop_lock.wait();
                }
                catch (InterruptedException ex) {
                    // check again
                }
            }
            if (stop) {
                return;
            }
            // The mode and owner are set under loop_lock, so no other loop can claim the loop at
            // the same time.
            BrokerClient.loop_mode = BrokerClient.LOOP_MODE_THREADED;
            BrokerClient.loop_thread = this;
        }
        try {
            while (!stop) {
                try {
                    BrokerClient.dispatchInternal(-1);
                }
                catch (BrokerInterruptedException ex) {
                    // threadedCallbacks(false) interrupts the loop
                }
                catch (BrokerBadStateException ex) {
                    // no live connection: wait before looking again
                    sleepQuietly();
                }
                catch (BrokerException ex) {
                    // A failure of one client does not end the callback thread.
                    if ((BrokerException.getDiagnostics() & 2) != 0) {
                        System.out.println("Callback thread: " + ex.toCompleteString());
                    }
                }
                // Wakes threads that wait on loop_lock after each dispatch pass.
                synchronized (BrokerClient.loop_lock) {
                    BrokerClient.loop_lock.notifyAll();
                }
            }
        }
        finally {
            // Runs even on unchecked exceptions, so the loop is always released for another mode
            // to take.
            synchronized (BrokerClient.loop_lock) {
                BrokerClient.loop_mode = BrokerClient.LOOP_MODE_NONE;
                BrokerClient.loop_thread = null;
                BrokerClient.loop_lock.notifyAll();
            }
        }
    }

    private void sleepQuietly()
    {
        try {
            // The 100 ms pause keeps the loop from spinning while no connection is live.
            Thread.sleep(100);
        }
        catch (InterruptedException ex) {
            // nothing
        }
    }
}
