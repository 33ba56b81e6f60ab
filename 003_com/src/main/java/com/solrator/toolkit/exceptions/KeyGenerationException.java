package com.solrator.toolkit.exceptions;

/**
 * Thrown when a key pair cannot be generated.
 */
public class KeyGenerationException extends Exception {

  /**
   * Extends Exception directly; UserFatalException handlers do not catch it.
   */
  public KeyGenerationException(String message) {
    super(message);
  }

  public KeyGenerationException(String message, Throwable cause) {
    super(message, cause);
  }
}
