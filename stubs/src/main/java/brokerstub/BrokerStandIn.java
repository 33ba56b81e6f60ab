// Stand-in for the broker server: a loopback server that speaks the broker client's text protocol.
package brokerstub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A broker server for the broker client library, on a loopback port. It keeps client groups,
 * event types, clients with their subscriptions and queues, sessions and transactions in memory,
 * and answers the commands as the client writes them ("cmd sess req[.len] args", then len bytes of
 * data) with "result sess req[.len] text" or "error sess req code text" lines. What a client
 * publishes is what the subscribers get, with the publisher's id in the envelope (pubId).
 */
public class BrokerStandIn implements Runnable, AutoCloseable
{
    final ServerSocket server;
    final BrokerStandIn first;  // the server's first broker, whose connections carry the sessions of all
    final EventMatcher matcher;
    final String broker_name;
    String description = "";
    String server_description = "broker server stand-in";

    final Map<String, Group> groups = new LinkedHashMap<String, Group>();
    final Map<String, EventType> types = new LinkedHashMap<String, EventType>();
    final Map<String, Client> clients = new LinkedHashMap<String, Client>();
    final Map<Integer, Session> sessions;  // the server's, shared by its brokers
    final Map<Long, Tx> txs = new HashMap<Long, Tx>();
    final List<Conn> conns = new ArrayList<Conn>();
    final Transactions transactions = new Transactions();
    final QueueBrowsers queue_browsers = new QueueBrowsers();
    int next_session = 1;
    long next_tx = 1;
    int next_client = 1;
    long published;
    BrokerCommands admin_state = new BrokerCommands();
    final ServerCommands server_state;
    volatile boolean closed;

    static final class Group
    {
        String name;
        String description = "";
        int life_cycle = 2;     // 1 destroy on disconnect, 2 explicit destroy
        int storage = 2;        // 1 volatile, 2 persistent, 3 guaranteed
        boolean system;
        int encryption;         // 0 none, 1 export, 2 domestic
        boolean label_required;
        String acl = "0 0";     // user names, then authenticator names, as the client sends them
        byte[] permissions;     // the default permissions of its objects, as the admin client sent them
        // event type lists by name: canpub, cansub (absent: every event type), logpub, logack
        final Map<String, List<String>> lists = new HashMap<String, List<String>>();
    }

    static final class EventType
    {
        String name;
        String storage = "-g";
        int ttl;
        String code;
        String description = "";
        final Map<String, byte[]> infosets = new LinkedHashMap<String, byte[]>();
        long published;
        long delivered;
    }

    static final class Sub
    {
        int id;
        String type;
        String filter;
    }

    static final class Queued
    {
        long seqn;
        byte[] data;
        int[] sub_ids;
        boolean delivered;
        Session to;        // the session it was delivered to
        int redeliveries;
    }

    static final class Client
    {
        String id;
        String group;
        String app;
        final List<Sub> subs = new ArrayList<Sub>();
        final List<Queued> queue = new ArrayList<Queued>();
        long next_seqn = 1;
        final List<Session> sessions = new ArrayList<Session>();  // those sharing its state, one if it shares none
        long received;
        byte[] infoset;
        long pub_seqn;     // the highest publish sequence number it published
        int share_limit;   // sessions that may share its state (-1: any), 0 if it shares none
    }

    static final class Session
    {
        int id;
        Conn conn;
        BrokerStandIn broker;  // the broker its commands go to
        Client client;   // null for a server session
        int events_req;  // the open "events" request, 0 if none
        int remaining;   // events it still takes
        long handed;     // the highest seqn handed to it
        final List<Sub> filters = new ArrayList<Sub>();  // session filters: event type and filter, no id
    }

    static final class Tx
    {
        long id;
        String external_id;
        Client client;
        int state;    // as BrokerAdminClient names them: 0 open, 3 ended, 4 rollback only, 5 prepared, 6/7 heuristic
        int timeout;  // seconds
        final List<Object[]> publishes = new ArrayList<Object[]>();  // { client, data, dest_id }
        // acknowledgements in the order made: { session, seqn, through } or, negative, { session, events }
        final List<Object[]> acks = new ArrayList<Object[]>();
    }

    /**
     * @param port The loopback port to listen on (0 picks a free one).
     * @param broker_name The name of the broker the server runs.
     * @param matcher Evaluates subscription filters; null: the client library's own filter classes
     *                if they are on the class path, else filters are refused.
     */
    public BrokerStandIn(int port, String broker_name, EventMatcher matcher) throws IOException
    {
        this(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()), broker_name, matcher, null);
    }

    // A broker on the server's socket: its first (first null), or a further one (sv.newbr) with client
    // groups, event types and clients of its own, whose sessions come through first's connections.
    BrokerStandIn(ServerSocket server, String broker_name, EventMatcher matcher, BrokerStandIn first)
    {
        this.server = server;
        this.first = first != null ? first : this;
        this.sessions = first != null ? first.sessions : new HashMap<Integer, Session>();
        this.server_state = first != null ? first.server_state : new ServerCommands(broker_name);
        this.broker_name = broker_name;
        this.matcher = matcher != null ? matcher : ClientFilters.find(this);
        Group admin = newGroup("admin", 1, 1);
        admin.system = true;
        Group log = newGroup("eventLog", 2, 3);
        log.system = true;
    }

    public int getPort()
    {
        return server.getLocalPort();
    }

    public String getBrokerName()
    {
        return broker_name;
    }

    // Defines an event type from its type code ("E~scope::name{0}~fields").
    public synchronized void defineEventType(String name, String type_code)
    {
        EventType t = new EventType();
        t.name = name;
        t.code = type_code;
        types.put(name, t);
    }

    // Keeps a client of the stand-in's own (ClientFilters') out of what clients list, count and export,
    // and its session out of the server's statistics.
    void hideClient(String id)
    {
        synchronized (first) {
            server_state.hidden.addAll(clients.remove(id).sessions);
        }
    }

    // The broker a client names (the default broker if it names none): a further one, else this one.
    BrokerStandIn broker(String name)
    {
        BrokerStandIn at = server_state.brokers.get(name.length() > 0 ? name : server_state.default_broker);
        return at != null ? at : this;
    }

    // The broker of a session (this one for an unknown session).
    synchronized BrokerStandIn brokerOf(int sess)
    {
        Session s = sessions.get(sess);
        return s != null ? s.broker : this;
    }

    public BrokerStandIn start()
    {
        Thread t = new Thread(this, "broker-stand-in");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void run()
    {
        while (!closed) {
            try {
                Socket s = server.accept();
                s.setTcpNoDelay(true);
                Conn c = new Conn(s);
                synchronized (this) {
                    conns.add(c);
                }
                Thread t = new Thread(c, "broker-stand-in-conn");
                t.setDaemon(true);
                t.start();
            }
            catch (IOException ex) {
                if (!closed) {
                    System.err.println("broker stand-in: " + ex);
                }
            }
        }
    }

    public void close() throws IOException
    {
        closed = true;
        server.close();
        List<Conn> all;
        synchronized (this) {
            all = new ArrayList<Conn>(conns);
        }
        for (Conn c : all) {
            c.close();
        }
    }

    /**
     * Runs the stand-in: BrokerStandIn [port [broker_name [event_type_name type_code]...]].
     */
    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 6849;
        BrokerStandIn b = new BrokerStandIn(port, args.length > 1 ? args[1] : "Broker #1", null);
        for (int i = 2; i + 1 < args.length; i += 2) {
            b.defineEventType(args[i], args[i + 1]);
        }
        System.out.println("broker stand-in \"" + b.getBrokerName() + "\" on 127.0.0.1:" + b.getPort()
                           + (b.matcher != null ? ", filters evaluated by the client library's classes" : ", no filters"));
        b.run();
    }

    //
    // the connection and the wire format
    //

    final class Conn implements Runnable
    {
        private final Socket socket;
        private final InputStream in;
        private final OutputStream out;
        List<String> refused;  // why each filter of a newsubs request can't be evaluated, or null

        Conn(Socket socket) throws IOException
        {
            this.socket = socket;
            this.in = socket.getInputStream();
            this.out = socket.getOutputStream();
        }

        public void run()
        {
            try {
                while (true) {
                    String line = readLine();
                    if (line == null) {
                        break;
                    }
                    if (line.trim().length() == 0 || line.startsWith("ok ")) {
                        continue;
                    }
                    handle(line);
                }
            }
            catch (IOException ex) {
                // the client went away
            }
            finally {
                close();
                synchronized (BrokerStandIn.this) {
                    conns.remove(this);
                    for (Iterator<Session> it = sessions.values().iterator(); it.hasNext(); ) {
                        Session s = it.next();
                        if (s.conn == this) {
                            it.remove();
                            s.broker.endSession(s);
                        }
                    }
                }
            }
        }

        String readLine() throws IOException
        {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1 && b != '\n' && b != 0) {
                line.write(b);
            }
            if (b == -1 && line.size() == 0) {
                return null;
            }
            return decode(line.toByteArray());
        }

        byte[] readData(int len) throws IOException
        {
            byte[] data = new byte[len];
            int n = 0;
            while (n < len) {
                int r = in.read(data, n, len - n);
                if (r < 0) {
                    throw new IOException("end of stream in data");
                }
                n += r;
            }
            return data;
        }

        void handle(String line) throws IOException
        {
            Args a = new Args(line);
            String cmd = a.next();
            if (cmd.equals("init")) {
                a.next(); // protocol version
                int req = (int) a.nextLong();
                synchronized (BrokerStandIn.this) {
                    // the sessions of a further broker are numbered with the server's
                    BrokerStandIn at = broker(new Args(a).next());
                    at.next_session = next_session;
                    at.init(this, req, a);
                    next_session = at.next_session;
                }
                return;
            }
            int sess = (int) a.nextLong();
            String req_st = a.next();
            BrokerStandIn at = brokerOf(sess);
            if (cmd.equals("newsubs") || cmd.equals("cl.newsubs") || cmd.equals("setfilter")
                || cmd.equals("el.setfilter")) {
                // before the lock: the matcher may ask the stand-in for the event types
                Args subs = new Args(line);
                subs.next();
                subs.next();
                subs.next();
                if (cmd.equals("cl.newsubs")) {
                    subs.next();  // the client id
                }
                refused = at.refusedFilters(subs, !cmd.endsWith("setfilter"));
            }
            else if (cmd.equals("qb.setfilter") || cmd.equals("browse") || cmd.equals("cl.qpeeknolock")) {
                refused = QueueBrowsers.refusedFilters(at, new Args(line));
            }
            int dot = req_st.indexOf('.');
            byte[] data = null;
            int req;
            if (dot >= 0) {
                req = Integer.parseInt(req_st.substring(0, dot));
                data = readData(Integer.parseInt(req_st.substring(dot + 1)));
            }
            else {
                req = Integer.parseInt(req_st);
            }
            synchronized (BrokerStandIn.this) {
                Session s = sessions.get(sess);
                if (s == null || s.conn != this) {
                    error(sess, req, 10, "{unknown session}");
                    return;
                }
                at.command(s, cmd, req, a, data);
            }
        }

        void result(int sess, int req, String text, byte[] data)
        {
            StringBuilder sb = new StringBuilder("result " + sess + " " + req);
            if (data != null) {
                sb.append("." + data.length);
            }
            if (text != null && text.length() > 0) {
                sb.append(" ").append(text);
            }
            sb.append('\n');
            write(encode(sb.toString()), data);
        }

        void error(int sess, int req, int code, String text)
        {
            write(encode("error " + sess + " " + req + " " + code + (text == null ? "" : " " + text) + "\n"), null);
        }

        void write(byte[] line, byte[] data)
        {
            synchronized (out) {
                try {
                    out.write(line);
                    if (data != null) {
                        out.write(data);
                    }
                    out.flush();
                }
                catch (IOException ex) {
                    close();
                }
            }
        }

        void close()
        {
            try {
                socket.close();
            }
            catch (IOException ex) {
                // already closed
            }
        }
    }

    // Characters above 0xFF travel as \\uXXXX, a literal "\\u" as "\\u\\u".
    static String decode(byte[] b)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            char c = (char) (b[i] & 0xff);
            if (c == '\\' && i + 1 < b.length && b[i + 1] == 'u') {
                if (i + 3 < b.length && b[i + 2] == '\\' && b[i + 3] == 'u') {
                    sb.append("\\u");
                    i += 3;
                    continue;
                }
                if (i + 5 < b.length) {
                    sb.append((char) Integer.parseInt(new String(b, i + 2, 4, StandardCharsets.ISO_8859_1), 16));
                    i += 5;
                    continue;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    static byte[] encode(String s)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c > 0xff) {
                sb.append(String.format("\\u%04x", (int) c));
            }
            else if (c == '\\' && i + 1 < s.length() && s.charAt(i + 1) == 'u') {
                sb.append("\\u\\u");
                i++;
            }
            else {
                sb.append(c);
            }
        }
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // A value in braces, with backslash, closing brace and line ends escaped.
    static String quote(String s)
    {
        if (s == null) {
            return "{}";
        }
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '}') {
                sb.append('\\').append(c);
            }
            else if (c == '\n') {
                sb.append("\\n");
            }
            else if (c == '\r') {
                sb.append("\\r");
            }
            else {
                sb.append(c);
            }
        }
        return sb.append('}').toString();
    }

    static String nameList(List<String> names)
    {
        StringBuilder sb = new StringBuilder(String.valueOf(names.size()));
        for (String n : names) {
            sb.append(' ').append(quote(n));
        }
        return sb.toString();
    }

    // The arguments of a command line: bare words or values in braces.
    static final class Args
    {
        final String s;
        int pos;

        Args(String s)
        {
            this.s = s;
        }

        Args(Args a)
        {
            this.s = a.s;
            this.pos = a.pos;
        }

        boolean more()
        {
            while (pos < s.length() && s.charAt(pos) == ' ') {
                pos++;
            }
            return pos < s.length();
        }

        String next()
        {
            if (!more()) {
                return "";
            }
            if (s.charAt(pos) != '{') {
                int end = s.indexOf(' ', pos);
                if (end < 0) {
                    end = s.length();
                }
                String w = s.substring(pos, end);
                pos = end;
                return w;
            }
            StringBuilder sb = new StringBuilder();
            pos++;
            while (pos < s.length() && s.charAt(pos) != '}') {
                char c = s.charAt(pos);
                if (c == '\\' && pos + 1 < s.length()) {
                    char e = s.charAt(++pos);
                    sb.append(e == 'n' ? '\n' : e == 'r' ? '\r' : e);
                }
                else {
                    sb.append(c);
                }
                pos++;
            }
            pos++;
            return sb.toString();
        }

        long nextLong()
        {
            String w = next();
            return w.length() == 0 ? 0 : Long.parseLong(w);
        }
    }

    //
    // state changes
    //

    Group newGroup(String name, int life_cycle, int storage)
    {
        Group g = new Group();
        g.name = name;
        g.life_cycle = life_cycle;
        g.storage = storage;
        groups.put(name, g);
        return g;
    }

    void init(Conn conn, int req, Args a)
    {
        String broker = a.next();
        Session s = new Session();
        s.conn = conn;
        s.broker = this;
        if (broker.equals("/")) {
            // a session with the server, not with a broker
            s.id = next_session++;
            sessions.put(s.id, s);
            conn.result(s.id, req, "", null);
            return;
        }
        if (broker.length() > 0 && !broker.equals(broker_name)) {
            conn.error(0, req, 45, "");
            return;
        }
        boolean create = a.next().equals("new");
        String id = a.next();
        String group = a.next();
        String app = a.next();
        Client c = clients.get(id);
        if (create) {
            if (!groups.containsKey(group)) {
                conn.error(0, req, 47, "");
                return;
            }
            if (c != null) {
                conn.error(0, req, !c.sessions.isEmpty() ? 72 : 104, "");
                return;
            }
            c = new Client();
            c.id = id;
            while (c.id.length() == 0 || clients.containsKey(c.id)) {
                c.id = "#" + (next_client++);  // a name no client holds
            }
            c.group = group;
            c.app = app;
            while (a.more()) {
                // a client whose sessions may share its state
                if (a.next().equals("-shared_queue")) {
                    c.share_limit = -1;
                }
            }
            clients.put(c.id, c);
        }
        else {
            if (c == null) {
                conn.error(0, req, 46, "");
                return;
            }
            if (c.share_limit != -1 && c.sessions.size() >= Math.max(c.share_limit, 1)) {
                conn.error(0, req, 75, "");  // as many sessions as its state share limit takes
                return;
            }
        }
        s.id = next_session++;
        s.client = c;
        c.sessions.add(s);
        sessions.put(s.id, s);
        conn.result(s.id, req, quote(c.id) + " " + quote(c.group) + " " + quote(c.app), null);
    }

    // A session ends: its events go back to the queue for the client's other sessions, a client of
    // a destroy-on-disconnect group goes away with its last session.
    void endSession(Session s)
    {
        queue_browsers.endSession(this, s);
        Client c = s.client;
        if (c == null || !c.sessions.remove(s)) {
            return;
        }
        for (Queued q : c.queue) {
            if (q.delivered && q.to == s) {
                q.delivered = false;
                q.redeliveries++;
            }
        }
        Group g = groups.get(c.group);
        if (g != null && g.life_cycle == 1 && c.sessions.isEmpty()) {
            clients.remove(c.id);
        }
        pump(c);
    }

    void destroyClient(Client c)
    {
        clients.remove(c.id);
        for (Session s : c.sessions) {
            sessions.remove(s.id);
            s.client = null;
        }
        c.sessions.clear();
    }

    // Sends queued events to the open events requests of the client's sessions, each event to one,
    // the sessions in turn. An event goes out under a seqn higher than any the session was handed
    // before (a new one if it has none such: behind a browser's inserts, or given back).
    void pump(Client c)
    {
        if (queue_browsers.locks(this, c)) {
            return;
        }
        for (Queued q : c.queue) {
            for (Session s : c.sessions) {
                if (q.delivered || s.events_req == 0 || !ClientCommands.passes(this, s, q.data)) {
                    continue;
                }
                if (q.seqn <= s.handed) {
                    q.seqn = c.next_seqn++;
                }
                s.handed = q.seqn;
                q.delivered = true;
                q.to = s;
                s.remaining--;
                c.received++;
                server_state.delivered++;
                int req = s.events_req;
                if (s.remaining == 0) {
                    s.events_req = 0;
                }
                s.conn.result(s.id, req, eventReply(s.remaining, q), q.data);
                c.sessions.remove(s);  // the next event goes to the next session
                c.sessions.add(s);
                break;
            }
        }
    }

    // An event's reply: the number still to come, its receipt sequence number, redelivery count
    // and subscription ids.
    static String eventReply(int remaining, Queued q)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(remaining).append(' ').append(q.seqn).append(' ').append(q.redeliveries)
          .append(' ').append(q.sub_ids.length);
        for (int id : q.sub_ids) {
            sb.append(' ').append(id);
        }
        return sb.toString();
    }

    // Removes the events an acknowledgement takes (see acked).
    void acknowledge(Client c, Session s, long seqn, boolean through)
    {
        for (Queued q : acked(c, s, seqn, through)) {
            BrokerCommands.acknowledged(this, c, q.data);
            c.queue.remove(q);
        }
    }

    // The events delivered to the session s that an acknowledgement takes: the one of seqn, or
    // through it every one numbered up to it (handed to s before it, see pump).
    static List<Queued> acked(Client c, Session s, long seqn, boolean through)
    {
        List<Queued> taken = new ArrayList<Queued>();
        for (Queued q : c.queue) {
            if (q.delivered && q.to == s && (through ? q.seqn <= seqn : q.seqn == seqn)) {
                taken.add(q);
            }
        }
        return taken;
    }

    void enqueue(Client c, byte[] data, int[] sub_ids)
    {
        Queued q = new Queued();
        q.seqn = c.next_seqn++;
        q.data = data;
        q.sub_ids = sub_ids;
        c.queue.add(q);
        pump(c);
    }

    /**
     * Routes an event: to the client dest_id, or to every client with a subscription to its type
     * whose filter matches. Returns an error code, or 0.
     */
    int route(Client from, byte[] data, String dest_id)
    {
        String type = PackedEvent.typeName(data);
        EventType t = types.get(type);
        if (t == null) {
            return 53;
        }
        Group g = groups.get(from.group);
        if (g != null && g.lists.containsKey("canpub") && !g.lists.get("canpub").contains(type)) {
            return 13;
        }
        byte[] event = PackedEvent.withEnvelopeString(data, "pubId", from.id);
        BrokerCommands.published(this, from, type, event);
        published++;
        server_state.published++;
        t.published++;
        if (dest_id != null) {
            Client to = clients.get(dest_id);
            if (to == null) {
                return 46;
            }
            enqueue(to, event, new int[0]);
            t.delivered++;
            return 0;
        }
        for (Client c : new ArrayList<Client>(clients.values())) {
            List<Integer> ids = new ArrayList<Integer>();
            for (Sub sub : c.subs) {
                if (sub.type.equals(type) && (sub.filter.length() == 0 || matcher.matches(type, sub.filter, data))) {
                    ids.add(sub.id);
                }
            }
            if (!ids.isEmpty()) {
                int[] a = new int[ids.size()];
                for (int i = 0; i < a.length; i++) {
                    a[i] = ids.get(i);
                }
                enqueue(c, event, a);
                t.delivered++;
            }
        }
        return 0;
    }

    static String destId(byte[] data)
    {
        Object d = PackedEvent.envelope(data).get("destId");
        return d instanceof String && ((String) d).length() > 0 ? (String) d : null;
    }

    // Publishes now, or keeps the event for the commit of the transaction.
    int publish(Session s, byte[] data, long tx_id)
    {
        if (server_state.publish_paused) {
            return 253;
        }
        if (tx_id != 0) {
            Tx tx = txs.get(tx_id);
            if (tx == null) {
                return 430;
            }
            String type = PackedEvent.typeName(data);
            if (!types.containsKey(type)) {
                return 53;
            }
            tx.publishes.add(new Object[] { s.client, data, destId(data) });
            return 0;
        }
        return route(s.client, data, destId(data));
    }

    //
    // the commands
    //

    void command(Session s, String cmd, int req, Args a, byte[] data)
    {
        Conn conn = s.conn;
        Client c = s.client;
        if (c == null && !cmd.startsWith("sv.") && !cmd.startsWith("sv2.")) {
            conn.error(s.id, req, 10, "{unknown session}");
            return;
        }
        switch (cmd) {
            case "nop":
                conn.result(s.id, req, "", null);
                break;
            case "close":
            case "sv.close":
                sessions.remove(s.id);
                endSession(s);
                conn.result(s.id, req, "", null);
                break;
            case "destroy":
                destroyClient(c);
                sessions.remove(s.id);
                conn.result(s.id, req, "", null);
                break;
            case "broker":
                conn.result(s.id, req, quote(broker_name), null);
                break;
            case "br.getdesc":
                conn.result(s.id, req, quote(description), null);
                break;
            case "br.setdesc":
                description = a.next();
                conn.result(s.id, req, "", null);
                break;
            case "etnames": {
                conn.result(s.id, req, nameList(new ArrayList<String>(types.keySet())), null);
                break;
            }
            case "br.etdefs": {
                List<EventType> found = new ArrayList<EventType>();
                if (!a.more()) {
                    found.addAll(types.values());
                }
                while (a.more()) {
                    EventType t = types.get(a.next());
                    if (t == null) {
                        conn.error(s.id, req, 53, "");
                        return;
                    }
                    found.add(t);
                }
                StringBuilder sb = new StringBuilder(String.valueOf(found.size()));
                for (EventType t : found) {
                    sb.append(' ').append(quote(t.name)).append(' ').append(quote(t.storage)).append(" {} ")
                      .append(t.ttl).append(' ').append(quote(t.code)).append(' ').append(quote(t.description));
                }
                conn.result(s.id, req, sb.toString(), null);
                break;
            }
            case "et.setdef": {
                setType(a, types);
                conn.result(s.id, req, "", null);
                break;
            }
            case "etkeys":
            case "etinfo": {
                EventType t = types.get(a.next());
                if (t == null) {
                    conn.error(s.id, req, 53, "");
                    return;
                }
                if (cmd.equals("etkeys")) {
                    conn.result(s.id, req, nameList(new ArrayList<String>(t.infosets.keySet())), null);
                    return;
                }
                // one reply an infoset, each with the number still to come
                List<byte[]> found = new ArrayList<byte[]>();
                for (String name : names(a)) {
                    if (!t.infosets.containsKey(name)) {
                        conn.error(s.id, req, 49, "");
                        return;
                    }
                    found.add(t.infosets.get(name));
                }
                for (int i = 0; i < found.size(); i++) {
                    conn.result(s.id, req, String.valueOf(found.size() - 1 - i), found.get(i));
                }
                break;
            }
            case "et.del": {
                boolean force = false;
                List<String> names = new ArrayList<String>();
                while (a.more()) {
                    String name = a.next();
                    if (name.equals("-force")) {
                        force = true;
                        continue;
                    }
                    if (!types.containsKey(name)) {
                        conn.error(s.id, req, 53, "");
                        return;
                    }
                    if (!force && !subscribers(name).isEmpty()) {
                        conn.error(s.id, req, 76, "");  // clients subscribe to it
                        return;
                    }
                    names.add(name);
                }
                for (String name : names) {
                    types.remove(name);
                    dropType(name);
                }
                conn.result(s.id, req, "", null);
                break;
            }
            case "canpub":
            case "cansub": {
                String type = a.next();
                if (!types.containsKey(type)) {
                    conn.error(s.id, req, 108, "");
                    return;
                }
                Group g = groups.get(c.group);
                List<String> list = g.lists.get(cmd);
                conn.result(s.id, req, String.valueOf(list == null || list.contains(type)), null);
                break;
            }
            case "publish":
            case "deliver": {
                a.next();          // type name (also in the data)
                long seqn = a.nextLong();
                int rc = publish(s, data, a.nextLong());
                if (rc != 0) {
                    conn.error(s.id, req, rc, "");
                }
                else {
                    c.pub_seqn = Math.max(c.pub_seqn, seqn);
                    conn.result(s.id, req, "", null);
                }
                break;
            }
            case "multipub": {
                long tx_id = a.nextLong();
                String w = a.next();
                while (w.startsWith("-")) {
                    if (w.startsWith("-S")) {
                        for (int i = Integer.parseInt(w.substring(2)); i > 0; i--) {
                            a.next();
                        }
                    }
                    w = a.next();
                }
                int n = Integer.parseInt(w);
                int pos = 0;
                for (int i = 0; i < n; i++) {
                    a.next();
                    long seqn = a.nextLong();
                    int len = (int) a.nextLong();
                    byte[] one = new byte[len];
                    System.arraycopy(data, pos, one, 0, len);
                    pos += len;
                    int rc = publish(s, one, tx_id);
                    if (rc != 0) {
                        conn.error(s.id, req, rc, "");
                        return;
                    }
                    c.pub_seqn = Math.max(c.pub_seqn, seqn);
                }
                conn.result(s.id, req, "", null);
                break;
            }
            case "newsubs": {
                List<Sub> added = new ArrayList<Sub>();
                int index = 0;
                while (a.more()) {
                    Sub sub = new Sub();
                    sub.id = (int) a.nextLong();
                    sub.type = a.next();
                    sub.filter = a.next();
                    String reason = null;
                    String why = null;
                    Group g = groups.get(c.group);
                    if (!types.containsKey(sub.type)) {
                        reason = "etunknown";
                    }
                    else if (g.lists.containsKey("cansub") && !g.lists.get("cansub").contains(sub.type)) {
                        reason = "noperm";
                    }
                    else if (conn.refused.get(index) != null) {
                        reason = "badfilter";
                        why = conn.refused.get(index);
                        System.err.println("broker stand-in: filter " + quote(sub.filter) + " refused: " + why);
                    }
                    else {
                        for (Sub old : c.subs) {
                            if (old.type.equals(sub.type) && old.filter.equals(sub.filter)) {
                                reason = "subexist";
                            }
                        }
                    }
                    if (reason != null && !reason.equals("subexist")) {
                        c.subs.removeAll(added);
                        conn.error(s.id, req, 42, "1 " + index + " " + quote(reason) + (why != null ? " " + quote(why) : ""));
                        return;
                    }
                    if (reason == null) {
                        c.subs.add(sub);
                        added.add(sub);
                    }
                    index++;
                }
                conn.result(s.id, req, "", null);
                break;
            }
            case "delsubs": {
                String type = a.next();
                String filter = a.next();
                boolean found = false;
                for (Iterator<Sub> it = c.subs.iterator(); it.hasNext(); ) {
                    Sub sub = it.next();
                    if (sub.type.equals(type) && sub.filter.equals(filter)) {
                        it.remove();
                        found = true;
                    }
                }
                if (found) {
                    conn.result(s.id, req, "", null);
                }
                else {
                    conn.error(s.id, req, 52, "");
                }
                break;
            }
            case "subs":
                conn.result(s.id, req, subs(c), null);
                break;
            case "events": {
                int num = (int) a.nextLong();
                long tx_id = a.nextLong();
                long seqn = -1;
                if (a.more()) {
                    a.nextLong();  // flags
                    if (a.more()) {
                        seqn = a.nextLong();
                    }
                }
                if (seqn == 0) {
                    seqn = s.handed;  // 0: through the last event the session was handed
                }
                if (seqn > 0) {
                    if (!ack(s, seqn, true, tx_id)) {
                        conn.error(s.id, req, 430, "");
                        return;
                    }
                }
                s.events_req = req;
                s.remaining = Math.max(num, 1);
                pump(c);
                break;
            }
            case "ack": {
                long seqn = a.nextLong();
                if (!ack(s, seqn, true, a.nextLong())) {
                    conn.error(s.id, req, 430, "");
                    return;
                }
                conn.result(s.id, req, "", null);
                break;
            }
            case "selack": {
                long tx_id = a.nextLong();
                for (long n = a.nextLong(); n > 0; n--) {
                    if (!ack(s, a.nextLong(), false, tx_id)) {
                        conn.error(s.id, req, 430, "");
                        return;
                    }
                }
                conn.result(s.id, req, "", null);
                break;
            }
            case "qsize":
                conn.result(s.id, req, String.valueOf(c.queue.size()), null);
                break;
            case "clearq":
                c.queue.clear();
                conn.result(s.id, req, "", null);
                break;
            default:
                adminCommand(s, cmd, req, a, data);
                break;
        }
    }

    // Acknowledges now, or at the commit of the transaction.
    boolean ack(Session s, long seqn, boolean through, long tx_id)
    {
        if (tx_id != 0) {
            Tx tx = txs.get(tx_id);
            if (tx == null) {
                return false;
            }
            tx.acks.add(new Object[] { s, seqn, through });
            return true;
        }
        acknowledge(s.client, s, seqn, through);
        return true;
    }

    // For each "id type filter" of a newsubs request, or "type filter" after the count of a
    // setfilter request: why the filter can't be evaluated, or null.
    List<String> refusedFilters(Args a, boolean ids)
    {
        List<String> refused = new ArrayList<String>();
        if (!ids) {
            a.next();
        }
        while (a.more()) {
            if (ids) {
                a.next();
            }
            String type = a.next();
            String filter = a.next();
            String why = null;
            if (filter.length() > 0 && matcher == null) {
                why = "this stand-in does not evaluate filters: the client library's classes are not on its class path";
            }
            else if (filter.length() > 0) {
                try {
                    matcher.parse(type, filter);
                }
                catch (Exception ex) {
                    why = ex.toString().trim();
                }
            }
            refused.add(why);
        }
        return refused;
    }

    String subs(Client c)
    {
        StringBuilder sb = new StringBuilder(String.valueOf(c.subs.size()));
        for (Sub sub : c.subs) {
            sb.append(' ').append(sub.id).append(' ').append(quote(sub.type)).append(' ').append(quote(sub.filter));
        }
        return sb.toString();
    }

    // Defines or changes an event type from "name storage ttl code description"; an existing type
    // keeps its counters and infosets.
    static EventType setType(Args a, Map<String, EventType> types)
    {
        String name = a.next();
        EventType t = types.get(name);
        if (t == null) {
            t = new EventType();
            t.name = name;
            types.put(name, t);
        }
        t.storage = a.next();
        t.ttl = (int) a.nextLong();
        t.code = a.next();
        t.description = a.next();
        return t;
    }

    void removeGroup(Group g)
    {
        for (Client c : new ArrayList<Client>(clients.values())) {
            if (c.group.equals(g.name)) {
                destroyClient(c);
            }
        }
        groups.remove(g.name);
    }

    // A destroyed event type leaves every group's lists and every client's subscriptions.
    void dropType(String name)
    {
        for (Group g : groups.values()) {
            for (List<String> list : g.lists.values()) {
                list.remove(name);
            }
        }
        for (Client c : clients.values()) {
            c.subs.removeIf(sub -> sub.type.equals(name));
        }
    }

    // The ids of the clients with a subscription to the event type.
    List<String> subscribers(String type)
    {
        List<String> ids = new ArrayList<String>();
        for (Client c : clients.values()) {
            for (Sub sub : c.subs) {
                if (sub.type.equals(type)) {
                    ids.add(c.id);
                    break;
                }
            }
        }
        return ids;
    }

    static String unknownType(List<String> names, Collection<String> known)
    {
        for (String t : names) {
            if (!known.contains(t)) {
                return t;
            }
        }
        return null;
    }

    // "none", "export" or "domestic", then "-labeled" or "-unlabeled"; either part may be missing.
    static void setCrypt(Group g, String w)
    {
        int dash = w.indexOf('-');
        if (dash != 0) {
            g.encryption = Arrays.asList("none", "export", "domestic").indexOf(dash < 0 ? w : w.substring(0, dash));
        }
        if (dash >= 0) {
            g.label_required = w.endsWith("-labeled");
        }
    }

    // An access control list as the client sends it: user names, then authenticator names.
    static String acl(Args a)
    {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < 2; k++) {
            long n = a.nextLong();
            sb.append(k == 0 ? "" : " ").append(n);
            for (; n > 0; n--) {
                sb.append(' ').append(quote(a.next()));
            }
        }
        return sb.toString();
    }

    /**
     * Destroys and sets event types (with their infosets, whose packed forms follow one another in
     * data) and client groups (with their lists) as the admin client's setEventTypesAndClientGroups
     * sends them; with apply false it changes nothing. Returns an event type name that a list holds
     * and no type has after the import, or null.
     */
    String setEventTypesAndClientGroups(Args a, byte[] data, boolean apply)
    {
        List<String> known = new ArrayList<String>(types.keySet());
        a.next();  // forced
        for (long n = a.nextLong(); n > 0; n--) {
            String name = a.next();
            known.remove(name);
            if (apply) {
                types.remove(name);
                dropType(name);
            }
        }
        for (long n = a.nextLong(); n > 0; n--) {
            Group g = groups.get(a.next());
            if (apply && g != null && !g.system) {
                removeGroup(g);
            }
        }
        int pos = 0;
        for (long n = a.nextLong(); n > 0; n--) {
            EventType t = setType(a, apply ? types : new HashMap<String, EventType>());
            known.add(t.name);
            if (a.nextLong() != 0) {
                t.infosets.clear();
            }
            for (long k = a.nextLong(); k > 0; k--) {  // -1: the infosets stay
                String name = a.next();
                int size = (int) a.nextLong();
                t.infosets.put(name, Arrays.copyOfRange(data, pos, pos + size));
                pos += size;
            }
        }
        for (long n = a.nextLong(); n > 0; n--) {
            String name = a.next();
            String life_cycle = a.next();
            String storage = a.next();
            Group g = apply ? groups.get(name) : new Group();
            if (g == null) {
                g = newGroup(name, life_cycle.equals("-id") ? 1 : 2, storage.equals("-v") ? 1 : storage.equals("-g") ? 3 : 2);
            }
            g.label_required = false;
            setCrypt(g, a.next());
            g.description = a.next();
            a.next();  // ignore change errors: an existing group keeps its life cycle and storage
            if (a.nextLong() != 0) {
                g.acl = acl(a);
            }
            boolean replace = a.nextLong() != 0;
            for (String what : new String[] { "canpub", "cansub", "logpub", "logack" }) {
                long k = a.nextLong();  // -1: the list stays
                if (k < 0) {
                    continue;
                }
                List<String> list = new ArrayList<String>();
                for (; k > 0; k--) {
                    list.add(a.next());
                }
                String unknown = unknownType(list, known);
                if (unknown != null) {
                    return unknown;
                }
                List<String> old = g.lists.get(what);
                if (!replace && old != null) {
                    list.removeAll(old);
                    list.addAll(0, old);
                }
                g.lists.put(what, list);
            }
        }
        return null;
    }

    List<String> names(Args a)
    {
        List<String> list = new ArrayList<String>();
        while (a.more()) {
            list.add(a.next());
        }
        return list;
    }

    void adminCommand(Session s, String cmd, int req, Args a, byte[] data)
    {
        Conn conn = s.conn;
        switch (cmd) {
            case "cg.new": {
                String name = a.next();
                if (groups.containsKey(name)) {
                    conn.error(s.id, req, 79, "");
                    return;
                }
                int life_cycle = a.next().equals("-id") ? 1 : 2;
                String st = a.next();
                newGroup(name, life_cycle, st.equals("-v") ? 1 : st.equals("-g") ? 3 : 2);
                conn.result(s.id, req, "", null);
                break;
            }
            case "cg.del": {
                Group g = groups.get(a.next());
                boolean force = a.next().equals("-force");
                if (g == null) {
                    conn.error(s.id, req, 47, "");
                    return;
                }
                if (g.system) {
                    conn.error(s.id, req, 17, "");
                    return;
                }
                for (Client c : clients.values()) {
                    if (c.group.equals(g.name) && !force) {
                        conn.error(s.id, req, 78, "");
                        return;
                    }
                }
                removeGroup(g);
                conn.result(s.id, req, "", null);
                break;
            }
            case "br.setetcg": {
                // checked first, then applied: a refused import changes nothing
                String unknown = setEventTypesAndClientGroups(new Args(a), data, false);
                if (unknown != null) {
                    conn.error(s.id, req, 53, quote(unknown));
                    return;
                }
                setEventTypesAndClientGroups(a, data, true);
                conn.result(s.id, req, "0", null);  // failure type 0: nothing failed
                break;
            }
            case "br.listcg": {
                List<String> list = new ArrayList<String>();
                String opt = a.next();
                String type = a.next();
                for (Group g : groups.values()) {
                    List<String> l = opt.length() > 0 ? g.lists.get(opt.substring(1)) : null;
                    if (opt.length() == 0 || ((opt.equals("-canpub") || opt.equals("-cansub")) && (l == null || l.contains(type)))) {
                        list.add(g.name);
                    }
                }
                conn.result(s.id, req, nameList(list), null);
                break;
            }
            case "br.infocg": {
                Group g = groups.get(a.next());
                if (g == null) {
                    conn.error(s.id, req, 47, "");
                    return;
                }
                conn.result(s.id, req, "1 " + quote(g.name) + " " + quote(g.description) + " "
                            + quote(g.life_cycle == 1 ? "-id" : "-ed") + " "
                            + quote(new String[] { "-x", "-v", "-p", "-g" }[g.storage]) + " "
                            + quote(g.system ? "-sys" : "-user") + " "
                            + quote(new String[] { "-crypt-none", "-crypt-exp", "-crypt-dom" }[g.encryption]) + " "
                            + quote(g.label_required ? "-label-req" : "-label-none"), null);
                break;
            }
            case "cg.setdesc":
            case "cg.setcrypt":
            case "cg.setdnal":
            case "cg.getdnal":
            case "cg.setcanpub":
            case "cg.setcansub":
            case "cg.setlogpub":
            case "cg.setlogack":
            case "cg.getcanpub":
            case "cg.getcansub":
            case "cg.getlogpub":
            case "cg.getlogack": {
                Group g = groups.get(a.next());
                if (g == null) {
                    conn.error(s.id, req, 47, "");
                    return;
                }
                String what = cmd.substring(6);
                if (cmd.equals("cg.getdnal")) {
                    conn.result(s.id, req, g.acl, null);
                    return;
                }
                if (cmd.startsWith("cg.get")) {
                    List<String> list = g.lists.get(what);
                    conn.result(s.id, req, nameList(list != null ? list : what.startsWith("can")
                                ? new ArrayList<String>(types.keySet()) : new ArrayList<String>()), null);
                    return;
                }
                if (what.equals("desc")) {
                    g.description = a.next();
                }
                else if (what.equals("crypt")) {
                    setCrypt(g, a.next());
                }
                else if (what.equals("dnal")) {
                    g.acl = acl(a);
                }
                else {
                    List<String> list = names(a);
                    String unknown = unknownType(list, types.keySet());
                    if (unknown != null) {
                        conn.error(s.id, req, 53, quote(unknown));
                        return;
                    }
                    g.lists.put(what, list);
                }
                conn.result(s.id, req, "", null);
                break;
            }
            case "br.infocl":
            case "cl.subs":
            case "cl.getinfo": {
                Client other = a.more() ? clients.get(a.next()) : s.client;  // no id: the session's own client
                if (other == null) {
                    conn.error(s.id, req, 46, "");
                    return;
                }
                if (cmd.equals("cl.subs")) {
                    conn.result(s.id, req, subs(other), null);
                }
                else if (cmd.equals("cl.getinfo")) {
                    conn.result(s.id, req, "", other.infoset);
                }
                else {
                    Map<String, Object> f = new LinkedHashMap<String, Object>();
                    f.put("clientId", other.id);
                    f.put("clientGroup", other.group);
                    f.put("appName", other.app);
                    f.put("canShareState", other.share_limit != 0);
                    f.put("stateShareLimit", other.share_limit != 0 ? other.share_limit : 1);
                    f.put("highPubSeqn", other.pub_seqn);
                    byte[] info = PackedEvent.build("Broker::ClientInfo", f);
                    conn.result(s.id, req, "1 " + info.length, info);
                }
                break;
            }
            case "cl.new": {
                String id = a.next();
                String group = a.next();
                String app = a.next();
                if (clients.containsKey(id)) {
                    conn.error(s.id, req, 73, "");
                    return;
                }
                if (!groups.containsKey(group)) {
                    conn.error(s.id, req, 47, "");
                    return;
                }
                Client c = new Client();
                c.id = id;
                c.group = group;
                c.app = app;
                while (a.more()) {
                    if (a.next().equals("-shared_queue")) {
                        c.share_limit = -1;
                    }
                }
                clients.put(id, c);
                conn.result(s.id, req, "", null);
                break;
            }
            case "cl.del":
            case "cl.close": {
                Client c = clients.get(a.next());
                if (c == null) {
                    conn.error(s.id, req, 46, "");
                    return;
                }
                if (cmd.equals("cl.del")) {
                    destroyClient(c);
                }
                else {
                    long one = a.nextLong();  // one session of the client, 0: all of them
                    for (Session other : new ArrayList<Session>(c.sessions)) {
                        if (one == 0 || other.id == one) {
                            sessions.remove(other.id);
                            endSession(other);
                        }
                    }
                }
                conn.result(s.id, req, "", null);
                break;
            }
            case "br.listcl": {
                String group = a.next();
                if (group.equals("#sub")) {
                    // "#sub TYPE": the clients subscribed to the type
                    String type = a.next();
                    if (!types.containsKey(type)) {
                        conn.error(s.id, req, 53, "");
                        return;
                    }
                    conn.result(s.id, req, nameList(subscribers(type)), null);
                    break;
                }
                List<String> list = new ArrayList<String>();
                for (Client c : clients.values()) {
                    if (group.length() == 0 || c.group.equals(group)) {
                        list.add(c.id);
                    }
                }
                conn.result(s.id, req, nameList(list), null);
                break;
            }
            case "br.stats": {
                Map<String, Object> f = new LinkedHashMap<String, Object>();
                f.put("numClients", clients.size());
                f.put("numClientGroups", groups.size());
                f.put("numEventTypes", types.size());
                f.put("numEventsPublished", published);
                conn.result(s.id, req, "", PackedEvent.build("Broker::Stats", f));
                break;
            }
            case "cg.stats": {
                Group g = groups.get(a.next());
                if (g == null) {
                    conn.error(s.id, req, 47, "");
                    return;
                }
                int n = 0;
                for (Client c : clients.values()) {
                    if (c.group.equals(g.name)) {
                        n++;
                    }
                }
                Map<String, Object> f = new LinkedHashMap<String, Object>();
                f.put("numClients", n);
                conn.result(s.id, req, "", PackedEvent.build("Broker::ClientGroupStats", f));
                break;
            }
            case "cl.stats": {
                Client c = clients.get(a.next());
                if (c == null) {
                    conn.error(s.id, req, 46, "");
                    return;
                }
                Map<String, Object> f = new LinkedHashMap<String, Object>();
                f.put("queueLength", c.queue.size());
                f.put("numEventsDelivered", c.received);
                f.put("isConnected", !c.sessions.isEmpty());
                conn.result(s.id, req, "", PackedEvent.build("Broker::ClientStats", f));
                break;
            }
            case "et.stats": {
                EventType t = types.get(a.next());
                if (t == null) {
                    conn.error(s.id, req, 53, "");
                    return;
                }
                Map<String, Object> f = new LinkedHashMap<String, Object>();
                f.put("numEventsPublished", t.published);
                f.put("numEventsDelivered", t.delivered);
                conn.result(s.id, req, "", PackedEvent.build("Broker::EventTypeStats", f));
                break;
            }
            default:
                serverCommand(s, cmd, req, a, data);
                break;
        }
    }

    void serverCommand(Session s, String cmd, int req, Args a, byte[] data)
    {
        Conn conn = s.conn;
        switch (cmd) {
            case "sv.version":
                // A fixed version string, whatever server is imitated, whereas a real server
                // reports its own version.
                conn.result(s.id, req, quote("7.1"), null);
                break;
            case "sv.getdesc":
                conn.result(s.id, req, quote(server_description), null);
                break;
            case "sv.getport":
                conn.result(s.id, req, String.valueOf(getPort()), null);
                break;
            default:
                if (BrokerCommands.command(this, s, cmd, req, a, data)
                    || AdminCommands.command(this, s, cmd, req, a, data)
                    || Transactions.command(this, s, cmd, req, a, data)
                    || QueueBrowsers.command(this, s, cmd, req, a, data)
                    || ServerCommands.command(this, s, cmd, req, a, data)
                    || ClientCommands.command(this, s, cmd, req, a, data)) {
                    break;
                }
                // a command this stand-in does not serve
                conn.error(s.id, req, 22, "{unsupported command " + cmd + "}");
                break;
        }
    }
}
