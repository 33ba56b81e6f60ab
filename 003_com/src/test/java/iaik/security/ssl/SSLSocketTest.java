package iaik.security.ssl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solrator.toolkit.util.TransactionCounter;

import iaik.TestPki;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/** SSL connections on loopback, JSSE doing the protocol behind SSLSocket and SSLServerSocket. */
public class SSLSocketTest {

  static TestPki server;
  static TestPki client;

  @BeforeClass
  public static void makeKeys() throws Exception {
    server = new TestPki();
    client = new TestPki();
  }

  /** Accepts connections on loopback; on each: handshake, then answers one byte with its successor. */
  static final class Server implements AutoCloseable {
    final SSLServerSocket socket;
    /** Per connection: the client's chain (or "none"), or the exception that ended it. */
    final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
    final Thread t;

    Server(SSLServerContext context) throws IOException {
      this(context, 0);
    }

    Server(SSLServerContext context, int port) throws IOException {
      socket = new SSLServerSocket(port, 5, InetAddress.getLoopbackAddress(), context);
      t = new Thread(() -> {
        while (!socket.isClosed()) {
          try (Socket s = socket.accept()) {
            s.setSoTimeout(10000);
            ((SSLSocket) s).startHandshake();
            X509Certificate[] chain = ((SSLSocket) s).getPeerCertificateChain();
            // "none" stands for a client that sent no chain.
            results.add(chain == null ? "none" : chain);
            s.getOutputStream().write(s.getInputStream().read() + 1);
            s.getOutputStream().flush();
          } catch (Exception e) {
            // Failures are queued in place of a chain, so tests can tell a refusal from a timeout.
            results.add(e);
          }
        }
      });
      t.setDaemon(true);
      t.start();
    }

    Object next() throws InterruptedException {
      // Waits 20 seconds at most for each connection's result.
      Object o = results.poll(20, TimeUnit.SECONDS);
      assertNotNull("server timed out", o);
      return o;
    }

    /** Closes the server socket; its port is free once the accepting thread ended. */
    public void close() throws IOException {
      socket.close();
      try {
        // close only returns once the accepting thread ended, or 10 seconds passed, so the port
        // can be bound again.
        t.join(10000);
      } catch (InterruptedException e) {
        throw new IOException(e);
      }
    }
  }

  static SSLServerContext serverContext() {
    SSLServerContext ctx = new SSLServerContext();
    ctx.addServerCredentials(new X509Certificate[] { server.ee, server.ca }, server.eeKeys.getPrivate());
    // Each context gets its own session manager unless a test swaps it.
    ctx.setSessionManager(new DefaultSessionManager());
    return ctx;
  }

  static SSLClientContext clientContext() {
    SSLClientContext ctx = new SSLClientContext();
    ChainVerifier cv = new ChainVerifier();
    cv.addTrustedCertificate(server.ca);
    ctx.setChainVerifier(cv);
    ctx.setSessionManager(new DefaultSessionManager());
    return ctx;
  }

  /** Sends 41 to the server and returns the socket, after checking the answer is 42. */
  static SSLSocket exchange(Server srv, SSLClientContext ctx) throws IOException {
    // The socket is closed before it is returned; callers read only its session and peer chain.
    SSLSocket s = new SSLSocket(InetAddress.getLoopbackAddress(), srv.socket.getLocalPort(), ctx);
    try {
      s.setSoTimeout(10000);
      s.getOutputStream().write(41);
      s.getOutputStream().flush();
      assertEquals(42, s.getInputStream().read());
      return s;
    } finally {
      s.close();
    }
  }

  /** Connects with the context and checks that the server refuses the connection. */
  static void refused(Server srv, SSLClientContext ctx) throws InterruptedException {
    try (SSLSocket s = new SSLSocket(InetAddress.getLoopbackAddress(), srv.socket.getLocalPort(), ctx)) {
      s.setSoTimeout(10000);
      s.getOutputStream().write(41);
      // with TLS 1.3 the client's handshake is done before the server decides: it sees the end
      assertEquals(-1, s.getInputStream().read());
    } catch (IOException expected) {
    }
    Object refused = srv.next();
    // The server must record the refusal as an SSLException, not as a plain I/O failure.
    assertTrue(String.valueOf(refused), refused instanceof SSLException);
  }

  @Test
  public void handshakeExchangePeerChainAndRefusingTrustDecider() throws Exception {
    try (Server srv = new Server(serverContext())) {
      SSLClientContext trusting = clientContext();
      SSLSocket s = exchange(srv, trusting);
      // The server did not request a client certificate.
      assertEquals("none", srv.next());
      assertArrayEquals(new X509Certificate[] { server.ee, server.ca }, s.getPeerCertificateChain());
      assertNotNull(s.getActiveCipherSuite());

      // An array holder lets the anonymous decider hand back the chain it saw.
      final X509Certificate[][] seen = new X509Certificate[1][];
      SSLClientContext refusing = clientContext();
      refusing.setTrustDecider(new ClientTrustDecider() {
        public boolean isTrustedPeer(SSLCertificate peer) {
          seen[0] = peer.getCertificateChain();
          return false;
        }

        public SSLCertificate getCertificate(byte[] types, Principal[] cas, String kx) {
          return null;
        }

        public PrivateKey getPrivateKey() {
          return null;
        }
      });
      try (SSLSocket r = new SSLSocket(InetAddress.getLoopbackAddress(), srv.socket.getLocalPort(), refusing)) {
        r.setSoTimeout(10000);
        r.startHandshake();
        fail("handshake passed a refusing trust decider");
      } catch (SSLException expected) {
      }
      assertEquals(server.ee, seen[0][0]);
      // A client-side refusal ends the server's handshake with an IOException.
      assertTrue(srv.next() instanceof IOException);

      // a chain verifier trusting another CA refuses the server as well, even with the session
      // the trusting context cached in the same session manager
      SSLClientContext other = clientContext();
      // Shares the trusting context's session manager. The session it cached must not let a
      // context that distrusts the server skip verification.
      other.setSessionManager(trusting.getSessionManager());
      ChainVerifier cv = new ChainVerifier();
      cv.addTrustedCertificate(client.ca);
      other.setChainVerifier(cv);
      try {
        exchange(srv, other);
        fail("handshake passed a chain verifier that does not trust the server");
      } catch (SSLException expected) {
      }
    }
  }

  @Test
  public void leafOnlyChainVerifiedByTrustedCaOfTheToolkitsCertificateType() throws Exception {
    SSLServerContext sctx = new SSLServerContext();
    // Only the leaf; the client must reach the trusted CA itself.
    sctx.addServerCredentials(new X509Certificate[] { server.ee }, server.eeKeys.getPrivate());
    try (Server srv = new Server(sctx)) {
      SSLClientContext cctx = new SSLClientContext();
      ChainVerifier cv = new ChainVerifier();
      // The trusted CA is given as the toolkit's certificate type, while the server sends the
      // JDK's.
      cv.addTrustedCertificate(new iaik.x509.X509Certificate(server.ca.getEncoded()));
      cctx.setChainVerifier(cv);
      exchange(srv, cctx);
    }
  }

  @Test
  public void clientAuthentication() throws Exception {
    SSLServerContext sctx = serverContext();
    sctx.setRequestClientCertificate(true);
    ChainVerifier cv = new ChainVerifier();
    cv.addTrustedCertificate(client.ca);
    sctx.setChainVerifier(cv);
    try (Server srv = new Server(sctx)) {
      SSLClientContext cctx = clientContext();
      cctx.addClientCredentials(new X509Certificate[] { client.ee, client.ca }, client.eeKeys.getPrivate());
      exchange(srv, cctx);
      assertArrayEquals(new X509Certificate[] { client.ee, client.ca }, (X509Certificate[]) srv.next());

      // without credentials the server refuses, unless it accepts a missing certificate
      refused(srv, clientContext());
      // Adding null as a trusted certificate makes the server accept a client without a
      // certificate.
      cv.addTrustedCertificate(null);
      exchange(srv, clientContext());
      assertEquals("none", srv.next());
    }
  }

  @Test
  public void sessionReuseThroughTheSessionManager() throws Exception {
    try (Server srv = new Server(serverContext())) {
      SSLClientContext ctx = clientContext();
      DefaultSessionManager sm = (DefaultSessionManager) ctx.getSessionManager();
      Session first = exchange(srv, ctx).getSession();
      Session second = exchange(srv, ctx).getSession();
      // The second connection resumed and returns the very same Session object.
      assertSame(first, second);

      // A resume period of 0 makes the manager give up every cached session.
      sm.setResumePeriod(0);
      Session third = exchange(srv, ctx).getSession();
      assertNotSame(first, third);
      // Creation times are compared too, so a new object wrapping the old session cannot pass.
      assertFalse("JSSE resumed a session the manager gave up",
                  third.getCreationTime() == first.getCreationTime());
      // a context without a session manager never resumes
      ctx.setSessionManager(null);
      assertNotSame(third, exchange(srv, ctx).getSession());
    }
  }

  /**
   * On the default session manager (one JSSE context for all): a context resumes a session only
   * where it would accept a full handshake, and its refusal leaves the session to the others.
   */
  @Test
  public void resumptionAcrossContextsOnTheDefaultSessionManager() throws Exception {
    SSLServerContext sctx = serverContext();
    sctx.setSessionManager(SessionManager.getDefault());
    sctx.setRequestClientCertificate(true);
    ChainVerifier cv = new ChainVerifier();
    cv.addTrustedCertificate(client.ca);
    sctx.setChainVerifier(cv);
    SSLClientContext carol = clientContext();
    carol.setSessionManager(SessionManager.getDefault());
    carol.addClientCredentials(new X509Certificate[] { client.ee, client.ca }, client.eeKeys.getPrivate());
    SSLClientContext none = clientContext();
    none.setSessionManager(SessionManager.getDefault());
    // the roaming client turns reuse off on the default manager
    DefaultSessionManager dsm = (DefaultSessionManager) SessionManager.getDefault();
    // The default manager is shared by the whole process. The period is saved here and restored in
    // finally.
    long period = dsm.getResumePeriod();
    dsm.setResumePeriod(60000);
    try (Server srv = new Server(sctx)) {
      Session first = exchange(srv, carol).getSession();
      // Each server result is drained, so refused reads the result of its own connection.
      srv.next();
      assertSame(first, exchange(srv, carol).getSession());
      srv.next();
      // The server requests a certificate and a client without one is refused. That must not drop
      // Carol's cached session.
      refused(srv, none);
      assertSame(first, exchange(srv, carol).getSession());
      srv.next();
      // another server context on the same port, trusting another CA, refuses Carol's session
      srv.close();
      // Cloned so that only the chain verifier differs. That verifier trusts the server's CA, not
      // Carol's.
      SSLServerContext other = (SSLServerContext) sctx.clone();
      other.setChainVerifier(new ChainVerifier());
      other.getChainVerifier().addTrustedCertificate(server.ca);
      try (Server srvB = new Server(other, srv.socket.getLocalPort())) {
        // Carol's session from the first server must not bypass the new server's check of her
        // chain.
        refused(srvB, carol);
      }
    } finally {
      dsm.setResumePeriod(period);
    }
  }

  /** The process's transaction counter, counting from zero what SSLCounter reports. */
  static TransactionCounter countingSsl() {
    TransactionCounter counter = TransactionCounter.getInstance();
    counter.registerCounter(SSLCounter.getInstance());
    // Starts from zero. Counts from earlier tests are discarded.
    counter.reset();
    counter.setCountingMode(true);
    return counter;
  }

  static void stopCounting(TransactionCounter counter) {
    counter.setCountingMode(false);
    counter.reset();
    // Also detached, so later tests do not count into this counter.
    SSLCounter.getInstance().deleteObserver(counter);
  }

  /** Each end of a loopback handshake reports it: server authentication, then mutual. */
  @Test
  public void transactionCounterCountsHandshakesOfEachKind() throws Exception {
    TransactionCounter counter = countingSsl();
    SSLServerContext sctx = serverContext();
    sctx.setRequestClientCertificate(true);
    // With no chain verifier, the server also accepts the client chain of the other PKI.
    sctx.setChainVerifier(null);
    try (Server srv = new Server(sctx)) {
      exchange(srv, clientContext());
      srv.next();
      // Both ends report one handshake, so one connection counts 2.
      assertEquals(2, counter.getCount(TransactionCounter.SSL_SERVER_AUTHENTICATION));
      SSLClientContext cctx = clientContext();
      cctx.addClientCredentials(new X509Certificate[] { client.ee, client.ca }, client.eeKeys.getPrivate());
      exchange(srv, cctx);
      srv.next();
      assertEquals(2, counter.getCount(TransactionCounter.SSL_MUTUAL_AUTHENTICATION));
      // A mutual handshake is not also counted as server authentication.
      assertEquals(2, counter.getCount(TransactionCounter.SSL_SERVER_AUTHENTICATION));
    } finally {
      stopCounting(counter);
    }
  }

  /** Handshakes that SSLCounter reports at once from parallel threads are each counted once. */
  @Test
  public void transactionCounterCountsParallelHandshakesWhole() throws Exception {
    TransactionCounter counter = countingSsl();
    Thread[] threads = new Thread[4];
    try {
      for (int i = 0; i < threads.length; i++) {
        threads[i] = new Thread(() -> {
          for (int n = 0; n < 20000; n++)
            SSLCounter.getInstance().trigger(TransactionCounter.SSL_SERVER_AUTHENTICATION);
        });
        threads[i].start();
      }
      // All threads must end before the count is read.
      for (Thread t : threads)
        t.join();
      // 4 threads times 20000 triggers each make 80000.
      assertEquals(80000, counter.getCount(TransactionCounter.SSL_SERVER_AUTHENTICATION));
    } finally {
      stopCounting(counter);
    }
  }

  /**
   * A CONNECT through a proxy in the clear, then SSL on the same connection: by the SSL socket
   * with auto handshake off (as an HTTPS request through a proxy does), and by Utils.proxyConnect.
   */
  @Test
  public void handshakeAfterClearTextThroughAProxy() throws Exception {
    final SSLServerContext sctx = serverContext();
    final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
    try (ServerSocket proxy = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
      Thread t = new Thread(() -> {
        for (int i = 0; i < 2; i++) {
          try (Socket plain = proxy.accept()) {
            plain.setSoTimeout(10000);
            BufferedReader r = new BufferedReader(new InputStreamReader(plain.getInputStream(), "ISO-8859-1"));
            String request = r.readLine();
            // Joins the header lines with "|" up to the blank line that ends the request.
            for (String line = r.readLine(); line.length() > 0; line = r.readLine()) {
              request += "|" + line;
            }
            requests.add(request);
            plain.getOutputStream().write("HTTP/1.0 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
            // The TLS server side runs on the socket that has just carried the clear text.
            SSLSocket s = new SSLSocket(plain, sctx, null, 0, false, false);
            s.getOutputStream().write(s.getInputStream().read() + 1);
            s.getOutputStream().flush();
          } catch (Exception e) {
            requests.add(e.toString());
          }
        }
      });
      t.setDaemon(true);
      t.start();

      SSLSocket s = new SSLSocket(InetAddress.getLoopbackAddress(), proxy.getLocalPort(), clientContext());
      s.setSoTimeout(10000);
      // Auto handshake is off, so the CONNECT and the proxy's answer go in the clear.
      s.setAutoHandshake(false);
      s.getOutputStream().write("CONNECT target:443 HTTP/1.0\r\n\r\n".getBytes("ISO-8859-1"));
      // The answer is 39 bytes: the 35-byte status line and two CRLFs.
      byte[] answer = new byte[39];
      new java.io.DataInputStream(s.getInputStream()).readFully(answer);
      assertTrue(new String(answer, "ISO-8859-1").startsWith("HTTP/1.0 200"));
      // No handshake has happened yet.
      assertNull(s.getSession());
      // The next write starts the handshake on the same connection.
      s.setAutoHandshake(true);
      s.getOutputStream().write(41);
      assertEquals(42, s.getInputStream().read());
      assertNotNull(s.getSession());
      s.close();
      assertEquals("CONNECT target:443 HTTP/1.0", requests.poll(20, TimeUnit.SECONDS));

      java.util.Map<String, String> headers = new java.util.HashMap<String, String>();
      headers.put("Proxy-Authorization", "Basic dXNlcjpwdw==");
      s = Utils.proxyConnect("target", 443, clientContext(), InetAddress.getLoopbackAddress(),
                             proxy.getLocalPort(), headers);
      s.setSoTimeout(10000);
      s.getOutputStream().write(41);
      assertEquals(42, s.getInputStream().read());
      s.close();
      // The extra header reaches the proxy as "name: value" after the request line.
      assertEquals("CONNECT target:443 HTTP/1.0|Proxy-Authorization: Basic dXNlcjpwdw==",
                   requests.poll(20, TimeUnit.SECONDS));
    }
  }

  @Test
  public void chainVerifierRules() throws Exception {
    ChainVerifier cv = new ChainVerifier();
    X509Certificate[] chain = { server.ee, server.ca };
    // no trusted certificates: a chain that links up passes, a broken one does not
    assertTrue(cv.verifyChain(chain, null));
    assertFalse(cv.verifyChain(new X509Certificate[] { server.ee, client.ca }, null));
    cv.addTrustedCertificate(client.ca);
    // Once trusted certificates are set, a chain must end at one of them.
    assertFalse(cv.verifyChain(chain, null));
    // the leaf alone passes through its trusted issuer
    assertTrue(cv.verifyChain(new X509Certificate[] { client.ee }, null));
    // The leaf verified through a trusted issuer is cached.
    assertTrue(cv.isCachedCertificate(client.ee));
    cv.removeTrustedCertificate(client.ca);
    // Removing the issuer also drops what was cached through it.
    assertFalse(cv.isCachedCertificate(client.ee));
    assertFalse(cv.verifyChain(null, null));
    cv.addTrustedCertificate(null);
    // A null trusted certificate lets an empty chain pass.
    assertTrue(cv.verifyChain(new X509Certificate[0], null));
  }
}
