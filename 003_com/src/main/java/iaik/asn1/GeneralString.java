package iaik.asn1;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** The ASN.1 GeneralString type. */
public class GeneralString extends ASN1String {

  public GeneralString() {
    super(ASN.GeneralString);
  }

  public GeneralString(String value) {
    super(ASN.GeneralString, value);
  }

  protected Charset charset() {
    // Each character maps to one octet in ISO-8859-1.
    return StandardCharsets.ISO_8859_1;
  }
}
