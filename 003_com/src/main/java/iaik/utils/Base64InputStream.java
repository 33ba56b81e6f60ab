package iaik.utils;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a Base64 encoded stream. White space is skipped; a line starting with '-' (a PEM
 * boundary) ends the data.
 */
public class Base64InputStream extends FilterInputStream {

  private byte[] decoded = new byte[0];
  private int pos;
  private boolean end;
  private boolean lineStart = true;

  public Base64InputStream(InputStream in) {
    super(in);
  }

  private boolean fill() throws IOException {
    // This loops because a chunk can decode to no bytes, for example when only white space comes
    // before the end.
    while (pos >= decoded.length) {
      if (end)
        return false;
      ByteArrayOutputStream quad = new ByteArrayOutputStream();
      // At most 256 characters, a multiple of 4, are decoded at a time. A full chunk gives 192
      // bytes.
      while (quad.size() < 4 * 64) {
        int c = in.read();
        // A '-' at the start of a line ends the data. The bytes after it stay unread in the
        // underlying stream.
        if (c < 0 || (lineStart && c == '-')) {
          end = true;
          break;
        }
        lineStart = (c == '\n' || c == '\r');
        if (c == ' ' || c == '\t' || c == '\r' || c == '\n')
          continue;
        quad.write(c);
      }
      byte[] chars = quad.toByteArray();
      // Only the last chunk may have a length that is not a multiple of 4. The decoder then judges
      // it.
      if (!end && chars.length % 4 != 0)
        throw new Base64Exception("Base64 data not a multiple of 4 characters");
      try {
        decoded = java.util.Base64.getDecoder().decode(chars);
      } catch (IllegalArgumentException ex) {
        throw new Base64Exception("Invalid Base64 data: " + ex.getMessage());
      }
      pos = 0;
    }
    return true;
  }

  public int read() throws IOException {
    return fill() ? decoded[pos++] & 0xff : -1;
  }

  public int read(byte[] b, int off, int len) throws IOException {
    if (len == 0)
      return 0;
    if (!fill())
      return -1;
    int n = Math.min(len, decoded.length - pos);
    System.arraycopy(decoded, pos, b, off, n);
    pos += n;
    return n;
  }

  public int available() throws IOException {
    // Counts only bytes already decoded, none still waiting in the underlying stream.
    return decoded.length - pos;
  }

  public boolean markSupported() {
    return false;
  }
}
