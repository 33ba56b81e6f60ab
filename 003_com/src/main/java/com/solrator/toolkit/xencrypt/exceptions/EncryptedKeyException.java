package com.solrator.toolkit.xencrypt.exceptions;

/**
 * Thrown when an EncryptedKey element cannot be built or processed.
 * The message is taken from the exception message bundle by its id.
 */
public class EncryptedKeyException extends EncryptionHandlerException {

  /**
   * As an EncryptionHandlerException, this is caught by any handler for that class or for
   * IXSILException.
   */
  public EncryptedKeyException(String messageId) {
    super(messageId);
  }

  public EncryptedKeyException(String messageId, Throwable wrappedThrowable) {
    super(messageId, wrappedThrowable);
  }

  public EncryptedKeyException(String messageId, Object[] messageParameters) {
    super(messageId, messageParameters);
  }
}
