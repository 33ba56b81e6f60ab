package iaik.utils;

import java.io.BufferedReader;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Delivers the DER encoding of ASN.1 data that may come DER encoded or PEM (Base64) encoded. A
 * stream that does not start with a SEQUENCE tag is read as PEM: text up to a "-----BEGIN" line
 * is skipped and the Base64 data up to the "-----END" line is decoded.
 */
public class ASN1InputStream extends FilterInputStream {

  public ASN1InputStream(InputStream is) throws IOException {
    super(select(is));
  }

  private static InputStream select(InputStream is) throws IOException {
    PushbackInputStream p = new PushbackInputStream(is, 1);
    int first = p.read();
    if (first < 0)
      return p;
    p.unread(first);
    if (first == 0x30)
      return p;
    // PEM: skip to the data after the BEGIN line (or take the data from the start)
    PushbackInputStream text = new PushbackInputStream(p, 16);
    byte[] head = new byte[10];
    int n = text.read(head);
    if (n > 0)
      text.unread(head, 0, n);
    if (n == 10 && new String(head, "ISO8859_1").equals("-----BEGIN")) {
      for (int c = text.read(); c >= 0 && c != '\n'; c = text.read())
        ;
    }
    return new Base64InputStream(text);
  }
}
