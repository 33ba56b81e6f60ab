package iaik.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The ASN.1 OCTET STRING type. A value given as an InputStream with a positive block size is
 * encoded in the constructed, indefinite length form, one segment per block.
 */
public class OCTET_STRING extends ASN1Object {

  private byte[] value;
  private InputStream stream;
  private int blockSize;

  public OCTET_STRING() {
    asnType = ASN.OCTET_STRING;
    value = new byte[0];
  }

  public OCTET_STRING(byte[] value) {
    this();
    this.value = value;
  }

  public OCTET_STRING(InputStream stream, int blockSize) {
    this();
    this.stream = stream;
    setBlockSize(blockSize);
  }

  public void setBlockSize(int blockSize) {
    this.blockSize = blockSize;
    // A positive block size selects the constructed, indefinite length form; zero or less the
    // primitive form.
    constructed = blockSize > 0;
    indefinite_length = blockSize > 0;
  }

  public Object getValue() {
    return getWholeValue();
  }

  /** Returns the whole value; a stream given to the constructor is read to its end. */
  public byte[] getWholeValue() {
    if (stream != null) {
      try {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // The stream is read once and its content kept, so later calls return the same array.
        for (int n; (n = stream.read(buf)) > 0;)
          b.write(buf, 0, n);
        value = b.toByteArray();
        stream = null;
      } catch (IOException ex) {
        throw new IllegalStateException("Error reading OCTET STRING value: " + ex.getMessage());
      }
    }
    return value;
  }

  public void setValue(Object v) {
    value = (byte[]) v;
    stream = null;
  }

  protected void encode(OutputStream os) throws IOException {
    if (!constructed) {
      os.write(getWholeValue());
      return;
    }
    InputStream in = (stream != null) ? stream : new java.io.ByteArrayInputStream(value);
    // read may return less than asked, so octets collect until a block is full. Example: 10000
    // octets with block size 4096 give segments of 4096, 4096 and 1808.
    byte[] block = new byte[blockSize];
    int filled = 0;
    for (int n; (n = in.read(block, filled, blockSize - filled)) > 0;) {
      filled += n;
      if (filled == blockSize) {
        writeSegment(os, block, filled);
        filled = 0;
      }
    }
    if (filled > 0)
      writeSegment(os, block, filled);
    // The stream is used up and can be read only once.
    stream = null;
  }

  private static void writeSegment(OutputStream os, byte[] b, int len) throws IOException {
    // Each segment is a primitive OCTET STRING with a definite length.
    os.write(0x04);
    DerCoder.writeLength(os, len);
    os.write(b, 0, len);
  }

  protected void decode(byte[] content) {
    // The array is kept as given, not copied.
    value = content;
  }

  public String toString() {
    // Does not read a stream, so printing never consumes it.
    byte[] v = (stream != null) ? null : value;
    return asnType + ": " + (v == null ? "(stream)" : v.length + " bytes");
  }
}
