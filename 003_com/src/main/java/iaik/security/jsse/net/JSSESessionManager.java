package iaik.security.jsse.net;

import iaik.security.ssl.DefaultSessionManager;

/**
 * The session manager of the sockets the JSSE factories of this provider make: one per
 * factory, so the sockets of one factory resume each other's sessions.
 */
public class JSSESessionManager extends DefaultSessionManager {

  /**
   * Has no settings of its own; all behavior comes from DefaultSessionManager.
   */
  public JSSESessionManager() {
    super();
  }
}
