package iaik.security.ssl;

import java.io.IOException;
import java.security.MessageDigest;

/** The Finished message: the hash over the handshake, proving both sides saw the same. */
class Finished extends HandshakeMessage {

  private final byte[] verifyData;

  Finished(byte[] verifyData) {
    this.verifyData = verifyData;
  }

  /** Reads a Finished message: 36 bytes in SSL 3.0, 12 in TLS. */
  Finished(HandshakeInput input) throws IOException {
    // 36 bytes is MD5 plus SHA-1 output (16 + 20); TLS sends 12 bytes of PRF output.
    verifyData = input.readBytes((input.getVersion() == SSLContext.VERSION_SSL30) ? 36 : 12);
  }

  /** @return true if the message holds the expected hash */
  boolean verify(byte[] expected) {
    // A length mismatch gives false.
    return MessageDigest.isEqual(verifyData, expected);
  }

  int getType() {
    return 20;
  }

  byte[] getBody() {
    return verifyData;
  }
}
