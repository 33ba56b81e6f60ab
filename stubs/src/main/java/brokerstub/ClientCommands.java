// Stand-in for the broker server: the commands of a client's own session that BrokerStandIn does not
// serve itself (negative acknowledgement, resend, redelivery counts, session filters, state share
// limit, access labels, unique ids, the event type lists of the client's group).
package brokerstub;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Answers these commands from what the stand-in keeps, in the reply forms of BrokerClient. Runs
 * while the stand-in serves a request (its lock held), for a session that has a client.
 */
final class ClientCommands
{
    private ClientCommands()
    {
    }

    // Serves the command, or returns false when it is not one of these.
    static boolean command(BrokerStandIn b, BrokerStandIn.Session s, String cmd, int req, BrokerStandIn.Args a, byte[] data)
    {
        BrokerStandIn.Conn conn = s.conn;
        BrokerStandIn.Client c = s.client;
        switch (cmd) {
            case "nack": {
                // checked now; in a transaction they go back at its commit
                long tx_id = a.nextLong();
                if (tx_id != 0 && !b.txs.containsKey(tx_id)) {
                    conn.error(s.id, req, 430, "");
                    return true;
                }
                List<BrokerStandIn.Queued> back = new ArrayList<BrokerStandIn.Queued>();
                for (long n = a.nextLong(); n > 0; n--) {
                    BrokerStandIn.Queued q = delivered(s, a.nextLong());
                    if (q == null || back.contains(q)) {
                        conn.error(s.id, req, q == null ? 69 : 68, "");
                        return true;
                    }
                    back.add(q);
                }
                conn.result(s.id, req, "", null);
                if (tx_id != 0) {
                    b.txs.get(tx_id).acks.add(new Object[] { s, back });
                }
                else {
                    giveBack(c, back);
                    b.pump(c);
                }
                return true;
            }
            case "resend": {
                // delivered, unacknowledged events again under their seqns, one reply each, with the
                // number still to come
                List<BrokerStandIn.Queued> again = new ArrayList<BrokerStandIn.Queued>();
                for (long n = a.nextLong(); n > 0; n--) {
                    BrokerStandIn.Queued q = delivered(s, a.nextLong());
                    if (q == null) {
                        conn.error(s.id, req, 69, "");
                        return true;
                    }
                    again.add(q);
                }
                for (int i = 0; i < again.size(); i++) {
                    BrokerStandIn.Queued q = again.get(i);
                    q.redeliveries++;
                    conn.result(s.id, req, BrokerStandIn.eventReply(again.size() - 1 - i, q), q.data);
                }
                return true;
            }
            case "incrdcount": {
                BrokerStandIn.Queued q = delivered(s, a.nextLong());
                if (q == null) {
                    conn.error(s.id, req, 69, "");
                    return true;
                }
                q.redeliveries++;
                conn.result(s.id, req, "", null);
                return true;
            }
            case "pubseqn":
                conn.result(s.id, req, String.valueOf(c.pub_seqn), null);
                return true;
            case "getmaxshare":
                // an unshared client's state is its one session's
                conn.result(s.id, req, String.valueOf(c.share_limit != 0 ? c.share_limit : 1), null);
                return true;
            case "maxshare":
                if (c.share_limit == 0) {
                    conn.error(s.id, req, 75, "");
                    return true;
                }
                c.share_limit = (int) a.nextLong();
                conn.result(s.id, req, "", null);
                return true;
            case "setfilter": {
                // replaces the session's filters; each was parsed before the lock (conn.refused)
                List<BrokerStandIn.Sub> filters = new ArrayList<BrokerStandIn.Sub>();
                BrokerStandIn.Group g = b.groups.get(c.group);
                long n = a.nextLong();
                for (int i = 0; i < n; i++) {
                    BrokerStandIn.Sub f = new BrokerStandIn.Sub();
                    f.type = a.next();
                    f.filter = a.next();
                    String reason = null;
                    if (!b.types.containsKey(f.type)) {
                        reason = "etunknown";
                    }
                    else if (g.lists.containsKey("cansub") && !g.lists.get("cansub").contains(f.type)) {
                        reason = "noperm";
                    }
                    else if (conn.refused.get(i) != null) {
                        reason = "badfilter";
                        System.err.println("broker stand-in: filter " + BrokerStandIn.quote(f.filter) + " refused: "
                                           + conn.refused.get(i));
                    }
                    if (reason != null) {
                        conn.error(s.id, req, 105, "1 " + i + " " + BrokerStandIn.quote(reason));
                        return true;
                    }
                    filters.add(f);
                }
                s.filters.clear();
                s.filters.addAll(filters);
                conn.result(s.id, req, "", null);
                b.pump(c);
                return true;
            }
            case "getfilter": {
                StringBuilder sb = new StringBuilder(String.valueOf(s.filters.size()));
                for (BrokerStandIn.Sub f : s.filters) {
                    sb.append(' ').append(BrokerStandIn.quote(f.type)).append(' ').append(BrokerStandIn.quote(f.filter));
                }
                conn.result(s.id, req, sb.toString(), null);
                return true;
            }
            case "getfiltcoll":
                // the server's filter collation locale, as its admin reads it
                b.serverCommand(s, "sv.getfiltcoll", req, new BrokerStandIn.Args(""), null);
                return true;
            case "canreq":
                // the open events request ends without events
                if (s.events_req == (int) a.nextLong()) {
                    s.events_req = 0;
                    s.remaining = 0;
                }
                conn.result(s.id, req, "", null);
                return true;
            case "cl.label":
            case "cl.getlabel":
            case "cl.ctrllabel":
                // an access label is looked up by the client's owner, the distinguished name of its
                // SSL certificate; this stand-in has no SSL listener, so no client has one
                if (cmd.equals("cl.ctrllabel") && !Boolean.parseBoolean(a.next())) {
                    conn.result(s.id, req, "", null);
                }
                else {
                    conn.error(s.id, req, 303, "");
                }
                return true;
            case "cl.getuniqueid":
                conn.result(s.id, req, UUID.randomUUID().toString(), null);
                return true;
            case "etcanpub":
            case "etcansub":
            case "etlogpub":
            case "etlogack": {
                List<String> list = b.groups.get(c.group).lists.get(cmd.substring(2));
                if (list == null) {
                    list = cmd.startsWith("etcan") ? new ArrayList<String>(b.types.keySet()) : new ArrayList<String>();
                }
                conn.result(s.id, req, BrokerStandIn.nameList(list), null);
                return true;
            }
            case "etfams": {
                Set<String> scopes = new LinkedHashSet<String>();
                for (String name : b.types.keySet()) {
                    int end = name.lastIndexOf("::");
                    if (end > 0) {
                        scopes.add(name.substring(0, end));
                    }
                }
                conn.result(s.id, req, BrokerStandIn.nameList(new ArrayList<String>(scopes)), null);
                return true;
            }
            default:
                return false;
        }
    }

    // The events go back to the head of the queue, undelivered, their redelivery count raised.
    static void giveBack(BrokerStandIn.Client c, List<BrokerStandIn.Queued> back)
    {
        c.queue.removeAll(back);
        back.sort((x, y) -> Long.compare(x.seqn, y.seqn));
        c.queue.addAll(0, back);
        for (BrokerStandIn.Queued q : back) {
            q.delivered = false;
            q.redeliveries++;
        }
    }

    // Whether the session's filters let the event through: those on its type, if any, must match it.
    static boolean passes(BrokerStandIn b, BrokerStandIn.Session s, byte[] event)
    {
        String type = PackedEvent.typeName(event);
        boolean filtered = false;
        for (BrokerStandIn.Sub f : s.filters) {
            if (f.type.equals(type)) {
                if (f.filter.length() == 0 || b.matcher.matches(type, f.filter, event)) {
                    return true;
                }
                filtered = true;
            }
        }
        return !filtered;
    }

    // The event of that receipt sequence number delivered to the session and not acknowledged, or null.
    static BrokerStandIn.Queued delivered(BrokerStandIn.Session s, long seqn)
    {
        BrokerStandIn.Queued q = delivered(s.client, seqn);
        return q != null && q.to == s ? q : null;
    }

    // The event of that receipt sequence number delivered to one of the client's sessions and not
    // acknowledged, or null.
    static BrokerStandIn.Queued delivered(BrokerStandIn.Client c, long seqn)
    {
        BrokerStandIn.Queued q = QueueBrowsers.find(c, seqn);
        return q != null && q.delivered ? q : null;
    }
}
