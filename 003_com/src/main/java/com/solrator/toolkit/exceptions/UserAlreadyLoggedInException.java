package com.solrator.toolkit.exceptions;

/**
 * Thrown when a user who is logged in logs in again.
 */
public class UserAlreadyLoggedInException extends UserFatalException {

  /**
   * A UserFatalException; catch it before that class to treat a repeated login apart.
   */
  public UserAlreadyLoggedInException(String message) {
    super(message);
  }

  public UserAlreadyLoggedInException(String message, Throwable cause) {
    super(message, cause);
  }
}
