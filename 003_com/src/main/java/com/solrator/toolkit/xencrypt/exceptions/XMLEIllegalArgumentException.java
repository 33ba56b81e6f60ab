package com.solrator.toolkit.xencrypt.exceptions;

import iaik.ixsil.exceptions.IXSILRuntimeException;

/**
 * Thrown when an argument is not allowed.
 * The message is taken from the exception message bundle by its id.
 */
public class XMLEIllegalArgumentException extends IXSILRuntimeException {

  /**
   * Unchecked, since it extends IXSILRuntimeException, so methods throwing it need not declare it.
   */
  public XMLEIllegalArgumentException(String messageId) {
    super(messageId);
  }

  public XMLEIllegalArgumentException(String messageId, Throwable wrappedThrowable) {
    super(messageId, wrappedThrowable);
  }

  public XMLEIllegalArgumentException(String messageId, Object[] messageParameters) {
    super(messageId, messageParameters);
  }
}
