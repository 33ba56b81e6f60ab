package iaik.ixsil.exceptions;

/** An IXSILException of the URI part; the message comes from the message bundle. */
public class URIException extends IXSILException {

  /**
   * messageId names the message in the bundle; the other forms add parameters and a wrapped
   * throwable.
   */
  public URIException(String messageId) {
    super(messageId);
  }

  public URIException(String messageId, Throwable wrappedThrowable) {
    super(messageId, wrappedThrowable);
  }

  public URIException(String messageId, Object[] parameters) {
    super(messageId, parameters);
  }

  public URIException(String messageId, Object[] parameters, Throwable wrappedThrowable) {
    super(messageId, parameters, wrappedThrowable);
  }
}
