package com.solrator.toolkit.xencrypt.exceptions;

/**
 * Thrown when a data reference cannot be resolved.
 * The message is taken from the exception message bundle by its id.
 */
public class DataReferenceException extends EncryptionHandlerException {

  /**
   * As an EncryptionHandlerException, this is caught by any handler for that class or for
   * IXSILException.
   */
  public DataReferenceException(String messageId) {
    super(messageId);
  }

  public DataReferenceException(String messageId, Throwable wrappedThrowable) {
    super(messageId, wrappedThrowable);
  }

  public DataReferenceException(String messageId, Object[] messageParameters) {
    super(messageId, messageParameters);
  }
}
