package com.solrator.toolkit.exceptions;

/**
 * Thrown when the user cancels an operation.
 */
public class UserCancelledException extends UserFatalException {

  /**
   * A UserFatalException; catch it first to handle a cancel differently from a failure.
   */
  public UserCancelledException(String message) {
    super(message);
  }

  public UserCancelledException(String message, Throwable cause) {
    super(message, cause);
  }
}
