package iaik.security.ssl;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Keeps sessions for a resume period: client sessions by peer host and port, server sessions
 * by session ID. A session older than the resume period is not resumed; a resume period of 0
 * turns session reuse off.
 */
public class DefaultSessionManager extends SessionManager {

  /** The resume period in ms (default one day). */
  protected long resumePeriod = 24L * 60 * 60 * 1000;

  /** Client sessions by "host:port". */
  private final Hashtable clientSessions = new Hashtable();

  /** Server sessions by SessionID. */
  private final Hashtable serverSessions = new Hashtable();

  public DefaultSessionManager() {
  }

  /** @param resumePeriod how long a session may be resumed, in ms; 0 turns reuse off */
  public void setResumePeriod(long resumePeriod) {
    this.resumePeriod = resumePeriod;
  }

  public long getResumePeriod() {
    return resumePeriod;
  }

  public synchronized Session getSession(SSLTransport transport, SessionID sessionID) {
    Object key;
    Hashtable cache;
    if (transport.getUseClientMode()) {
      key = transport.getPeerKey();
      cache = clientSessions;
    } else {
      // Without a session ID from the client there is nothing to look up.
      if (sessionID == null || sessionID.isEmpty()) {
        return null;
      }
      key = sessionID;
      cache = serverSessions;
    }
    Session session = (Session) cache.get(key);
    // Expired or invalidated entries are removed on lookup, not only skipped.
    if (session != null && !isResumable(session)) {
      cache.remove(key);
      session = null;
    }
    return session;
  }

  public synchronized void cacheSession(SSLTransport transport, Session session) {
    // A period of 0 or less caches nothing; isResumable would reject every entry anyway.
    if (resumePeriod <= 0) {
      return;
    }
    // Both caches are pruned only here; a new session under an existing key replaces the old one.
    removeExpired();
    if (transport.getUseClientMode()) {
      clientSessions.put(transport.getPeerKey(), session);
    } else {
      serverSessions.put(session.sessionID(), session);
    }
  }

  private boolean isResumable(Session session) {
    // The age must be below the period: with 1000 ms, a session exactly 1000 ms old is not
    // resumed.
    return session.isValid() && System.currentTimeMillis() - session.getCreationTime() < resumePeriod;
  }

  private void removeExpired() {
    Hashtable[] caches = { clientSessions, serverSessions };
    for (int i = 0; i < caches.length; i++) {
      for (Enumeration e = caches[i].keys(); e.hasMoreElements();) {
        Object key = e.nextElement();
        if (!isResumable((Session) caches[i].get(key))) {
          caches[i].remove(key);
        }
      }
    }
  }

  public String toString() {
    return getClass().getName() + ": " + clientSessions.size() + " client and " + serverSessions.size()
      + " server sessions, resume period " + resumePeriod + " ms";
  }
}
