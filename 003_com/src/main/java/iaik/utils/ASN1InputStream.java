package iaik.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Delivers the DER encoding of ASN.1 data that may come DER encoded or PEM (Base64) encoded. A
 * stream that does not start with a SEQUENCE tag is read as one PEM block: a "-----BEGIN" line
 * (if present), Base64 lines, and the "-----END" line, which is read too, so that the stream is
 * positioned after the block.
 */
public class ASN1InputStream extends FilterInputStream {

  public ASN1InputStream(InputStream is) throws IOException {
    super(select(is));
  }

  private static InputStream select(InputStream is) throws IOException {
    // A pushback of one byte lets the first byte be inspected and put back.
    PushbackInputStream p = new PushbackInputStream(is, 1);
    int first = p.read();
    // An empty stream is handed on unchanged.
    if (first < 0)
      return p;
    p.unread(first);
    // 0x30 is the DER SEQUENCE tag, so DER data passes through without being read.
    if (first == 0x30)
      return p;
    ByteArrayOutputStream base64 = new ByteArrayOutputStream();
    boolean begun = false;
    for (String line = readLine(p); line != null; line = readLine(p)) {
      // trim also drops the CR of CRLF lines, which readLine keeps.
      String t = line.trim();
      if (t.startsWith("-----BEGIN") && !begun) {
        begun = true;
        // Anything before the BEGIN line is discarded.
        base64.reset();
        continue;
      }
      if (t.startsWith("-----END"))
        break;
      // Lines holding ':' are PEM headers and are not Base64.
      if (t.indexOf(':') >= 0)
        continue; // a PEM header line
      base64.write(t.getBytes("ISO8859_1"));
    }
    return new ByteArrayInputStream(Util.Base64Decode(base64.toByteArray()));
  }

  private static String readLine(InputStream in) throws IOException {
    StringBuffer b = new StringBuffer();
    int c;
    while ((c = in.read()) >= 0 && c != '\n')
      b.append((char) c);
    return (c < 0 && b.length() == 0) ? null : b.toString();
  }
}
