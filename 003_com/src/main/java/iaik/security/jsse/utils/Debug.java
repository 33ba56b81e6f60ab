package iaik.security.jsse.utils;

/**
 * Debug output of the JSSE provider classes, written to System.err when the system property
 * iaik.security.jsse.debug is "true".
 */
public class Debug {

  private static final Debug instance = new Debug();

  /**
   * Read once when the class loads, so setting the property later has no effect.
   */
  private final boolean enabled = Boolean.getBoolean("iaik.security.jsse.debug");

  private Debug() {
  }

  /** @return the debug output */
  public static Debug getInstance() {
    return instance;
  }

  /** Writes a line, if debug output is on. */
  public void println(String message) {
    if (enabled) {
      System.err.println("IAIK JSSE: " + message);
    }
  }
}
