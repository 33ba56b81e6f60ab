package iaik.asn1;

import java.io.IOException;
import java.io.OutputStream;

/** The ASN.1 BIT STRING type; its value is the byte array holding the bits. */
public class BIT_STRING extends ASN1Object {

  private byte[] value = new byte[0];
  private int unusedBits;

  public BIT_STRING() {
    asnType = ASN.BIT_STRING;
  }

  public BIT_STRING(byte[] value) {
    this(value, 0);
  }

  public BIT_STRING(byte[] value, int unusedBits) {
    this();
    this.value = value;
    this.unusedBits = unusedBits;
  }

  /** Builds a bit string from named bits: bit i of the string is bits[i]. */
  public BIT_STRING(boolean[] bits) {
    this();
    int last = bits.length - 1;
    while (last >= 0 && !bits[last])
      last--;
    // One byte per 8 bits up to the last set bit; trailing false bits are dropped. Example:
    // {true,false,true,false} gives last 2, byte 0xA0 and 5 unused bits.
    value = new byte[(last + 8) / 8];
    for (int i = 0; i <= last; i++)
      if (bits[i])
        value[i / 8] |= (byte) (0x80 >>> (i % 8));
    unusedBits = (value.length * 8) - (last + 1);
  }

  /** Builds a bit string from a string of '0' and '1' characters. */
  public BIT_STRING(String binary) {
    this(toBits(binary));
  }

  private static boolean[] toBits(String binary) {
    boolean[] bits = new boolean[binary.length()];
    for (int i = 0; i < bits.length; i++)
      bits[i] = binary.charAt(i) == '1';
    return bits;
  }

  public Object getValue() {
    return value;
  }

  public void setValue(Object v) {
    value = (byte[]) v;
    // New bytes count as fully used; any earlier unused bit count is discarded.
    unusedBits = 0;
  }

  public int getUnusedBits() {
    return unusedBits;
  }

  /** Returns the bits as a string of '0' and '1' characters. */
  public String getBinaryString() {
    StringBuffer b = new StringBuffer();
    int n = value.length * 8 - unusedBits;
    for (int i = 0; i < n; i++)
      b.append((value[i / 8] & (0x80 >>> (i % 8))) != 0 ? '1' : '0');
    return b.toString();
  }

  protected void encode(OutputStream os) throws IOException {
    os.write(unusedBits);
    os.write(value);
  }

  protected void decode(byte[] content) throws CodingException {
    // The first content octet is the unused bit count, 0 to 7. An empty encoding lacks even that
    // octet.
    if (content.length == 0 || content[0] > 7 || content[0] < 0)
      throw new CodingException("Invalid BIT STRING encoding");
    unusedBits = content[0];
    value = new byte[content.length - 1];
    System.arraycopy(content, 1, value, 0, value.length);
  }

  public String toString() {
    return asnType + ": " + getBinaryString();
  }
}
