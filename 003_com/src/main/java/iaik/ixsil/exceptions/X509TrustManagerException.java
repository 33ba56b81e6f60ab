package iaik.ixsil.exceptions;

/** An IXSILException of the X509TrustManager part; the message comes from the message bundle. */
public class X509TrustManagerException extends IXSILException {

  /**
   * messageId names the trust manager message in the bundle; the other forms add parameters and a
   * wrapped throwable.
   */
  public X509TrustManagerException(String messageId) {
    super(messageId);
  }

  public X509TrustManagerException(String messageId, Throwable wrappedThrowable) {
    super(messageId, wrappedThrowable);
  }

  public X509TrustManagerException(String messageId, Object[] parameters) {
    super(messageId, parameters);
  }

  public X509TrustManagerException(String messageId, Object[] parameters, Throwable wrappedThrowable) {
    super(messageId, parameters, wrappedThrowable);
  }
}
