package iaik.security.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSession;

import com.solrator.toolkit.util.TransactionCounter;

/**
 * The SSL connection behind an SSLSocket: it runs the handshake on the plain socket through
 * a JSSE socket made with the context's settings, answers JSSE's questions for credentials
 * and about the peer from the context, and hands the session to the session manager.
 * Until the handshake, with auto handshake off, data passes in the clear.
 */
public class SSLTransport {

  /** The peer's certificate chain, as far as it was received. */
  X509Certificate[] peerCertificates;

  /** The cipher suites the peer offered, when a handshake of these classes saw them. */
  CipherSuiteList cipherSuites;

  /** The compression methods in use. */
  CompressionMethod[] compressionMethods;

  /** Aliases of the credentials chosen for the running handshake. */
  final List aliases = new ArrayList();

  private final SSLSocket socket;
  private final Socket plain;
  private final SSLContext context;
  private final String peerHost;
  private final int peerPort;
  private final boolean autoClose;

  private boolean useClientMode;
  private boolean autoHandshake = true;
  private boolean enableSessionCreation = true;
  private PrintStream debugStream;

  /** The JSSE socket, once the handshake started. */
  private javax.net.ssl.SSLSocket ssl;

  /** The session a client offers to resume. */
  private Session offered;

  /** The session, once the handshake is done. */
  private Session session;

  /** The client credentials sent in this handshake, null if none. */
  private KeyAndCert sentCredentials;

  /** True once this context accepted the peer's chain in this handshake. */
  private boolean peerVerified;

  /** True if the handshake runs on a JSSE context apart from the session manager's; its session is not kept. */
  private boolean apart;

  SSLTransport(SSLSocket socket, Socket plain, SSLContext context, String peerHost, int peerPort,
               boolean useClientMode, boolean autoClose) {
    this.socket = socket;
    this.plain = plain;
    this.context = context;
    this.peerHost = peerHost;
    this.peerPort = peerPort;
    this.useClientMode = useClientMode;
    this.autoClose = autoClose;
  }

  /** @return the socket of this connection */
  public SSLSocket getSocket() {
    return socket;
  }

  /** @return the context of this connection */
  public SSLContext getContext() {
    return context;
  }

  /** @return true if this side is the SSL client */
  public boolean getUseClientMode() {
    return useClientMode;
  }

  /** @return "host:port" of the peer */
  public String getPeerKey() {
    return peerHost + ":" + peerPort;
  }

  /**
   * Once the JSSE socket exists its mode is fixed, so changing it here would make the debug
   * labels, credential choice and peer checks disagree with the running handshake.
   */
  synchronized void setUseClientMode(boolean useClientMode) {
    if (ssl != null) {
      throw new IllegalStateException("The handshake has started already.");
    }
    this.useClientMode = useClientMode;
  }

  void setAutoHandshake(boolean autoHandshake) {
    this.autoHandshake = autoHandshake;
  }

  void setEnableSessionCreation(boolean enableSessionCreation) {
    this.enableSessionCreation = enableSessionCreation;
  }

  void setDebugStream(OutputStream out) {
    // A PrintStream is used as given and anything else is wrapped with autoflush; null clears the
    // socket's stream, so debug falls back to the context's.
    debugStream = (out == null || out instanceof PrintStream) ? (PrintStream) out : new PrintStream(out, true);
  }

  /** Writes a line to the debug stream of the socket or else of the context, if there is one. */
  public void debug(String message) {
    PrintStream out = (debugStream != null) ? debugStream : context.getDebugStream();
    if (out != null) {
      out.println("ssl_debug(" + (useClientMode ? "client" : "server") + "): " + message);
    }
  }

  /** @return the session, null before the handshake */
  Session getSession() {
    return session;
  }

  InputStream rawInput() throws IOException {
    return plain.getInputStream();
  }

  OutputStream rawOutput() throws IOException {
    return plain.getOutputStream();
  }

  /** @return the stream to read from now: SSL once the handshake is done, else plain */
  InputStream input() throws IOException {
    // With auto handshake off and no session yet, reads go to the plain socket in the clear;
    // otherwise the first read runs the handshake.
    if (session == null) {
      if (!autoHandshake) {
        return plain.getInputStream();
      }
      startHandshake();
    }
    return ssl.getInputStream();
  }

  /** @return the stream to write to now: SSL once the handshake is done, else plain */
  OutputStream output() throws IOException {
    if (session == null) {
      if (!autoHandshake) {
        return plain.getOutputStream();
      }
      startHandshake();
    }
    return ssl.getOutputStream();
  }

  /** Runs the handshake unless it is done. */
  synchronized void startHandshake() throws IOException {
    if (session != null) {
      return;
    }
    // The JSSE socket is kept after a failed handshake, so a retry runs on the same socket and
    // setUseClientMode keeps refusing.
    if (ssl == null) {
      ssl = open();
    }
    try {
      ssl.startHandshake();
    } catch (javax.net.ssl.SSLException e) {
      debug("Handshake failed: " + e);
      throw new SSLException("SSL handshake failed: " + e.getMessage(), e);
    } finally {
      // Aliases are released whether the handshake succeeds or fails; only JSSE's SSLException is
      // wrapped, and other IOExceptions pass as they are.
      JSSEBridge.release(aliases);
    }
    established(ssl.getSession());
  }

  /** Makes the JSSE socket with the settings of the context. */
  private javax.net.ssl.SSLSocket open() throws IOException {
    SessionManager sm = context.getSessionManager();
    // The session manager's JSSE context is shared so its sessions can be resumed; without a
    // manager each connection gets a fresh context and nothing resumes.
    javax.net.ssl.SSLContext jsse = (sm != null) ? sm.getJSSEContext(context.getRandomGenerator())
                                                 : JSSEBridge.newContext(context.getRandomGenerator());
    javax.net.ssl.SSLSocket s;
    if (useClientMode) {
      // Only a client offers a session; a server looks its session up after the handshake, in
      // established.
      offered = (sm != null) ? sm.getSession(this, null) : null;
      if (offered == null) {
        JSSEBridge.forgetPeer(jsse, peerHost, peerPort);
      } else if (!isOwn(offered.clientCredentials) || !verifyPeer(offered.getPeerCertificateChain())) {
        // a session this context would not make stays with the manager for the contexts that would
        debug("Not resuming " + offered);
        offered = null;
        // The session negotiated on this separate context is never cached by established.
        apart = true;
        jsse = JSSEBridge.newContext(context.getRandomGenerator());
      } else {
        debug("Trying to resume " + offered);
      }
      s = (javax.net.ssl.SSLSocket) jsse.getSocketFactory().createSocket(plain, peerHost, peerPort, autoClose);
    } else {
      // The null means no bytes were read from the plain socket before.
      s = (javax.net.ssl.SSLSocket) jsse.getSocketFactory().createSocket(plain, null, autoClose);
    }
    s.setUseClientMode(useClientMode);
    String[] protocols = JSSEBridge.protocolsFor(context);
    // Failing here, before the handshake, gives a clear message instead of a socket with no
    // protocol enabled.
    if (protocols.length == 0) {
      throw new SSLException("None of the allowed protocol versions is available.");
    }
    s.setEnabledProtocols(protocols);
    String[] suites = JSSEBridge.suitesFor(context);
    // null keeps JSSE's default suites.
    if (suites != null) {
      s.setEnabledCipherSuites(suites);
    }
    if (!useClientMode && context instanceof SSLServerContext
        && ((SSLServerContext) context).getRequestClientCertificate()) {
      // Wanted, not needed: the handshake goes on without a client certificate, and established
      // decides whether a missing one is acceptable.
      s.setWantClientAuth(true);
    }
    s.setEnableSessionCreation(enableSessionCreation);
    // This runs before the handshake, because JSSE asks for credentials and about the peer while
    // the handshake runs.
    JSSEBridge.register(s, this);
    debug("Starting handshake, protocols " + java.util.Arrays.asList(s.getEnabledProtocols()));
    return s;
  }

  /** Takes over the session JSSE negotiated. */
  private void established(SSLSession sslSession) throws IOException {
    SessionManager sm = context.getSessionManager();
    Session s = null;
    // An offered session counts only if JSSE really resumed it; otherwise a new Session is made.
    if (offered != null && offered.isResumedBy(sslSession)) {
      s = offered;
    } else if (!useClientMode && sm != null) {
      // A server session from the manager is kept only if JSSE resumed that same session.
      s = sm.getSession(this, new SessionID(sslSession.getId()));
      if (s != null && !s.isResumedBy(sslSession)) {
        s = null;
      }
    }
    boolean resumed = s != null;
    if (!resumed) {
      s = new Session(sslSession);
      // Only new sessions take this handshake's credentials; a resumed one keeps those it was made
      // with, and isOwn checks them on the next offer.
      s.clientCredentials = sentCredentials;
    }
    // JSSE resumes without asking: a server decides on the client's chain as on a full handshake
    X509Certificate[] chain = s.getPeerCertificateChain();
    // Skipped if the peer was already accepted in this handshake. If a certificate is requested
    // and the client sent none, verifyPeer(null) decides; rejection closes the connection before
    // anything is cached.
    if (!useClientMode && !peerVerified && (chain != null || (context instanceof SSLServerContext
        && ((SSLServerContext) context).getRequestClientCertificate())) && !verifyPeer(chain)) {
      close();
      throw new SSLException((chain == null) ? "Client sent no certificate, but one is required."
                             : "Client certificate chain of the resumed session rejected.");
    }
    debug((resumed ? "Resumed " : "New ") + s);
    // Only new sessions are cached, and never those of a separate JSSE context.
    if (!resumed && sm != null && !apart) {
      sm.cacheSession(this, s);
    }
    peerCertificates = chain;
    session = s;
    // Mutual means a client that sent credentials, or a server that got a client chain; a resumed
    // session counts by the credentials it was made with.
    SSLCounter.getInstance().trigger(((useClientMode ? (Object) s.clientCredentials : chain) != null)
        ? TransactionCounter.SSL_MUTUAL_AUTHENTICATION : TransactionCounter.SSL_SERVER_AUTHENTICATION);
  }

  /**
   * Decides on the peer's chain: by the trust decider of the context if set, else by its chain
   * verifier; without either every chain is accepted.
   */
  boolean verifyPeer(X509Certificate[] chain) {
    // Set before deciding, so the chain is in place while the verifier runs and stays there even
    // if it is rejected.
    peerCertificates = chain;
    ClientTrustDecider td = context.getTrustDecider();
    ChainVerifier cv = context.getChainVerifier();
    boolean trusted;
    // An exception from the decider or verifier counts as a rejection rather than ending the
    // handshake.
    try {
      if (td != null) {
        trusted = td.isTrustedPeer(new SSLCertificate(chain));
      } else {
        trusted = (cv == null) || cv.verifyChain(chain, this);
      }
    } catch (RuntimeException e) {
      debug("Verifying the peer failed: " + e);
      trusted = false;
    }
    debug("Peer certificate chain of " + ((chain == null) ? 0 : chain.length) + " certificates "
          + (trusted ? "accepted." : "rejected."));
    // Only the last decision is kept; established skips its own check only when this is true.
    peerVerified = trusted;
    return trusted;
  }

  /**
   * Chooses client credentials for a certificate request: from the trust decider of the context
   * if set, else from the client credentials of the context.
   * @param keyTypes the key algorithms JSSE accepts ("RSA", "DSA", "EC", ...)
   * @param issuers the CAs the server named
   */
  KeyAndCert chooseClientCredentials(String[] keyTypes, Principal[] issuers) {
    byte[] types = certificateTypes(keyTypes);
    ClientTrustDecider td = context.getTrustDecider();
    if (td != null) {
      // Stays empty if JSSE has no handshake session yet.
      String kx = "";
      SSLSession hs = ssl.getHandshakeSession();
      if (hs != null) {
        kx = CipherSuite.valueOf(hs.getCipherSuite()).getKeyExchangeAlgorithm();
      }
      SSLCertificate cert = td.getCertificate(types, issuers, kx);
      PrivateKey key = td.getPrivateKey();
      // A certificate without a key, or a key without a certificate, is treated as having no
      // credentials at all.
      if (cert == null || cert.getChainLength() == 0 || key == null) {
        debug("Trust decider has no client certificate.");
        return null;
      }
      return sentCredentials = new KeyAndCert(cert.getCertificateChain(), key);
    }
    if (context instanceof SSLClientContext) {
      KeyAndCert[] kcs = ((SSLClientContext) context).getClientCredentials(issuers, types);
      // The first credentials whose certificate key algorithm JSSE accepts win; a null array means
      // none.
      for (int i = 0; kcs != null && i < kcs.length; i++) {
        if (keyTypeMatches(kcs[i], keyTypes)) {
          debug("Sending client credentials: " + kcs[i]);
          return sentCredentials = kcs[i];
        }
      }
    }
    debug("No client credentials for the certificate request.");
    return null;
  }

  /**
   * @return true if client credentials a session was made with are this context's: none sent,
   *         or the trust decider's key, or else credentials of the client context
   */
  private boolean isOwn(KeyAndCert kc) {
    ClientTrustDecider td = context.getTrustDecider();
    // A session made without client credentials may be resumed by any context.
    if (kc == null) {
      return true;
    }
    if (td != null) {
      // With a trust decider, only the private key is compared.
      return kc.getPrivateKey().equals(td.getPrivateKey());
    }
    // Otherwise the credentials must be among the client context's credentials of the same
    // certificate type, with no issuer restriction.
    return context instanceof SSLClientContext && java.util.Arrays.asList(((SSLClientContext) context)
      .getClientCredentials(null, new byte[] { (byte) kc.getCertificateType() })).contains(kc);
  }

  /** Chooses the server credentials for a JSSE key type. */
  KeyAndCert chooseServerCredentials(String keyType) {
    if (!(context instanceof SSLServerContext)) {
      return null;
    }
    byte[] types = certificateTypes(new String[] { keyType });
    for (int i = 0; i < types.length; i++) {
      // RSA (1) tries credential types 1 and then 257; any other type is tried as itself.
      int[] credTypes = (types[i] == 1) ? new int[] { 1, 257 } : new int[] { types[i] & 0xff };
      for (int j = 0; j < credTypes.length; j++) {
        KeyAndCert kc = ((SSLServerContext) context).getServerCredentials(credTypes[j]);
        if (kc != null && keyTypeMatches(kc, new String[] { keyType })) {
          return kc;
        }
      }
    }
    return null;
  }

  /** @return the certificate types (1 RSA, 2 DSA, 64 EC) of JSSE key types */
  private static byte[] certificateTypes(String[] keyTypes) {
    java.io.ByteArrayOutputStream types = new java.io.ByteArrayOutputStream();
    for (int i = 0; keyTypes != null && i < keyTypes.length; i++) {
      String k = keyTypes[i];
      // Unknown key types are dropped, so {"RSA", "EC", "X"} gives {1, 64} and the result may be
      // empty.
      int t = "RSA".equals(k) ? 1 : "DSA".equals(k) ? 2 : "EC".equals(k) ? 64 : 0;
      if (t != 0) {
        types.write(t);
      }
    }
    return types.toByteArray();
  }

  private static boolean keyTypeMatches(KeyAndCert kc, String[] keyTypes) {
    // Compares the key algorithm of the first certificate, ignoring case; the chain must not be
    // empty.
    String alg = kc.getCertificateChain()[0].getPublicKey().getAlgorithm();
    for (int i = 0; i < keyTypes.length; i++) {
      if (alg.equalsIgnoreCase(keyTypes[i])) {
        return true;
      }
    }
    return false;
  }

  /** Closes the connection (the plain socket too, if so made). */
  void close() throws IOException {
    // Once the JSSE socket exists, closing it takes care of the plain socket as autoClose says;
    // before that, the plain socket is closed only if autoClose is set.
    if (ssl != null) {
      JSSEBridge.unregister(ssl);
      ssl.close();
    } else if (autoClose) {
      plain.close();
    }
  }
}
