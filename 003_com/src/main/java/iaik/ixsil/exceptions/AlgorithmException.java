package iaik.ixsil.exceptions;

/** An IXSILException of the Algorithm part; the message comes from the message bundle. */
public class AlgorithmException extends IXSILException {

  /**
   * messageId names the message in the bundle; the other forms add parameters for it and a wrapped
   * throwable.
   */
  public AlgorithmException(String messageId) {
    super(messageId);
  }

  public AlgorithmException(String messageId, Throwable wrappedThrowable) {
    super(messageId, wrappedThrowable);
  }

  public AlgorithmException(String messageId, Object[] parameters) {
    super(messageId, parameters);
  }

  public AlgorithmException(String messageId, Object[] parameters, Throwable wrappedThrowable) {
    super(messageId, parameters, wrappedThrowable);
  }
}
