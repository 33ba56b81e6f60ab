package iaik.security.ssl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A handshake message: its type and its encoded body.
 */
abstract class HandshakeMessage {

  /** @return the handshake message type */
  abstract int getType();

  /** @return the encoded body */
  abstract byte[] getBody() throws IOException;

  /** Writes data behind its length in one byte. */
  static void write8(ByteArrayOutputStream out, byte[] data) {
    out.write(data.length);
    out.write(data, 0, data.length);
  }

  /** Writes data behind its length in two bytes. */
  static void write16(ByteArrayOutputStream out, byte[] data) {
    out.write(data.length >> 8);
    out.write(data.length);
    out.write(data, 0, data.length);
  }

  /** Writes data behind its length in three bytes. */
  static void write24(ByteArrayOutputStream out, byte[] data) {
    out.write(data.length >> 16);
    out.write(data.length >> 8);
    out.write(data.length);
    out.write(data, 0, data.length);
  }
}
