package com.solrator.toolkit.xencrypt.exceptions;

/**
 * Thrown when a reference of a reference list is not well formed.
 * The message is taken from the exception message bundle by its id.
 */
public class ReferenceException extends EncryptionHandlerException {

  /**
   * As an EncryptionHandlerException, this is caught by any handler for that class or for
   * IXSILException.
   */
  public ReferenceException(String messageId) {
    super(messageId);
  }

  public ReferenceException(String messageId, Throwable wrappedThrowable) {
    super(messageId, wrappedThrowable);
  }

  public ReferenceException(String messageId, Object[] messageParameters) {
    super(messageId, messageParameters);
  }
}
