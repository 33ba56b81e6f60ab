package iaik.asn1;

/**
 * Thrown when an ASN.1 structure cannot be encoded or decoded.
 */
public class CodingException extends Exception {

  public CodingException() {
    super();
  }

  public CodingException(String message) {
    super(message);
  }

  /**
   * Keeps the cause, as when a stream error is rethrown during decoding.
   */
  public CodingException(String message, Throwable cause) {
    super(message, cause);
  }
}
