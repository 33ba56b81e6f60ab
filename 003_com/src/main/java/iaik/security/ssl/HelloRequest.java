package iaik.security.ssl;

/** The HelloRequest message: the server asks the client for a new handshake. */
class HelloRequest extends HandshakeMessage {

  int getType() {
    return 0;
  }

  /**
   * There is no body; only the type and a zero length go out.
   */
  byte[] getBody() {
    return new byte[0];
  }
}
