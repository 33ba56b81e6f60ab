package com.solrator.toolkit.roaming;

/**
 * Thrown when an exchange with the roaming server or the roaming configuration fails.
 */
public class RoamingException extends Exception {

  public RoamingException(String message) {
    super(message);
  }

  /**
   * Keeps the cause for getCause.
   */
  public RoamingException(String message, Throwable cause) {
    super(message, cause);
  }
}
