package com.solrator.toolkit.exceptions;

/**
 * Thrown when an LDAP URL cannot be parsed.
 */
public class LdapURLException extends Exception {

  /**
   * A checked Exception of its own; handlers of the other toolkit exceptions do not catch it.
   */
  public LdapURLException(String message) {
    super(message);
  }

  public LdapURLException(String message, Throwable cause) {
    super(message, cause);
  }
}
