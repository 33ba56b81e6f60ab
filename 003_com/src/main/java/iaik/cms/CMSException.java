package iaik.cms;

/** Thrown when a CMS structure cannot be built or processed. */
public class CMSException extends Exception {

  public CMSException(String message) {
    // Only the message is kept; no cause is attached.
    super(message);
  }
}
