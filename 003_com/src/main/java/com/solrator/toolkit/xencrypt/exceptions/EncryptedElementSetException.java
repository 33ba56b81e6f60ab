package com.solrator.toolkit.xencrypt.exceptions;

/**
 * Thrown when a set of elements to encrypt cannot be built.
 * The message is taken from the exception message bundle by its id.
 */
public class EncryptedElementSetException extends EncryptionHandlerException {

  /**
   * As an EncryptionHandlerException, this is caught by any handler for that class or for
   * IXSILException.
   */
  public EncryptedElementSetException(String messageId) {
    super(messageId);
  }

  public EncryptedElementSetException(String messageId, Throwable wrappedThrowable) {
    super(messageId, wrappedThrowable);
  }

  public EncryptedElementSetException(String messageId, Object[] messageParameters) {
    super(messageId, messageParameters);
  }
}
