package iaik.utils;

import java.io.IOException;

/** Thrown for data that is not valid Base64. */
public class Base64Exception extends IOException {

  /**
   * An IOException, so stream classes can throw it from their read methods.
   */
  public Base64Exception() {
    super();
  }

  public Base64Exception(String message) {
    super(message);
  }
}
