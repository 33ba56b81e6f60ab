package com.solrator.toolkit.exceptions;

/**
 * Thrown when the policy does not allow an algorithm.
 */
public class DisallowedAlgorithmException extends Exception {

  /**
   * Not a CertificationException, so certificate handlers do not catch a policy refusal.
   */
  public DisallowedAlgorithmException(String message) {
    super(message);
  }

  public DisallowedAlgorithmException(String message, Throwable cause) {
    super(message, cause);
  }
}
