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

  /** @return the value as unsigned big-endian bytes, without a leading zero */
  static byte[] unsigned(java.math.BigInteger value) {
    byte[] b = value.toByteArray();
    // BigInteger adds a zero sign byte when the top bit is set: 255 gives 00 FF, sent as FF. Zero
    // stays a single 00 byte.
    return (b.length > 1 && b[0] == 0) ? HandshakeProtocol.part(b, 1, b.length - 1) : b;
  }

  /** Writes data behind its length in one byte. */
  static void write8(ByteArrayOutputStream out, byte[] data) {
    // write keeps only the low 8 bits, so data must be under 256 bytes; write16 and write24 need
    // under 65536 and 2^24.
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
