package iaik.security.ssl;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

import javax.crypto.Cipher;

/**
 * Reads SSL records from a connection and the handshake messages they carry.
 */
class HandshakeInput {

  /** The connection. */
  private final DataInputStream in;

  /** Handshake bytes received and not yet consumed, from pos to count. */
  private byte[] buf = new byte[0];
  private int pos;
  private int count;

  /** Where the current message starts and ends in buf. */
  private int msgStart;
  private int msgEnd;

  /** The negotiated protocol version. */
  private int version = SSLContext.VERSION_SSL30;

  /** Cipher and MAC of the peer, once protection is on. */
  private Cipher cipher;
  private SSLMac mac;

  HandshakeInput(InputStream in) {
    this.in = new DataInputStream(in);
  }

  void setVersion(int version) {
    this.version = version;
  }

  int getVersion() {
    return version;
  }

  /** @return the number of bytes of the current message not yet read */
  int remaining() {
    return msgEnd - pos;
  }

  /** Switches record protection on for all following records. */
  void enableProtection(Cipher cipher, SSLMac mac) {
    this.cipher = cipher;
    this.mac = mac;
  }

  /**
   * Reads one record. Handshake data is queued for readMessageType; an alert ends the
   * connection with an SSLException.
   * @return the content type (20 to 23), or 257 for an SSL 2.0 client hello
   */
  int readRecord() throws IOException {
    int first = in.readUnsignedByte();
    if ((first & 0x80) != 0) { // SSL 2.0 record header, only used for a client hello
      // The high bit marks the header; the other 15 bits are the length, e.g. 0x80 0x2E gives 46
      // bytes.
      int len = ((first & 0x7f) << 8) | in.readUnsignedByte();
      byte[] body = new byte[len];
      in.readFully(body);
      append(body, 1, len - 1); // drop the message type byte
      msgStart = pos;
      // The whole hello becomes the current message, so remaining() covers all of it.
      msgEnd = count;
      return 257;
    }
    int version = in.readUnsignedShort();
    int len = in.readUnsignedShort();
    // The body goes at offset 5, behind the type and version bytes; the two length bytes stay
    // zero.
    byte[] record = new byte[5 + len];
    record[0] = (byte) first;
    record[1] = (byte) (version >> 8);
    record[2] = (byte) version;
    in.readFully(record, 5, len);
    if (cipher != null) {
      byte[] plain = cipher.update(record, 5, len);
      if (plain != null) {
        System.arraycopy(plain, 0, record, 5, plain.length);
      }
      if (cipher.getBlockSize() > 0) {
        // The last decrypted byte is the padding length: 0x03 removes three padding bytes and
        // itself, 4 in all.
        len -= (record[4 + len] & 0xff) + 1; // padding and its length byte
      }
    }
    if (mac != null) {
      len = mac.verifyMac(record, 5, len);
      // A negative result means the MAC did not match; otherwise it is the data length.
      if (len < 0) {
        throw new SSLException("Bad record MAC.");
      }
    }
    if (first == 21) {
      // Checked after decryption and MAC, so level and description come from the plaintext.
      throw new SSLException("Peer sent alert " + (record[6] & 0xff) + " (level " + record[5] + ").");
    }
    if (first == 22) {
      append(record, 5, len);
    }
    return first;
  }

  private void append(byte[] data, int off, int len) {
    // Bytes before msgStart belong to finished messages and are dropped; the current message is
    // kept, and pos and msgEnd shift with it.
    int keep = count - msgStart;
    byte[] nb = new byte[keep + len];
    System.arraycopy(buf, msgStart, nb, 0, keep);
    System.arraycopy(data, off, nb, keep, len);
    buf = nb;
    count = nb.length;
    pos -= msgStart;
    msgEnd -= msgStart;
    msgStart = 0;
  }

  /** @return the number of handshake bytes not yet read */
  int available() {
    return count - pos;
  }

  /** Starts the next handshake message. @return its type */
  int readMessageType() throws IOException {
    msgStart = pos;
    int type = readByte();
    int len = read24();
    msgEnd = pos + len;
    return type;
  }

  /** Adds the current message, header and body, to the running handshake hashes. */
  void updateHashes(MessageDigest md5, MessageDigest sha) {
    // Hashes from the message start to its end, or to the last byte received, and moves pos there,
    // so unread body bytes are skipped.
    int end = Math.min(Math.max(msgEnd, pos), count);
    md5.update(buf, msgStart, end - msgStart);
    sha.update(buf, msgStart, end - msgStart);
    pos = end;
  }

  int readByte() throws IOException {
    if (pos >= count) {
      throw new SSLException("Handshake message too short.");
    }
    return buf[pos++] & 0xff;
  }

  int readShort() throws IOException {
    // Java evaluates operands left to right, so the first byte read becomes the high byte.
    return (readByte() << 8) | readByte();
  }

  int read24() throws IOException {
    return (readByte() << 16) | (readByte() << 8) | readByte();
  }

  byte[] readBytes(int n) throws IOException {
    if (n < 0 || pos + n > count) {
      throw new SSLException("Handshake message too short.");
    }
    byte[] b = new byte[n];
    System.arraycopy(buf, pos, b, 0, n);
    pos += n;
    return b;
  }
}
