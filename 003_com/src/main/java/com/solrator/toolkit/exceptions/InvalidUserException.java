package com.solrator.toolkit.exceptions;

/**
 * Thrown when a user object cannot be used for an operation.
 */
public class InvalidUserException extends UserFatalException {

  public InvalidUserException() {
    // Supplies the message "Invalid user" when no detail is given.
    super("Invalid user");
  }

  public InvalidUserException(String message) {
    super(message);
  }

  public InvalidUserException(String message, Throwable cause) {
    super(message, cause);
  }
}
