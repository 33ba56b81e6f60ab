package com.solrator.toolkit.exceptions;

/**
 * Thrown when the user's settings cannot be read.
 */
public class UserFailureException extends UserFatalException {

  /**
   * A UserFatalException, so its getMessageChain gives the messages of its causes too.
   */
  public UserFailureException(String message) {
    super(message);
  }

  public UserFailureException(String message, Throwable cause) {
    super(message, cause);
  }
}
