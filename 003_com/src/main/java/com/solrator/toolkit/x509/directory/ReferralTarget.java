package com.solrator.toolkit.x509.directory;

import com.solrator.toolkit.util.LdapURL;

/**
 * The directory server a referral points to, by address and port; its key names the referred
 * directory kept for that server.
 */
class ReferralTarget {

  private final String host;
  private final int port;

  /** The server of the given directory itself. */
  ReferralTarget(JNDIDirectory directory) {
    String h = null;
    // 389 is the standard LDAP port, used when the URL names none (-1).
    int p = 389;
    try {
      LdapURL url = new LdapURL(directory.getURL());
      h = url.getHost();
      if (url.getPort() != -1)
        p = url.getPort();
    } catch (Exception e) {
      // a directory built from a context has no URL
    }
    // Host stays null when the URL cannot be read, giving a key of "null:389".
    this.host = h;
    this.port = p;
  }

  ReferralTarget(JNDIDirectory directory, String host, int port) {
    this.host = host;
    this.port = port;
  }

  String host() {
    return host;
  }

  int port() {
    return port;
  }

  String key() {
    // Host h and port 636 give "h:636"; targets with equal keys share one referred directory.
    return host + ":" + port;
  }
}
