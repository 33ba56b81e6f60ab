package iaik.security.jsse.net;

import iaik.security.ssl.SSLContext;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

/**
 * Translates between JSSE protocol names ("SSLv3", "TLSv1", "TLSv1.2", ...) and the allowed
 * protocol versions of an SSL context.
 */
class ProtocolVersions {

  private ProtocolVersions() {
  }

  /** @return the version number of a protocol name, 0 if unknown */
  static int toVersion(String protocol) {
    // SSLv2Hello maps to the same version as SSLv2.
    if ("SSLv2".equals(protocol) || "SSLv2Hello".equals(protocol)) return SSLContext.VERSION_SSL20;
    if ("SSLv3".equals(protocol)) return SSLContext.VERSION_SSL30;
    if ("TLSv1".equals(protocol)) return SSLContext.VERSION_TLS10;
    // Maps "TLSv1.N" to VERSION_TLS10 + N, e.g. "TLSv1.2" gives VERSION_TLS10 + 2. charAt(6) is
    // the digit after "TLSv1.".
    if (protocol != null && protocol.matches("TLSv1\\.\\d")) return SSLContext.VERSION_TLS10 + (protocol.charAt(6) - '0');
    return 0;
  }

  /** @return the protocols the JDK implements */
  static String[] getSupportedProtocols() {
    try {
      javax.net.ssl.SSLContext c = javax.net.ssl.SSLContext.getInstance("TLS", "SunJSSE");
      // Nulls select the JDK's default key managers, trust managers and random source. A failure
      // yields no supported protocols.
      c.init(null, null, null);
      return c.getSupportedSSLParameters().getProtocols();
    } catch (GeneralSecurityException e) {
      return new String[0];
    }
  }

  /** @return the supported protocols the context allows */
  static String[] getEnabledProtocols(SSLContext context) {
    String[] supported = getSupportedProtocols();
    List enabled = new ArrayList();
    for (int i = 0; i < supported.length; i++) {
      int v = toVersion(supported[i]);
      // Names that map to no version are left out.
      if (v != 0 && context.isAllowedProtocolVersion(v)) {
        enabled.add(supported[i]);
      }
    }
    return (String[]) enabled.toArray(new String[enabled.size()]);
  }

  /** Allows the context the versions from the lowest to the highest of the given protocols. */
  static void setEnabledProtocols(String[] protocols, SSLContext context) {
    // Every name is checked before the context changes. The context gets one contiguous range, so
    // {"SSLv3", "TLSv1.2"} also covers every version between them.
    int min = Integer.MAX_VALUE;
    int max = 0;
    for (int i = 0; i < protocols.length; i++) {
      int v = toVersion(protocols[i]);
      if (v == 0) {
        throw new IllegalArgumentException("Unknown protocol " + protocols[i]);
      }
      min = Math.min(min, v);
      max = Math.max(max, v);
    }
    // An empty array leaves the context unchanged.
    if (max > 0) {
      context.setAllowedProtocolVersions(min, max);
    }
  }
}
