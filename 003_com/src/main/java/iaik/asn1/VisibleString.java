package iaik.asn1;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** The ASN.1 VisibleString type. */
public class VisibleString extends ASN1String {

  /**
   * Creates an empty VisibleString with its value still unset.
   */
  public VisibleString() {
    super(ASN.VisibleString);
  }

  public VisibleString(String value) {
    super(ASN.VisibleString, value);
  }

  /**
   * Charset for this type's content octets.
   */
  protected Charset charset() {
    return StandardCharsets.US_ASCII;
  }
}
