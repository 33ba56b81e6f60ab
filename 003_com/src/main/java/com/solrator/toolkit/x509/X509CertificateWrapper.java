package com.solrator.toolkit.x509;

import iaik.asn1.structures.Name;
import iaik.x509.X509Certificate;

import java.util.Base64;

/**
 * Names a certificate by its issuer and serial number, the way PEM archive headers list their
 * recipients.
 */
public class X509CertificateWrapper {

  private final X509Certificate certificate;

  public X509CertificateWrapper(X509Certificate certificate) {
    this.certificate = certificate;
  }

  /**
   * Returns the Base64 encoding (on one line) of the issuer's DER encoded name, a comma and the
   * serial number in decimal.
   */
  public String getHistoryName() {
    // Relies on getIssuerDN() returning an iaik Name; any other Principal would fail the cast.
    byte[] issuer = ((Name) certificate.getIssuerDN()).getEncoded();
    // The serial number is a BigInteger printed in decimal, so serial 4660 gives the Base64 name,
    // a comma and "4660".
    return Base64.getEncoder().encodeToString(issuer) + "," + certificate.getSerialNumber();
  }
}
