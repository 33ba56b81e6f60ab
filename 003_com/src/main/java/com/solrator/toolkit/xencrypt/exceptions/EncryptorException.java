package com.solrator.toolkit.xencrypt.exceptions;

/**
 * Thrown when a document cannot be encrypted.
 * The message is taken from the exception message bundle by its id.
 */
public class EncryptorException extends EncryptionHandlerException {

  /**
   * As an EncryptionHandlerException, this is caught by any handler for that class or for
   * IXSILException.
   */
  public EncryptorException(String messageId) {
    super(messageId);
  }

  public EncryptorException(String messageId, Throwable wrappedThrowable) {
    super(messageId, wrappedThrowable);
  }

  public EncryptorException(String messageId, Object[] messageParameters) {
    super(messageId, messageParameters);
  }
}
