package iaik;

/**
 * Whether the CMS classes trace what they do: the system property iaik.debug.cms=true.
 */
public final class DebugCMS {

  private DebugCMS() {
  }

  public static boolean getDebugMode() {
    // Boolean.getBoolean is true only when the property equals "true", ignoring case.
    return Boolean.getBoolean("iaik.debug.cms");
  }
}
