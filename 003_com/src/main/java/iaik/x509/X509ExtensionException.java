package iaik.x509;

/** Thrown when an X.509 extension cannot be handled. */
public class X509ExtensionException extends Exception {

  /**
   * Used where no detail is available; getMessage then returns null.
   */
  public X509ExtensionException() {
    super();
  }

  public X509ExtensionException(String message) {
    super(message);
  }
}
