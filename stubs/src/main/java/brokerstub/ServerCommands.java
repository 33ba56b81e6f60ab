// Stand-in for the broker server: its server administration (statistics, the server log and its
// configuration, audit, the brokers it holds, server settings, stop) and the broker monitor's
// commands (the servers it knows, start, reload).
package brokerstub;

import static brokerstub.BrokerStandIn.quote;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The sv.* commands of BrokerServerClient and BrokerMonitorClient. A setting that is set is read
 * back; statistics count what the stand-in did since it started; the server log holds the entries
 * the stand-in wrote (its start, brokers created, settings changed) until they are pruned; while
 * auditing is on, the audited operations among these also go to the audit log. As the monitor, the
 * stand-in knows itself and the stand-ins it started on a port.
 */
final class ServerCommands
{
    // the operations the stand-in audits; an operation's code is its index + 1
    static final List<String> AUDITED = Arrays.asList("sv.setdesc", "sv.newbr", "sv.setdefbr", "sv.setlogcfg",
        "sv.setdnal", "sv.setfiltcoll", "sv.pausepublishprocessing", "sv.resumepublishprocessing", "sv.prunelog",
        "sv.stop", "sv.start", "sv.refresh");

    static final class LogEntry
    {
        long time;
        String id;
        String text;
    }

    static final class AuditRecord
    {
        long time;
        int operation;
        String object;
        String detail;
    }

    final long start_time = System.currentTimeMillis();
    String default_broker;
    final Map<String, BrokerStandIn> brokers = new LinkedHashMap<String, BrokerStandIn>();  // further brokers by name
    String log_config = "0 0";     // outputs, then topics: count {name} 0|1 {value}...
    String admin_acl = "0 0";
    String filter_collation = "";  // a POSIX locale name, "" for none
    boolean publish_paused;
    final int[] audit_states = new int[2];  // auditing, auditing on error
    final List<Integer> audit_ops = new ArrayList<Integer>();
    final List<LogEntry> log = new ArrayList<LogEntry>();
    final List<AuditRecord> audit = new ArrayList<AuditRecord>();
    final List<BrokerStandIn.Session> hidden = new ArrayList<BrokerStandIn.Session>();  // the filter clients' sessions
    final Map<Integer, BrokerStandIn> started = new LinkedHashMap<Integer, BrokerStandIn>();
    long published;  // events published on its brokers, destroyed ones too
    long delivered;  // events handed to clients
    int reloads;

    ServerCommands(String broker_name)
    {
        default_broker = broker_name;
        log("start", "Broker server started with broker \"" + broker_name + "\".");
    }

    void log(String id, String text)
    {
        LogEntry e = new LogEntry();
        e.time = System.currentTimeMillis();
        e.id = id;
        e.text = text;
        log.add(e);
    }

    // A change the server logs, and audits when auditing is on for its operation.
    void changed(String cmd, String object, String text)
    {
        log(cmd, text);
        audit(cmd, object, text);
    }

    void audit(String cmd, String object, String text)
    {
        int op = AUDITED.indexOf(cmd) + 1;
        if (audit_states[0] != 0 && op > 0 && audit_ops.contains(op)) {
            AuditRecord r = new AuditRecord();
            r.time = System.currentTimeMillis();
            r.operation = op;
            r.object = object;
            r.detail = text;
            audit.add(r);
        }
    }

    static boolean command(BrokerStandIn b, BrokerStandIn.Session s, String cmd, int req, BrokerStandIn.Args a,
                           byte[] data)
    {
        ServerCommands sv = b.server_state;
        BrokerStandIn.Conn conn = s.conn;
        switch (cmd) {
            case "sv.stats":
            case "sv.ustats":
            case "sv.sstats":
                conn.result(s.id, req, "", stats(b, cmd));
                break;
            case "sv.getprocinfo":
                conn.result(s.id, req, quote(BrokerStandIn.class.getName()) + " " + quote(""), null);
                break;
            case "sv.getmonitorport":
                // the stand-in is its own monitor
                conn.result(s.id, req, String.valueOf(b.getPort()), null);
                break;
            case "sv.setdesc":
                b.server_description = a.next();
                sv.changed(cmd, "", "Server description set to \"" + b.server_description + "\".");
                conn.result(s.id, req, "", null);
                break;
            case "sv.getdefbr":
                conn.result(s.id, req, quote(sv.default_broker), null);
                break;
            case "sv.listbr": {
                StringBuilder sb = new StringBuilder().append(1 + sv.brokers.size()).append(' ')
                    .append(quote(b.broker_name)).append(' ').append(quote(b.admin_state.territory))
                    .append(' ').append(quote(b.description));
                for (BrokerStandIn at : sv.brokers.values()) {
                    sb.append(' ').append(quote(at.broker_name)).append(' ').append(quote(at.admin_state.territory))
                      .append(' ').append(quote(at.description));
                }
                conn.result(s.id, req, sb.toString(), null);
                break;
            }
            case "sv.newbr": {
                String name = a.next();
                String description = a.next();
                if (name.length() == 0) {
                    conn.error(s.id, req, 33, "");
                    return true;
                }
                if (name.equals(b.broker_name) || sv.brokers.containsKey(name)) {
                    conn.error(s.id, req, 82, "");
                    return true;
                }
                BrokerStandIn at = new BrokerStandIn(b.server, name, null, b);
                at.description = description;
                sv.brokers.put(name, at);
                if (a.next().equals("-default")) {
                    sv.default_broker = name;
                }
                sv.changed(cmd, name, "Broker \"" + name + "\" created.");
                conn.result(s.id, req, "", null);
                break;
            }
            case "sv.setdefbr": {
                String name = a.next();
                if (name.length() > 0 && !name.equals(b.broker_name) && !sv.brokers.containsKey(name)) {
                    conn.error(s.id, req, 45, "");
                    return true;
                }
                sv.default_broker = name;
                sv.changed(cmd, name, "Default broker set to \"" + name + "\".");
                conn.result(s.id, req, "", null);
                break;
            }
            case "sv.getdnal":
                conn.result(s.id, req, sv.admin_acl, null);
                break;
            case "sv.setdnal":
                sv.admin_acl = BrokerStandIn.acl(a);
                sv.changed(cmd, "", "Server access control list set.");
                conn.result(s.id, req, "", null);
                break;
            case "sv.getlogcfg":
                conn.result(s.id, req, sv.log_config, null);
                break;
            case "sv.setlogcfg": {
                String config = logConfig(a);
                if (config == null) {
                    conn.error(s.id, req, 36, quote("outputs and topics: count {name} 0|1 {value}..."));
                    return true;
                }
                sv.log_config = config;
                sv.changed(cmd, "", "Log configuration set.");
                conn.result(s.id, req, "", null);
                break;
            }
            case "sv.logstats":
            case "sv.getlogmsgs":
            case "sv.prunelog": {
                BrokerStandIn at = sv.server((int) a.nextLong(), b);
                if (at == null) {
                    conn.error(s.id, req, 45, "");
                    return true;
                }
                synchronized (at) {
                    conn.result(s.id, req, at.server_state.serverLog(cmd, a), null);
                }
                break;
            }
            case "sv.getfiltcoll":
                conn.result(s.id, req, quote(sv.filter_collation), null);
                break;
            case "sv.setfiltcoll": {
                String locale = a.next();
                if (!locale.matches("|C|POSIX|[A-Za-z]{2,3}(_[A-Za-z0-9]+)?(\\.[\\w.-]+)?(@[\\w.-]+)?")) {
                    conn.error(s.id, req, 140, "");
                    return true;
                }
                sv.filter_collation = locale;
                sv.changed(cmd, "", "Filter collation locale set to \"" + locale + "\".");
                conn.result(s.id, req, "", null);
                break;
            }
            case "sv.getpublishprocessingstate":
                conn.result(s.id, req, sv.publish_paused ? "1" : "0", null);
                break;
            case "sv.pausepublishprocessing":
            case "sv.resumepublishprocessing":
                sv.publish_paused = cmd.equals("sv.pausepublishprocessing");
                sv.changed(cmd, b.broker_name, "Publish processing " + (sv.publish_paused ? "paused." : "resumed."));
                conn.result(s.id, req, "", null);
                break;
            case "sv.getauditstate":
            case "sv.auditgetonerrorstate":
                conn.result(s.id, req, String.valueOf(sv.audit_states[cmd.contains("onerror") ? 1 : 0]), null);
                break;
            case "sv.setauditstate":
            case "sv.auditsetonerrorstate": {
                int i = cmd.contains("onerror") ? 1 : 0;
                sv.audit_states[i] = (int) a.nextLong();
                sv.changed(cmd, "", (i == 0 ? "Audit" : "Audit on error") + " state set to " + sv.audit_states[i]
                           + ".");
                conn.result(s.id, req, "", null);
                break;
            }
            case "sv.setauditops": {
                sv.audit_ops.clear();
                while (a.more()) {
                    sv.audit_ops.add((int) a.nextLong());
                }
                sv.changed(cmd, "", "Audited operations set to " + sv.audit_ops + ".");
                conn.result(s.id, req, "", null);
                break;
            }
            case "sv.getactiveauditoperations": {
                StringBuilder sb = new StringBuilder().append(sv.audit_ops.size());
                for (int op : sv.audit_ops) {
                    sb.append(' ').append(op);
                }
                conn.result(s.id, req, sb.toString(), null);
                break;
            }
            case "sv.readaudit": {
                // count, then the number of records read before that the reader acknowledges
                long count;
                long acked;
                try {
                    count = Long.parseLong(a.next());
                    acked = a.more() ? Long.parseLong(a.next()) : 0;
                }
                catch (NumberFormatException ex) {
                    conn.error(s.id, req, 44, "");
                    return true;
                }
                sv.audit.subList(0, (int) Math.max(0, Math.min(acked, sv.audit.size()))).clear();
                List<AuditRecord> read = sv.audit.subList(0, (int) Math.max(0, Math.min(count, sv.audit.size())));
                StringBuilder sb = new StringBuilder().append(read.size());
                for (AuditRecord r : read) {
                    sb.append(' ').append(r.time).append(' ').append(r.operation).append(" {} ")
                      .append(quote(r.object)).append(' ').append(quote(r.detail));
                }
                conn.result(s.id, req, sb.toString(), null);
                break;
            }
            case "sv.stop":
                sv.changed(cmd, "", "Broker server stopping.");
                conn.result(s.id, req, "", null);
                try {
                    b.close();
                }
                catch (IOException ex) {
                    // closed already
                }
                break;
            case "sv.getservers": {
                // count, then per server {data dir} port {executable} {description} {status}
                List<BrokerStandIn> servers = sv.servers(a.more() ? (int) a.nextLong() : -1, b);
                if (servers.isEmpty()) {
                    conn.error(s.id, req, 45, "");
                    return true;
                }
                StringBuilder sb = new StringBuilder().append(servers.size());
                for (BrokerStandIn at : servers) {
                    // Each server here reports an empty data directory and this stub's class name
                    // as its executable, unlike a real broker server, which runs from its own
                    // program and keeps its own data directory.
                    sb.append(" {} ").append(at.getPort()).append(' ').append(quote(BrokerStandIn.class.getName()))
                      .append(' ').append(quote(at.server_description)).append(' ')
                      .append(quote(status(at, b)));
                }
                conn.result(s.id, req, sb.toString(), null);
                break;
            }
            case "sv.start": {
                int port = (int) a.nextLong();
                BrokerStandIn at = sv.server(port, b);
                if (at == null || at.closed) {
                    try {
                        sv.started.put(port, new BrokerStandIn(port, b.broker_name, null).start());
                    }
                    catch (IOException ex) {
                        conn.error(s.id, req, 250, quote(ex.toString()));
                        return true;
                    }
                    sv.changed(cmd, String.valueOf(port), "Broker server started on port " + port + ".");
                }
                conn.result(s.id, req, "", null);
                break;
            }
            case "sv.refresh": {
                // reads again the state of the servers the monitor knows
                int port = a.more() ? (int) a.nextLong() : -1;
                List<BrokerStandIn> servers = sv.servers(port, b);
                if (servers.isEmpty()) {
                    conn.error(s.id, req, 45, "");
                    return true;
                }
                StringBuilder sb = new StringBuilder("Configuration reloaded:");
                for (BrokerStandIn at : servers) {
                    sb.append(" server on port ").append(at.getPort()).append(' ').append(status(at, b)).append(',');
                }
                sv.reloads++;
                sv.changed(cmd, port < 0 ? "" : String.valueOf(port), sb.substring(0, sb.length() - 1) + ".");
                conn.result(s.id, req, "", null);
                break;
            }
            default:
                return false;
        }
        return true;
    }

    /**
     * The server's statistics (sv.stats: since it started), usage (sv.ustats: clients, sessions,
     * subscriptions now) or storage (sv.sstats: what its queues and open transactions hold in memory).
     */
    static byte[] stats(BrokerStandIn b, String cmd)
    {
        ServerCommands sv = b.server_state;
        Map<String, Object> f = new LinkedHashMap<String, Object>();
        List<BrokerStandIn> all = new ArrayList<BrokerStandIn>(sv.brokers.values());  // every broker of the server
        all.add(0, b);
        if (cmd.equals("sv.stats")) {
            f.put("startTime", sv.start_time);
            f.put("numBrokers", 1 + sv.brokers.size());
            f.put("numSessionsOpened", (long) (b.next_session - 1 - sv.hidden.size()));
            f.put("numEventsPublished", sv.published);
            f.put("numEventsDelivered", sv.delivered);
            f.put("numConfigReloads", sv.reloads);
            return PackedEvent.build("Broker::ServerStats", f);
        }
        int connected = 0;
        int subs = 0;
        int events = 0;
        long bytes = 0;
        for (BrokerStandIn at : all) {
            for (BrokerStandIn.Client c : at.clients.values()) {
                connected += c.sessions.isEmpty() ? 0 : 1;
                subs += c.subs.size();
                for (BrokerStandIn.Queued q : c.queue) {
                    events++;
                    bytes += q.data.length;
                }
            }
            for (BrokerStandIn.Tx tx : at.txs.values()) {
                for (Object[] p : tx.publishes) {
                    events++;
                    bytes += ((byte[]) p[1]).length;
                }
            }
        }
        if (cmd.equals("sv.ustats")) {
            int hidden = 0;  // the filter clients' sessions still open, each on a connection of its own
            for (BrokerStandIn.Session h : sv.hidden) {
                hidden += b.sessions.get(h.id) == h ? 1 : 0;
            }
            f.put("numConnections", b.conns.size() - hidden);
            f.put("numSessions", b.sessions.size() - hidden);
            f.put("numClients", all.stream().mapToInt(at -> at.clients.size()).sum());
            f.put("numClientsConnected", connected);
            f.put("numSubscriptions", subs);
            f.put("numTransactions", all.stream().mapToInt(at -> at.txs.size()).sum());
            return PackedEvent.build("Broker::ServerUsageStats", f);
        }
        f.put("numEventsStored", events);
        f.put("numBytesStored", bytes);
        f.put("numLogEntries", sv.log.size());
        f.put("numAuditRecords", sv.audit.size());
        return PackedEvent.build("Broker::ServerStorageStats", f);
    }

    // The stand-in itself (port 0 or its own port) or a stand-in it started on the port, or null.
    BrokerStandIn server(int port, BrokerStandIn b)
    {
        return port == 0 || port == b.getPort() ? b : started.get(port);
    }

    // The servers the monitor knows (the stand-in itself and those it started): all (port -1) or the one on the port.
    List<BrokerStandIn> servers(int port, BrokerStandIn b)
    {
        List<BrokerStandIn> list = new ArrayList<BrokerStandIn>();
        list.add(b);
        list.addAll(started.values());
        list.removeIf(at -> port >= 0 && at.getPort() != port);
        return list;
    }

    // A closed stand-in still answering is stopping.
    static String status(BrokerStandIn at, BrokerStandIn b)
    {
        return !at.closed ? "Running" : at == b ? "Stopping" : "Stopped";
    }

    /**
     * Answers sv.logstats ("first_ms last_ms count"), sv.getlogmsgs (from_secs count {locale}
     * encoding: count entries from that time on, -1 all) and sv.prunelog (older_than_secs 0: removes
     * the older entries).
     */
    String serverLog(String cmd, BrokerStandIn.Args a)
    {
        if (cmd.equals("sv.logstats")) {
            return log.isEmpty() ? "0 0 0" : log.get(0).time + " " + log.get(log.size() - 1).time + " " + log.size();
        }
        long from = a.nextLong() * 1000;
        if (cmd.equals("sv.prunelog")) {
            int n = log.size();
            for (Iterator<LogEntry> it = log.iterator(); it.hasNext(); ) {
                if (it.next().time < from) {
                    it.remove();
                }
            }
            audit(cmd, "", (n - log.size()) + " log entries pruned.");
            return "";
        }
        long count = a.nextLong();
        a.next();  // locale: the stand-in writes its entries in English
        boolean ascii = a.next().equals("ASCII");
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (LogEntry e : log) {
            if (e.time >= from && (count < 0 || n < count)) {
                n++;
                String text = ascii ? e.text.replaceAll("[^\\x00-\\x7f]", "?") : e.text;
                // each of type 1, information
                sb.append(' ').append(e.time).append(" 1 ").append(quote(e.id))
                  .append(' ').append(quote(text));
            }
        }
        return n + sb.toString();
    }

    // The log configuration as setLogConfig sends it, in the form the stand-in answers, or null if malformed.
    static String logConfig(BrokerStandIn.Args a)
    {
        StringBuilder sb = new StringBuilder();
        try {
            for (int k = 0; k < 2; k++) {
                long n = Long.parseLong(a.next());
                sb.append(k == 0 ? "" : " ").append(n);
                for (; n > 0; n--) {
                    String name = a.next();
                    String enabled = a.next();
                    if (name.length() == 0 || !enabled.matches("[01]") || !a.more()) {
                        return null;
                    }
                    sb.append(' ').append(quote(name)).append(' ').append(enabled).append(' ')
                      .append(quote(a.next()));
                }
            }
        }
        catch (NumberFormatException ex) {
            return null;
        }
        return sb.toString();
    }
}
