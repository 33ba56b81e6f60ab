package COM.velderia.api.client;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * The brokers a cluster publisher lost or learned of and tries to (re)connect to, every five
 * seconds, until they are in use again. Brokers on the ignore list are not tried.
 */
class BrokerCPRetryBrokers implements Runnable
{
    private static final String cname = "BCR";
    private static final long RETRY_INTERVAL = 5000;

    private final BrokerClusterPublisher publisher;
    // key "name@host:port" -> { name, host:port }
    private final LinkedHashMap<String, String[]> brokers = new LinkedHashMap<String, String[]>();
    private final Set<String> ignored = new HashSet<String>();

    BrokerCPRetryBrokers(BrokerClusterPublisher publisher)
    {
        this.publisher = publisher;
        // Daemon thread started here, so it does not keep the JVM alive; it loops until the
        // publisher's stop_thread is set.
        Thread t = new Thread(this, "BCR");
        t.setDaemon(true);
        t.start();
    }

    synchronized void add_for_retry(String broker_name, String host)
    {
        // host already holds "host:port", so broker b on h port 6849 gets the key "b@h:6849",
        // matching the element keys.
        String key = broker_name + "@" + host;
        // Ignored brokers are never queued again; add_to_ignore_list also drops one already
        // queued.
        if (!ignored.contains(key)) {
            brokers.put(key, new String[] { broker_name, host });
        }
    }

    // Adds a broker that was lost.
    void clean_and_add(BrokerCPElement e)
    {
        add_for_retry(e.brokerName, e.brokerHost + ":" + e.brokerPort);
    }

    synchronized void add_to_ignore_list(String key)
    {
        ignored.add(key);
        brokers.remove(key);
    }

    synchronized String isFound(String key)
    {
        return brokers.containsKey(key) ? key : null;
    }

    synchronized void remove(String key)
    {
        brokers.remove(key);
    }

    public void run()
    {
        while (!publisher.stop_thread) {
            try {
                // An interrupt cuts the wait short and runs the retry round at once.
                Thread.sleep(RETRY_INTERVAL);
            }
            catch (InterruptedException ex) {
                // try now
            }
            String[][] todo;
            synchronized (this) {
                // Snapshot under the lock, so markBrokerAvailable runs without this monitor held
                // and adds or removes during a round do not disturb it.
                todo = brokers.values().toArray(new String[0][]);
            }
            for (int i = 0; i < todo.length && !publisher.stop_thread; i++) {
                try {
                    publisher.markBrokerAvailable(todo[i][0], todo[i][1]);
                    // Removed only after success; a failed broker stays queued for the next round,
                    // five seconds later.
                    remove(todo[i][0] + "@" + todo[i][1]);
                }
                catch (BrokerException ex) {
                    BrokerCPUtil.printDebug(cname, " - retry of " + todo[i][0] + "@" + todo[i][1] + " failed", ex);
                }
            }
        }
    }
}
