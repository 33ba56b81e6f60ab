package iaik.asn1;

import java.io.IOException;
import java.io.OutputStream;

/** A primitive universal type this coder does not interpret; it keeps the content octets. */
public class UNKNOWN extends ASN1Object {

  private byte[] value;

  /**
   * The tag is taken as given, and the content octets are kept as the same array, not a copy.
   */
  UNKNOWN(int tag, byte[] content) {
    asnType = new ASN(tag, "UNKNOWN");
    value = content;
  }

  public Object getValue() {
    return value;
  }

  /**
   * Throws ClassCastException unless v is a byte[].
   */
  public void setValue(Object v) {
    value = (byte[]) v;
  }

  /**
   * Writes the stored octets back unchanged.
   */
  protected void encode(OutputStream os) throws IOException {
    os.write(value);
  }

  protected void decode(byte[] content) {
    value = content;
  }
}
