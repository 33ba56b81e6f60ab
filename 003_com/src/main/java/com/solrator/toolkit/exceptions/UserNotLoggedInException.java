package com.solrator.toolkit.exceptions;

/**
 * Thrown when an operation needs a logged-in user.
 */
public class UserNotLoggedInException extends UserFatalException {

  /**
   * A UserFatalException subclass, so its handlers and getMessageChain apply.
   */
  public UserNotLoggedInException(String message) {
    super(message);
  }

  public UserNotLoggedInException(String message, Throwable cause) {
    super(message, cause);
  }
}
