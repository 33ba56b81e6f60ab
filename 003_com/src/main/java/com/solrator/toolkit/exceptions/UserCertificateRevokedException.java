package com.solrator.toolkit.exceptions;

/**
 * Thrown when the user's own certificate is revoked.
 */
public class UserCertificateRevokedException extends UserFatalException {

  /**
   * Not a RevocationException; it carries no certificate or revocation date.
   */
  public UserCertificateRevokedException(String message) {
    super(message);
  }

  public UserCertificateRevokedException(String message, Throwable cause) {
    super(message, cause);
  }
}
