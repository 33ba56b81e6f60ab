package iaik.asn1;

import java.io.OutputStream;

/** The ASN.1 NULL type. */
public class NULL extends ASN1Object {

  public NULL() {
    asnType = ASN.NULL;
  }

  public Object getValue() {
    return null;
  }

  /**
   * NULL has no value; anything given is ignored.
   */
  public void setValue(Object v) {
  }

  protected void encode(OutputStream os) {
  }

  protected void decode(byte[] content) throws CodingException {
    // The content of a NULL must be empty.
    if (content.length != 0)
      throw new CodingException("Invalid NULL encoding");
  }

  public String toString() {
    return "NULL";
  }
}
