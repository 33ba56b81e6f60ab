package com.solrator.toolkit.exceptions;

/**
 * Thrown when key management for a user fails.
 */
public class UserKeyManagementException extends UserFatalException {

  /**
   * Caught by UserFatalException handlers; getMessageChain adds the messages of its causes.
   */
  public UserKeyManagementException(String message) {
    super(message);
  }

  public UserKeyManagementException(String message, Throwable cause) {
    super(message, cause);
  }
}
