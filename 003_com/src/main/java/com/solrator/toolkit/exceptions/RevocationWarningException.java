package com.solrator.toolkit.exceptions;

/**
 * Thrown when a certificate was revoked after the time it is validated for.
 */
public class RevocationWarningException extends CertificationException {

  /**
   * Unlike RevocationException it carries no certificate or revocation date.
   */
  public RevocationWarningException(String message) {
    super(message);
  }

  public RevocationWarningException(String message, Throwable cause) {
    super(message, cause);
  }
}
