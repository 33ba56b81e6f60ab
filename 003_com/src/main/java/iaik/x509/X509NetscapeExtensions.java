package iaik.x509;

/**
 * This convenience class can be used for registration of Netscape-specific
 * certificate extensions.
 */
public class X509NetscapeExtensions {


  /**
   * Cached class of the Netscape base URL extension.
   */
  static Class baseUrlClass;

  /**
   * Cached class of the Netscape CA policy URL extension.
   */
  static Class caPolicyUrlClass;

  /**
   * Cached class of the Netscape CA revocation URL extension.
   */
  static Class caRevocationUrlClass;

  /**
   * Cached class of the Netscape certificate renewal URL extension.
   */
  static Class certRenewalUrlClass;

  /**
   * Cached class of the Netscape certificate type extension.
   */
  static Class certTypeClass;

  /**
   * Cached class of the Netscape comment extension.
   */
  static Class commentClass;

  /**
   * Cached class of the Netscape revocation URL extension.
   */
  static Class revocationUrlClass;

  /**
   * Cached class of the Netscape SSL server name extension.
   */
  static Class sslServerNameClass;


  /**
   * Register Netscape-specific X509 certificate extensions.
   */
  public static void register () {
    // Each extension class is loaded once and kept in its static field, so a second call to
    // register() reuses the cached Class instead of looking the name up again. The cache is not
    // synchronized, so concurrent first calls may each load and assign, which is harmless because
    // both get the same Class.
    X509Extensions.register(iaik.x509.extensions.netscape.NetscapeBaseUrl.oid,
      (baseUrlClass==null) ?
        (baseUrlClass=loadClass("iaik.x509.extensions.netscape.NetscapeBaseUrl"))
      :
        baseUrlClass);
    // The order of registration does not matter here, since every call pairs a distinct oid with
    // its own class.
    X509Extensions.register(iaik.x509.extensions.netscape.NetscapeCaPolicyUrl.oid,
      (caPolicyUrlClass==null) ?
        (caPolicyUrlClass=loadClass("iaik.x509.extensions.netscape.NetscapeCaPolicyUrl"))
      :
        caPolicyUrlClass);
    X509Extensions.register(iaik.x509.extensions.netscape.NetscapeCaRevocationUrl.oid,
      (caRevocationUrlClass==null) ?
        (caRevocationUrlClass=loadClass("iaik.x509.extensions.netscape.NetscapeCaRevocationUrl"))
      :
        caRevocationUrlClass);
    X509Extensions.register(iaik.x509.extensions.netscape.NetscapeCertRenewalUrl.oid,
      (certRenewalUrlClass==null) ?
        (certRenewalUrlClass=loadClass("iaik.x509.extensions.netscape.NetscapeCertRenewalUrl"))
      :
        certRenewalUrlClass);
    X509Extensions.register(iaik.x509.extensions.netscape.NetscapeCertType.oid,
      (certTypeClass==null) ?
        (certTypeClass=loadClass("iaik.x509.extensions.netscape.NetscapeCertType"))
      :
        certTypeClass);
    X509Extensions.register(iaik.x509.extensions.netscape.NetscapeComment.oid,
      (commentClass==null) ?
        (commentClass = loadClass("iaik.x509.extensions.netscape.NetscapeComment"))
      :
        commentClass);
    X509Extensions.register(iaik.x509.extensions.netscape.NetscapeRevocationUrl.oid,
      (revocationUrlClass==null) ?
        (revocationUrlClass = loadClass("iaik.x509.extensions.netscape.NetscapeRevocationUrl"))
      :
        revocationUrlClass);
    // If any class cannot be found, the NoClassDefFoundError stops register() at that point,
    // leaving the earlier extensions registered and the later ones not.
    X509Extensions.register(iaik.x509.extensions.netscape.NetscapeSSLServerName.oid,
      (sslServerNameClass==null) ?
        (sslServerNameClass = loadClass("iaik.x509.extensions.netscape.NetscapeSSLServerName"))
      :
        sslServerNameClass);
  }

  /**
   * Loads the named class, turning a missing class into a NoClassDefFoundError.
   */
  static Class loadClass(final String className) {
    try {
      // Class.forName also initializes the class, so its static initializers run here.
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // Only the message of the ClassNotFoundException is kept, and its stack trace is lost.
      // Callers therefore see an Error, not a checked exception, and need no throws clause.
      throw new NoClassDefFoundError(e.getMessage());
    }  
  }

}
