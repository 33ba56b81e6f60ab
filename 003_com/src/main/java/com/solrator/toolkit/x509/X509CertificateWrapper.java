package com.solrator.toolkit.x509;

import iaik.asn1.structures.Name;
import iaik.x509.X509Certificate;

import java.util.Base64;

/**
 * A certificate seen by the name it has in a key history: its issuer and serial number.
 */
public class X509CertificateWrapper {

  private final X509Certificate certificate;

  public X509CertificateWrapper(X509Certificate certificate) {
    this.certificate = certificate;
  }

  /**
   * Returns the history name: the Base64 DER encoding of the issuer name, a comma and the decimal
   * serial number, as an archive header names a recipient.
   */
  public String getHistoryName() {
    Name issuer = (Name) certificate.getIssuerDN();
    return Base64.getEncoder().encodeToString(issuer.getEncoded()) + ","
        + certificate.getSerialNumber();
  }
}
