package iaik.ixsil.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

/** Argument checks, Base64 and stream helpers of IXSIL. */
public final class Utils {

  private Utils() {
  }

  /**
   * @exception IllegalArgumentException if the argument is null
   */
  public static void checkArgForNull(Object arg, String name) {
    if (arg == null)
      throw new IllegalArgumentException("Argument '" + name + "' must not be null");
  }

  /**
   * @exception IllegalArgumentException if the condition (describing an invalid argument)
   *              holds
   */
  public static void checkArgForCondition(String name, boolean invalid) {
    if (invalid)
      throw new IllegalArgumentException("Argument '" + name + "' has an invalid value");
  }

  /** Base64 encodes, in lines of 76 characters. */
  public static byte[] base64Encode(byte[] data) {
    // The MIME encoder breaks lines with CRLF every 76 characters.
    return Base64.getMimeEncoder().encode(data);
  }

  /** Decodes Base64 data; white space is skipped. */
  public static byte[] base64Decode(byte[] data) {
    // The MIME decoder ignores every character outside the Base64 alphabet, line breaks included.
    return Base64.getMimeDecoder().decode(data);
  }

  public static byte[] readFromInputStream(InputStream in) throws IOException {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    // Reads until the end of the stream; the stream is not closed.
    for (int n; (n = in.read(buf)) >= 0;)
      b.write(buf, 0, n);
    return b.toByteArray();
  }
}
