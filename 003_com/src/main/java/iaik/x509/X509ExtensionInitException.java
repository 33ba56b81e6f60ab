package iaik.x509;

/** Thrown when an X.509 extension cannot be built from its encoding. */
public class X509ExtensionInitException extends X509ExtensionException {

  public X509ExtensionInitException() {
    super();
  }

  /**
   * As a subclass, it is also caught by handlers for X509ExtensionException.
   */
  public X509ExtensionInitException(String message) {
    super(message);
  }
}
