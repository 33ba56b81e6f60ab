package iaik.ixsil.exceptions;

/** An IXSILException of the Reference part; the message comes from the message bundle. */
public class ReferenceException extends IXSILException {

  /**
   * messageId names the message in the bundle; the other forms add parameters for it and a wrapped
   * throwable.
   */
  public ReferenceException(String messageId) {
    super(messageId);
  }

  public ReferenceException(String messageId, Throwable wrappedThrowable) {
    super(messageId, wrappedThrowable);
  }

  public ReferenceException(String messageId, Object[] parameters) {
    super(messageId, parameters);
  }

  public ReferenceException(String messageId, Object[] parameters, Throwable wrappedThrowable) {
    super(messageId, parameters, wrappedThrowable);
  }
}
