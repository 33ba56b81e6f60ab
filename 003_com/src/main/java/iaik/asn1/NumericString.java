package iaik.asn1;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** The ASN.1 NumericString type. */
public class NumericString extends ASN1String {

  public NumericString() {
    super(ASN.NumericString);
  }

  public NumericString(String value) {
    super(ASN.NumericString, value);
  }

  protected Charset charset() {
    // Digits and space all lie within ASCII.
    return StandardCharsets.US_ASCII;
  }
}
