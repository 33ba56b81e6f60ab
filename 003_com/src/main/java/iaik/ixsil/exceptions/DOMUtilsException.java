package iaik.ixsil.exceptions;

/** An IXSILException of the DOMUtils part; the message comes from the message bundle. */
public class DOMUtilsException extends IXSILException {

  /**
   * messageId names the message in the bundle; the other forms add parameters for it and a wrapped
   * throwable.
   */
  public DOMUtilsException(String messageId) {
    super(messageId);
  }

  public DOMUtilsException(String messageId, Throwable wrappedThrowable) {
    super(messageId, wrappedThrowable);
  }

  public DOMUtilsException(String messageId, Object[] parameters) {
    super(messageId, parameters);
  }

  public DOMUtilsException(String messageId, Object[] parameters, Throwable wrappedThrowable) {
    super(messageId, parameters, wrappedThrowable);
  }
}
