package iaik.utils;

import java.util.Arrays;

/** Overwrites arrays that held secret values. */
public class CriticalObject {

  protected CriticalObject() {
  }

  public static void destroy(byte[] b) {
    // Null is ignored, so fields that were never set can be passed.
    if (b != null)
      Arrays.fill(b, (byte) 0);
  }

  public static void destroy(int[] b) {
    if (b != null)
      Arrays.fill(b, 0);
  }

  public static void destroy(char[] b) {
    if (b != null)
      Arrays.fill(b, (char) 0);
  }
}
