package com.solrator.toolkit.exceptions;

/**
 * Thrown when a certificate cannot be found, validated or trusted.
 */
public class CertificationException extends Exception {

  /**
   * Base of the certificate failures; catching it also catches its root, extension, lifespan,
   * revocation and URL subclasses.
   */
  public CertificationException(String message) {
    super(message);
  }

  public CertificationException(String message, Throwable cause) {
    super(message, cause);
  }
}
