package com.solrator.toolkit.xencrypt.exceptions;

import iaik.ixsil.exceptions.IXSILException;

/**
 * Thrown when a document cannot be parsed or prepared for encryption.
 * The message is taken from the exception message bundle by its id.
 */
public class EncryptionHandlerException extends IXSILException {

  /**
   * Checked, through IXSILException. Every exception in this package extends this class, except
   * the two runtime exceptions.
   */
  public EncryptionHandlerException(String messageId) {
    super(messageId);
  }

  public EncryptionHandlerException(String messageId, Throwable wrappedThrowable) {
    super(messageId, wrappedThrowable);
  }

  public EncryptionHandlerException(String messageId, Object[] messageParameters) {
    super(messageId, messageParameters);
  }
}
