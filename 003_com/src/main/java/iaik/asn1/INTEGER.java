package iaik.asn1;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

/** The ASN.1 INTEGER type; its value is a BigInteger. */
public class INTEGER extends ASN1Object {

  private BigInteger value;

  public INTEGER() {
    asnType = ASN.INTEGER;
  }

  public INTEGER(int value) {
    this(BigInteger.valueOf(value));
  }

  public INTEGER(BigInteger value) {
    this();
    this.value = value;
  }

  public Object getValue() {
    return value;
  }

  public void setValue(Object v) {
    value = (BigInteger) v;
  }

  protected void encode(OutputStream os) throws IOException {
    // Two's complement, big-endian, minimal: -1 is written 0xff and 255 as 0x00 0xff.
    os.write(value.toByteArray());
  }

  protected void decode(byte[] content) throws CodingException {
    if (content.length == 0)
      throw new CodingException("Empty INTEGER encoding");
    value = new BigInteger(content);
  }

  public String toString() {
    return asnType + ": " + value;
  }
}
