package iaik.security.ssl;

import java.security.SecureRandom;

/**
 * Keeps SSL sessions for resumption. A client asks for the session of its peer, a server for
 * the session whose ID the client offers. Behind each manager is the JSSE context whose session
 * cache holds the sessions of the connections made with this manager.
 */
public abstract class SessionManager {

  /** The manager contexts get when none is set. */
  private static SessionManager defaultManager = new DefaultSessionManager();

  /** The JSSE context of this manager. */
  private javax.net.ssl.SSLContext jsseContext;

  /** @return the manager new contexts get */
  public static synchronized SessionManager getDefault() {
    // Synchronized with setDefault, so a caller always sees the manager set last.
    return defaultManager;
  }

  /** @param manager the manager new contexts get from now on */
  public static synchronized void setDefault(SessionManager manager) {
    defaultManager = manager;
  }

  /**
   * Returns a session to resume.
   * @param transport the connection; in client mode the session of its peer is looked up
   * @param sessionID in server mode, the ID the client offered
   * @return the session, or null for a full handshake
   */
  public abstract Session getSession(SSLTransport transport, SessionID sessionID);

  /**
   * Keeps a session a full handshake made.
   * @param transport the connection
   * @param session the new session
   */
  public abstract void cacheSession(SSLTransport transport, Session session);

  /** @return the JSSE context of this manager, made on first use */
  synchronized javax.net.ssl.SSLContext getJSSEContext(SecureRandom random) throws SSLException {
    if (jsseContext == null) {
      // Made once under the lock, so every connection of this manager shares one JSSE session
      // cache; the random is used only on the first call.
      jsseContext = JSSEBridge.newContext(random);
    }
    return jsseContext;
  }
}
