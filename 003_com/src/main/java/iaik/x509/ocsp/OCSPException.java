package iaik.x509.ocsp;

/** Thrown when an OCSP request or response cannot be built or processed. */
public class OCSPException extends Exception {

  /**
   * Carries only a message. Where the shown code wraps another exception, it copies just that
   * exception's message.
   */
  public OCSPException(String message) {
    super(message);
  }
}
