package iaik.pkcs;

/** Thrown when a PKCS encoding cannot be parsed. */
public class PKCSParsingException extends PKCSException {

  /**
   * Callers catching PKCSException catch this as well.
   */
  public PKCSParsingException(String message) {
    super(message);
  }
}
