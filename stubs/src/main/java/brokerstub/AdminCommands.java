// Stand-in for the broker server: its admin commands on a client by id, on event type infosets and
// on client group permissions.
package brokerstub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Admin requests of BrokerAdminClient that BrokerStandIn hands on: a client's subscriptions,
 * infoset, queue, state share limit and last publish sequence number by its id
 * (BrokerCompleteClient.store creates an imported client's subscriptions this way), event type
 * infosets, and the default permissions of a client group's objects.
 */
final class AdminCommands
{
    private AdminCommands()
    {
    }

    // Serves cmd and returns true, or returns false for a command it does not serve.
    static boolean command(BrokerStandIn b, BrokerStandIn.Session s, String cmd, int req, BrokerStandIn.Args a, byte[] data)
    {
        BrokerStandIn.Conn conn = s.conn;
        switch (cmd) {
            case "cl.newsubs":
            case "cl.delsubs":
            case "cl.setinfo":
            case "cl.clearq":
            case "cl.maxshare":
            case "cl.setpubseqn": {
                // no id (BrokerClient.setClientInfoset): the session's own client
                BrokerStandIn.Client c = a.more() ? b.clients.get(a.next()) : s.client;
                if (c == null) {
                    conn.error(s.id, req, 46, "");
                    return true;
                }
                if (cmd.equals("cl.newsubs")) {
                    // the client's own newsubs, answered to the admin
                    BrokerStandIn.Session as = new BrokerStandIn.Session();
                    as.id = s.id;
                    as.conn = conn;
                    as.client = c;
                    b.command(as, "newsubs", req, a, data);
                    return true;
                }
                if (cmd.equals("cl.delsubs")) {
                    // "type filter" pairs; one that the client doesn't have refuses them all
                    List<BrokerStandIn.Sub> gone = new ArrayList<BrokerStandIn.Sub>();
                    while (a.more()) {
                        String type = a.next();
                        String filter = a.next();
                        boolean found = false;
                        for (BrokerStandIn.Sub sub : c.subs) {
                            if (sub.type.equals(type) && sub.filter.equals(filter)) {
                                gone.add(sub);
                                found = true;
                            }
                        }
                        if (!found) {
                            conn.error(s.id, req, 52, "");
                            return true;
                        }
                    }
                    c.subs.removeAll(gone);
                }
                else if (cmd.equals("cl.setinfo")) {
                    c.infoset = data;
                }
                else if (cmd.equals("cl.clearq")) {
                    c.queue.clear();
                }
                else if (cmd.equals("cl.maxshare")) {
                    long limit = a.nextLong();
                    if (limit < -1 || limit == 0) {
                        conn.error(s.id, req, 44, "");
                        return true;
                    }
                    if (c.share_limit == 0) {
                        conn.error(s.id, req, 75, "");  // the client shares no state
                        return true;
                    }
                    c.share_limit = (int) limit;
                }
                else {
                    long seqn = a.nextLong();
                    if (seqn < 0) {
                        conn.error(s.id, req, 44, "");
                        return true;
                    }
                    c.pub_seqn = seqn;
                }
                conn.result(s.id, req, "", null);
                return true;
            }
            case "et.setinfo":
            case "et.delinfo": {
                BrokerStandIn.EventType t = b.types.get(a.next());
                if (t == null) {
                    conn.error(s.id, req, 53, "");
                    return true;
                }
                if (cmd.equals("et.setinfo")) {
                    // "name size" pairs, their packed forms one after another in data
                    int pos = 0;
                    while (a.more()) {
                        String name = a.next();
                        int size = (int) a.nextLong();
                        t.infosets.put(name, Arrays.copyOfRange(data, pos, pos + size));
                        pos += size;
                    }
                    conn.result(s.id, req, "", null);
                    return true;
                }
                // the infosets it has go; one it hasn't is reported after
                boolean unknown = false;
                for (String name : b.names(a)) {
                    unknown |= t.infosets.remove(name) == null;
                }
                if (unknown) {
                    conn.error(s.id, req, 49, "");
                }
                else {
                    conn.result(s.id, req, "", null);
                }
                return true;
            }
            case "cg.getperm":
            case "cg.setperm": {
                BrokerStandIn.Group g = b.groups.get(a.next());
                if (g == null) {
                    conn.error(s.id, req, 47, "");
                    return true;
                }
                if (cmd.equals("cg.setperm")) {
                    g.permissions = data;
                    conn.result(s.id, req, "", null);
                }
                else {
                    // none set: an event without fields
                    conn.result(s.id, req, "", g.permissions != null ? g.permissions
                                : PackedEvent.build("Broker::Permissions", new LinkedHashMap<String, Object>()));
                }
                return true;
            }
            default:
                return false;
        }
    }
}
