package iaik.asn1;

import java.io.IOException;
import java.io.OutputStream;

/** The ASN.1 BOOLEAN type. */
public class BOOLEAN extends ASN1Object {

  private boolean value;

  public BOOLEAN() {
    asnType = ASN.BOOLEAN;
  }

  public BOOLEAN(boolean value) {
    this();
    this.value = value;
  }

  public Object getValue() {
    return Boolean.valueOf(value);
  }

  public void setValue(Object v) {
    value = ((Boolean) v).booleanValue();
  }

  protected void encode(OutputStream os) throws IOException {
    // DER requires all ones (0xFF) for true.
    os.write(value ? 0xff : 0x00);
  }

  protected void decode(byte[] content) throws CodingException {
    if (content.length != 1)
      throw new CodingException("Invalid BOOLEAN encoding");
    // Any nonzero octet decodes as true, so non-DER encodings are also accepted.
    value = content[0] != 0;
  }
}
