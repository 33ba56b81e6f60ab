package iaik.asn1;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

/** The ASN.1 ENUMERATED type; its value is a BigInteger. */
public class ENUMERATED extends ASN1Object {

  private BigInteger value;

  public ENUMERATED() {
    asnType = ASN.ENUMERATED;
  }

  public ENUMERATED(int value) {
    this();
    this.value = BigInteger.valueOf(value);
  }

  public Object getValue() {
    return value;
  }

  public void setValue(Object v) {
    value = (BigInteger) v;
  }

  protected void encode(OutputStream os) throws IOException {
    // Two's complement, big-endian, minimal: 128 is written 0x00 0x80.
    os.write(value.toByteArray());
  }

  protected void decode(byte[] content) throws CodingException {
    // Zero content octets carry no value, so they are rejected.
    if (content.length == 0)
      throw new CodingException("Empty ENUMERATED encoding");
    value = new BigInteger(content);
  }
}
