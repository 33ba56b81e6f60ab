package COM.velderia.api.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The brokers a cluster publisher currently uses, keyed "name@host:port". Requests go to the
 * broker the selection callback picks, else to an idle one, else round robin.
 */
class BrokerCPValidBrokers
{
    private final BrokerClusterPublisher publisher;
    /**
     * Insertion order keeps the getAll and getAllAsBrokerInfo arrays in the same order, and the
     * round robin order stable.
     */
    private final LinkedHashMap<String, BrokerCPElement> brokers = new LinkedHashMap<String, BrokerCPElement>();
    private int next;

    BrokerCPValidBrokers(BrokerClusterPublisher publisher)
    {
        this.publisher = publisher;
    }

    synchronized void add(BrokerCPElement e)
    {
        brokers.put(e.getBrokerName(), e);
    }

    synchronized BrokerCPElement get(String key)
    {
        return brokers.get(key);
    }

    synchronized void remove(String key)
    {
        brokers.remove(key);
    }

    // The key if the broker is in use, else null.
    synchronized String isFound(String key)
    {
        return brokers.containsKey(key) ? key : null;
    }

    synchronized BrokerCPElement[] getAll()
    {
        return brokers.values().toArray(new BrokerCPElement[0]);
    }

    synchronized BrokerInfo[] getAllAsBrokerInfo() throws BrokerException
    {
        List<BrokerInfo> infos = new ArrayList<BrokerInfo>();
        for (BrokerCPElement e : brokers.values()) {
            // The territory name comes from each broker's client, and that call may throw.
            infos.add(new BrokerInfo(e.thread.bc.getTerritoryName(), e.brokerHost + ":" + e.brokerPort,
                                     e.brokerName, null));
        }
        return infos.toArray(new BrokerInfo[0]);
    }

    // The next broker in turn; throws if there is none.
    synchronized String findNextValidBroker() throws BrokerException
    {
        if (brokers.isEmpty()) {
            throw new BrokerClusterPublisherException(9742, BrokerException.MINOR_NO_BROKER_AVAILABLE);
        }
        List<String> keys = new ArrayList<String>(brokers.keySet());
        // next advances before use, so with three brokers the calls return keys 1, 2, 0, 1 and so
        // on. The modulo keeps it in range after removals.
        next = (next + 1) % keys.size();
        return keys.get(next);
    }

    // The broker for a job, or null if there is none.
    String findFirstValidBroker(BrokerCPJob job) throws BrokerException
    {
        synchronized (this) {
            // No broker gives null here, whereas findNextValidBroker throws.
            if (brokers.isEmpty()) {
                return null;
            }
        }
        BrokerCPSelectionCallback cb = publisher.sel_cb_obj;
        if (cb != null) {
            // The callback runs without this monitor held. Its index is mapped through all, which
            // is taken in the same map order as the BrokerInfo array.
            BrokerCPElement[] all = getAll();
            int i = cb.selectBroker(publisher, job.events, getAllAsBrokerInfo(), publisher.sel_cb_data);
            // -1 or any out-of-range index falls through to the idle and round-robin choices.
            if (i >= 0 && i < all.length) {
                return all[i].getBrokerName();
            }
        }
        synchronized (this) {
            // The first idle broker in insertion order wins.
            for (BrokerCPElement e : brokers.values()) {
                if (e.idle) {
                    return e.getBrokerName();
                }
            }
        }
        return findNextValidBroker();
    }
}
