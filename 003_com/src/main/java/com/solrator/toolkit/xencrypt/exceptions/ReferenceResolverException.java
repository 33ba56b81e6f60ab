package com.solrator.toolkit.xencrypt.exceptions;

/**
 * Thrown when an identifier cannot be resolved in the document.
 * The message is taken from the exception message bundle by its id.
 */
public class ReferenceResolverException extends EncryptionHandlerException {

  public ReferenceResolverException() {
    // The cast selects the one-argument String constructor, so this exception carries a null
    // message id.
    super((String) null);
  }

  public ReferenceResolverException(String messageId) {
    super(messageId);
  }

  public ReferenceResolverException(String messageId, Throwable wrappedThrowable) {
    super(messageId, wrappedThrowable);
  }

  public ReferenceResolverException(String messageId, Object[] messageParameters) {
    super(messageId, messageParameters);
  }
}
