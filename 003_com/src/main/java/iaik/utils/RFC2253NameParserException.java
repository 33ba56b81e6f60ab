package iaik.utils;

/** Thrown for a string that is not a valid RFC 2253 distinguished name. */
public class RFC2253NameParserException extends Exception {

  /**
   * A checked exception, so callers of parse must handle a malformed name.
   */
  public RFC2253NameParserException(String message) {
    super(message);
  }
}
