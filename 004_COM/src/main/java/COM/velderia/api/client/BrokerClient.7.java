package COM.velderia.api.client;

/**
 * BrokerClient base class for all client classes. This class handles all communication with the broker and event dispatch.
 */
public class BrokerClient {
    /**
     * Default reply timeout in milliseconds, which is 30 seconds.
     */
    static int default_timeout = 30 * 1000;

    /**
     * new String() creates a distinct object, so this monitor is not shared with any equal
     * interned literal.
     */
    static String clients_lock = new String();
    private static BrokerClient[] clients = new BrokerClient[5];
    private static String callbacks_lock;
    private static BrokerCBData[] callbacks;

    static String loop_lock;
    // 0 none, 1 application dispatch, 2 mainloop, 3 callback thread
    static int loop_mode;
    static Thread loop_thread;
    private static int waiting_mainloops;
    private static boolean mainloop_interrupted;
    private static boolean dispatch_interrupted;
    private static boolean threaded_interrupted;
    private static boolean threaded;
    private static BrokerCBThread thread;

    /**
     * When set, the next dispatch notifies dead clients before waiting for events.
     */
    static boolean has_dead_client;

    private int protocol_version;
    protected int event_req_id;
    private long last_unack;
    private BrokerTransactionalClient last_unack_tx;
    private boolean callback_enabled;

    boolean connected;
    boolean dead_session;
    int sess_id;
    BrokerConnection conn;

    /**
     * When set, dispatchInternal ignores a closed connection for this client.
     */
    private boolean destroy_lock_set = false;

    /**
     * Removes the callback method of an object.
     *
     * @param sub_id Event subscription id.
     *
     * @see BrokerCallback
     */
    public void cancelCallbackForSubId(int sub_id) throws BrokerException {
        try {
            if (!connected) {
                throw new BrokerInvalidClientException(7099, 1230);
            }
            // Only the first matching entry is removed, and the session id is not compared.
            synchronized (callbacks_lock) {
                for (int i = 0; i < callbacks.length; ++i) {
                    if (callbacks[i] != null) {
                        if (callbacks[i].client == this) {
                            if (callbacks[i].has_sub_id) {
                                if (callbacks[i].sub_id == sub_id) {
                                    callbacks[i] = null;
                                    break;
                                }

                            }

                        }

                    }

                }

            }

        } catch (BrokerException ex_e) {
            ex_e.tag("BrokerClient.cancelCallbackForSubId");
            throw ex_e;
        }

    }

    /**
     * Removes the callback method of an object.
     *
     * @param tag Transaction tag value
     *
     * @see BrokerCallback
     */
    public void cancelCallbackForTag(int tag) throws BrokerException {
        try {
            if (!connected) {
                throw new BrokerInvalidClientException(6149, 1230);
            }
            // Only the first matching entry is removed, and the session id is not compared.
            synchronized (callbacks_lock) {
                for (int i = 0; i < callbacks.length; ++i) {
                    if (callbacks[i] != null) {
                        if (callbacks[i].client == this) {
                            if (callbacks[i].has_tag) {
                                if (callbacks[i].tag == tag) {
                                    callbacks[i] = null;
                                    break;
                                }

                            }

                        }

                    }

                }

            }

        } catch (BrokerException ex_e) {
            ex_e.tag("BrokerClient.cancelCallbackForTag");
            throw ex_e;
        }

    }

    /**
     * Waits for pending events on an array of <code>BrokerClient</code>s.
     *
     * @param polls Array of <code>BrokerClientPoll</code>.
     *
     * @param msecs Milliseconds before timeout. Use a value of -1 to
     *              indicate no timeout.
     */
    public static BrokerClientPoll[] poll(BrokerClientPoll[] polls, int msecs) throws BrokerException {
        if (null == polls) {
            throw new BrokerNullParameterException(9886, 1400, "polls");

        }

        if (-1 > msecs) {
            throw new BrokerOutOfRangeException(9887, 1414);
        }

        int count = 0;
        int msecsR = 0;
        msecsR = msecs;
        for (int i = 0; i < polls.length; ++i) {
            polls[i].setReady(0);

            if (!polls[i].getSuspend()) {
                if (polls[i].isRequested(1)) {
                    if (polls[i].getBrokerClient().isClientPending()) {
                        polls[i].setReady(1);
                        ++count;
                    } else {
                        // A client that was not pending is primed for one event, so the following
                        // wait can see its event arrive.
                        polls[i].getBrokerClient().primeInternal(1, null);
                    }

                }

            }

        }

        // A negative msecs blocks until an event arrives. Otherwise msecsR shrinks by the measured
        // wait time, and the loop gives up once it reaches 0 or below. For example, 500 ms
        // followed by a 320 ms wait leaves 180 ms. A msecs of 0 never waits and fails with a
        // timeout if nothing was ready on the first scan.
        while (0 == count) {
            if (0 > msecs) {
                BrokerConnection.poll(-1);
            } else if (0 < msecsR) {
                long startTime = System.currentTimeMillis();
                BrokerConnection.poll(msecsR);
                msecsR -= (int) (System.currentTimeMillis() - startTime);
            } else {
                break;
            }

            // Wakes can come from events on sessions outside polls; count stays 0 then and the
            // wait repeats.
            if (BrokerConnection.hasAnyEvent()) {

                for (int i = 0; i < polls.length; ++i) {
                    if (!polls[i].getSuspend() && polls[i].isRequested(1)) {
                        if (polls[i].getBrokerClient().isClientPending()) {
                            polls[i].setReady(1);
                            ++count;
                        }

                    }

                }

            }

        }

        if (0 == count) {
            throw new BrokerTimeoutException(9888, 1450);
        }

        BrokerClientPoll[] result = new BrokerClientPoll[count];

        int j = 0;
        for (int i = 0; i < polls.length; ++i) {
            if (0 < polls[i].getReady()) {
                result[j++] = polls[i];
            }

        }

        return result;
    }

    /**
     * Receive an event and dispatch it to the corresponding callback method.
     * Note that this method is not needed if there are no callback objects
     * specified. This method will return if the timeout has passed, if an
     * error occurs, or if <code>interruptDispatch</code> is called. This
     * method does not process events for subscriptions that do not have
     * callbacks.
     *
     * @param msecs Milliseconds before timeout. Use a value of -1 to
     *              indicate no timeout.
     *
     * @see BrokerCallback
     */
    public static void dispatch(int msecs) throws BrokerException {
        try {
            if (msecs < -1) {
                throw new BrokerOutOfRangeException(7579, 1414);
            }

            synchronized (loop_lock) {
                // Rejects re-entry from the thread that is already dispatching, for example from
                // inside a callback.
                if (loop_thread == Thread.currentThread()) {
                    throw new BrokerBadStateException(8962, 1002);
                }

                // Another thread already owns the loop. This call waits for that thread to release
                // it, then returns without dispatching anything itself.
                if (loop_mode != 0) {
                    try

                    {
                        if (msecs < 0) {
                            loop_lock.wait();
                        } else {
                            long start_time = System.currentTimeMillis();
                            // wait(0) would block forever, so a zero timeout waits 1 ms instead.
                            loop_lock.wait(msecs == 0 ? 1 : msecs);
                            long end_time = System.currentTimeMillis();
                            if (end_time - start_time >= msecs) {
                                throw new BrokerTimeoutException(8846, 1450);
                            }

                        }

                    } catch (Exception wait_ex) {
                    }

                    return;
                }

                loop_mode = 1;
                loop_thread = Thread.currentThread();
            }

            // The finally block always releases loop ownership and wakes waiting dispatch and
            // mainLoop threads, even when dispatchInternal throws.
            try {
                dispatchInternal(msecs);
            } finally {
                synchronized (loop_lock) {
                    loop_mode = 0;
                    loop_thread = null;
                    loop_lock.notifyAll();
                }

            }

        } catch (BrokerException ex_e) {
            ex_e.tag("BrokerClient.dispatch");
            throw ex_e;
        }

    }

    static void dispatchInternal(int msecs) throws BrokerException {
        BrokerClient c = null;
        BrokerReply r = null;
        boolean should_ack = false;
        if (has_dead_client) {
            notifyDeadClients();
        }

        primeCBClients();
        try {
            while (true) {
                // The dispatch and threaded flags are cleared as they are consumed. The main-loop
                // flag is left set, so every thread queued in mainLoop sees it; mainLoop clears it
                // when the last waiter leaves.
                if ((1 == loop_mode) && dispatch_interrupted) {
                    dispatch_interrupted = false;
                    throw new BrokerInterruptedException(7101, 1210);
                } else if ((2 == loop_mode) && mainloop_interrupted) {
                    throw new BrokerInterruptedException(7102, 1210);
                } else if ((3 == loop_mode) && threaded_interrupted) {
                    threaded_interrupted = false;
                    throw new BrokerInterruptedException(7103, 1210);
                }

                try {
                    r = BrokerConnection.getAnyEventWithCallback(msecs);

                    if (r == null) {
                        throw new BrokerTimeoutException(7104, 1450);
                    }

                    c = findClient(r.connection, r.sess_id);

                    // A reply for a session with no registered client is discarded without any
                    // acknowledgement.
                    if (c == null) {
                        return;
                    }

                    should_ack = c.processEvent(r);
                    break;
                } catch (BrokerBadStateException ex_e) {
                    notifyDeadClients();
                    throw ex_e;
                } catch (BrokerInterruptedException ex_e) {
                    synchronized (loop_lock) {
                        loop_lock.notifyAll();
                    }

                }

            }

            // A count of 0 ends the outstanding get-events request, so a new one is sent at once.
            // It carries the receipt sequence number as the acknowledgement, or -1 for none. A
            // receipt number of 0 means there is nothing to acknowledge.
            if (r.count == 0) {
                synchronized (c) {
                    c.event_req_id = 0;
                    if (should_ack && (r.event.getReceiptSequenceNumber() != 0)) {
                        c.sendGetEvents(0, 0, r.event.getReceiptSequenceNumber());
                    } else {
                        c.sendGetEvents(0, 0, -1);
                    }

                    c.last_unack = 0;
                    c.last_unack_tx = null;
                }

            } else if (should_ack && (r.event.getReceiptSequenceNumber() != 0)) {
                c.acknowledge(r.event.getReceiptSequenceNumber());
            }

        } catch (BrokerConnectionClosedException ex_e) {
            if (c == null || c.destroy_lock_set) {
                return;
            }

            c.dead_session = true;
            c.event_req_id = 0;
            c.setConnectState(1);
            c.cancelCallbacksInternal();
            throw ex_e;
        }

    }

    /**
     * Interrupts a <code>BrokerClient</code> blocked in the
     * <code>dispatch()</code> method.
     *
     * See Also:
     *
     * <code>dispatch</code>
     */
    public static void interruptDispatch() throws BrokerException {
        synchronized (loop_lock) {
            dispatch_interrupted = true;
            BrokerConnection.interruptGetAny();
        }

    }

    /**
     * Enters the main internal dispatch loop. This method does not return
     * until another thread calls <code>stopMainLoop</code>. Objects for which
     * this method is called must have callbacks specified for all subscriptions to
     * receive future events.
     *
     * See Also:
     *
     * <code>stopMainLoop</code>
     */
    public static void mainLoop() throws BrokerException {
        try {
            synchronized (loop_lock) {
                if (loop_thread == Thread.currentThread()) {
                    throw new BrokerBadStateException(6150, 1002);
                }

                // waiting_mainloops counts every thread inside mainLoop, including the owner. It
                // decides when mainloop_interrupted may be cleared.
                ++waiting_mainloops;
                int old_mode;
                while (true) {
                    if (loop_mode == 0) {
                        loop_mode = 2;
                        loop_thread = Thread.currentThread();
                        break;
                    }

                    old_mode = loop_mode;
                    try {
                        loop_lock.wait();
                    } catch (Exception ex_e) {
                    }

                    // Only one main loop runs at a time. A thread that was queued behind another
                    // main loop returns once that loop ends, instead of taking over.
                    if (old_mode == 2 && loop_mode != 2) {
                        --waiting_mainloops;
                        return;
                    }

                    if ((loop_mode != 2) && mainloop_interrupted) {
                        --waiting_mainloops;
                        if (waiting_mainloops == 0) {
                            mainloop_interrupted = false;
                        }

                        return;
                    }

                }

            }

            try {
                // This loop ends only through an exception. After each event it wakes dispatch()
                // callers blocked on loop_lock.
                while (true) {
                    dispatchInternal(-1);
                    synchronized (loop_lock) {
                        loop_lock.notifyAll();
                    }

                }

            } catch (BrokerInterruptedException ex_e) {

                synchronized (loop_lock) {
                    --waiting_mainloops;
                    if (waiting_mainloops == 0) {
                        mainloop_interrupted = false;
                    }

                    loop_mode = 0;
                    loop_thread = null;
                    loop_lock.notifyAll();
                }

            } catch (Throwable e) {
                synchronized (loop_lock) {
                    --waiting_mainloops;
                    if (waiting_mainloops == 0) {
                        mainloop_interrupted = false;
                    }

                    loop_mode = 0;
                    loop_thread = null;
                    loop_lock.notifyAll();
                }

                throw e;
            }

        } catch (BrokerException ex_e) {
            ex_e.tag("BrokerClient.mainLoop");
            throw ex_e;
        }

    }

    /**
     * Tells the thread blocked in the main loop to stop.
     */
    public static void stopMainLoop() throws BrokerException {
        synchronized (loop_lock) {
            mainloop_interrupted = true;
            BrokerConnection.interruptGetAny();
        }

    }

    /**
     * Specifies whether to use threads for callbacks. Specifying <code>enable</code>
     * to be <code>true</code> creates a new thread for processing callback methods.
     *
     * <p><code>enable</code> A <code>boolean</code> value indicating whether threads
     * are used.</p>
     *
     * @param enable boolean
     *
     */
    public static void threadedCallbacks(boolean enable) throws BrokerException {
        // Disabling when already disabled, or enabling while a live callback thread exists, does
        // nothing.
        if (enable == false && !threaded) {
            return;
        }

        if (enable == true && threaded && thread != null && thread.isAlive()) {
            return;
        }

        if (enable == true) {
            synchronized (loop_lock) {
                // The null check under loop_lock keeps two concurrent callers from both starting a
                // callback thread.
                if (thread == null) {
                    threaded = true;
                    thread = new BrokerCBThread();
                    thread.setup();
                }

            }

        } else {
            // Setting threaded_interrupted makes a dispatchInternal running in mode 3 throw, so
            // the callback thread leaves its loop.
            threaded_interrupted = true;
            threaded = false;
            thread.shutdown();
            thread = null;
        }

    }

    /**
     * Matches callbacks registered for this client and its current session. A callback with
     * neither a subscription id nor a tag is the fallback; if several exist, the last one in the
     * array wins. Returns false when any handler returns false, so the caller then skips the
     * acknowledgement.
     */
    private boolean processEvent(BrokerReply reply) throws BrokerException {
        BrokerCBData fallback = null;
        BrokerCBData[] subs = null;

        int n = 0;
        boolean should_ack = true;
        int num_sub_ids = 0;
        int num_tags = 0;

        try {
            reply.parseEvent(conn, protocol_version);
        } catch (BrokerConnectionClosedException ex_e) {
            event_req_id = 0;
            throw ex_e;
        }

        reply.event.setClient(this);
        int[] sub_ids = reply.event.getSubscriptionIds();
        boolean has_tag = false;
        int tag = -1;
        // An event without an "_env.tag" field makes this lookup throw; has_tag then stays false
        // and no tag callback can match.
        try

        {
            tag = reply.event.getIntegerFieldInternal("_env.tag");
            has_tag = true;
        } catch (BrokerException ex_e) {
        }

        synchronized (callbacks_lock) {
            subs = new BrokerCBData[callbacks.length];
            for (int i = 0; i < callbacks.length; ++i) {
                if (callbacks[i] != null && callbacks[i].client == this && callbacks[i].sess_id == sess_id) {
                    if (!callbacks[i].has_sub_id && !callbacks[i].has_tag) {
                        fallback = callbacks[i];
                    } else if (callbacks[i].has_sub_id) {
                        for (int j = 0; j < sub_ids.length; ++j) {
                            if (sub_ids[j] == callbacks[i].sub_id) {
                                subs[n] = callbacks[i];
                                ++n;
                                ++num_sub_ids;
                            }

                        }

                    }

                }

            }

            // Tag callbacks are consulted only when the event carries no subscription ids. A tag
            // callback marked cancel_when_done is removed once the last reply for that tag
            // arrives.
            if (sub_ids.length == 0) {
                for (int i = 0; i < callbacks.length; ++i) {
                    if (callbacks[i] != null) {
                        if (callbacks[i].client == this) {
                            if (callbacks[i].sess_id == sess_id) {
                                if (has_tag && callbacks[i].has_tag) {
                                    if (callbacks[i].tag == tag) {
                                        subs[n] = callbacks[i];
                                        ++n;
                                        ++num_tags;
                                        if (callbacks[i].cancel_when_done) {
                                            if (reply.event.isLastReply()) {
                                                callbacks[i] = null;
                                            }

                                        }

                                    }

                                }

                            }

                        }

                    }

                }

            }

        }

        // Handlers run after callbacks_lock is released, so user code never runs while that lock
        // is held.
        for (int i = 0; i < n; ++i) {
            boolean rc = subs[i].obj.handleBrokerEvent(this, reply.event, subs[i].client_data);
            if (!rc) {
                should_ack = false;
            }

        }

        // The fallback runs only when no tag callback matched and at least one subscription id had
        // no specific callback. For example, with ids {3, 7} and a callback for 3 only,
        // num_sub_ids is 1, which is less than 2, so the fallback also sees the event.
        if (fallback != null && num_tags == 0 && (sub_ids.length == 0 || num_sub_ids < sub_ids.length)) {
            boolean rc = fallback.obj.handleBrokerEvent(this, reply.event, fallback.client_data);
            if (!rc) {
                should_ack = false;
            }

        }

        return should_ack;
    }

    /**
     * Reads and replaces the shared callbacks array without taking callbacks_lock, so callers are
     * expected to hold it. Slots emptied by cancellation are reused first. A full array grows by
     * 5; for example, 5 full slots become 10, and the new entry goes to index 5.
     */
    private static void addCallback(BrokerClient client, boolean has_sub_id, int sub_id, boolean has_tag,
            boolean cancel_when_done, int tag, BrokerCallback obj, Object client_data) {
        int i;
        for (i = 0; i < callbacks.length; ++i) {
            if (callbacks[i] == null) {
                break;
            }

        }

        if (i >= callbacks.length) {
            BrokerCBData[] new_callbacks = new BrokerCBData[callbacks.length + 5];
            System.arraycopy(callbacks, 0, new_callbacks, 0, callbacks.length);
            callbacks = new_callbacks;
        }

        callbacks[i] = new BrokerCBData();
        callbacks[i].client = client;
        callbacks[i].conn = client.getConn();
        callbacks[i].sess_id = client.getSess();
        callbacks[i].has_sub_id = has_sub_id;
        callbacks[i].sub_id = sub_id;
        callbacks[i].has_tag = has_tag;
        callbacks[i].cancel_when_done = cancel_when_done;
        callbacks[i].tag = tag;
        callbacks[i].obj = obj;
        callbacks[i].client_data = client_data;
        client.callback_enabled = true;
    }

    /**
     * Compares each entry against the client's current connection and session, not the values
     * stored at registration.
     */
    static boolean sessionHasCallback(BrokerConnection conn, int sess_id) {
        synchronized (callbacks_lock) {
            for (int i = 0; i < callbacks.length; ++i) {
                if (callbacks[i] != null) {
                    if (callbacks[i].client.getConn() == conn) {
                        if (callbacks[i].client.getSess() == sess_id) {
                            return true;
                        }

                    }

                }

            }

        }

        return false;
    }

    /**
     * Get a boolean value indicating whether the session contains pending events that need to be received.
     */
    public boolean isClientPending() throws BrokerException {
        try {
            if (!connected) {
                throw new BrokerInvalidClientException(7705, 1230);
            }

            return conn.hasSessionEvent(sess_id);
        } catch (BrokerException ex_e) {
            ex_e.tag("BrokerClient.isClientPending");
            throw ex_e;
        }

    }

    /**
     * Get a boolean value indicating whether any connection has pending events that need to be received.
     */
    public static boolean isPending() throws BrokerException {
        return BrokerConnection.hasAnyEvent();
    }

    /**
     * Activates the client to receive one event.
     *
     */
    public void prime() throws BrokerException {
        prime(1, null);
    }

    /**
     * Activates the client to receive num events at a time.
     *
     * <code>num</code> Number of events to receive at a time.
     */
    public void prime(int num) throws BrokerException {
        prime(num, null);
    }

    /**
     * Activates the client to receive num events, sending an acknowledgement
     * with the request.
     *
     */
    public void primeWithAck(int num) throws BrokerException {
        primeWithAck(num, null);
    }

    protected void prime(int num, BrokerTransactionalClient tx_client) throws BrokerException {
        try {
            if (!connected) {
                throw new BrokerInvalidClientException(7706, 1230);
            }

            primeInternal(num, tx_client);
        } catch (BrokerException ex_e) {
            ex_e.tag("BrokerClient.prime");
            throw ex_e;
        }

    }

    protected void primeWithAck(int num, BrokerTransactionalClient tx_client) throws BrokerException {
        try {
            if (!connected) {
                throw new BrokerInvalidClientException(7706, 1230);
            }

            primeInternal(num, 0, tx_client);
        } catch (BrokerException ex_e) {
            ex_e.tag("BrokerClient.prime");
            throw ex_e;
        }

    }

    void primeInternal(int num, BrokerTransactionalClient tx_client) throws BrokerException {
        primeInternal(num, -1, tx_client);
    }

    /**
     * num below 1 is raised to 1. A new request is sent only when none is outstanding
     * (event_req_id 0) or the connection has dropped. ack -1 sends no acknowledgement, and
     * primeWithAck passes 0.
     */
    void primeInternal(int num, int ack, BrokerTransactionalClient tx_client) throws BrokerException {
        if (num < 1) {
            num = 1;
        }

        synchronized (this) {
            if (event_req_id == 0 || !conn.isConnected()) {
                sendGetEvents(num, 0, ack, tx_client);
            }

        }

    }

    /*
     * Activates all clients to receive one event.
     */
    public static void primeAllClients() throws BrokerException {
        primeAllClients(1);
    }

    /**
     * Activates all clients to receive num events at a time.
     */
    public static void primeAllClients(int num) throws BrokerException {
        try {
            BrokerClient[] c_array = null;
            int count = 0;
            // Candidates are collected under clients_lock but primed after it is released, so
            // network sends do not hold the lock. primeInternal checks the request state again
            // under the client's own lock.
            synchronized (clients_lock) {
                for (int i = 0; i < clients.length; ++i) {
                    if (clients[i] != null) {
                        if (clients[i].event_req_id == 0 || !clients[i].conn.isConnected()) {
                            if (c_array == null) {
                                c_array = new BrokerClient[clients.length];
                            }

                            c_array[count] = clients[i];
                            ++count;
                        }

                    }

                }

            }

            for (int i = 0; i < count; ++i) {
                c_array[i].primeInternal(num, null);
            }

        } catch (BrokerException ex_e) {
            ex_e.tag("BrokerClient.primeAllClients");
            throw ex_e;
        }

    }

    /**
     * Acknowledges a reliable publication event received from the broker.
     *
     * @param seqn The sequence number of the published event.
     */
    public void acknowledge(long seqn) throws BrokerException {
        long[] seqns = new long[1];
        seqns[0] = seqn;
        acknowledge(seqns, 0);
    }

    /**
     * Acknowledges a reliable publication event received from the broker.
     *
     * @param seqn The sequence number of the published event.
     *
     * @param txid BrokerTransaction ID.
     */
    public void acknowledge(long seqn, long txid) throws BrokerException {
        long[] seqns = new long[1];
        seqns[0] = seqn;
        acknowledge(seqns, txid);
    }

    /**
     * Acknowledges a reliable publication event received from the broker.
     *
     * @param seqn The sequence number of the published event.
     */
    public void acknowledge(long[] seqn) throws BrokerException {
        acknowledge(seqn, 0);
    }

    /**
     * Acknowledges a reliable publication event received from the broker.
     *
     * @param seqn The sequence number array of the published events.
     *
     * @param txid BrokerTransaction ID.
     */
    public void acknowledge(long[] seqn, long txid) throws BrokerException {
        try {
            if (!connected) {
                throw new BrokerInvalidClientException(9523, 1230);
            }

            // An empty array returns without contacting the broker.
            if (seqn.length == 0) {
                return;
            }

            StringBuffer buf = new StringBuffer();
            String s = null;
            // Protocol 2 and later sends " txid count seq...", for example txid 0 and {5, 9} give
            // " 0 2 5 9\n". Older brokers accept a single sequence number only.
            if (getBrokerVersionNumber() >= 2) {
                s = " " + txid;
                buf.append(s);
                s = " " + seqn.length;
                buf.append(s);
                for (int a = 0; a < seqn.length; ++a) {
                    // A zero in an array of more than one element stops the loop and sends a
                    // single acknowledgement of 0 instead; the rest of the array is not sent.
                    if ((seqn[a] == 0) && seqn.length > 1) {
                        acknowledge(0);
                        return;
                    }

                    s = " " + seqn[a];
                    buf.append(s);
                }

            } else {
                if (seqn.length > 1) {
                    throw new BrokerIncompatibleVersionException(9603, 1390);
                }

                s = " " + seqn[0];
                buf.append(s);
            }

            s = "\n";
            buf.append(s);
            int req_id = sendWithReconnect("selack", buf.toString(), null);
            BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
            if (reply == null) {
                throw new BrokerTimeoutException(9525, 1450);
            }

            // Reply type 2 is success and type 1 carries an error code. Codes 430, 432 and 70 map
            // to specific exceptions; any other code goes to defaultBrokerException.
            if (reply.reply_type != 2) {
                if (reply.reply_type == 1) {
                    if (reply.err_code == 430)
                    {
                        throw new BrokerInvalidTxException(6282, 1741);
                    } else if (reply.err_code == 432)
                    {
                        throw new BrokerTxClosedException(6283, 1742);
                    } else if (reply.err_code == 70)
                    {
                        throw new BrokerInvalidAcknowledgementException(9526, 1220);
                    }

                    defaultBrokerException(9527, reply);
                } else {
                    defaultBrokerException(9528, null);
                }

            }

        } catch (BrokerException ex_e) {
            ex_e.tag("BrokerClient.acknowledge");
            throw ex_e;
        }

    }

    /**
     * Acknowledges a reliable publication event received from the broker together with all previously received publications.
     *
     * @param seqn The sequence number of the most recently published event.
     */
    public void acknowledgeThrough(long seqn) throws BrokerException {
        try {
            acknowledgeThroughInternal(seqn, 0);
        } catch (BrokerException ex_e) {
            ex_e.tag("BrokerClient.acknowledgeThrough");
            throw ex_e;
        }

    }

    /**
     * Acknowledges a reliable publication event received from the broker together with all previously received publications.
     *
     * @param seqn The sequence number of the most recently published event.
     *
     * @param txid BrokerTransaction ID.
     */
    public void acknowledgeThrough(long seqn, long txid) throws BrokerException {
        try {
            acknowledgeThroughInternal(seqn, txid);
        } catch (BrokerException ex_e) {
            ex_e.tag("BrokerClient.acknowledgeThrough");
            throw ex_e;
        }

    }

    void acknowledgeThroughInternal(long seqn, long txid) throws BrokerException {
        if (!connected) {
            throw new BrokerInvalidClientException(7111, 1230);
        }

        // Zero is accepted and only negative numbers are rejected.
        if (seqn < 0) {
            throw new BrokerOutOfRangeException(7112, 1415);
        }

        StringBuffer buf = new StringBuffer();
        String s = null;
        // The order here is sequence number and then txid, the reverse of "selack". For example,
        // seqn 12 and txid 4 give " 12 4\n".
        s = " " + seqn;
        buf.append(s);
        if (getBrokerVersionNumber() >= 2) {
            s = " " + txid;
            buf.append(s);
        }

        s = "\n";
        buf.append(s);
        int req_id = sendWithReconnect("ack", buf.toString(), null);
        BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
        if (reply == null) {
            throw new BrokerTimeoutException(7113, 1450);
        }

        if (reply.reply_type != 2) {
            if (reply.reply_type == 1) {
                if (reply.err_code == 430)
                {
                    throw new BrokerInvalidTxException(9605, 1741);
                } else if (reply.err_code == 432)
                {
                    throw new BrokerTxClosedException(9606, 1742);
                }

                defaultBrokerException(7542, reply);
            } else {
                defaultBrokerException(7543, null);
            }

        }

    }

    /**
     * Gets the number of events waiting in the connection queue.
     *
     */
    public int getQueueLength() throws BrokerException {
        try {
            if (!connected) {
                throw new BrokerInvalidClientException(7114, 1230);
            }

            int req_id = sendWithReconnect("qsize", "\n", null);
            BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
            if (reply == null) {
                throw new BrokerTimeoutException(7115, 1450);
            }

            if (reply.reply_type == 2) {
                // On success, the reply string starts with the numeric value.
                int end = BrokerConnection.findNumericParamEnd(reply.reply_string, 0);
                return BrokerConnection.parseNumberFromString(reply.reply_string, 0, end);
            } else if (reply.reply_type == 1) {
                defaultBrokerException(7544, reply);
            } else {
                defaultBrokerException(7545, null);
            }

        } catch (BrokerException ex_e) {
            ex_e.tag("BrokerClient.getQueueLength");
            throw ex_e;
        }

        // Reached only if defaultBrokerException returns without throwing.
        return 0;
    }

    /**
     * Removes all pending events waiting in the queue.
     */
    public void clearQueue() throws BrokerException {
        try {
            if (!connected) {
                throw new BrokerInvalidClientException(7116, 1230);
            }

            int req_id = sendWithReconnect("clearq", "\n", null);
            BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
            if (reply == null) {
                throw new BrokerTimeoutException(7117, 1450);
            }

            if (reply.reply_type != 2) {
                if (reply.reply_type == 1) {
                    defaultBrokerException(7546, reply);
                } else {
                    defaultBrokerException(7547, null);
                }

            }

        } catch (BrokerException ex_e) {
            ex_e.tag("BrokerClient.clearQueue");
            throw ex_e;
        }

    }

    /**
     * Gets the current limit on the size of the state buffer on the broker.
     */
    public int getStateShareLimit() throws BrokerException {
        try {
            if (!connected) {
                throw new BrokerInvalidClientException(7118, 1230);
            }

            int req_id = sendWithReconnect("getmaxshare", "\n", null);
            BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
            if (reply == null) {
                throw new BrokerTimeoutException(7119, 1450);
            }

            if (reply.reply_type == 2) {
                int end = BrokerConnection.findNumericParamEnd(reply.reply_string, 0);
                return BrokerConnection.parseNumberFromString(reply.reply_string, 0, end);
            } else if (reply.reply_type == 1) {
                defaultBrokerException(7548, reply);
            } else {
                defaultBrokerException(7549, null);
            }

        } catch (BrokerException ex_e) {
            ex_e.tag("BrokerClient.getStateShareLimit");
            throw ex_e;
        }

        // Reached only if defaultBrokerException returns without throwing.
        return -1;
    }

}
