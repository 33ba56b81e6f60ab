// Stand-in for the broker server: its event log, activity traces, change lock, destruction, subscription
// details and a territory of its own (with its ACL, security and remote broker keep-alive).
package brokerstub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The broker admin commands BrokerStandIn passes on, and what they keep. The event log holds what
 * clients of a group publish (types on its logpub list) and acknowledge (logack list) while logging
 * is on, each passing the log filter of its type. The activity traces record publishes,
 * acknowledgements and territory changes. The territory is one this broker creates and is alone in;
 * joining another broker's territory and gateways need a second broker server.
 */
final class BrokerCommands
{
    static final int MAX_TRACES = 1000;

    boolean log_enabled;
    final Map<String, String> log_filters = new HashMap<String, String>();
    final List<Object[]> log = new ArrayList<Object[]>();  // { receipt seqn, event }
    long next_log_seqn = 1;

    final List<Object[]> traces = new ArrayList<Object[]>();  // { seqn, time, key, data }
    int next_trace = 1;

    BrokerStandIn.Session lock_holder;
    long lock_time;

    String territory = "";
    String territory_acl = "0 0";
    int territory_crypt;  // 0 none, 1 export, 2 domestic
    final Map<String, Integer> keep_alive = new HashMap<String, Integer>();

    private static final String[] CRYPT = { "-crypt-none", "-crypt-exp", "-crypt-dom" };

    void trace(String key, String data)
    {
        traces.add(new Object[] { next_trace++, System.currentTimeMillis(), key, data });
        if (traces.size() > MAX_TRACES) {
            traces.remove(0);
        }
    }

    // A client publishes an event (the type exists): traced, and logged if its group logs the type.
    static void published(BrokerStandIn b, BrokerStandIn.Client from, String type, byte[] event)
    {
        b.admin_state.trace("publish", type);
        b.admin_state.logged(b, from, "logpub", type, event);
    }

    // A client acknowledges an event of its queue.
    static void acknowledged(BrokerStandIn b, BrokerStandIn.Client c, byte[] event)
    {
        b.admin_state.trace("acknowledge", c.id);
        b.admin_state.logged(b, c, "logack", PackedEvent.typeName(event), event);
    }

    void logged(BrokerStandIn b, BrokerStandIn.Client c, String list, String type, byte[] event)
    {
        BrokerStandIn.Group g = b.groups.get(c.group);
        List<String> types = g != null ? g.lists.get(list) : null;
        String filter = log_filters.get(type);
        if (log_enabled && types != null && types.contains(type)
            && (filter == null || b.matcher.matches(type, filter, event))) {
            log.add(new Object[] { next_log_seqn++, event });
        }
    }

    boolean inTerritory()
    {
        return territory.length() > 0;
    }

    String host(BrokerStandIn b)
    {
        return "localhost:" + b.getPort();
    }

    /**
     * Serves cmd if it is one of these commands; false if it is not.
     */
    static boolean command(BrokerStandIn b, BrokerStandIn.Session s, String cmd, int req, BrokerStandIn.Args a, byte[] data)
    {
        BrokerCommands st = b.admin_state;
        BrokerStandIn.Conn conn = s.conn;
        if (s.client == null) {
            return false;
        }
        switch (cmd) {
            case "el.getenabled":
                conn.result(s.id, req, st.log_enabled ? "1" : "0", null);
                break;
            case "el.setenabled":
                st.log_enabled = a.nextLong() != 0;
                conn.result(s.id, req, "", null);
                break;
            case "el.len":
                conn.result(s.id, req, String.valueOf(st.log.size()), null);
                break;
            case "el.events": {
                // one reply an event, each with the number still to come
                int from = (int) a.nextLong();
                int max = (int) a.nextLong();
                if (from >= st.log.size()) {
                    conn.error(s.id, req, 404, "");
                    break;
                }
                int to = Math.min(st.log.size(), from + Math.max(max, 1));
                for (int i = from; i < to; i++) {
                    Object[] e = st.log.get(i);
                    conn.result(s.id, req, (to - 1 - i) + " " + e[0] + " 0 0", (byte[]) e[1]);
                }
                break;
            }
            case "el.delete": {
                int from = (int) a.nextLong();
                int to = Math.min(st.log.size(), from + (int) a.nextLong());
                int n = Math.max(to - from, 0);
                if (n > 0) {
                    st.log.subList(from, to).clear();
                }
                conn.result(s.id, req, String.valueOf(n), null);
                break;
            }
            case "el.setfilter":
                setLogFilters(b, s, req, a);
                break;
            case "br.acttrace": {
                long after = a.nextLong();
                StringBuilder sb = new StringBuilder();
                int n = 0;
                for (Object[] t : st.traces) {
                    if ((Integer) t[0] > after) {
                        sb.append(' ').append(t[0]).append(' ').append(t[1]).append(' ')
                          .append(BrokerStandIn.quote((String) t[2])).append(' ').append(BrokerStandIn.quote((String) t[3]));
                        n++;
                    }
                }
                conn.result(s.id, req, n + sb.toString(), null);
                break;
            }
            case "br.aqchangelock":
            case "br.relchangelock": {
                BrokerStandIn.Session holder = st.lock_holder;
                if (holder != null && b.sessions.get(holder.id) != holder) {
                    holder = null;  // the holder's session is gone
                }
                boolean acquire = cmd.equals("br.aqchangelock");
                if (holder == null && !acquire) {
                    conn.error(s.id, req, 121, "");
                }
                else if (holder != null && holder != s) {
                    conn.error(s.id, req, acquire ? 120 : 122, BrokerStandIn.quote(holder.client != null ? holder.client.id : "")
                               + " " + holder.id + " " + st.lock_time / 1000);
                }
                else {
                    st.lock_holder = acquire ? s : null;
                    if (acquire && holder == null) {
                        st.lock_time = System.currentTimeMillis();
                    }
                    conn.result(s.id, req, "", null);
                }
                break;
            }
            case "br.del":
                if (st.inTerritory()) {
                    conn.error(s.id, req, 200, "");
                    break;
                }
                conn.result(s.id, req, "", null);
                // The broker keeps its name on the server with only its system groups left and
                // takes new sessions, whereas a real server removes a destroyed broker, so
                // connecting to it then fails.
                destroyBroker(b);
                break;
            case "br.subinfo": {
                // the subscriptions to the named event types (all types if none is named)
                List<String> names = new ArrayList<String>();
                for (long n = a.nextLong(); n > 0; n--) {
                    String name = a.next();
                    if (!b.types.containsKey(name)) {
                        conn.error(s.id, req, 53, BrokerStandIn.quote(name));
                        return true;
                    }
                    names.add(name);
                }
                List<Map<String, Object>> subs = new ArrayList<Map<String, Object>>();
                for (BrokerStandIn.Client c : b.clients.values()) {
                    for (BrokerStandIn.Sub sub : c.subs) {
                        if (names.isEmpty() || names.contains(sub.type)) {
                            Map<String, Object> f = new LinkedHashMap<String, Object>();
                            f.put("eventTypeName", sub.type);
                            f.put("clientId", c.id);
                            f.put("subId", sub.id);
                            f.put("filter", sub.filter);
                            subs.add(f);
                        }
                    }
                }
                conn.result(s.id, req, "", listEvent("Broker::SubscriptionDetails", "brokerName", b.broker_name, "subscriptions", subs));
                break;
            }
            case "br.getterr":
                conn.result(s.id, req, BrokerStandIn.quote(st.territory), null);
                break;
            case "br.setterr": {
                String name = a.next();
                if (st.inTerritory()) {
                    conn.error(s.id, req, 200, "");
                }
                else if (name.trim().length() == 0) {
                    conn.error(s.id, req, 106, "");
                }
                else {
                    st.territory = name;
                    st.trace("createTerritory", name);
                    conn.result(s.id, req, "", null);
                }
                break;
            }
            default:
                return territoryCommand(b, s, cmd, req, a);
        }
        return true;
    }

    // The commands of a territory the broker is in (error 208 when it is in none).
    static boolean territoryCommand(BrokerStandIn b, BrokerStandIn.Session s, String cmd, int req, BrokerStandIn.Args a)
    {
        BrokerCommands st = b.admin_state;
        BrokerStandIn.Conn conn = s.conn;
        switch (cmd) {
            case "br.getterrinfo": case "br.leaveterr": case "br.listbr": case "br.terrstats": case "br.purgebr":
            case "br.getterracl": case "br.setterracl": case "br.setterrsec": case "br.getrbkeepalive":
            case "br.setrbkeepalive": case "br.listgw":
                if (!st.inTerritory()) {
                    conn.error(s.id, req, 208, "");
                    return true;
                }
                break;
            default:
                return false;
        }
        switch (cmd) {
            case "br.getterrinfo":
                conn.result(s.id, req, BrokerStandIn.quote(st.territory) + " " + st.authFlag() + " " + CRYPT[st.territory_crypt], null);
                break;
            case "br.leaveterr":
                st.leave();
                conn.result(s.id, req, "", null);
                break;
            case "br.listbr":
                // the broker is alone in its territory
                conn.result(s.id, req, BrokerStandIn.quote(st.territory) + " 1 " + BrokerStandIn.quote(b.broker_name) + " "
                            + BrokerStandIn.quote(st.host(b)) + " " + BrokerStandIn.quote(b.description) + " "
                            + BrokerStandIn.quote(st.authFlag()) + " " + BrokerStandIn.quote(CRYPT[st.territory_crypt]), null);
                break;
            case "br.terrstats": {
                Map<String, Object> broker = new LinkedHashMap<String, Object>();
                broker.put("brokerName", b.broker_name);
                broker.put("brokerHost", st.host(b));
                broker.put("description", b.description);
                broker.put("numEventsPublished", b.published);
                List<Map<String, Object>> brokers = new ArrayList<Map<String, Object>>();
                brokers.add(broker);
                conn.result(s.id, req, "", listEvent("Broker::TerritoryStats", "territoryName", st.territory, "brokers", brokers));
                break;
            }
            case "br.purgebr":
            case "br.getrbkeepalive":
            case "br.setrbkeepalive": {
                String name = a.next();
                if (!name.equals(b.broker_name)) {
                    conn.error(s.id, req, 45, "");
                    return true;
                }
                if (cmd.equals("br.purgebr")) {
                    st.leave();  // the territory's only broker goes
                    conn.result(s.id, req, "", null);
                }
                else if (cmd.equals("br.setrbkeepalive")) {
                    st.keep_alive.put(name, (int) a.nextLong());
                    conn.result(s.id, req, "", null);
                }
                else {
                    Integer secs = st.keep_alive.get(name);
                    conn.result(s.id, req, String.valueOf(secs != null ? secs : 0), null);
                }
                break;
            }
            case "br.getterracl":
                conn.result(s.id, req, st.territory_acl, null);
                break;
            case "br.setterracl":
                st.territory_acl = BrokerStandIn.acl(a);
                conn.result(s.id, req, "", null);
                break;
            case "br.setterrsec": {
                String auth = a.next();
                int crypt = Arrays.asList("none", "export", "domestic").indexOf(a.next());
                if (!auth.equals("none") || crypt < 0) {
                    conn.error(s.id, req, 81, "");  // no SSL listener here
                    return true;
                }
                st.territory_crypt = crypt;
                conn.result(s.id, req, "", null);
                break;
            }
            case "br.listgw":
                // gateways need a second broker server: there are none
                conn.result(s.id, req, "0", null);
                break;
        }
        return true;
    }

    // An event with a name, the number of structs in a list ("numBrokers" for "brokers") and the list.
    static byte[] listEvent(String type, String name_field, String name, String list_field, List<Map<String, Object>> list)
    {
        Map<String, Object> f = new LinkedHashMap<String, Object>();
        f.put(name_field, name);
        f.put("num" + Character.toUpperCase(list_field.charAt(0)) + list_field.substring(1), list.size());
        f.put(list_field, list);
        return PackedEvent.build(type, f);
    }

    // No SSL listener here: territory connections are not authenticated.
    String authFlag()
    {
        return "-auth-none";
    }

    void leave()
    {
        trace("leaveTerritory", territory);
        territory = "";
        territory_acl = "0 0";
        territory_crypt = 0;
        keep_alive.clear();
    }

    // Sets the log filters of "count type filter...", parsed before the stand-in's lock (Conn.refused).
    static void setLogFilters(BrokerStandIn b, BrokerStandIn.Session s, int req, BrokerStandIn.Args a)
    {
        Map<String, String> filters = new LinkedHashMap<String, String>();
        for (long n = a.nextLong(); n > 0; n--) {
            String type = a.next();
            String filter = a.next();
            if (!b.types.containsKey(type)) {
                s.conn.error(s.id, req, 43, BrokerStandIn.quote(type));
                return;
            }
            String why = s.conn.refused.get(filters.size());
            if (why != null) {
                s.conn.error(s.id, req, 44, BrokerStandIn.quote(why));
                return;
            }
            filters.put(type, filter);
        }
        for (Map.Entry<String, String> e : filters.entrySet()) {
            if (e.getValue().length() > 0) {
                b.admin_state.log_filters.put(e.getKey(), e.getValue());
            }
            else {
                b.admin_state.log_filters.remove(e.getKey());
            }
        }
        s.conn.result(s.id, req, "", null);
    }

    /**
     * Destroys the broker: its clients (their sessions end, an open events request gets error 10),
     * event types, transactions and groups but the system ones go, and what this class keeps. The
     * stand-in's own filter client is not one of the clients and stays.
     */
    static void destroyBroker(BrokerStandIn b)
    {
        for (BrokerStandIn.Client c : new ArrayList<BrokerStandIn.Client>(b.clients.values())) {
            for (BrokerStandIn.Session other : c.sessions) {
                if (other.events_req != 0) {
                    other.conn.error(other.id, other.events_req, 10, "{broker destroyed}");
                }
            }
            b.destroyClient(c);
        }
        b.types.clear();
        b.txs.clear();
        for (Iterator<BrokerStandIn.Group> it = b.groups.values().iterator(); it.hasNext(); ) {
            BrokerStandIn.Group g = it.next();
            g.lists.clear();
            if (!g.system) {
                it.remove();
            }
        }
        b.description = "";
        b.published = 0;
        b.admin_state = new BrokerCommands();
    }
}
