package iaik.security.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.interfaces.DHPublicKey;

/**
 * Helpers of the SSL classes: certificate types, versions, proxy tunnels.
 */
public class Utils {

  private Utils() {
  }

  /**
   * @param certType a certificate type (1 rsa_sign, 2 dss_sign, 3 rsa_fixed_dh, 4 dss_fixed_dh,
   *        64 ecdsa_sign)
   * @return its name
   */
  public static String certTypeToString(int certType) {
    switch (certType) {
      case 1: return "RSA";
      case 2: return "DSA";
      case 3: return "DH/RSA";
      case 4: return "DH/DSA";
      case 64: return "ECDSA";
      // 257 lies outside the byte range 0..255 that isRequestedType masks to, so it never equals a
      // requested wire type.
      case 257: return "RSA key exchange";
      default: return "unknown(" + certType + ")";
    }
  }

  /**
   * Compares len bytes of a at aOff with len bytes of b at bOff.
   * @return true if they are equal
   */
  public static boolean equalsBlock(byte[] a, int aOff, byte[] b, int bOff, int len) {
    // A range past either end gives false instead of an exception. The loop stops at the first
    // differing byte.
    if (aOff + len > a.length || bOff + len > b.length) {
      return false;
    }
    for (int i = 0; i < len; i++) {
      if (a[aOff + i] != b[bOff + i]) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns the certificate type of a certificate from its public key: 1 for RSA, 2 for DSA, 3
   * for a DH key signed with RSA, 4 for a DH key signed with DSA, 64 for EC, 0 for any other.
   */
  public static int getCertificateType(X509Certificate cert) {
    PublicKey key = cert.getPublicKey();
    if (key instanceof RSAPublicKey) return 1;
    if (key instanceof DSAPublicKey) return 2;
    if (key instanceof ECPublicKey) return 64;
    if (key instanceof DHPublicKey) {
      // String.valueOf turns a null algorithm name into "null", which has no "RSA", so such a DH
      // key counts as DSA-signed (4).
      String sigAlg = String.valueOf(cert.getSigAlgName()).toUpperCase();
      return (sigAlg.indexOf("RSA") >= 0) ? 3 : 4;
    }
    return 0;
  }

  /** @return the length in bits of the public key of the certificate, 0 if unknown */
  public static int getKeyLength(X509Certificate cert) {
    return getKeyLength(cert.getPublicKey());
  }

  static int getKeyLength(PublicKey key) {
    // DSA and DH lengths come from the prime p and EC lengths from the field size, so a P-256 key
    // gives 256.
    if (key instanceof RSAPublicKey) return ((RSAPublicKey) key).getModulus().bitLength();
    if (key instanceof DSAPublicKey) return ((DSAPublicKey) key).getParams().getP().bitLength();
    if (key instanceof DHPublicKey) return ((DHPublicKey) key).getParams().getP().bitLength();
    if (key instanceof ECPublicKey) return ((ECPublicKey) key).getParams().getCurve().getField().getFieldSize();
    return 0;
  }

  /** @return true if the array is null or has no elements */
  public static boolean isNullOrEmpty(Object[] array) {
    return array == null || array.length == 0;
  }

  /** @return true if certType is one of the requested types */
  public static boolean isRequestedType(int certType, byte[] requestedTypes) {
    for (int i = 0; requestedTypes != null && i < requestedTypes.length; i++) {
      // The mask reads each byte as 0..255 so that a type such as 64 matches. A null list matches
      // nothing.
      if ((requestedTypes[i] & 0xff) == certType) {
        return true;
      }
    }
    return false;
  }

  /** @return true for the certificate types these classes handle */
  public static boolean isSupportedCertificateType(int certType) {
    // The 257 type that certTypeToString names is not supported here.
    return (certType >= 1 && certType <= 4) || certType == 64;
  }

  /**
   * Tells whether an RSA suite needs a temporary key in a ServerKeyExchange message: an export
   * suite does when the certificate key is longer than the export limit (512 bits, 1024 bits
   * for the EXPORT1024 suites).
   */
  public static boolean needsServerKeyExchange(CipherSuite cipherSuite, PublicKey certificateKey) {
    String kx = cipherSuite.getKeyExchangeAlgorithm();
    // Suites without EXPORT in their key exchange name never need the temporary key.
    if (kx.indexOf("EXPORT") < 0) {
      return false;
    }
    // A 1024-bit certificate key with a 512-bit export suite gives true (1024 > 512); with an
    // EXPORT1024 suite it gives false.
    int limit = kx.endsWith("EXPORT1024") ? 1024 : 512;
    return getKeyLength(certificateKey) > limit;
  }

  /** @return the lower of the requested and the highest allowed version */
  public static int selectVersion(int requested, int maxAllowed) {
    // For example, requested 0x303 with maxAllowed 0x301 gives 0x301.
    return Math.min(requested, maxAllowed);
  }

  /** @return the name of a protocol version (2 SSL 2.0, 0x300 SSL 3.0, 0x301 TLS 1.0, ...) */
  public static String versionToString(int version) {
    if (version == SSLContext.VERSION_SSL20) return "SSL 2.0";
    if (version == SSLContext.VERSION_SSL30) return "SSL 3.0";
    // With TLS 1.0 at 0x301, 0x303 gives "TLS 1.2"; values from 0x400 on are unknown.
    if (version > SSLContext.VERSION_SSL30 && version < 0x400) return "TLS 1." + (version - SSLContext.VERSION_TLS10);
    return "unknown(" + version + ")";
  }

  /**
   * Opens an SSL connection straight to host and port.
   * @param proxyHeaders header lines for a proxy; there is none on this path
   */
  public static SSLSocket proxyConnect(String host, int port, SSLClientContext context, Map proxyHeaders)
    throws IOException {
    // proxyHeaders is not read on this path.
    return new SSLSocket(host, port, context);
  }

  /**
   * Opens an SSL connection to host and port through an HTTP proxy: a CONNECT request with the
   * given header lines goes to the proxy, and on a 200 answer the handshake runs through the
   * tunnel.
   */
  public static SSLSocket proxyConnect(String host, int port, SSLClientContext context,
                                       InetAddress proxy, int proxyPort, Map proxyHeaders)
    throws IOException {
    Socket socket = new Socket(proxy, proxyPort);
    try {
      // An HTTP/1.0 CONNECT request. The empty line appended below ends its headers.
      StringBuffer request = new StringBuffer("CONNECT " + host + ":" + port + " HTTP/1.0\r\n");
      if (proxyHeaders != null) {
        for (Iterator it = proxyHeaders.entrySet().iterator(); it.hasNext();) {
          Map.Entry e = (Map.Entry) it.next();
          request.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        }
      }
      request.append("\r\n");
      OutputStream out = socket.getOutputStream();
      // ISO-8859-1 maps each char of the request to exactly one byte.
      out.write(request.toString().getBytes("ISO-8859-1"));
      out.flush();
      InputStream in = socket.getInputStream();
      // The header lines are drained before the handshake, so the handshake starts at the first
      // byte coming through the tunnel.
      String status = readLine(in);
      // skip the header lines up to the empty line
      for (String line = readLine(in); line != null && line.length() > 0; line = readLine(in)) {
      }
      // "HTTP/1.0 200 Connection established" splits into "HTTP/1.0", "200", ... A missing status
      // line gives no parts and is refused.
      String[] parts = (status == null) ? new String[0] : status.trim().split("\\s+");
      if (parts.length < 2 || !parts[1].equals("200")) {
        throw new IOException("Proxy refused the tunnel: " + status);
      }
      return new SSLSocket(socket, context, host, port);
    } catch (IOException e) {
      // The proxy socket is closed on every IOException here, including the refusal above and one
      // from the SSLSocket constructor, then the exception is rethrown.
      socket.close();
      throw e;
    }
  }

  /** Reads a line ended by LF (a CR before it is dropped); null at the end of the stream. */
  private static String readLine(InputStream in) throws IOException {
    StringBuffer sb = new StringBuffer();
    int c;
    // Reads byte by byte so that nothing after the proxy's headers is taken from the stream the
    // handshake then uses.
    while ((c = in.read()) >= 0 && c != '\n') {
      if (c != '\r') {
        sb.append((char) c);
      }
    }
    // A last line without LF is still returned; null comes only when the stream ends before any
    // byte.
    return (c < 0 && sb.length() == 0) ? null : sb.toString();
  }
}
