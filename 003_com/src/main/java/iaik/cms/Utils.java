package iaik.cms;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Stream helpers of the CMS classes. */
public final class Utils {

  private Utils() {
  }

  /** Copies the input to its end into the output, with the given buffer (or a new one). */
  public static void copyStream(InputStream in, OutputStream out, byte[] buffer)
      throws IOException {
    // A null buffer means a new 4096-byte buffer.
    if (buffer == null)
      buffer = new byte[4096];
    // Copies until read returns -1. Neither stream is closed.
    for (int n; (n = in.read(buffer)) >= 0;)
      out.write(buffer, 0, n);
  }

  /** Reads the input to its end. */
  public static byte[] readStream(InputStream in) throws IOException {
    java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
    // The whole input is held in memory.
    copyStream(in, b, null);
    return b.toByteArray();
  }
}
