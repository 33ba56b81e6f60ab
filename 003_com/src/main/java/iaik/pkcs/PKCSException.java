package iaik.pkcs;

/** Thrown when a PKCS structure cannot be built or processed. */
public class PKCSException extends Exception {

  /**
   * Base of the PKCS exceptions here; PKCSParsingException narrows it to decoding failures.
   */
  public PKCSException(String message) {
    super(message);
  }
}
