package iaik.asn1;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** The ASN.1 UTF8String type. */
public class UTF8String extends ASN1String {

  /**
   * Creates an empty UTF8String with its value still unset.
   */
  public UTF8String() {
    super(ASN.UTF8String);
  }

  public UTF8String(String value) {
    super(ASN.UTF8String, value);
  }

  /**
   * Charset for this type's content octets.
   */
  protected Charset charset() {
    return StandardCharsets.UTF_8;
  }
}
