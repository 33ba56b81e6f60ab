package com.wm.net.socket.pool;

import com.wm.net.socket.ISocketFactory;
import com.wm.util.JournalLogger;
import com.wm.util.sync.LatchedSemaphore;
import com.wm.util.sync.WmMutex;

import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * SocketPoolManager manages the cached sockets.
 * The SocketPoolManager allows for clients to
 * easily access a cache of sockets. These sockets are
 * kept open until explicitly closed or until a connection
 * is terminated remotely. The use of the cached sockets
 * minimizes the socket setup time.
 *
 */
public class SocketPoolManager implements Runnable {

    /**
     * Keyed by the port as a decimal string, e.g. port 8080 is stored under "8080"; every lookup
     * must use Integer.toString(port) to match.
     */
    private Hashtable cache;
    /**
     * A value below 1 passed to a pool constructor falls back to this default; getCurrent builds
     * the shared manager with -1, which put treats as no size limit.
     */
    private int maxDefaultCacheSize = 5;

    private static SocketPoolManager poolManager = null;
    private static Object sync = new Object();

    private static final int NETSVC0027 = 27;

    public SocketPoolManager(int cacheSize) {
        this.cache = new Hashtable();
        maxDefaultCacheSize = cacheSize;
    }

    /**
     * Lazily creates the single shared manager under a static lock, so concurrent first callers
     * all receive the same instance.
     */
    public static SocketPoolManager getCurrent() {
        synchronized(sync) {
            if (poolManager == null)
                poolManager = new SocketPoolManager(-1);
        }
		return poolManager;
    }


/*//////////////////////////////////////////////////////////////////////////////
 * get methods
 */

    /**
     * Get the first available socket associated with the
     * supplied port from the relevant cache. This method
     * does not wait if no sockets are available.
     * @param port the port associated with the socket.
     * @return the socket that was created that satifies the requirement
     *         outlined by the supplied port.
     */
    public Socket getNoWait(int port) throws IOException {
        // A wait of -1 returns immediately with null when no socket is cached.
        return get(port, -1);
    }

    /**
     * Get the first available socket associated with the
     * supplied port from the relevant cache. This method will
     * wait until a socket becomes available, if the cache is
     * full and all the sockets are in use.
     * @param port the port associated with the socket.
     * @return the socket that was created that satifies the requirement
     *         outlined by the supplied port.
     */
    public Socket get (int port) throws IOException {
        // A wait of 0 blocks until another thread returns a socket to any host pool on this port.
        return get(port, 0);
    }

    private Socket get(int port, int wait) throws IOException {
        Socket s = null;
        PortToHostCache ports = null;
        ports = (PortToHostCache) cache.get(Integer.toString(port));
        if (ports != null) {
            s = ports.getSocket(wait);
        }
        // Returns null when no pool has been registered for the port.
        return s;
    }


    /**
     * Get the first available socket associated with the
     * supplied host and port from the relevant cache.
     *
     * This method does not wait if no sockets are available.
     * @param host the host associated with the socket.
     * @param port the port associated with the socket.
     * @return the socket that was created that satifies the requirement
     *         outlined by the supplied host and port.
     */
    public Socket getNoWait (String host, int port) throws IOException {
        // With a wait of -1 the host pool does not block and may return null.
        return get(host, port, -1);
    }

    /**
     * Get the first available socket associated with the
     * supplied host and port from the relevant cache.
     *
     * This method will wait if all sockets are in use.
     * @param host the host associated with the socket.
     * @param port the port associated with the socket.
     * @return the socket that was created that satifies the requirement
     *         outlined by the supplied host and port.
     */
    public Socket get (String host, int port) throws IOException {
        // A wait of 0 is passed to the host pool's semaphore as the wait duration.
        return get(host, port, 0);
    }

    private Socket get(String host, int port, int wait) throws IOException {
        Socket s = null;
        PortToHostCache ports = null;
        ports = (PortToHostCache) cache.get(Integer.toString(port));
        if (ports != null) {
            s = ports.getSocket(host, wait);
        }
        return s;
    }

/*//////////////////////////////////////////////////////////////////////////////
 * put methods
 */

    /**
     * Add the supplied socket to the relevant cache.
     * @param host the host associated with the socket.
     * @param port the port associated with the socket.
     * @param socket the socket to add to the cache.
     */
    public void put (String host, int port, Socket socket) {
        PortToHostCache ports = null;
        ports = (PortToHostCache) cache.get(Integer.toString(port));
        if (ports == null) {
            // This check-then-put is not under a lock, so two first puts for one port can race and
            // one port entry may replace the other.
            cache.put(Integer.toString(port), new PortToHostCache(host, port, socket));
        } else {
            ports.add(host, port, socket);
        }
    }

/*//////////////////////////////////////////////////////////////////////////////
 * pool management methods
 */

    /**
     * Determine if a pool exists for the supplied port.
     * @param port the port to check.
     */
    public boolean poolExists (int port) {
        boolean rc = false;
        PortToHostCache ports = null;
        ports = (PortToHostCache) cache.get(Integer.toString(port));
        if (ports != null) {
            rc = true;
        }
        return rc;
    }

    /**
     * Determine if a pool exists for the supplied host and port.
     * @param host the host to check.
     * @param port the port to check.
     * @return true if the pool exists, otherwise return false.
     */
    public boolean poolExists (String host, int port) {
        boolean rc = false;
        PortToHostCache ports = null;
        ports = (PortToHostCache) cache.get(Integer.toString(port));
        if (ports != null) {
            rc = ports.poolExists(host);
        }
        return rc;
    }

    /**
     * Sets the keep-alive timeout for the supplied host/port pool.
     * @param host the host associated with the pool.
     * @param port the port associated with the pool.
     * @param timeout the timeout value in milliseconds.
     */
    public void setKeepAliveTimeout (String host, int port, int timeout) {
        PortToHostCache ports = null;
        ports = (PortToHostCache) cache.get(Integer.toString(port));
        if (ports != null) {
            ports.setKeepAliveTimeout(host, timeout);
        }
    }

    /**
     * Add a pool based on the supplied host and port
     * to force a pool to exists.
     * @param host the host to add.
     * @param port the port to add.
     */
    public void addPool (String host, int port) {
        addPool(host, port, maxDefaultCacheSize, null, null);
    }

    /**
     * Add a pool based on the supplied host and port
     * to force a pool to exists.
     * @param host the host to add.
     * @param port the port to add.
     * @param size the size of the pool.
     */
    public void addPool (String host, int port, int size) {
        addPool(host, port, size, null, null);
    }

    /**
     * Add a pool based on the supplied host and port
     * to force a pool to exists.
     * @param host the host to add.
     * @param port the port to add.
     * @param socket the socket to add.
     */
    public void addPool (String host, int port, Socket socket) {
        addPool(host, port, -1, socket, null);
    }

    /**
     * Add a pool based on the supplied host and port
     * to force a pool to exists.
     * @param host the host to add.
     * @param port the port to add.
     * @param socketFachtory a socket factory to use to create new sockets
     */
    public void addPool (String host, int port, ISocketFactory socketFachtory) {
        addPool(host, port, -1, null, socketFachtory);
    }

    /**
     * Add a pool based on the supplied host and port
     * to force a pool to exists.
     * @param host the host to add.
     * @param port the port to add.
     * @param size the size of the pool.
     * @param socket the socket to add.
     * @param socketFactory a socket factory to use to create new sockets
     */
    public void addPool (String host, int port, int size, Socket socket, ISocketFactory socketFactory) {
        // Creates the port entry if needed; an existing pool for this host is flushed and
        // replaced, while other host pools on the port are kept.
        PortToHostCache ports = (PortToHostCache) cache.get(Integer.toString(port));
        if (ports == null) {
            cache.put(Integer.toString(port), new PortToHostCache(host, port, size, socket, socketFactory));
        } else {
            ports.removePool(host);
            ports.hosts.put(host, new SocketPool(host, port, size < 1 ? maxDefaultCacheSize : size, socket, socketFactory));
        }
    }

    /**
     * Flush the pool associated with the supplied host and port.
     * @param host the host associated with the pool.
     * @param port the port associated with the pool.
     */
    public void flush(String host, int port) {
        PortToHostCache ports = null;
        ports = (PortToHostCache) cache.get(Integer.toString(port));
        if (ports != null) {
            ports.flush(host);
        }
    }

    /**
     * Remove the pool associated with the supplied host and port.
     * @param host the host associated with the pool.
     * @param port the port associated with the pool.
     */
    public void removePool(String host, int port) {
        PortToHostCache ports = null;
        ports = (PortToHostCache) cache.get(Integer.toString(port));
        if (ports != null) {
            // The port entry is dropped only once its last host pool has been removed.
            if (ports.removePool(host) == 0) {
                cache.remove(Integer.toString(port));
            }
        }
    }

    /**
     * Flush the pool associated with the supplied port.
     * @param port the port associated with the pool.
     */
    public void flush(int port) {
        PortToHostCache ports = null;
        ports = (PortToHostCache) cache.get(Integer.toString(port));
        if (ports != null) {
            ports.flush();
        }
    }

    /**
     * Flush all the pools addressed by this pool manager.
     */
    public void flush() {
        // Hashtable iterators fail fast, so adding or removing ports during this loop can throw
        // ConcurrentModificationException.
        Set set = cache.entrySet();
        Iterator s = set.iterator();
        while (s.hasNext()) {
            PortToHostCache ports = (PortToHostCache) ((Map.Entry) s.next()).getValue();
            ports.flush();
        }
    }

    /**
     * Shutdown this pool manager.
     */
    public synchronized void shutdown() {
        // Sockets are closed before the map is cleared; clearing first would leave them open and
        // unreachable.
        flush();
        cache.clear();
    }

    /**
     * Get the default maximum size of a pool.
     * @return the default pool's max size
     */
    public int getDefaultMaxCacheSize() {
        return maxDefaultCacheSize;
    }

    /**
     * Set the default maximum size of a pool.
     * The maximum size of a pool dictates how
     * many sockets a pool can contain.
     * @param maxDefaultCacheSize the default pool's max size
     */
    public void setDefaultMaxCacheSize(int maxDefaultCacheSize) {
        this.maxDefaultCacheSize = maxDefaultCacheSize;
    }

    /**
     * Set the maximum size of a pool.
     * The maximum size of a pool dictates how
     * many sockets a pool can contain.
     * @param host the host associated with the pool.
     * @param port the port associated with the pool.
     * @param size the pool's max size
     */
    public void setPoolCacheSize(String host, int port, int size) {
        PortToHostCache ports = null;
        ports = (PortToHostCache) cache.get(Integer.toString(port));
        if (ports != null) {
            ports.setPoolCacheSize(host, size);
        } else {
            // Setting a size for an unknown port creates a new pool with that size.
            addPool(host, port, size);
        }
    }

    /**
     * Set the socket factory used to generate sockets for
     * the supplied host/port.
     * @param host the host to add.
     * @param port the port to add.
     * @param socketFactory the socket factory
     */
    public void setPoolSocketFactory(String host, int port, ISocketFactory socketFactory) {
        PortToHostCache ports = null;
        ports = (PortToHostCache) cache.get(Integer.toString(port));
        if (ports != null) {
            // An existing factory is never replaced; see SocketPool.setPoolSocketFactory.
            ports.setPoolSocketFactory(host, port, socketFactory);
        } else {
            addPool(host, port, socketFactory);
        }
    }

    /**
     * Periodic maintenance: logs a critical message when threads are blocked waiting for a port,
     * then closes out idle sockets past their timeout.
     */
    public void run() {
        Set set = cache.entrySet();
        Iterator s = set.iterator();
        while (s.hasNext()) {
            PortToHostCache ports = (PortToHostCache) ((Map.Entry) s.next()).getValue();
            int waiters = ports.getWaiters();
            if (waiters > 0) {
                Object[] o = {Integer.toString(waiters)};
                // Message 27 in facility 64, with the waiter count as its only argument.
                JournalLogger.logCritical(NETSVC0027, JournalLogger.FAC_NETSVC, o);
            }
            ports.removeStaleSockets();
        }
    }

    /**
     * Per-port entry holding one SocketPool per host; its mutex and latch coordinate callers that
     * accept a socket to any host on the port.
     */
    class PortToHostCache {
        private Hashtable hosts;
        private LatchedSemaphore portLatch;
        private WmMutex mutex;
        private int portWaiters;

        public PortToHostCache(String host, int port, Socket socket) {
            hosts = new Hashtable();
            portLatch = new LatchedSemaphore();
            mutex  = new WmMutex();
            portWaiters = 0;
            hosts.put(host, new SocketPool(host, port, maxDefaultCacheSize, socket));
            // Only this constructor resets the latch at creation; the other leaves the semaphore
            // in its initial state.
            portLatch.semReset();
        }

        public PortToHostCache(String host, int port, int size, Socket socket, ISocketFactory socketFactory) {
            int sz = size;
            // Sizes below 1 (including -1 from addPool overloads) fall back to the manager default
            // at construction time.
            if(sz < 1) {
                sz = maxDefaultCacheSize;
            }
            hosts = new Hashtable();
            portLatch = new LatchedSemaphore();
            mutex  = new WmMutex();
            portWaiters = 0;
            hosts.put(host, new SocketPool(host, port, sz, socket, socketFactory));
        }

        public void setPoolSocketFactory(String host, int port, ISocketFactory socketFactory) {
            SocketPool pool = (SocketPool) hosts.get(host);
            if (pool != null) {
                pool.setPoolSocketFactory(socketFactory);
            }
        }

        public boolean poolExists(String host) {
            return (hosts.get(host) != null);
        }

        public void setKeepAliveTimeout(String host, int timeout) {
            SocketPool pool = (SocketPool) hosts.get(host);
            if (pool != null) {
                pool.setKeepAliveTimeout(timeout);
            }
        }

        public void setPoolCacheSize(String host, int size) {
            SocketPool pool = (SocketPool) hosts.get(host);
            if (pool != null) {
                pool.setMaxCacheSize(size);
            }
        }

        public int size() {
            return hosts.size();
        }

        public int removePool(String host) {
            SocketPool pool = (SocketPool) hosts.get(host);
            if (pool != null) {
                pool.flush();
                hosts.remove(host);
            }
            return hosts.size();
        }

        /**
         * Posting the port latch after the put wakes threads blocked in getSocket(0) waiting for
         * any host.
         */
        public void add(String host, int port, Socket socket) {
            try {
                this.lock();
                SocketPool pool = (SocketPool) hosts.get(host);
                if (pool != null) {
                    pool.put(socket);
                } else {
                    hosts.put(host, new SocketPool(host, port, maxDefaultCacheSize, socket));
                }
                portLatch.semPost();
            } finally {
                this.unlock();
            }
        }

        public void flush(String host) {
            SocketPool pool = (SocketPool) hosts.get(host);
            if (pool != null) {
                pool.flush();
            }
        }

        public void flush() {
            Set set = hosts.entrySet();
            Iterator s = set.iterator();
            while (s.hasNext()) {
                SocketPool pool = (SocketPool) ((Map.Entry) s.next()).getValue();
                pool.flush();
            }
        }

        public void removeStaleSockets() {
            Set set = hosts.entrySet();
            Iterator s = set.iterator();
            while (s.hasNext()) {
                SocketPool p = (SocketPool) ((Map.Entry) s.next()).getValue();
                p.removeStaleSockets();
            }
        }

        /**
         * Picks the host pool with the most cached sockets and takes one from it; with wait 0 it
         * blocks on the port latch until a socket is added, otherwise it returns null at once.
         */
        public Socket getSocket(int wait) throws IOException {
            Socket s             = null;
            SocketPool sp           = null;
            SocketPool selectedPool = null;
            Set set             = null;
            Iterator ps        = null;
            int leastused       = -1;

            try {
                this.lock();

                while(true) {
                    // Get the pool with the most available sockets
                    set = hosts.entrySet();
                    ps = set.iterator();
                    while (ps.hasNext()) {
                        sp = (SocketPool) ((Map.Entry) ps.next()).getValue();
                        sp.lock();
                        int size = sp.size();
                        if (size > 0) {
                            // Strict greater-than keeps the first pool found on ties; a pool
                            // passed over for a fuller one is unlocked, so only the chosen one
                            // stays locked until finally.
                            if (size > leastused) {
                                if (selectedPool != null)
                                    selectedPool.unlock();
                                leastused = size;
                                selectedPool = sp;
                                selectedPool.lock();
                            }
                        }
                        sp.unlock();
                    }

                    if (selectedPool != null) {
                        break;
                    }
                    if (wait == 0) {
                        try {
                            portWaiters++;
                            // The port mutex is released while waiting so add can acquire it and
                            // post the latch; it is retaken before rescanning.
                            unlock();
                            portLatch.semWaitReset();
                            lock();
                            portWaiters--;
                        } catch (Exception ie){}
                    } else {
                        return s;
                    }
                }
                // get on the chosen pool removes and returns its newest socket, since size was
                // seen above zero.
                s = selectedPool.get(0);

            } finally {
                // The wait loop may exit with the mutex released, so it is unlocked only when
                // held.
                if (this.locked())
                    this.unlock();
                if (selectedPool != null) {
                    selectedPool.unlock();
                }
            }
            return s;
        }

        public Socket getSocket(String host, int wait) throws IOException {
            Socket s = null;
            SocketPool pool = (SocketPool) hosts.get(host);
            if (pool != null) {
                s = pool.get(wait);
            }
            return s;
        }

        public int getWaiters() {
            return portWaiters;
        }

        private void lock() {
            mutex.lock();
        }

        private void unlock() {
            mutex.unlock();
        }

        private boolean locked() {
            return mutex.isAcquired();
        }
    }

    /**
     * Cache of idle sockets for one host and port; newest sockets are taken from the end, and the
     * oldest are evicted from the front when full.
     */
    class SocketPool {
        private Vector socketCache;
        private int maxCacheSize;
        private LatchedSemaphore poolWaiters;
        private WmMutex poolMutex;
        private ISocketFactory socketFactory;
        private int keepAliveTimeout;
        private String host;
        private int port;

        public SocketPool(String host, int port, int maxCacheSize, Socket socket) {
            poolWaiters = new LatchedSemaphore();
            poolMutex  = new WmMutex();
            init(host, port, maxCacheSize, socket, null);
        }

        public SocketPool(String host, int port, int maxCacheSize, Socket socket, ISocketFactory socketFactory) {
            poolWaiters = new LatchedSemaphore();
            poolMutex  = new WmMutex();
            init(host, port, maxCacheSize, socket, socketFactory);
        }

        private void init(String host, int port, int maxCacheSize, Socket socket, ISocketFactory socketFactory) {
            // Default socket read timeout of 20000 ms, which also defines when a cached socket
            // counts as stale.
            this.keepAliveTimeout = 20000;
            this.host = host;
            this.port = port;
            socketCache = new Vector();
            this.maxCacheSize = maxCacheSize;
            this.socketFactory = socketFactory;
            if (socket != null) {
                this.socketCache.addElement(new SocketWrapper(socket));
            }
            poolWaiters.semReset();
        }

        public void setKeepAliveTimeout(int timeout) {
            keepAliveTimeout = timeout;
        }

        public void setPoolSocketFactory(ISocketFactory ssocketFactory) {
            // Only the first factory set sticks; later calls are ignored.
            if (socketFactory == null) {
                socketFactory = ssocketFactory;
            }
        }

        public Socket get(int wait) throws IOException {
            Socket s = null;
            SocketWrapper sw = null;
            int size = 0;
            try {
                this.lock();
                size = socketCache.size();
                // Reuses the most recently returned socket, which is least likely to have timed
                // out.
                if (size > 0) {
                    sw = (SocketWrapper) socketCache.lastElement();
                    remove(socketCache.size() - 1);
                    s = sw.getSocket();
                } else {
                    if (socketFactory != null) {
                        s = socketFactory.createSocket(host, port);
                        s.setTcpNoDelay(true);
                        // A negative keep-alive means no read timeout (0), and sockets with
                        // timeout 0 are never treated as stale.
                        if (keepAliveTimeout >= 0)
                            s.setSoTimeout(keepAliveTimeout);
                        else
                            s.setSoTimeout(0);
                    } else {
                        // Without a factory the caller may wait for a put; the pool mutex is
                        // released during the wait and a socket put meanwhile is returned.
                        if (wait >= 0) {
                            try {
                                this.unlock();
                                poolWaiters.semWaitReset(wait);
                            } catch (Exception ie){
                            } finally {
                                this.lock();
                            }
                            if (socketCache.size() > 0) {
                                sw = (SocketWrapper) socketCache.lastElement();
                                remove(socketCache.size() - 1);
                                s = sw.getSocket();
                            }
                        }
                    }
                }
            } finally {
                this.unlock();
            }
            return s;
        }

        public void remove(Socket socket) {
            int idx = -1;
            try {
                this.lock();
                idx = this.findSocket(socket);
                if (idx > -1) {
                    this.remove(idx);
                }
            } finally {
                this.unlock();
            }
        }

        /**
         * Matches by object identity, not equals.
         */
        private int findSocket(Socket socket) {
            int idx = -1;
            int size = 0;
            SocketWrapper sw = null;
            try {
                this.lock();
                size = socketCache.size();
                for (int i = 0; i < size; i++) {
                    sw = (SocketWrapper)socketCache.elementAt(i);
                    if (sw.getSocket() == socket) {
                        idx = i;
                        break;
                    }
                }
            } finally {
                this.unlock();
            }
            return idx;
        }

        public void remove(int index) {
            try {
                this.lock();
                // Out-of-range indices are ignored, so a stale index after concurrent removal does
                // nothing.
                if ((index < 0) || (index >= socketCache.size())) { return; }
                socketCache.removeElementAt(index);
            } finally {
                this.unlock();
            }
        }

        public boolean put(Socket socket) {
            boolean added = false;
            Socket s = null;
            SocketWrapper sw = null;
            int size = 0;
            try {
                this.lock();
                size = socketCache.size();
                // A max of 0 or below means unlimited; when full the oldest socket at index 0 is
                // closed and dropped to make room, so put always adds.
                if ((maxCacheSize > 0) && (size >= maxCacheSize)) {
                    sw = (SocketWrapper) socketCache.elementAt(0);
                    s = sw.getSocket();
                    remove(0);
                    try {s.close();} catch (Exception e){}
                }
                added = true;
                socketCache.addElement(new SocketWrapper(socket));
                poolWaiters.semPost();
            } finally {
                this.unlock();
            }
            return added;
        }

        public int size() {
            return socketCache.size();
        }

        public void setMaxCacheSize(int max) {
            this.maxCacheSize = max;
        }

        public int getMaxCacheSize() {
            return maxCacheSize;
        }

        public boolean hasSocketFactory() {
            return (socketFactory != null);
        }

        public void flush() {
            SocketWrapper sw = null;
            // Runs without the pool lock; sockets are closed before the list is emptied.
            int size = socketCache.size();
            for (int i = 0; i < size; i++) {
                try {
                    sw = (SocketWrapper)socketCache.elementAt(i);
                    sw.getSocket().close();
                } catch (Exception io) {}
            }
            socketCache.removeAllElements();
        }

        public void removeStaleSockets() {
            SocketWrapper sw = null;
            int size = 0;
            try {
                this.lock();
                size = socketCache.size();
                for (int i = 0; i < size; i++) {
                    try {
                        sw = (SocketWrapper)socketCache.elementAt(i);
                        if (sw.isStale()) {
                            // Removing shifts later elements down, so the index and bound step
                            // back to examine the shifted element next.
                            remove(i);
                            try {sw.getSocket().close();} catch (Exception e){}
                            i--;
                            size--;
                        }
                    } catch (Exception io) {}
                }
            } finally {
                this.unlock();
            }
        }

        public boolean isAtCapacity() {
            // With a max of 0 or below this reports true even though put treats that as unlimited.
            return this.size() >= this.maxCacheSize;
        }

        void lock() {
            poolMutex.lock();
        }

        void unlock() {
            poolMutex.unlock();
        }
    }

    class SocketWrapper {
        private Socket socket;
        /**
         * Set only at wrap time, so age counts from when the socket was last returned to the pool.
         */
        long           lastUsed = 0;

        public SocketWrapper(Socket socket) {
            this.socket = socket;
            lastUsed    =  java.lang.System.currentTimeMillis();
        }

        public Socket getSocket() {
            return socket;
        }

        public boolean isStale() {
            long current      = java.lang.System.currentTimeMillis();
            int keepalive     = 0;
            try {
                keepalive     = socket.getSoTimeout();
            } catch (Exception e) {}
            // The elapsed time is cast to int; a gap beyond Integer.MAX_VALUE ms would wrap
            // negative and read as not stale.
            int dur           = (int) (current-lastUsed);
            // Uses the socket's own read timeout as the idle limit, e.g. 20000 ms timeout with
            // 25000 ms idle is stale; a timeout of 0 never expires.
            return keepalive > 0 && dur > keepalive;
        }
    }
}
