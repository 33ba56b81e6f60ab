package com.solrator.toolkit.exceptions;

/**
 * Thrown when no valid chain leads from a certificate to the root of trust.
 */
public class CertificationRootException extends CertificationException {

  /**
   * Lets callers tell a missing trust chain apart from other CertificationException failures.
   */
  public CertificationRootException(String message) {
    super(message);
  }

  public CertificationRootException(String message, Throwable cause) {
    super(message, cause);
  }
}
