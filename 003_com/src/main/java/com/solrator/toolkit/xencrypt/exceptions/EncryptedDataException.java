package com.solrator.toolkit.xencrypt.exceptions;

/**
 * Thrown when an EncryptedData element cannot be built or processed.
 * The message is taken from the exception message bundle by its id.
 */
public class EncryptedDataException extends EncryptionHandlerException {

  /**
   * As an EncryptionHandlerException, this is caught by any handler for that class or for
   * IXSILException.
   */
  public EncryptedDataException(String messageId) {
    super(messageId);
  }

  public EncryptedDataException(String messageId, Throwable wrappedThrowable) {
    super(messageId, wrappedThrowable);
  }

  public EncryptedDataException(String messageId, Object[] messageParameters) {
    super(messageId, messageParameters);
  }
}
