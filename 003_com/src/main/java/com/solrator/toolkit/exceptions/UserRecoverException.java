package com.solrator.toolkit.exceptions;

/**
 * Thrown when a user's keys cannot be recovered.
 */
public class UserRecoverException extends UserFatalException {

  /**
   * A UserFatalException subclass, so its handlers and getMessageChain apply.
   */
  public UserRecoverException(String message) {
    super(message);
  }

  public UserRecoverException(String message, Throwable cause) {
    super(message, cause);
  }
}
