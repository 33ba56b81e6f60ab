package com.solrator.toolkit.exceptions;

/**
 * Thrown when a URL names a protocol the toolkit cannot follow.
 */
public class UnknownURLProtocolException extends CertificationException {

  /**
   * A CertificationException, so certificate handlers catch an unfollowable URL too.
   */
  public UnknownURLProtocolException(String message) {
    super(message);
  }

  public UnknownURLProtocolException(String message, Throwable cause) {
    super(message, cause);
  }
}
