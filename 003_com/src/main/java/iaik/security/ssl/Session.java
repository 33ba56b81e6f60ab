package iaik.security.ssl;

import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

/**
 * An SSL session: ID, protocol version, cipher suite, compression method and the peer's
 * certificates, as negotiated by a full handshake and reused by later ones.
 */
public class Session {

  /** The session ID. */
  private final SessionID sessionID;

  /** When the session was created (ms since 1970). */
  private final long creationTime;

  /** The protocol version. */
  int version;

  /** The cipher suite. */
  CipherSuite cipherSuite;

  /** The compression method. */
  Object compressionMethod;

  /** The peer's certificate chain, null if it sent none. */
  X509Certificate[] peerCertificates;

  /** The credentials this side sent as client, null if none. */
  KeyAndCert clientCredentials;

  /** The master secret, when a handshake of these classes made it. */
  byte[] masterSecret;

  /** The JSSE session behind this one. */
  private final SSLSession sslSession;

  /**
   * Creates a new session with a random ID.
   * @param random the random source
   * @param version the protocol version
   */
  Session(SecureRandom random, int version) {
    // 32 bytes, the longest ID allowed.
    byte[] id = new byte[32];
    random.nextBytes(id);
    sessionID = new SessionID(id);
    creationTime = System.currentTimeMillis();
    this.version = version;
    // Without a JSSE session, isValid is always true, invalidate does nothing and isResumedBy is
    // always false.
    sslSession = null;
  }

  /** Creates the session for a session JSSE negotiated. */
  Session(SSLSession sslSession) {
    this.sslSession = sslSession;
    sessionID = new SessionID(sslSession.getId());
    creationTime = sslSession.getCreationTime();
    version = JSSEBridge.toVersion(sslSession.getProtocol());
    cipherSuite = CipherSuite.valueOf(sslSession.getCipherSuite());
    // Sessions from JSSE always report null compression.
    compressionMethod = new NullCompression();
    try {
      Certificate[] certs = sslSession.getPeerCertificates();
      peerCertificates = new X509Certificate[certs.length];
      for (int i = 0; i < certs.length; i++) { // iaik certificates, as the iaik library gives them
        // Each certificate is re-encoded so the chain holds iaik certificates.
        peerCertificates[i] = new iaik.x509.X509Certificate(certs[i].getEncoded());
      }
    } catch (SSLPeerUnverifiedException e) {
      // An unauthenticated peer gives null, not an empty array; callers test for null.
      peerCertificates = null;
    } catch (java.security.cert.CertificateException e) {
      // A chain JSSE accepted but that cannot be parsed is an error, not "no chain".
      throw new IllegalStateException("Cannot read the peer certificate JSSE accepted: " + e);
    }
  }

  /** @return the session ID */
  public SessionID sessionID() {
    return sessionID;
  }

  /** @return the session ID */
  public SessionID getSessionID() {
    return sessionID;
  }

  /** @return the protocol version */
  public int getVersion() {
    return version;
  }

  /** @return the cipher suite */
  public CipherSuite getCipherSuite() {
    return cipherSuite;
  }

  /** @return the compression method */
  public CompressionMethod getCompressionMethod() {
    return (CompressionMethod) compressionMethod;
  }

  /** @return the peer's certificate chain, null if it sent none */
  public X509Certificate[] getPeerCertificateChain() {
    return peerCertificates;
  }

  /** @return when the session was created (ms since 1970) */
  public long getCreationTime() {
    return creationTime;
  }

  /** @return the master secret, if these classes ran the handshake */
  byte[] getMasterSecret() {
    return masterSecret;
  }

  /** @return the JSSE session behind this session, null if there is none */
  public SSLSession getSSLSession() {
    return sslSession;
  }

  /** @return true unless the session was invalidated */
  public boolean isValid() {
    return sslSession == null || sslSession.isValid();
  }

  /** Ends the session: it can no longer be resumed. */
  public void invalidate() {
    if (sslSession != null) {
      sslSession.invalidate();
    }
  }

  /** @return true if the JSSE session s is this session, resumed */
  boolean isResumedBy(SSLSession s) {
    if (sslSession == null || s == null) {
      return false;
    }
    if (java.util.Arrays.equals(sslSession.getId(), s.getId())) {
      return true;
    }
    // TLS 1.3 gives a resumed session a new ID; it keeps the creation time of the session resumed
    return "TLSv1.3".equals(s.getProtocol()) && s.getProtocol().equals(sslSession.getProtocol())
      && s.getCreationTime() == sslSession.getCreationTime() && s.getPeerPort() == sslSession.getPeerPort()
      && String.valueOf(s.getPeerHost()).equals(sslSession.getPeerHost());
  }

  public String toString() {
    return "Session " + sessionID.toDisplayString() + ": " + Utils.versionToString(version) + ", " + cipherSuite;
  }
}
