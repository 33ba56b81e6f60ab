package com.solrator.toolkit.xencrypt.exceptions;

/**
 * Thrown when the cipher data of an encrypted element cannot be read.
 * The message is taken from the exception message bundle by its id.
 */
public class CipherDataException extends EncryptionHandlerException {

  /**
   * As an EncryptionHandlerException, this is caught by any handler for that class or for
   * IXSILException.
   */
  public CipherDataException(String messageId) {
    super(messageId);
  }

  public CipherDataException(String messageId, Throwable wrappedThrowable) {
    super(messageId, wrappedThrowable);
  }

  public CipherDataException(String messageId, Object[] messageParameters) {
    super(messageId, messageParameters);
  }
}
