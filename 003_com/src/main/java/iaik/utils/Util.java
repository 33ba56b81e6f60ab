package iaik.utils;

import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Base64;

/**
 * Conversions between bytes, hex, Base64 and text, and other small helpers.
 */
public final class Util {

  /** The name of the ISO 8859-1 encoding. */
  public static final String ISO8859_1 = "ISO8859_1";

  /**
   * Static, so setEncoding changes the conversions for every caller in the JVM.
   */
  private static String asciiEncoding = "ASCII";

  private Util() {
  }

  /** Sets the encoding used for the ASCII conversions of this class. */
  public static void setEncoding(String encoding) {
    if (encoding == null)
      throw new IllegalArgumentException("encoding must not be null");
    try {
      "".getBytes(encoding);
    } catch (UnsupportedEncodingException ex) {
      throw new IllegalArgumentException("Unsupported encoding: " + encoding);
    }
    asciiEncoding = encoding;
  }

  /** Returns the encoding used for the ASCII conversions of this class. */
  public static String getASCIIEncoding() {
    return asciiEncoding;
  }

  public static byte[] toASCIIBytes(String s) {
    try {
      return s.getBytes(asciiEncoding);
    } catch (UnsupportedEncodingException ex) {
      // The name was checked in setEncoding, so this is treated as an internal error.
      throw new InternalErrorException(ex);
    }
  }

  public static String toASCIIString(byte[] b) {
    try {
      return new String(b, asciiEncoding);
    } catch (UnsupportedEncodingException ex) {
      throw new InternalErrorException(ex);
    }
  }

  public static byte[] toUTF8Bytes(String s) {
    return s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
  }

  public static String toUTF8String(byte[] b) {
    return new String(b, java.nio.charset.StandardCharsets.UTF_8);
  }

  /** Returns the Base64 encoding, in lines of 64 characters separated by CR LF. */
  public static byte[] Base64Encode(byte[] data) {
    // Each line holds 64 characters (48 input bytes). The MIME encoder puts no CR LF after the
    // last line.
    return Base64.getMimeEncoder(64, new byte[] { '\r', '\n' }).encode(data);
  }

  /** Decodes Base64 data; line breaks and other white space are skipped. */
  public static byte[] Base64Decode(byte[] data) throws Base64Exception {
    try {
      // stripWhiteSpace rejects characters the MIME decoder would otherwise skip without error.
      return Base64.getMimeDecoder().decode(stripWhiteSpace(data));
    } catch (IllegalArgumentException ex) {
      throw new Base64Exception("Invalid Base64 data: " + ex.getMessage());
    }
  }

  static byte[] stripWhiteSpace(byte[] data) {
    int n = 0;
    byte[] out = new byte[data.length];
    for (int i = 0; i < data.length; i++) {
      byte c = data[i];
      if (c == ' ' || c == '\t' || c == '\r' || c == '\n')
        continue;
      if (!(c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '+'
          || c == '/' || c == '='))
        throw new IllegalArgumentException("illegal character 0x" + Integer.toHexString(c & 0xff));
      out[n++] = c;
    }
    byte[] r = new byte[n];
    System.arraycopy(out, 0, r, 0, n);
    return r;
  }

  /** Returns the bytes as hex, separated by ':'. */
  public static String toString(byte[] b) {
    // Null gives "null" here; the other overloads throw on null.
    return (b == null) ? "null" : toString(b, 0, b.length, ":");
  }

  /** Returns the bytes as hex, with the given separator. */
  public static String toString(byte[] b, String separator) {
    return toString(b, 0, b.length, separator);
  }

  /** Returns len bytes from off as hex, separated by ':'. */
  public static String toString(byte[] b, int off, int len) {
    return toString(b, off, len, ":");
  }

  public static String toString(byte[] b, int off, int len, String separator) {
    StringBuffer s = new StringBuffer(len * (2 + separator.length()));
    // Stops at the end of the array, so a len running past it shortens the output.
    for (int i = off; i < off + len && i < b.length; i++) {
      if (i > off)
        s.append(separator);
      // {0x0A, (byte) 0xFF} gives "0A:FF".
      s.append(Character.toUpperCase(Character.forDigit((b[i] >> 4) & 0xf, 16)));
      s.append(Character.toUpperCase(Character.forDigit(b[i] & 0xf, 16)));
    }
    return s.toString();
  }

  /** Parses a hex string; ':' and white space between the digits are skipped. */
  public static byte[] toByteArray(String hex) {
    StringBuffer digits = new StringBuffer(hex.length());
    for (int i = 0; i < hex.length(); i++) {
      char c = hex.charAt(i);
      if (c == ':' || Character.isWhitespace(c))
        continue;
      if (Character.digit(c, 16) < 0)
        throw new NumberFormatException("Not a hex digit: " + c);
      digits.append(c);
    }
    // "AB:CD" gives {0xAB, 0xCD}; "ABC" throws.
    if (digits.length() % 2 != 0)
      throw new NumberFormatException("Odd number of hex digits");
    byte[] b = new byte[digits.length() / 2];
    for (int i = 0; i < b.length; i++)
      b[i] = (byte) ((Character.digit(digits.charAt(2 * i), 16) << 4)
          | Character.digit(digits.charAt(2 * i + 1), 16));
    return b;
  }

  /**
   * Converts a certificate chain of any provider into iaik.x509.X509Certificates.
   */
  public static X509Certificate[] convertCertificateChain(Certificate[] chain)
      throws CertificateException {
    if (chain == null)
      return null;
    X509Certificate[] converted = new X509Certificate[chain.length];
    for (int i = 0; i < chain.length; i++) {
      // iaik certificates are kept as they are; others are parsed again from their encoding.
      if (chain[i] instanceof X509Certificate)
        converted[i] = (X509Certificate) chain[i];
      else
        converted[i] = new X509Certificate(chain[i].getEncoded());
    }
    return converted;
  }

  /**
   * Loads a class by name, initializing it if asked.
   *
   * @exception NoClassDefFoundError if the class cannot be found
   */
  public static Class loadClass(String className, boolean initialize) {
    try {
      return Class.forName(className, initialize, Util.class.getClassLoader());
    } catch (ClassNotFoundException ex) {
      // The checked exception becomes an Error, so callers need no catch.
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  /** Reads the stream to its end. */
  public static byte[] readStream(java.io.InputStream is) throws IOException {
    java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    // read(buf) on a non-empty buffer returns at least 1 or -1, so this ends only at the end of
    // the stream.
    for (int n; (n = is.read(buf)) > 0;)
      b.write(buf, 0, n);
    return b.toByteArray();
  }
}
