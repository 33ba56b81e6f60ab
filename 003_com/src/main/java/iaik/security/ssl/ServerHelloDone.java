package iaik.security.ssl;

/** The ServerHelloDone message: the server's first flight is complete. */
class ServerHelloDone extends HandshakeMessage {

  int getType() {
    return 14;
  }

  byte[] getBody() {
    // ServerHelloDone has an empty body; the type alone carries it.
    return new byte[0];
  }
}
