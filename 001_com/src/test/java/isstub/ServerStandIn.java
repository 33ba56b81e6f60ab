// Stand-in for the integration server (a test helper: it needs 001_com's coders): loopback HTTP and socket listeners that read the client's requests in its own wire format and run a few services of their own.
package isstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wm.data.IData;
import com.wm.util.Values;
import com.wm.util.coder.Coder;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.coder.RPCBinCoder2;
import com.wm.util.coder.XMLCoder;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves POST /invoke/folder/name (the input and output in the coding the Content-Type names),
 * POST /wm-message (message records in the binary IData coding) and, on a second port, message
 * frames (length and record) over sockets. Services: wm.server:connect (opens a session, cookie
 * "ssnid"), wm.server:disconnect, wm.server:ping, test:add (num1 + num2), test:fail (throws),
 * wm.server.tx:start/execute/end (execute runs a job's service once and keeps its output for a
 * repeated execute). When a user is set, requests must carry that user's basic authentication.
 */
public class ServerStandIn {

    /** A service: output record from input record. */
    public interface Service {
        Values run(Values in) throws Exception;
    }

    public final Map<String, Service> services = new ConcurrentHashMap<>();
    public final Map<String, AtomicInteger> calls = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, Values> txResults = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    private HttpServer http;
    private ServerSocket sockets;
    private String auth;

    public ServerStandIn() {
        services.put("wm.server:connect", in -> new Values(new Object[][] {{"$version", "stand-in"},
                {"$rpc2ver", Integer.valueOf(RPCBinCoder2.getHighestVersionSupported())}}));
        services.put("wm.server:disconnect", in -> new Values());
        services.put("wm.server:ping", in -> new Values());
        services.put("test:add", in -> new Values(new Object[][] {{"value",
                String.valueOf(Integer.parseInt(in.getString("num1")) + Integer.parseInt(in.getString("num2")))}}));
        services.put("test:fail", in -> {
            throw new IllegalArgumentException("test:fail was called with " + in.getString("why"));
        });
        services.put("wm.server.tx:start", in -> new Values(new Object[][] {{"tid", "rmt-" + ids.incrementAndGet()}}));
        services.put("wm.server.tx:execute", in -> {
            String tid = in.getString("tid");
            if (tid == null || !tid.startsWith("rmt-"))
                throw new IllegalStateException("unknown transaction " + tid);
            Values done = txResults.get(tid);
            if (done == null) {
                done = call(in.getString("ifc") + ":" + in.getString("svc"), in.getValues("data"));
                txResults.put(tid, done);
            }
            return done;
        });
        services.put("wm.server.tx:end", in -> {
            txResults.remove(in.getString("tid"));
            return new Values();
        });
    }

    /** Requires basic authentication of user with password from now on. */
    public ServerStandIn requireUser(String user, String password) {
        auth = "Basic " + com.wm.util.Base64.encode(user + ":" + password);
        return this;
    }

    private Values call(String name, Values in) throws Exception {
        Service s = services.get(name);
        if (s == null)
            throw new IllegalArgumentException("no service " + name);
        calls.computeIfAbsent(name, k -> new AtomicInteger()).incrementAndGet();
        return s.run(in == null ? new Values() : in);
    }

    private static Values error(Throwable t) {
        StringWriter dump = new StringWriter();
        t.printStackTrace(new PrintWriter(dump));
        return new Values(new Object[][] {{"$error", t.getMessage()}, {"$localizedError", t.getLocalizedMessage()},
                {"$errorType", t.getClass().getName()}, {"$errorDump", dump.toString()}});
    }

    /** Starts the listeners on the loopback address given (port 0: any free port). */
    public ServerStandIn start(String address, int port) throws IOException {
        InetAddress addr = InetAddress.getByName(address);
        http = HttpServer.create(new InetSocketAddress(addr, port), 0);
        http.createContext("/invoke/", this::invoke);
        http.createContext("/wm-message", this::message);
        http.start();
        sockets = new ServerSocket(0, 50, addr);
        Thread t = new Thread(this::acceptSockets, "ServerStandIn sockets");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public int getSocketPort() {
        return sockets.getLocalPort();
    }

    public void stop() {
        http.stop(0);
        try {
            sockets.close();
        } catch (IOException e) {
        }
    }

    private boolean authorized(String header) {
        return auth == null || auth.equals(header);
    }

    private static Coder coderFor(String contentType) {
        if (new XMLCoder(false).getContentType().equals(contentType))
            return new XMLCoder(false);
        if (new IDataBinCoder().getContentType().equals(contentType))
            return new IDataBinCoder();
        return new RPCBinCoder2(RPCBinCoder2.getHighestVersionSupported());
    }

    private String session(HttpExchange x, String service) {
        String cookie = x.getRequestHeaders().getFirst("Cookie");
        String sid = cookie != null && cookie.startsWith("ssnid=") ? cookie.substring(6) : null;
        if (service.equals("wm.server:connect") || sid == null || !sessions.containsKey(sid)) {
            sid = "s" + ids.incrementAndGet();
            sessions.put(sid, service);
            x.getResponseHeaders().add("Set-Cookie", "ssnid=" + sid + "; Path=/");
        }
        if (service.equals("wm.server:disconnect"))
            sessions.remove(sid);
        return sid;
    }

    private void invoke(HttpExchange x) throws IOException {
        String[] path = x.getRequestURI().getPath().split("/");
        String service = path.length > 3 ? path[2] + ":" + path[3] : "";
        if (!authorized(x.getRequestHeaders().getFirst("Authorization"))) {
            x.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"stand-in\"");
            reply(x, 401, new byte[0], "text/plain");
            return;
        }
        Coder coder = coderFor(x.getRequestHeaders().getFirst("Content-Type"));
        Values out;
        try {
            Values in = coder.decode(x.getRequestBody());
            session(x, service);
            out = call(service, in);
        } catch (Exception e) {
            out = error(e);
        }
        reply(x, 200, coder.encodeToBytes(out), coder.getContentType());
    }

    private Values answer(IData request, String authorization) {
        Values msg = Values.use(request);
        String cmd = msg.getString("$cmd");
        Values reply = new Values(new Object[][] {{"$uuid", msg.getString("$uuid")}, {"$cmd", cmd}});
        try {
            if (!authorized(authorization))
                throw new SecurityException("Authorization Required");
            reply.put("$data", call(cmd, msg.getValues("$data")));
        } catch (Exception e) {
            reply.put("$errorInfo", error(e));
        }
        return reply;
    }

    private void message(HttpExchange x) throws IOException {
        IDataBinCoder coder = new IDataBinCoder();
        Values request = coder.decode(x.getRequestBody());
        session(x, request.getString("$cmd"));
        Values reply = answer(request, x.getRequestHeaders().getFirst("Authorization"));
        reply(x, 200, coder.encodeToBytes(reply), coder.getContentType());
    }

    private static void reply(HttpExchange x, int code, byte[] body, String type) throws IOException {
        x.getResponseHeaders().add("Content-Type", type);
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0)
            try (OutputStream os = x.getResponseBody()) {
                os.write(body);
            }
        x.close();
    }

    private void acceptSockets() {
        try {
            while (true) {
                Socket s = sockets.accept();
                Thread t = new Thread(() -> serveSocket(s), "ServerStandIn socket");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            // closed by stop
        }
    }

    private void serveSocket(Socket s) {
        IDataBinCoder coder = new IDataBinCoder();
        try (Socket sock = s) {
            DataInputStream in = new DataInputStream(sock.getInputStream());
            DataOutputStream out = new DataOutputStream(sock.getOutputStream());
            while (true) {
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                Values request = coder.decodeFromBytes(frame);
                Values header = request.getValues("$header");
                byte[] reply = coder.encodeToBytes(answer(request, header == null ? null : header.getString("Authorization")));
                out.writeInt(reply.length);
                out.write(reply);
                out.flush();
            }
        } catch (IOException e) {
            // the client closed the link
        }
    }
}
