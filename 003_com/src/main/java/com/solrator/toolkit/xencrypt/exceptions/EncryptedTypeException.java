package com.solrator.toolkit.xencrypt.exceptions;

/**
 * Thrown when an encrypted type element is not well formed.
 * The message is taken from the exception message bundle by its id.
 */
public class EncryptedTypeException extends EncryptionHandlerException {

  /**
   * As an EncryptionHandlerException, this is caught by any handler for that class or for
   * IXSILException.
   */
  public EncryptedTypeException(String messageId) {
    super(messageId);
  }

  public EncryptedTypeException(String messageId, Throwable wrappedThrowable) {
    super(messageId, wrappedThrowable);
  }

  public EncryptedTypeException(String messageId, Object[] messageParameters) {
    super(messageId, messageParameters);
  }
}
