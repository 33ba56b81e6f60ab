package com.solrator.toolkit.exceptions;

import iaik.x509.RevokedCertificate;

import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * Thrown when a certificate is found revoked. It carries the revoked certificate and the
 * revocation entry that says when it was revoked.
 */
public class RevocationException extends CertificationException {

  private final X509Certificate certificate;
  private final RevokedCertificate revokedCertificate;

  /**
   * @param message the reason
   * @param cause what went wrong besides the revocation (for example the revocation status of
   *        the responder could not be determined), or null
   * @param certificate the revoked certificate
   * @param revokedCertificate the revocation entry of the certificate
   */
  public RevocationException(String message, Throwable cause, X509Certificate certificate,
      RevokedCertificate revokedCertificate) {
    // The cause reports a failure beside the revocation; the revocation entry may be null, which
    // getRevocationDate copes with.
    super(message, cause);
    this.certificate = certificate;
    this.revokedCertificate = revokedCertificate;
  }

  /** Returns the revoked certificate. */
  public X509Certificate getCertificate() {
    return certificate;
  }

  /** Returns the time the certificate was revoked, or null when it is not known. */
  public Date getRevocationDate() {
    // A missing revocation entry gives null rather than a NullPointerException.
    return revokedCertificate != null ? revokedCertificate.getRevocationDate() : null;
  }
}
