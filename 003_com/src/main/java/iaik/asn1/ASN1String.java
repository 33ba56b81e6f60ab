package iaik.asn1;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** The base of the ASN.1 character string types; the value is a String. */
public abstract class ASN1String extends ASN1Object {

  /**
   * Empty rather than null, so a string built without a value still encodes.
   */
  protected String value = "";

  protected ASN1String(ASN type) {
    asnType = type;
  }

  protected ASN1String(ASN type, String value) {
    asnType = type;
    this.value = value;
  }

  /** The character set of the content octets. */
  protected Charset charset() {
    // ISO-8859-1 maps each byte to one char, so any content decodes. Types with wider characters
    // override this.
    return StandardCharsets.ISO_8859_1;
  }

  public Object getValue() {
    return value;
  }

  public void setValue(Object v) {
    value = (String) v;
  }

  protected void encode(OutputStream os) throws IOException {
    os.write(value.getBytes(charset()));
  }

  protected void decode(byte[] content) throws CodingException {
    value = new String(content, charset());
  }

  public String toString() {
    return asnType + ": " + value;
  }
}
