package com.solrator.toolkit.xencrypt.exceptions;

import iaik.ixsil.exceptions.IXSILRuntimeException;

/**
 * Thrown on an unexpected failure of the XML encryption library.
 * The message is taken from the exception message bundle by its id.
 */
public class XMLERuntimeException extends IXSILRuntimeException {

  /**
   * Unchecked, since it extends IXSILRuntimeException, so methods throwing it need not declare it.
   */
  public XMLERuntimeException(String messageId) {
    super(messageId);
  }

  public XMLERuntimeException(String messageId, Throwable wrappedThrowable) {
    super(messageId, wrappedThrowable);
  }

  public XMLERuntimeException(String messageId, Object[] messageParameters) {
    super(messageId, messageParameters);
  }
}
