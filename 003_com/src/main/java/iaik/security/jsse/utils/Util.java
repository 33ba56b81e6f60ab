/*
 * Converts certificates between the javax.security.cert form and iaik.x509.X509Certificate by
 * passing their encoded bytes to the other type's parser, and maps JSSE cipher suite names to iaik
 * CipherSuite objects. The two public arrays are parallel: CIPHER_SUITE_NAMES[j] names
 * CIPHER_SUITES[j], so fromStringArray is correct only while both keep the same order and length.
 * The array converters call the single-certificate recode overloads once per element, so a
 * certificate that fails to convert leaves a null slot instead of stopping the conversion.
 */
package iaik.security.jsse.utils;

import iaik.security.ssl.CipherSuite;
import iaik.security.ssl.CipherSuiteList;

import java.security.cert.X509Certificate;

public class Util {
/**
 * Utility routines.
 *
 */

  /**
  * All cipher suite names
  */ 
  public final static String[] CIPHER_SUITE_NAMES = {
      "SSL_RSA_WITH_NULL_MD5",
      "SSL_RSA_WITH_NULL_SHA",
      "SSL_RSA_EXPORT_WITH_RC4_40_MD5",
      "SSL_RSA_WITH_RC4_128_MD5",
      "SSL_RSA_WITH_RC4_128_SHA",
      "SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5",
      "SSL_RSA_WITH_IDEA_CBC_SHA",
      "SSL_RSA_EXPORT_WITH_DES40_CBC_SHA",
      "SSL_RSA_WITH_DES_CBC_SHA",
      "SSL_RSA_WITH_3DES_EDE_CBC_SHA",

      "SSL_DH_DSS_EXPORT_WITH_DES40_CBC_SHA",
      "SSL_DH_DSS_WITH_DES_CBC_SHA",
      "SSL_DH_DSS_WITH_3DES_EDE_CBC_SHA",
      "SSL_DH_RSA_EXPORT_WITH_DES40_CBC_SHA",
      "SSL_DH_RSA_WITH_DES_CBC_SHA",
      "SSL_DH_RSA_WITH_3DES_EDE_CBC_SHA",
      "SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA",
      "SSL_DHE_DSS_WITH_DES_CBC_SHA",
      "SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA",
      "SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA",
      "SSL_DHE_RSA_WITH_DES_CBC_SHA",
      "SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA",

      "SSL_DH_anon_EXPORT_WITH_RC4_40_MD5",
      "SSL_DH_anon_WITH_RC4_128_MD5",
      "SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA",
      "SSL_DH_anon_WITH_DES_CBC_SHA",
      "SSL_DH_anon_WITH_3DES_EDE_CBC_SHA",

      "SSL_RSA_EXPORT1024_WITH_DES_CBC_SHA",
      "SSL_DHE_DSS_EXPORT1024_WITH_DES_CBC_SHA", 
      "SSL_RSA_EXPORT1024_WITH_RC4_56_SHA",
      "SSL_DHE_DSS_EXPORT1024_WITH_RC4_56_SHA",
      "SSL_DHE_DSS_WITH_RC4_128_SHA"
  };

  /**
  * All cipher suites, in the same order as CIPHER_SUITE_NAMES
  */ 
  public final static CipherSuite[] CIPHER_SUITES = {
    CipherSuite.SSL_RSA_WITH_NULL_MD5,
    CipherSuite.SSL_RSA_WITH_NULL_SHA,
    CipherSuite.SSL_RSA_EXPORT_WITH_RC4_40_MD5,
    CipherSuite.SSL_RSA_WITH_RC4_128_MD5,
    CipherSuite.SSL_RSA_WITH_RC4_128_SHA,
    CipherSuite.SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5,
    CipherSuite.SSL_RSA_WITH_IDEA_CBC_SHA,
    CipherSuite.SSL_RSA_EXPORT_WITH_DES40_CBC_SHA,
    CipherSuite.SSL_RSA_WITH_DES_CBC_SHA,
    CipherSuite.SSL_RSA_WITH_3DES_EDE_CBC_SHA,

    CipherSuite.SSL_DH_DSS_EXPORT_WITH_DES40_CBC_SHA,
    CipherSuite.SSL_DH_DSS_WITH_DES_CBC_SHA,
    CipherSuite.SSL_DH_DSS_WITH_3DES_EDE_CBC_SHA,
    CipherSuite.SSL_DH_RSA_EXPORT_WITH_DES40_CBC_SHA,
    CipherSuite.SSL_DH_RSA_WITH_DES_CBC_SHA,
    CipherSuite.SSL_DH_RSA_WITH_3DES_EDE_CBC_SHA,
    CipherSuite.SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA,
    CipherSuite.SSL_DHE_DSS_WITH_DES_CBC_SHA,
    CipherSuite.SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA,
    CipherSuite.SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA,
    CipherSuite.SSL_DHE_RSA_WITH_DES_CBC_SHA,
    CipherSuite.SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA,
    
    CipherSuite.SSL_DH_anon_EXPORT_WITH_RC4_40_MD5,
    CipherSuite.SSL_DH_anon_WITH_RC4_128_MD5,
    CipherSuite.SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA,
    CipherSuite.SSL_DH_anon_WITH_DES_CBC_SHA,
    CipherSuite.SSL_DH_anon_WITH_3DES_EDE_CBC_SHA,
    
    CipherSuite.SSL_RSA_EXPORT1024_WITH_DES_CBC_SHA,
    CipherSuite.SSL_DHE_DSS_EXPORT1024_WITH_DES_CBC_SHA, 
    CipherSuite.SSL_RSA_EXPORT1024_WITH_RC4_56_SHA,
    CipherSuite.SSL_DHE_DSS_EXPORT1024_WITH_RC4_56_SHA,
    CipherSuite.SSL_DHE_DSS_WITH_RC4_128_SHA
  };
  
  /**
  * Recode a certificate from javax.security.cert.X509Certificate 
  * to iaik.x509.X509Certificate
  */
  public static X509Certificate recode(javax.security.cert.X509Certificate cert) {
    // Any failure, including a null argument (NullPointerException) or bytes the iaik parser
    // rejects, is caught and turned into a null return.
    try {
      // The encoded form is the only data carried across; nothing else from the source object
      // reaches the new certificate.
      byte[] b = cert.getEncoded();
      return new iaik.x509.X509Certificate(b);
    } catch (Exception e) {
      return null;
    }
  }

  /**
  * Recode a certificate from iaik.x509.X509Certificate 
  * to javax.security.cert.X509Certificate 
  */
  public static javax.security.cert.X509Certificate recode(X509Certificate cert) {
    try {
      // The cast requires the argument to be an iaik.x509.X509Certificate; any other
      // implementation throws ClassCastException, which is caught below and yields null.
      return javax.security.cert.X509Certificate.getInstance(((iaik.x509.X509Certificate)cert).toByteArray());
    } catch (Exception e) {
      return null;
    }
  }

  /**
  * Convert an array of certificates from javax.security.cert.X509Certificate 
  * to iaik.x509.X509Certificate
  */
  public static X509Certificate[] convert(javax.security.cert.X509Certificate[] certs) {
    // A null array is not guarded and throws here; the result has the same length, and a
    // certificate recode could not convert stays null at its index.
    X509Certificate[] _certs = new iaik.x509.X509Certificate[certs.length];
    for(int i=0; i<certs.length; i++) {
      // certs[i] has the javax type, so overload resolution picks the javax-to-iaik recode.
      _certs[i] = recode(certs[i]);
    }
    return _certs;
  }
  
  /**
  * Convert an array of certificates from iaik.x509.X509Certificate 
  * to javax.security.cert.X509Certificate 
  */
  public static javax.security.cert.X509Certificate[] convert(X509Certificate[] certs) {
    // Same layout as the other converter: a null array throws, and failed entries remain null in
    // place.
    javax.security.cert.X509Certificate[] _certs = new javax.security.cert.X509Certificate[certs.length];
    for(int i=0; i<certs.length; i++) {
      _certs[i] = recode(certs[i]);
    }
    return _certs;
  }  

  /**
  * Convert an array of cipher suite names to a cipher suite list.
  * Unknown names are skipped; returns null if no name is known.
  */
  public static iaik.security.ssl.CipherSuiteList fromStringArray(String[] enabledCipherSuites) {
    // Stays null until the first known name, so an empty array or one with only unknown names
    // returns null, not an empty list; callers must check.
    iaik.security.ssl.CipherSuiteList cipherSuiteList = null;
    
    // The outer loop runs over the requested names, so suites enter the list in the caller's
    // order, and a repeated name reaches add again.
    for(int i=0; i<enabledCipherSuites.length; i++) {
      // Example: {"SSL_RSA_WITH_RC4_128_MD5", "FOO"} matches j = 3 and seeds the list with
      // CIPHER_SUITES[3]; "FOO" matches no j and is skipped, giving a one-suite list.
      for(int j=0; j<CIPHER_SUITE_NAMES.length; j++) {
        // The comparison is case-sensitive, and a null entry in the input never equals a name, so
        // it is skipped.
        if(CIPHER_SUITE_NAMES[j].equals(enabledCipherSuites[i])) {
          // The list is created by its first match, seeded with that suite; later matches are
          // appended.
          if(cipherSuiteList==null)
            cipherSuiteList = new CipherSuiteList(CIPHER_SUITES[j]);
          else
            cipherSuiteList.add(CIPHER_SUITES[j]);
        }
      }
    }
    
    return cipherSuiteList;
  }  
}
