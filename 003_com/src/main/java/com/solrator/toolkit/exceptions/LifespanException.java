package com.solrator.toolkit.exceptions;

/**
 * Thrown when a certificate is used outside its validity period.
 */
public class LifespanException extends CertificationException {

  /**
   * A CertificationException, so certificate handlers catch a certificate outside its validity
   * too.
   */
  public LifespanException(String message) {
    super(message);
  }

  public LifespanException(String message, Throwable cause) {
    super(message, cause);
  }
}
