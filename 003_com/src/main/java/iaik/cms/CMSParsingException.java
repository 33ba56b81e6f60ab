package iaik.cms;

/** Thrown when a CMS encoding cannot be parsed. */
public class CMSParsingException extends CMSException {

  public CMSParsingException(String message) {
    // Callers catching CMSException also catch these parse failures.
    super(message);
  }
}
