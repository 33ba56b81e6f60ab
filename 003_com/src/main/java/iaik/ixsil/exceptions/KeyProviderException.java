package iaik.ixsil.exceptions;

/** An IXSILException of the KeyProvider part; the message comes from the message bundle. */
public class KeyProviderException extends IXSILException {

  /**
   * messageId names the key provider message in the bundle; the other forms add parameters and a
   * wrapped throwable.
   */
  public KeyProviderException(String messageId) {
    super(messageId);
  }

  public KeyProviderException(String messageId, Throwable wrappedThrowable) {
    super(messageId, wrappedThrowable);
  }

  public KeyProviderException(String messageId, Object[] parameters) {
    super(messageId, parameters);
  }

  public KeyProviderException(String messageId, Object[] parameters, Throwable wrappedThrowable) {
    super(messageId, parameters, wrappedThrowable);
  }
}
