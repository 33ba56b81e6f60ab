package com.solrator.toolkit.x509.revocation;

import iaik.asn1.ASN1Type;
import iaik.x509.X509CRL;

/**
 * A CRL with the distribution point (a GeneralNames or a Name) it was found at.
 */
public class DistPointAndCRL {

  /**
   * Stored as given. Callers must test whether it is a GeneralNames or a Name.
   */
  private final ASN1Type distPoint;
  private final X509CRL crl;

  public DistPointAndCRL(ASN1Type distPoint, X509CRL crl) {
    this.distPoint = distPoint;
    this.crl = crl;
  }

  public ASN1Type getDistPoint() {
    return distPoint;
  }

  public X509CRL getCRL() {
    return crl;
  }
}
