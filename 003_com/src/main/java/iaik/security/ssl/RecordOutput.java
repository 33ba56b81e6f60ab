package iaik.security.ssl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.crypto.Cipher;

/**
 * Writes SSL records to a connection: data is collected under the current record type and
 * sent as records of that type, protected once protection is on.
 */
class RecordOutput {

  private final OutputStream out;

  /** Data not yet sent, of type recordType. */
  private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
  /**
   * Starts at 22 (handshake), so data written before any setRecordType call goes out as handshake
   * records.
   */
  private int recordType = 22;
  private int version = SSLContext.VERSION_SSL30;

  /** The protection of sent records, once on. */
  private Cipher cipher;
  private SSLMac mac;
  private CompressionMethod compression;

  RecordOutput(OutputStream out) {
    this.out = out;
  }

  void setVersion(int version) {
    this.version = version;
  }

  int getRecordType() {
    return recordType;
  }

  /** Sets the type of the data written next; data of the former type is sent first. */
  void setRecordType(int type) throws IOException {
    if (type != recordType) {
      // Sends the buffered bytes first, so no bytes are sent under a type they were not written
      // with.
      flush();
      recordType = type;
    }
  }

  void write(byte[] data) {
    buffer.write(data, 0, data.length);
  }

  /** Queues a change_cipher_spec message. */
  void sendChangeCipherSpec(int value) throws IOException {
    setRecordType(20);
    buffer.write(value);
  }

  /** Sends an alert at once. */
  void sendAlert(int level, int description) throws IOException {
    // Data of the former type is sent before the alert by setRecordType.
    int type = recordType;
    setRecordType(21);
    buffer.write(level);
    buffer.write(description);
    flush();
    // The buffer is empty after flush, so the former type can be restored directly without mixing
    // data.
    recordType = type;
  }

  /**
   * Protects the following records.
   * @param cipher the bulk cipher, null for none
   * @param mac the MAC, null for none
   * @param cipherParameters the bulk cipher and MAC of the suite, like "3DES_EDE_CBC_SHA"
   * @param compression the compression method
   */
  void enableProtection(Cipher cipher, SSLMac mac, String cipherParameters, CompressionMethod compression)
    throws IOException {
    // Data buffered so far goes out under the old protection, before the new cipher and MAC apply.
    flush();
    // A missing cipher is accepted only for suites whose parameters start with "NULL";
    // "3DES_EDE_CBC_SHA" with a null cipher throws. cipherParameters must not be null.
    if (cipher == null && !cipherParameters.startsWith("NULL")) {
      throw new SSLException("No cipher for " + cipherParameters);
    }
    this.cipher = cipher;
    this.mac = mac;
    this.compression = compression;
  }

  /** Sends the collected data as records (at most 16384 bytes each). */
  void flush() throws IOException {
    // With an empty buffer no record is written, but the stream is still flushed.
    byte[] data = buffer.toByteArray();
    buffer.reset();
    // Splits into records of at most 16384 bytes: 40000 bytes go out as 16384, 16384 and 7232.
    for (int off = 0; off < data.length; off += 16384) {
      writeRecord(data, off, Math.min(16384, data.length - off));
    }
    out.flush();
  }

  private void writeRecord(byte[] data, int off, int len) throws IOException {
    int macSize = (mac == null) ? 0 : mac.getMacSize();
    int blockSize = (cipher == null) ? 0 : cipher.getBlockSize();
    // Room for header, data, MAC and padding: length 100, MAC 20, block 8 gives 5 + 100 + 20 + 8 +
    // 1 = 134 bytes.
    byte[] record = new byte[5 + len + macSize + blockSize + 1];
    record[0] = (byte) recordType;
    // High byte first: 0x301 is written as 3, 1.
    record[1] = (byte) (version >> 8);
    record[2] = (byte) version;
    System.arraycopy(data, off, record, 5, len);
    // Compresses in place; the result must fit where the data was.
    if (compression != null) {
      // the null compression leaves the data where it is
      len = compression.compress(record, 5, len, record, 5);
    }
    if (mac != null) {
      len = mac.appendMac(record, 5, len);
    }
    if (blockSize > 0) {
      // Pad plus the pad-length byte make len a multiple of the block: len 125, block 8 gives pad
      // 2 and len 128; len 120 gives pad 7 and len 128.
      int pad = blockSize - 1 - len % blockSize;
      for (int i = 0; i <= pad; i++) {
        record[5 + len + i] = (byte) pad;
      }
      len += pad + 1;
    }
    if (cipher != null) {
      // update, not doFinal, keeps the cipher's state running from one record to the next.
      byte[] enc = cipher.update(record, 5, len);
      System.arraycopy(enc, 0, record, 5, enc.length);
    }
    // Written after protection, so the length counts MAC and padding.
    record[3] = (byte) (len >> 8);
    record[4] = (byte) len;
    out.write(record, 0, 5 + len);
  }
}
