package iaik.pkcs.pkcs7;

import iaik.x509.X509Certificate;

/** Identifies a certificate by issuer name and serial number (PKCS#7). */
public class IssuerAndSerialNumber extends iaik.cms.IssuerAndSerialNumber {

  /**
   * All identification comes from the CMS superclass; only the PKCS#7 type name differs.
   */
  public IssuerAndSerialNumber(X509Certificate cert) {
    super(cert);
  }
}
