// Stand-in for the broker server: its client queue browsers and queue peeks.
package brokerstub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The queue browsers open on the stand-in's clients (BrokerClient.createClientQueueBrowser,
 * BrokerAdminClient.createClientQueueBrowser and createLockedClientQueueBrowser): each reads a
 * client's queue from its position through its filters without taking the events. A locked one
 * keeps the queue's events from its client until it ends, and inserts, modifies and deletes them.
 */
final class QueueBrowsers
{
    static final class Browser
    {
        int id;
        BrokerStandIn.Session session;  // the browsing session
        BrokerStandIn.Client client;    // whose queue it reads
        boolean locked;
        int created;
        int position;                   // the index in the queue it reads next
        List<String[]> filters = new ArrayList<String[]>();  // { event type name, filter }

        String info()
        {
            return id + " " + BrokerStandIn.quote(client.id) + " " + BrokerStandIn.quote(session.client.id) + " "
                + session.id + " " + (locked ? 1 : 0) + " " + created;
        }
    }

    final Map<Integer, Browser> browsers = new LinkedHashMap<Integer, Browser>();
    int next_id = 1;

    // Open browsers on c's queue, those of ended or destroyed sessions left out.
    List<Browser> on(BrokerStandIn b, BrokerStandIn.Client c)
    {
        List<Browser> list = new ArrayList<Browser>();
        for (Browser qb : browsers.values()) {
            if (qb.client == c && b.sessions.get(qb.session.id) == qb.session) {
                list.add(qb);
            }
        }
        return list;
    }

    // Whether a browser holds the lock on c's queue, so it delivers nothing to c.
    boolean locks(BrokerStandIn b, BrokerStandIn.Client c)
    {
        for (Browser qb : on(b, c)) {
            if (qb.locked) {
                return true;
            }
        }
        return false;
    }

    // A session ends: its browsers end, the queues they locked deliver again.
    void endSession(BrokerStandIn b, BrokerStandIn.Session s)
    {
        for (Browser qb : new ArrayList<Browser>(browsers.values())) {
            if (qb.session == s) {
                end(b, qb);
            }
        }
    }

    void end(BrokerStandIn b, Browser qb)
    {
        browsers.remove(qb.id);
        if (qb.locked) {
            b.pump(qb.client);
        }
    }

    // "n type filter ...", as the filters of qb.setfilter, browse and cl.qpeeknolock come.
    static List<String[]> filters(BrokerStandIn.Args a)
    {
        List<String[]> list = new ArrayList<String[]>();
        for (long n = a.nextLong(); n > 0; n--) {
            list.add(new String[] { a.next(), a.next() });
        }
        return list;
    }

    /**
     * For a whole qb.setfilter, browse or cl.qpeeknolock line: why each of its filters can't be
     * evaluated, or null (called before the stand-in serves the request, as for newsubs).
     */
    static List<String> refusedFilters(BrokerStandIn b, BrokerStandIn.Args a)
    {
        String cmd = a.next();
        for (int skip = cmd.equals("cl.qpeeknolock") ? 5 : 4; skip > 0; skip--) {
            a.next();
        }
        StringBuilder triples = new StringBuilder();
        for (String[] f : filters(a)) {
            triples.append(" 0 ").append(BrokerStandIn.quote(f[0])).append(' ').append(BrokerStandIn.quote(f[1]));
        }
        return b.refusedFilters(new BrokerStandIn.Args(triples.toString()), true);
    }

    // The error for filters the stand-in can't take, as newsubs answers it, or null.
    static String refusal(BrokerStandIn b, BrokerStandIn.Session s, List<String[]> filters)
    {
        for (int i = 0; i < filters.size(); i++) {
            if (!b.types.containsKey(filters.get(i)[0])) {
                return "1 " + i + " " + BrokerStandIn.quote("etunknown");
            }
            String why = s.conn.refused.get(i);
            if (why != null) {
                System.err.println("broker stand-in: filter " + BrokerStandIn.quote(filters.get(i)[1]) + " refused: " + why);
                return "1 " + i + " " + BrokerStandIn.quote("badfilter") + " " + BrokerStandIn.quote(why);
            }
        }
        return null;
    }

    static boolean passes(BrokerStandIn b, byte[] data, List<String[]> filters)
    {
        if (filters.isEmpty()) {
            return true;
        }
        String type = PackedEvent.typeName(data);
        for (String[] f : filters) {
            if (f[0].equals(type) && (f[1].length() == 0 || b.matcher.matches(type, f[1], data))) {
                return true;
            }
        }
        return false;
    }

    // The events of c's queue from index from on that pass the filters, at most max (0: all);
    // end[0] is set to the index after the last one looked at.
    static List<BrokerStandIn.Queued> read(BrokerStandIn b, BrokerStandIn.Client c, int from, int max,
                                           List<String[]> filters, int[] end)
    {
        List<BrokerStandIn.Queued> found = new ArrayList<BrokerStandIn.Queued>();
        int i = Math.max(from, 0);
        for (; i < c.queue.size() && (max <= 0 || found.size() < max); i++) {
            if (passes(b, c.queue.get(i).data, filters)) {
                found.add(c.queue.get(i));
            }
        }
        end[0] = i;
        return found;
    }

    // One reply an event, with the number still to come, as the events request gets them; the
    // session that has an event and not yet acknowledged it comes as its one subscription id.
    // Nothing to read is error 464, the queue is exhausted.
    static void send(BrokerStandIn.Session s, int req, List<BrokerStandIn.Queued> found)
    {
        if (found.isEmpty()) {
            s.conn.error(s.id, req, 464, "");
            return;
        }
        for (int i = 0; i < found.size(); i++) {
            BrokerStandIn.Queued q = found.get(i);
            String taken = q.delivered ? " 1 " + q.to.id : " 0";
            s.conn.result(s.id, req, (found.size() - 1 - i) + " " + q.seqn + " " + q.redeliveries + taken, q.data);
        }
    }

    // The queued event with this receipt sequence number, or null.
    static BrokerStandIn.Queued find(BrokerStandIn.Client c, long seqn)
    {
        for (BrokerStandIn.Queued q : c.queue) {
            if (q.seqn == seqn) {
                return q;
            }
        }
        return null;
    }

    // The next of the events packed one after another in data, from pos[0] on, "type length" in a;
    // null if its event type is unknown.
    static byte[] event(BrokerStandIn b, BrokerStandIn.Args a, byte[] data, int[] pos)
    {
        a.next();  // type name (also in the data)
        int len = (int) a.nextLong();
        byte[] event = Arrays.copyOfRange(data, pos[0], pos[0] + len);
        pos[0] += len;
        return b.types.containsKey(PackedEvent.typeName(event)) ? event : null;
    }

    static boolean command(BrokerStandIn b, BrokerStandIn.Session s, String cmd, int req, BrokerStandIn.Args a, byte[] data)
    {
        QueueBrowsers qbs = b.queue_browsers;
        BrokerStandIn.Conn conn = s.conn;
        int[] end = new int[1];  // where a read ends, or the next packed event starts
        switch (cmd) {
            case "qb.begin": {
                BrokerStandIn.Client c = b.clients.get(a.next());
                boolean lock = a.nextLong() != 0;
                if (c == null) {
                    conn.error(s.id, req, 46, "");
                    return true;
                }
                for (Browser other : qbs.on(b, c)) {
                    if (other.session == s) {
                        conn.error(s.id, req, other.locked && lock ? 460 : 462, "");
                        return true;
                    }
                    if (other.locked && lock) {
                        conn.error(s.id, req, 461, "");
                        return true;
                    }
                }
                Browser qb = new Browser();
                qb.id = qbs.next_id++;
                qb.session = s;
                qb.client = c;
                qb.locked = lock;
                qb.created = (int) (System.currentTimeMillis() / 1000);
                qbs.browsers.put(qb.id, qb);
                conn.result(s.id, req, qb.info(), null);
                return true;
            }
            case "qb.list": {
                BrokerStandIn.Client c = b.clients.get(a.next());
                if (c == null) {
                    conn.error(s.id, req, 46, "");
                    return true;
                }
                List<Browser> list = qbs.on(b, c);
                StringBuilder sb = new StringBuilder(String.valueOf(list.size()));
                for (Browser qb : list) {
                    sb.append(' ').append(qb.info());
                }
                conn.result(s.id, req, sb.toString(), null);
                return true;
            }
            case "browse":
            case "cl.qpeeknolock":
            case "cl.qpeek": {
                // a look at the session's own queue, another client's or a browser's, from an index
                BrokerStandIn.Client c = s.client;
                List<String[]> filters = null;
                if (cmd.equals("cl.qpeek")) {
                    Browser qb = qbs.browsers.get((int) a.nextLong());
                    if (qb == null || qb.session != s) {
                        conn.error(s.id, req, 463, "");
                        return true;
                    }
                    c = qb.client;
                    filters = qb.filters;
                }
                else if (cmd.equals("cl.qpeeknolock")) {
                    c = b.clients.get(a.next());
                    if (c == null) {
                        conn.error(s.id, req, 46, "");
                        return true;
                    }
                }
                int from = (int) a.nextLong();
                int num = (int) a.nextLong();
                if (filters == null) {
                    filters = filters(a);
                    String refused = refusal(b, s, filters);
                    if (refused != null) {
                        conn.error(s.id, req, 42, refused);
                        return true;
                    }
                }
                send(s, req, read(b, c, from, num, filters, end));
                return true;
            }
            case "qb.setpos":
            case "qb.setfilter":
            case "qb.getfilter":
            case "qb.browse":
            case "qb.insert":
            case "qb.modify":
            case "qb.delete":
            case "qb.end":
                break;
            default:
                return false;
        }
        Browser qb = qbs.browsers.get((int) a.nextLong());
        String client_id = a.next();
        if (qb == null || qb.session != s || !qb.client.id.equals(client_id)) {
            conn.error(s.id, req, 463, "");
            return true;
        }
        BrokerStandIn.Client c = qb.client;
        if (b.clients.get(client_id) != c) {
            conn.error(s.id, req, 102, "");  // the client is destroyed
            return true;
        }
        if (!qb.locked && (cmd.equals("qb.insert") || cmd.equals("qb.modify") || cmd.equals("qb.delete"))) {
            conn.error(s.id, req, 469, "");
            return true;
        }
        switch (cmd) {
            case "qb.setpos": {
                int position = qb.position + (int) a.nextLong();
                if (position < 0 || position > c.queue.size()) {
                    conn.error(s.id, req, 464, "");
                    return true;
                }
                qb.position = position;
                conn.result(s.id, req, "", null);
                break;
            }
            case "qb.setfilter": {
                List<String[]> filters = filters(a);
                String refused = refusal(b, s, filters);
                if (refused != null) {
                    conn.error(s.id, req, 42, refused);
                    return true;
                }
                qb.filters = filters;
                conn.result(s.id, req, "", null);
                break;
            }
            case "qb.getfilter": {
                StringBuilder sb = new StringBuilder(String.valueOf(qb.filters.size()));
                for (String[] f : qb.filters) {
                    sb.append(' ').append(BrokerStandIn.quote(f[0])).append(' ').append(BrokerStandIn.quote(f[1]));
                }
                conn.result(s.id, req, sb.toString(), null);
                break;
            }
            case "qb.browse": {
                List<BrokerStandIn.Queued> found = read(b, c, qb.position, (int) a.nextLong(), qb.filters, end);
                qb.position = end[0];
                send(s, req, found);
                break;
            }
            case "qb.insert": {
                int at = (int) a.nextLong();
                int n = (int) a.nextLong();
                if (at < 0 || at > c.queue.size()) {
                    conn.error(s.id, req, 464, "");
                    return true;
                }
                List<byte[]> events = new ArrayList<byte[]>();
                for (int i = 0; i < n; i++) {
                    events.add(event(b, a, data, end));
                    if (events.get(i) == null) {
                        conn.error(s.id, req, 53, "");
                        return true;
                    }
                }
                for (int i = 0; i < n; i++) {
                    BrokerStandIn.Queued q = new BrokerStandIn.Queued();
                    q.seqn = c.next_seqn++;
                    q.data = events.get(i);
                    q.sub_ids = new int[0];
                    c.queue.add(at + i, q);
                }
                if (at < qb.position) {
                    qb.position += n;
                }
                conn.result(s.id, req, "", null);
                break;
            }
            case "qb.modify": {
                int n = (int) a.nextLong();
                List<BrokerStandIn.Queued> changed = new ArrayList<BrokerStandIn.Queued>();
                List<byte[]> events = new ArrayList<byte[]>();
                for (int i = 0; i < n; i++) {
                    long seqn = a.nextLong();
                    BrokerStandIn.Queued q = find(c, seqn);
                    int code = q == null ? 69 : changed.contains(q) ? 68 : q.delivered ? 466 : 0;
                    if (code != 0) {
                        conn.error(s.id, req, code, String.valueOf(seqn));
                        return true;
                    }
                    changed.add(q);
                    events.add(event(b, a, data, end));
                    if (events.get(i) == null) {
                        conn.error(s.id, req, 53, "");
                        return true;
                    }
                }
                for (int i = 0; i < n; i++) {
                    changed.get(i).data = events.get(i);
                }
                conn.result(s.id, req, "", null);
                break;
            }
            case "qb.delete": {
                Set<Long> seqns = new HashSet<Long>();
                for (long n = a.nextLong(); n > 0; n--) {
                    long seqn = a.nextLong();
                    if (!seqns.add(seqn)) {
                        conn.error(s.id, req, 68, String.valueOf(seqn));
                        return true;
                    }
                }
                int deleted = 0;
                for (int i = c.queue.size() - 1; i >= 0; i--) {
                    if (seqns.contains(c.queue.get(i).seqn)) {
                        c.queue.remove(i);
                        deleted++;
                        if (i < qb.position) {
                            qb.position--;
                        }
                    }
                }
                conn.result(s.id, req, String.valueOf(deleted), null);
                break;
            }
            default:  // qb.end
                qbs.end(b, qb);
                conn.result(s.id, req, "", null);
                break;
        }
        return true;
    }
}
