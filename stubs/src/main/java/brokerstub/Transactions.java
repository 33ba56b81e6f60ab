// Stand-in for the broker server: its transactions (local and XA: start, end, prepare, commit,
// rollback, forget, recover, timeouts) and their administration by the admin client.
package brokerstub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import brokerstub.BrokerStandIn.Client;
import brokerstub.BrokerStandIn.Queued;
import brokerstub.BrokerStandIn.Session;
import brokerstub.BrokerStandIn.Tx;

/**
 * The transactions of the stand-in in the states the admin client names: 0 open, 3 ended, 4
 * rollback only, 5 prepared, 6 and 7 heuristically committed and rolled back (by the admin's forced
 * end). Commit and rollback end a transaction; recover lists the prepared and heuristically ended
 * ones, the latter until they are forgotten. Timeouts are kept and read back, not enforced.
 */
final class Transactions
{
    int pre_timeout;      // seconds, the timeout of a transaction started without one
    int post_timeout;     // seconds
    int post_action = 2;  // 1 commit, 2 roll back
    int recover_mode;     // 0 a client recovers its own transactions, 1 every client's

    /**
     * Answers a transaction command; false for a command that is not one.
     */
    static boolean command(BrokerStandIn b, BrokerStandIn.Session s, String cmd, int req, BrokerStandIn.Args a, byte[] data)
    {
        BrokerStandIn.Conn conn = s.conn;
        Transactions t = b.transactions;
        int rc = 0;
        String reply = "";
        switch (cmd) {
            case "tx.start": {
                String external_id = a.next();
                long flag = a.nextLong();  // 1 begin, 2 join; sent with a timeout
                long timeout = a.nextLong();
                Tx tx = byExternalId(b, external_id);
                if (timeout < 0) {
                    rc = 44;
                }
                else if (tx == null) {
                    rc = flag == 2 ? 430 : 0;
                }
                else {
                    rc = tx.state >= 6 ? 437 : tx.state == 5 ? 436 : flag != 2 ? 104 : tx.state == 4 ? 435 : 0;
                }
                if (rc != 0) {
                    break;
                }
                if (tx == null) {
                    tx = new Tx();
                    tx.id = b.next_tx++;
                    tx.external_id = external_id;
                    tx.client = s.client;
                    tx.timeout = timeout > 0 ? (int) timeout : t.pre_timeout;
                    b.txs.put(tx.id, tx);
                }
                else {
                    tx.state = 0;
                    tx.timeout = timeout > 0 ? (int) timeout : tx.timeout;
                }
                reply = String.valueOf(tx.id);
                break;
            }
            case "tx.endtr": {
                // the end of the work in the transaction: success or rollback only, nothing committed yet
                int end = (int) a.nextLong();
                List<Tx> list = named(b, a, false);
                rc = end != 1 && end != 2 ? 44 : list == null ? 430 : inState(list, 0, 3, 4);
                for (int i = 0; rc == 0 && i < list.size(); i++) {
                    Tx tx = list.get(i);
                    tx.state = end == 1 && tx.state != 4 ? 3 : 4;
                }
                break;
            }
            case "tx.end":
            case "tx.endext": {
                int end = (int) a.nextLong();
                List<Tx> list = named(b, a, cmd.equals("tx.endext"));
                rc = end != 1 && end != 2 ? 44 : list == null ? 430 : end == 1 ? inState(list, 0, 3, 5) : inState(list, 0, 3, 4, 5);
                for (int i = 0; rc == 0 && i < list.size(); i++) {
                    end(b, list.get(i), end == 1);
                }
                break;
            }
            case "tx.prepare":
            case "tx.prepareext": {
                List<Tx> list = named(b, a, cmd.equals("tx.prepareext"));
                rc = list == null ? 430 : inState(list, 0, 3);
                boolean read_only = true;
                for (int i = 0; rc == 0 && i < list.size(); i++) {
                    Tx tx = list.get(i);
                    tx.state = 5;
                    read_only &= tx.publishes.isEmpty() && tx.acks.isEmpty();
                }
                // to tx.prepare: 1 when the transactions have nothing to commit
                reply = cmd.equals("tx.prepare") ? (read_only ? "1" : "0") : "";
                break;
            }
            case "tx.setextid": {
                Tx tx = b.txs.get(a.nextLong());
                String external_id = a.next();
                Tx other = byExternalId(b, external_id);
                rc = tx == null ? 430 : other != null && other != tx ? 104 : inState(List.of(tx), 0, 3);
                if (rc == 0) {
                    tx.external_id = external_id;
                }
                break;
            }
            case "tx.forget":
            case "tx.forgetext": {
                List<Tx> list = named(b, a, cmd.equals("tx.forgetext"));
                rc = list == null ? 430 : heuristic(list);
                for (int i = 0; rc == 0 && i < list.size(); i++) {
                    b.txs.remove(list.get(i).id);
                }
                break;
            }
            case "tx.recover": {
                StringBuilder sb = new StringBuilder();
                int n = 0;
                for (Tx tx : new TreeMap<Long, Tx>(b.txs).values()) {
                    if (tx.state >= 5 && (t.recover_mode == 1 || tx.client.id.equals(s.client.id))) {
                        sb.append(' ').append(BrokerStandIn.quote(String.valueOf(tx.id))).append(' ')
                          .append(BrokerStandIn.quote(tx.external_id));
                        n++;
                    }
                }
                reply = n + sb.toString();
                break;
            }
            case "tx.settimeout":
            case "tx.gettimeout": {
                Tx tx = b.txs.get(a.nextLong());
                long timeout = cmd.equals("tx.settimeout") ? a.nextLong() : 0;
                rc = tx == null ? 430 : timeout < 0 ? 44 : 0;
                if (rc == 0 && cmd.equals("tx.settimeout")) {
                    tx.timeout = (int) timeout;
                }
                reply = rc == 0 && cmd.equals("tx.gettimeout") ? String.valueOf(tx.timeout) : "";
                break;
            }
            case "tx.listctx": {
                long type = a.nextLong();  // 0 all, 1 heuristically ended
                String client_id = a.more() ? a.next() : null;
                if (type != 0 && type != 1) {
                    rc = 44;
                    break;
                }
                List<Object> list = new ArrayList<Object>();
                for (Tx tx : new TreeMap<Long, Tx>(b.txs).values()) {
                    if ((type == 0 || tx.state >= 6) && (client_id == null || tx.client.id.equals(client_id))) {
                        Map<String, Object> f = new LinkedHashMap<String, Object>();
                        f.put("txId", tx.id);
                        f.put("externalId", tx.external_id);
                        f.put("clientId", tx.client.id);
                        f.put("state", tx.state);
                        f.put("timeout", tx.timeout);
                        list.add(f);
                    }
                }
                Map<String, Object> f = new LinkedHashMap<String, Object>();
                f.put("transactions", list);
                conn.result(s.id, req, "", PackedEvent.build("Broker::Transactions", f));
                return true;
            }
            case "tx.endforced": {
                // the admin's decision: the work is committed or rolled back, the transaction stays
                // heuristically ended until it is forgotten
                long action = a.nextLong();
                List<Tx> list = named(b, a, false);
                rc = action != 1 && action != 2 ? 44 : list == null ? 430 : inState(list, 0, 3, 4, 5);
                for (int i = 0; rc == 0 && i < list.size(); i++) {
                    Tx tx = list.get(i);
                    end(b, tx, action == 1);
                    tx.publishes.clear();
                    tx.acks.clear();
                    tx.state = action == 1 ? 6 : 7;
                    b.txs.put(tx.id, tx);
                }
                break;
            }
            case "tx.forgetforced": {
                List<Tx> list = new ArrayList<Tx>();
                for (long n = a.nextLong(); n > 0; n--) {
                    long id = a.nextLong();
                    if (id == -1) {  // every heuristically ended one
                        for (Tx tx : b.txs.values()) {
                            if (tx.state >= 6) {
                                list.add(tx);
                            }
                        }
                    }
                    else if (b.txs.containsKey(id)) {
                        list.add(b.txs.get(id));
                    }
                    else {
                        rc = 430;
                    }
                }
                rc = rc != 0 ? rc : heuristic(list);
                for (int i = 0; rc == 0 && i < list.size(); i++) {
                    b.txs.remove(list.get(i).id);
                }
                break;
            }
            case "tx.getdefaultpretimeout":
            case "tx.getdefaultposttimeout":
            case "tx.getdefaultpostaction":
            case "tx.getglobalrecover":
                reply = String.valueOf(cmd.endsWith("pretimeout") ? t.pre_timeout : cmd.endsWith("posttimeout") ? t.post_timeout
                                       : cmd.endsWith("action") ? t.post_action : t.recover_mode);
                break;
            case "tx.setdefaultpretimeout":
            case "tx.setdefaultposttimeout":
            case "tx.setdefaultpostaction":
            case "tx.setglobalrecover": {
                int value = (int) a.nextLong();
                boolean timeout = cmd.endsWith("timeout");
                if (timeout ? value < 0 : cmd.endsWith("action") ? value != 1 && value != 2 : value != 0 && value != 1) {
                    rc = 44;
                }
                else if (cmd.equals("tx.setdefaultpretimeout")) {
                    t.pre_timeout = value;
                }
                else if (timeout) {
                    t.post_timeout = value;
                }
                else if (cmd.endsWith("action")) {
                    t.post_action = value;
                }
                else {
                    t.recover_mode = value;
                }
                break;
            }
            default:
                return false;
        }
        if (rc != 0) {
            conn.error(s.id, req, rc, "");
        }
        else {
            conn.result(s.id, req, reply, null);
        }
        return true;
    }

    static Tx byExternalId(BrokerStandIn b, String external_id)
    {
        for (Tx tx : b.txs.values()) {
            if (external_id.length() > 0 && external_id.equals(tx.external_id)) {
                return tx;
            }
        }
        return null;
    }

    // The transactions a request names ("count id..."), by id or by external id; null if one is unknown.
    static List<Tx> named(BrokerStandIn b, BrokerStandIn.Args a, boolean external)
    {
        List<Tx> list = new ArrayList<Tx>();
        for (long n = a.nextLong(); n > 0; n--) {
            Tx tx = external ? byExternalId(b, a.next()) : b.txs.get(a.nextLong());
            if (tx == null) {
                return null;
            }
            list.add(tx);
        }
        return list;
    }

    // 0 when every transaction is in one of the states, else the error for the first that is not.
    static int inState(List<Tx> list, int... states)
    {
        for (Tx tx : list) {
            boolean in = false;
            for (int state : states) {
                in |= tx.state == state;
            }
            if (!in) {
                return tx.state == 6 ? 439 : tx.state == 7 ? 438 : 433;
            }
        }
        return 0;
    }

    // 0 when every transaction is heuristically ended (what forget is for), else 433.
    static int heuristic(List<Tx> list)
    {
        for (Tx tx : list) {
            if (tx.state < 6) {
                return 433;
            }
        }
        return 0;
    }

    // Commits or rolls back the work of the transaction and drops it. The acknowledgements take
    // effect in the order made, the events they give back go out again after the last.
    static void end(BrokerStandIn b, Tx tx, boolean commit)
    {
        b.txs.remove(tx.id);
        if (commit) {
            for (Object[] p : tx.publishes) {
                b.route((Client) p[0], (byte[]) p[1], (String) p[2]);
            }
            for (Object[] ack : tx.acks) {
                Session s = (Session) ack[0];
                if (ack.length == 3) {
                    b.acknowledge(tx.client, s, (Long) ack[1], (Boolean) ack[2]);
                    continue;
                }
                List<Queued> back = new ArrayList<Queued>();
                for (Object q : (List<?>) ack[1]) {
                    if (ClientCommands.delivered(s, ((Queued) q).seqn) == q) {
                        back.add((Queued) q);
                    }
                }
                ClientCommands.giveBack(tx.client, back);
            }
        }
        else {
            // a rolled back transaction gives its acknowledged events back and drops its negative
            // acknowledgements
            for (Object[] ack : tx.acks) {
                if (ack.length < 3) {
                    continue;
                }
                for (Queued q : BrokerStandIn.acked(tx.client, (Session) ack[0], (Long) ack[1], (Boolean) ack[2])) {
                    q.delivered = false;
                    q.redeliveries++;
                }
            }
        }
        b.pump(tx.client);
    }
}
