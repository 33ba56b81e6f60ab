package com.solrator.toolkit.xencrypt.exceptions;

/**
 * Thrown when an EncryptionMethod element is not well formed.
 * The message is taken from the exception message bundle by its id.
 */
public class EncryptionMethodException extends EncryptionHandlerException {

  /**
   * As an EncryptionHandlerException, this is caught by any handler for that class or for
   * IXSILException.
   */
  public EncryptionMethodException(String messageId) {
    super(messageId);
  }

  public EncryptionMethodException(String messageId, Throwable wrappedThrowable) {
    super(messageId, wrappedThrowable);
  }

  public EncryptionMethodException(String messageId, Object[] messageParameters) {
    super(messageId, messageParameters);
  }
}
