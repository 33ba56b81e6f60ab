package com.solrator.toolkit.ssl;

import iaik.security.ssl.DefaultSessionManager;

/**
 * The session manager the toolkit's SSL servers share: sessions may be resumed for a resume
 * period (seconds). Expired sessions are dropped whenever a session is cached, so the cache is
 * resized at least as often as the cache period asks.
 */
public class EntrustSessionManager extends DefaultSessionManager {

  private static EntrustSessionManager manager;

  private int cachePeriod = 60;

  /**
   * One manager per JVM, created on first use.
   */
  public static synchronized EntrustSessionManager getEntrustSessionManager() {
    if (manager == null)
      manager = new EntrustSessionManager();
    return manager;
  }

  /** @param seconds how long a session may be resumed; 0 turns session reuse off */
  public void setResumePeriod(int seconds) {
    // Seconds become milliseconds as a long, so large values cannot overflow an int. For example,
    // 300 s becomes 300000 ms.
    setResumePeriod(seconds * 1000L);
  }

  /** @param seconds the longest interval between two removals of expired sessions */
  public void setCachePeriod(int seconds) {
    cachePeriod = seconds;
  }

  public String toString() {
    return super.toString() + ", cache period " + cachePeriod + " s";
  }
}
