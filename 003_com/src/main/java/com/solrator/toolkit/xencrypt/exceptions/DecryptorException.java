package com.solrator.toolkit.xencrypt.exceptions;

/**
 * Thrown when a document cannot be decrypted.
 * The message is taken from the exception message bundle by its id.
 */
public class DecryptorException extends EncryptionHandlerException {

  /**
   * As an EncryptionHandlerException, this is caught by any handler for that class or for
   * IXSILException.
   */
  public DecryptorException(String messageId) {
    super(messageId);
  }

  public DecryptorException(String messageId, Throwable wrappedThrowable) {
    super(messageId, wrappedThrowable);
  }

  public DecryptorException(String messageId, Object[] messageParameters) {
    super(messageId, messageParameters);
  }
}
