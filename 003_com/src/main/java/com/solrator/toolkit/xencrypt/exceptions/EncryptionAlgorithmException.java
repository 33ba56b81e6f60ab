package com.solrator.toolkit.xencrypt.exceptions;

/**
 * Thrown when an encryption or key wrap algorithm fails.
 * The message is taken from the exception message bundle by its id.
 */
public class EncryptionAlgorithmException extends EncryptionHandlerException {

  /**
   * As an EncryptionHandlerException, this is caught by any handler for that class or for
   * IXSILException.
   */
  public EncryptionAlgorithmException(String messageId) {
    super(messageId);
  }

  public EncryptionAlgorithmException(String messageId, Throwable wrappedThrowable) {
    super(messageId, wrappedThrowable);
  }

  public EncryptionAlgorithmException(String messageId, Object[] messageParameters) {
    super(messageId, messageParameters);
  }
}
