package com.solrator.toolkit.exceptions;

/**
 * Thrown when a password is wrong or no longer valid.
 */
public class UserBadPasswordException extends Exception {

  /**
   * Extends Exception directly, so UserFatalException handlers do not catch a wrong password.
   */
  public UserBadPasswordException(String message) {
    super(message);
  }

  public UserBadPasswordException(String message, Throwable cause) {
    super(message, cause);
  }
}
