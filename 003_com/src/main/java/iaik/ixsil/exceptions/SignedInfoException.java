package iaik.ixsil.exceptions;

/** An IXSILException of the SignedInfo part; the message comes from the message bundle. */
public class SignedInfoException extends IXSILException {

  /**
   * messageId names the message in the bundle; the other forms add parameters for it and a wrapped
   * throwable.
   */
  public SignedInfoException(String messageId) {
    super(messageId);
  }

  public SignedInfoException(String messageId, Throwable wrappedThrowable) {
    super(messageId, wrappedThrowable);
  }

  public SignedInfoException(String messageId, Object[] parameters) {
    super(messageId, parameters);
  }

  public SignedInfoException(String messageId, Object[] parameters, Throwable wrappedThrowable) {
    super(messageId, parameters, wrappedThrowable);
  }
}
