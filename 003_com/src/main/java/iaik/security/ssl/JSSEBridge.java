package iaik.security.ssl;

import java.lang.ref.WeakReference;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * Joins these classes to the JDK's JSSE: JSSE contexts whose key and trust managers ask the
 * SSLTransport of each JSSE socket for its credentials and its verdict on the peer, and the
 * mapping of versions and cipher suites to JSSE names.
 */
final class JSSEBridge {

  /** The transport of each JSSE socket, weakly held: the transport holds its JSSE socket. */
  private static final Map transports = Collections.synchronizedMap(new WeakHashMap());

  /** Credentials chosen for running handshakes, by alias. */
  private static final Map credentials = new ConcurrentHashMap();

  /**
   * Gives every chosen credential its own alias, so concurrent handshakes never share one.
   */
  private static final AtomicLong aliasCounter = new AtomicLong();

  /** The JDK's supported and default cipher suites and its protocols. */
  private static String[] supportedSuites;
  private static String[] defaultSuites;
  private static String[] protocols;

  private JSSEBridge() {
  }

  private static synchronized void loadDefaults() {
    // Loaded once; if JSSE fails, the fields stay null and the next call tries again.
    if (supportedSuites == null) {
      try {
        javax.net.ssl.SSLContext c = javax.net.ssl.SSLContext.getInstance("TLS", "SunJSSE");
        // Default managers suffice here, since this context only lists suites and protocols.
        c.init(null, null, null);
        supportedSuites = c.getSupportedSSLParameters().getCipherSuites();
        defaultSuites = c.getDefaultSSLParameters().getCipherSuites();
        protocols = c.getSupportedSSLParameters().getProtocols();
      } catch (GeneralSecurityException e) {
        throw new RuntimeException("JSSE not available: " + e);
      }
    }
  }

  /** @return the names of the cipher suites the JDK implements */
  static String[] supportedSuites() {
    loadDefaults();
    return supportedSuites;
  }

  /** @return the names of the cipher suites the JDK enables by default */
  static String[] defaultSuites() {
    loadDefaults();
    return defaultSuites;
  }

  static CipherSuite[] toSuites(String[] names) {
    CipherSuite[] suites = new CipherSuite[names.length];
    for (int i = 0; i < names.length; i++) {
      suites[i] = CipherSuite.valueOf(names[i]);
    }
    return suites;
  }

  /** @return the version number of a JSSE protocol name (0x300 SSLv3, 0x301 TLSv1, ...) */
  static int toVersion(String protocol) {
    if ("SSLv2Hello".equals(protocol)) return SSLContext.VERSION_SSL20;
    if ("SSLv3".equals(protocol)) return SSLContext.VERSION_SSL30;
    if ("TLSv1".equals(protocol)) return SSLContext.VERSION_TLS10;
    // "TLSv1.2" gives VERSION_TLS10 + 2. Unknown names give 0, which protocolsFor drops.
    if (protocol != null && protocol.startsWith("TLSv1.")) return SSLContext.VERSION_TLS10 + Integer.parseInt(protocol.substring(6));
    return 0;
  }

  /** @return the JSSE protocols within the versions the context allows */
  static String[] protocolsFor(SSLContext context) {
    loadDefaults();
    List result = new ArrayList();
    for (int i = 0; i < protocols.length; i++) {
      int v = toVersion(protocols[i]);
      if (v > 2 && context.isAllowedProtocolVersion(v)) {
        result.add(protocols[i]);
      }
    }
    return (String[]) result.toArray(new String[result.size()]);
  }

  /**
   * @return the enabled suites of the context that the JDK enables, in the context's order;
   *         null if there are none, so that the JDK's default suites stay
   */
  static String[] suitesFor(SSLContext context) {
    List defaults = java.util.Arrays.asList(defaultSuites());
    List result = new ArrayList();
    for (Enumeration e = context.getEnabledCipherSuiteList().elements(); e.hasMoreElements();) {
      String name = ((CipherSuite) e.nextElement()).getName();
      // Suites the JDK does not enable by default are left out, even when the context enables
      // them.
      if (defaults.contains(name)) {
        result.add(name);
      }
    }
    return result.isEmpty() ? null : (String[]) result.toArray(new String[result.size()]);
  }

  /** @return a new JSSE context whose managers ask the transports of its sockets */
  static javax.net.ssl.SSLContext newContext(SecureRandom random) throws SSLException {
    try {
      javax.net.ssl.SSLContext c = javax.net.ssl.SSLContext.getInstance("TLS", "SunJSSE");
      // One manager pair per context; they find the connection through the socket JSSE passes
      // them.
      c.init(new javax.net.ssl.KeyManager[] { new KeyManagerBridge() },
             new javax.net.ssl.TrustManager[] { new TrustManagerBridge() }, random);
      return c;
    } catch (GeneralSecurityException e) {
      throw new SSLException("JSSE not available: " + e, e);
    }
  }

  /** Makes the JSSE client sessions with the given peer unresumable. */
  static void forgetPeer(javax.net.ssl.SSLContext context, String host, int port) {
    SSLSessionContext sessions = context.getClientSessionContext();
    for (Enumeration e = sessions.getIds(); e.hasMoreElements();) {
      SSLSession s = sessions.getSession((byte[]) e.nextElement());
      // String.valueOf keeps a null host from throwing; ports must match and hosts compare
      // ignoring case.
      if (s != null && s.getPeerPort() == port && String.valueOf(host).equalsIgnoreCase(s.getPeerHost())) {
        s.invalidate();
      }
    }
  }

  static void register(Socket jsseSocket, SSLTransport transport) {
    // The value is a WeakReference because a strong one to the transport, which holds the socket,
    // would keep the key reachable and the entry would never be dropped.
    transports.put(jsseSocket, new WeakReference(transport));
  }

  private static SSLTransport transportOf(Socket jsseSocket) {
    WeakReference ref = (WeakReference) transports.get(jsseSocket);
    return (ref == null) ? null : (SSLTransport) ref.get();
  }

  static void unregister(Socket jsseSocket) {
    transports.remove(jsseSocket);
  }

  /** Forgets the credentials chosen under the given aliases. */
  static void release(List aliases) {
    // Locked on the list itself, as alias locks transport.aliases, so no alias is added while the
    // list is cleared.
    synchronized (aliases) {
      for (int i = 0; i < aliases.size(); i++) {
        credentials.remove(aliases.get(i));
      }
      aliases.clear();
    }
  }

  /** Keeps credentials under a new alias for the running handshake of the transport. */
  private static String alias(SSLTransport transport, KeyAndCert kc) {
    // No credentials give a null alias, and JSSE then offers none of that kind.
    if (kc == null) {
      return null;
    }
    // Each alias stays in credentials until release is called with the transport's list.
    String alias = "iaik-" + aliasCounter.incrementAndGet();
    credentials.put(alias, kc);
    synchronized (transport.aliases) {
      transport.aliases.add(alias);
    }
    return alias;
  }

  /** Hands JSSE the credentials the transport of the socket chooses. */
  static final class KeyManagerBridge extends X509ExtendedKeyManager {

    public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
      SSLTransport t = transportOf(socket);
      // A socket without a live registered transport gets no alias.
      return (t == null) ? null : alias(t, t.chooseClientCredentials(keyTypes, issuers));
    }

    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
      SSLTransport t = transportOf(socket);
      return (t == null) ? null : alias(t, t.chooseServerCredentials(keyType));
    }

    public X509Certificate[] getCertificateChain(String alias) {
      KeyAndCert kc = (KeyAndCert) credentials.get(alias);
      return (kc == null) ? null : kc.getCertificateChain();
    }

    public PrivateKey getPrivateKey(String alias) {
      KeyAndCert kc = (KeyAndCert) credentials.get(alias);
      return (kc == null) ? null : kc.getPrivateKey();
    }

    /** Aliases exist only for running handshakes; there is no list of them. */
    public String[] getClientAliases(String keyType, Principal[] issuers) {
      return null;
    }

    public String[] getServerAliases(String keyType, Principal[] issuers) {
      return null;
    }
  }

  /** Lets the transport of the socket decide on the peer's certificate chain. */
  static final class TrustManagerBridge extends X509ExtendedTrustManager {

    private static void check(X509Certificate[] chain, Socket socket) throws CertificateException {
      SSLTransport t = transportOf(socket);
      // A missing or collected transport rejects the chain just as a negative verdict does.
      if (t == null || !t.verifyPeer(chain)) {
        throw new CertificateException("Peer certificate chain rejected");
      }
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
      check(chain, socket);
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
      check(chain, socket);
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
      // With no socket, check looks up null and rejects unless a transport is registered under a
      // null socket.
      check(chain, null);
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
      check(chain, null);
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
      check(chain, null);
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
      check(chain, null);
    }

    /** The CAs are not named in certificate requests; the verifier of each connection decides. */
    public X509Certificate[] getAcceptedIssuers() {
      return new X509Certificate[0];
    }
  }
}
