package com.solrator.toolkit.xencrypt.exceptions;

/**
 * Thrown when a RetrievalMethod element cannot be followed.
 * The message is taken from the exception message bundle by its id.
 */
public class RetrievalMethodException extends EncryptionHandlerException {

  /**
   * As an EncryptionHandlerException, this is caught by any handler for that class or for
   * IXSILException.
   */
  public RetrievalMethodException(String messageId) {
    super(messageId);
  }

  public RetrievalMethodException(String messageId, Throwable wrappedThrowable) {
    super(messageId, wrappedThrowable);
  }

  public RetrievalMethodException(String messageId, Object[] messageParameters) {
    super(messageId, messageParameters);
  }
}
