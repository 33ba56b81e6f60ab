package iaik.utils;

/** Signals an error that should not happen, such as a missing standard algorithm. */
public class InternalErrorException extends RuntimeException {

  public InternalErrorException(String message) {
    super(message);
  }

  public InternalErrorException(Throwable cause) {
    // The message is the cause's toString; a null cause gives a null message.
    super(cause == null ? null : cause.toString(), cause);
  }

  public InternalErrorException(String message, Throwable cause) {
    super(message, cause);
  }
}
