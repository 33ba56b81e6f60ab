package com.solrator.toolkit.x509.certstore;

/**
 * The kinds of certificates a directory entry holds, with the attribute that holds them.
 */
public final class CertType {

  /**
   * The constructor is private, so these are the only two instances and identity comparison is
   * enough.
   */
  public static final CertType CACERT = new CertType("cACertificate");
  public static final CertType USERCERT = new CertType("userCertificate");

  private final String attributeName;

  private CertType(String attributeName) {
    this.attributeName = attributeName;
  }

  public String getDirectoryAttributeName() {
    return attributeName;
  }

  public String toString() {
    return attributeName;
  }
}
