package iaik.security.ssl;

import java.io.IOException;

/**
 * Signals an error of the SSL/TLS protocol: a failed handshake, a rejected peer, an alert.
 */
public class SSLException extends IOException {

  /**
   * Creates an SSLException with the given message.
   * @param message the detail message
   */
  public SSLException(String message) {
    // An IOException, so stream and socket methods can throw it without declaring more.
    super(message);
  }

  /**
   * Creates an SSLException with the given message and cause.
   * @param message the detail message
   * @param cause the exception that caused this one
   */
  public SSLException(String message, Throwable cause) {
    super(message, cause);
  }
}
