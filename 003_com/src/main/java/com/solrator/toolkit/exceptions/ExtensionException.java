package com.solrator.toolkit.exceptions;

/**
 * Thrown when a certificate extension does not pass its test.
 */
public class ExtensionException extends CertificationException {

  /**
   * A CertificationException, so certificate handlers catch a failed extension too.
   */
  public ExtensionException(String message) {
    super(message);
  }

  public ExtensionException(String message, Throwable cause) {
    super(message, cause);
  }
}
