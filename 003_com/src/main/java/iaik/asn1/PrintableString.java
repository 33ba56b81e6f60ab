package iaik.asn1;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** The ASN.1 PrintableString type. */
public class PrintableString extends ASN1String {

  /**
   * Creates an empty PrintableString with its value still unset.
   */
  public PrintableString() {
    super(ASN.PrintableString);
  }

  public PrintableString(String value) {
    super(ASN.PrintableString, value);
  }

  /**
   * Charset for this type's content octets.
   */
  protected Charset charset() {
    return StandardCharsets.US_ASCII;
  }
}
