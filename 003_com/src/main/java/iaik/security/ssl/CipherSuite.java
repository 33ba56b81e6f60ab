package iaik.security.ssl;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An SSL/TLS cipher suite. The name is the one JSSE uses for it; key exchange algorithm and key
 * length are read from the name. The constants name the SSL 3.0 / TLS 1.0 suites; every other
 * suite the JDK knows is had through {@link #valueOf(String)}.
 */
public class CipherSuite {

  /** All suites created so far, by name. */
  private static final Hashtable suites = new Hashtable();

  /** A number standing alone between underscores, like the 128 in AES_128_GCM. */
  private static final Pattern BITS = Pattern.compile("(?<=_|^)(\\d+)(?=_|$)");

  /**
   * define writes to suites, so that table must stay declared above these constants. Static fields
   * initialize in textual order.
   */
  public static final CipherSuite SSL_RSA_WITH_NULL_MD5 = define("SSL_RSA_WITH_NULL_MD5", 0x01);
  public static final CipherSuite SSL_RSA_WITH_NULL_SHA = define("SSL_RSA_WITH_NULL_SHA", 0x02);
  public static final CipherSuite SSL_RSA_EXPORT_WITH_RC4_40_MD5 = define("SSL_RSA_EXPORT_WITH_RC4_40_MD5", 0x03);
  public static final CipherSuite SSL_RSA_WITH_RC4_128_MD5 = define("SSL_RSA_WITH_RC4_128_MD5", 0x04);
  public static final CipherSuite SSL_RSA_WITH_RC4_128_SHA = define("SSL_RSA_WITH_RC4_128_SHA", 0x05);
  public static final CipherSuite SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5 = define("SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5", 0x06);
  public static final CipherSuite SSL_RSA_WITH_IDEA_CBC_SHA = define("SSL_RSA_WITH_IDEA_CBC_SHA", 0x07);
  public static final CipherSuite SSL_RSA_EXPORT_WITH_DES40_CBC_SHA = define("SSL_RSA_EXPORT_WITH_DES40_CBC_SHA", 0x08);
  public static final CipherSuite SSL_RSA_WITH_DES_CBC_SHA = define("SSL_RSA_WITH_DES_CBC_SHA", 0x09);
  public static final CipherSuite SSL_RSA_WITH_3DES_EDE_CBC_SHA = define("SSL_RSA_WITH_3DES_EDE_CBC_SHA", 0x0A);
  public static final CipherSuite SSL_DH_DSS_EXPORT_WITH_DES40_CBC_SHA = define("SSL_DH_DSS_EXPORT_WITH_DES40_CBC_SHA", 0x0B);
  public static final CipherSuite SSL_DH_DSS_WITH_DES_CBC_SHA = define("SSL_DH_DSS_WITH_DES_CBC_SHA", 0x0C);
  public static final CipherSuite SSL_DH_DSS_WITH_3DES_EDE_CBC_SHA = define("SSL_DH_DSS_WITH_3DES_EDE_CBC_SHA", 0x0D);
  public static final CipherSuite SSL_DH_RSA_EXPORT_WITH_DES40_CBC_SHA = define("SSL_DH_RSA_EXPORT_WITH_DES40_CBC_SHA", 0x0E);
  public static final CipherSuite SSL_DH_RSA_WITH_DES_CBC_SHA = define("SSL_DH_RSA_WITH_DES_CBC_SHA", 0x0F);
  public static final CipherSuite SSL_DH_RSA_WITH_3DES_EDE_CBC_SHA = define("SSL_DH_RSA_WITH_3DES_EDE_CBC_SHA", 0x10);
  public static final CipherSuite SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA = define("SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA", 0x11);
  public static final CipherSuite SSL_DHE_DSS_WITH_DES_CBC_SHA = define("SSL_DHE_DSS_WITH_DES_CBC_SHA", 0x12);
  public static final CipherSuite SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA = define("SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA", 0x13);
  public static final CipherSuite SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA = define("SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA", 0x14);
  public static final CipherSuite SSL_DHE_RSA_WITH_DES_CBC_SHA = define("SSL_DHE_RSA_WITH_DES_CBC_SHA", 0x15);
  public static final CipherSuite SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA = define("SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA", 0x16);
  public static final CipherSuite SSL_DH_anon_EXPORT_WITH_RC4_40_MD5 = define("SSL_DH_anon_EXPORT_WITH_RC4_40_MD5", 0x17);
  public static final CipherSuite SSL_DH_anon_WITH_RC4_128_MD5 = define("SSL_DH_anon_WITH_RC4_128_MD5", 0x18);
  public static final CipherSuite SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA = define("SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA", 0x19);
  public static final CipherSuite SSL_DH_anon_WITH_DES_CBC_SHA = define("SSL_DH_anon_WITH_DES_CBC_SHA", 0x1A);
  public static final CipherSuite SSL_DH_anon_WITH_3DES_EDE_CBC_SHA = define("SSL_DH_anon_WITH_3DES_EDE_CBC_SHA", 0x1B);
  public static final CipherSuite SSL_RSA_EXPORT1024_WITH_DES_CBC_SHA = define("SSL_RSA_EXPORT1024_WITH_DES_CBC_SHA", 0x62);
  public static final CipherSuite SSL_DHE_DSS_EXPORT1024_WITH_DES_CBC_SHA = define("SSL_DHE_DSS_EXPORT1024_WITH_DES_CBC_SHA", 0x63);
  public static final CipherSuite SSL_RSA_EXPORT1024_WITH_RC4_56_SHA = define("SSL_RSA_EXPORT1024_WITH_RC4_56_SHA", 0x64);
  public static final CipherSuite SSL_DHE_DSS_EXPORT1024_WITH_RC4_56_SHA = define("SSL_DHE_DSS_EXPORT1024_WITH_RC4_56_SHA", 0x65);
  public static final CipherSuite SSL_DHE_DSS_WITH_RC4_128_SHA = define("SSL_DHE_DSS_WITH_RC4_128_SHA", 0x66);

  /** Short names of the RC4 suites. */
  public static final CipherSuite SSL_RSA_WITH_RC4_MD5 = SSL_RSA_WITH_RC4_128_MD5;
  /**
   * The aliases are the same objects, so they are not registered a second time in suites.
   */
  public static final CipherSuite SSL_RSA_WITH_RC4_SHA = SSL_RSA_WITH_RC4_128_SHA;

  /** The suites with plain (non export) RSA key exchange. */
  public static final CipherSuite[] CS_RSA = {
    SSL_RSA_WITH_RC4_128_SHA, SSL_RSA_WITH_RC4_128_MD5, SSL_RSA_WITH_3DES_EDE_CBC_SHA,
    SSL_RSA_WITH_IDEA_CBC_SHA, SSL_RSA_WITH_DES_CBC_SHA
  };

  /** The suites with RSA export key exchange (512 bit). */
  public static final CipherSuite[] CS_RSA_EXPORT = {
    SSL_RSA_EXPORT_WITH_RC4_40_MD5, SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5, SSL_RSA_EXPORT_WITH_DES40_CBC_SHA
  };

  /** The suites with RSA export key exchange (1024 bit). */
  public static final CipherSuite[] CS_RSA_EXPORT1024 = {
    SSL_RSA_EXPORT1024_WITH_RC4_56_SHA, SSL_RSA_EXPORT1024_WITH_DES_CBC_SHA
  };

  /** The suite name, as JSSE knows it. */
  private final String name;

  /** The protocol ID, -1 if not known here. */
  private final int id;

  /** The key exchange algorithm, like "RSA", "RSA_EXPORT", "DHE_DSS", "ECDHE_RSA". */
  private final String keyExchangeAlgorithm;

  /** The bulk cipher and MAC part of the name, like "3DES_EDE_CBC_SHA". */
  private final String bulkCipher;

  /** The length of the bulk cipher key in bytes. */
  private final int keyLength;

  private CipherSuite(String name, int id) {
    this.name = name;
    this.id = id;
    // Example: TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256 gives rest ECDHE_RSA_WITH_AES_128_GCM_SHA256,
    // key exchange ECDHE_RSA and bulk cipher AES_128_GCM_SHA256.
    String rest = (name.startsWith("SSL_") || name.startsWith("TLS_")) ? name.substring(4) : name;
    int with = rest.indexOf("_WITH_");
    // TLS 1.3 suites name no key exchange: it is always an (EC)DHE one
    keyExchangeAlgorithm = (with < 0) ? "ECDHE" : rest.substring(0, with);
    // 6 is the length of "_WITH_". TLS_AES_256_GCM_SHA384 has no "_WITH_" and keeps
    // AES_256_GCM_SHA384 whole.
    bulkCipher = (with < 0) ? rest : rest.substring(with + 6);
    keyLength = keyLengthOf(bulkCipher);
  }

  private static int keyLengthOf(String bulk) {
    // The order of these checks matters. NULL, 3DES, DES and IDEA carry no separate bit count.
    // DES_ keeps its underscore so that DES40 falls through to its own check.
    if (bulk.startsWith("NULL")) return 0;
    if (bulk.startsWith("3DES")) return 24;
    if (bulk.startsWith("DES_")) return 8;
    if (bulk.startsWith("DES40")) return 5;
    if (bulk.startsWith("IDEA")) return 16;
    if (bulk.startsWith("CHACHA20")) return 32;
    // Otherwise the first number standing alone counts as bits: AES_128_GCM gives 128 / 8 = 16,
    // RC4_40 gives 5 and RC4_56 gives 7. SHA256 is not matched, as its digits follow a letter. A
    // name with no such number gives 16.
    Matcher m = BITS.matcher(bulk);
    return m.find() ? Integer.parseInt(m.group(1)) / 8 : 16;
  }

  /**
   * This method is not synchronized. The constants are made during class initialization, which the
   * JVM runs once, and later calls come through valueOf under the lock.
   */
  private static CipherSuite define(String name, int id) {
    CipherSuite cs = new CipherSuite(name, id);
    suites.put(name, cs);
    return cs;
  }

  /**
   * Returns the cipher suite of the given name; a name not defined here gives a new suite (with
   * unknown ID) that is kept for later calls.
   * @param name a cipher suite name as JSSE uses it
   * @return the cipher suite
   */
  public static CipherSuite valueOf(String name) {
    synchronized (suites) {
      CipherSuite cs = (CipherSuite) suites.get(name);
      // Any name is accepted and kept in the table for good, with ID -1. Two calls with the same
      // name return the same object.
      return (cs != null) ? cs : define(name, -1);
    }
  }

  /**
   * @param id a protocol ID
   * @return the suite with that ID defined here, or null
   */
  static CipherSuite getByID(int id) {
    // This is a linear scan. Only the constants above have IDs; suites made by valueOf carry -1.
    synchronized (suites) {
      for (java.util.Enumeration e = suites.elements(); e.hasMoreElements();) {
        CipherSuite cs = (CipherSuite) e.nextElement();
        if (cs.id == id) {
          return cs;
        }
      }
    }
    return null;
  }

  /** @return the name of this suite */
  public String getName() {
    return name;
  }

  /** @return the protocol ID of this suite, -1 if not known */
  public int getID() {
    return id;
  }

  /** @return the key exchange algorithm, like "RSA", "RSA_EXPORT", "DHE_DSS" */
  public String getKeyExchangeAlgorithm() {
    return keyExchangeAlgorithm;
  }

  /** @return the length of the bulk cipher key in bytes (16 for 128 bit) */
  public int getKeyLength() {
    return keyLength;
  }

  /** @return true for export suites */
  public boolean isExportable() {
    // This is read from the name, so EXPORT1024 suites count as export suites too.
    return keyExchangeAlgorithm.indexOf("EXPORT") >= 0;
  }

  /** @return the bulk cipher and MAC this suite protects records with, like "3DES_EDE_CBC_SHA" */
  String getCipherParameters() {
    return bulkCipher;
  }

  public boolean equals(Object o) {
    // Equality goes by name only. hashCode matches it, which the Hashtable and list lookups rely
    // on.
    return (o instanceof CipherSuite) && ((CipherSuite) o).name.equals(name);
  }

  public int hashCode() {
    return name.hashCode();
  }

  public String toString() {
    return name;
  }
}
