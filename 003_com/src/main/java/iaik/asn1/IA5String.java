package iaik.asn1;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** The ASN.1 IA5String type. */
public class IA5String extends ASN1String {

  public IA5String() {
    super(ASN.IA5String);
  }

  public IA5String(String value) {
    super(ASN.IA5String, value);
  }

  protected Charset charset() {
    // IA5 is the seven-bit ASCII set.
    return StandardCharsets.US_ASCII;
  }
}
