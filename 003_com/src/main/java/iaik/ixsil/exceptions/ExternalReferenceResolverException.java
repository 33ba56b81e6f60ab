package iaik.ixsil.exceptions;

/** An IXSILException of the ExternalReferenceResolver part; the message comes from the message bundle. */
public class ExternalReferenceResolverException extends IXSILException {

  /**
   * messageId names the resolver message in the bundle; the other forms add parameters for it and
   * a wrapped throwable.
   */
  public ExternalReferenceResolverException(String messageId) {
    super(messageId);
  }

  public ExternalReferenceResolverException(String messageId, Throwable wrappedThrowable) {
    super(messageId, wrappedThrowable);
  }

  public ExternalReferenceResolverException(String messageId, Object[] parameters) {
    super(messageId, parameters);
  }

  public ExternalReferenceResolverException(String messageId, Object[] parameters, Throwable wrappedThrowable) {
    super(messageId, parameters, wrappedThrowable);
  }
}
