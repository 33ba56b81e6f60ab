package com.solrator.toolkit.exceptions;

/**
 * Thrown when a property is changed at a time it cannot be.
 */
public class PropertyChangeException extends Exception {

  /**
   * Leaves the message null, so getMessage returns null.
   */
  public PropertyChangeException() {
  }

  public PropertyChangeException(String message) {
    super(message);
  }

  public PropertyChangeException(String message, Throwable cause) {
    super(message, cause);
  }
}
