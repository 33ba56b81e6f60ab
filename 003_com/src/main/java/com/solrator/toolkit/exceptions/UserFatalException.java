package com.solrator.toolkit.exceptions;

/**
 * Thrown when an operation on a user's credentials fails.
 */
public class UserFatalException extends Exception {

  public UserFatalException(String message) {
    super(message);
  }

  public UserFatalException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * Returns the message of this exception followed by the messages of its causes, each on its
   * own line: the whole story of the failure in one string.
   */
  public String getMessageChain() {
    // A null message shows as "null"; a cause without a message adds its toString. Example: "Login
    // failed" caused by an IOException "timeout" gives "Login failed\ntimeout".
    StringBuffer chain = new StringBuffer(String.valueOf(getMessage()));
    for (Throwable t = getCause(); t != null && t != t.getCause(); t = t.getCause())
      chain.append('\n').append(t.getMessage() != null ? t.getMessage() : t.toString());
    return chain.toString();
  }
}
