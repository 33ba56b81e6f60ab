package iaik.asn1;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** The ASN.1 T61String type. */
public class T61String extends ASN1String {

  /**
   * Creates an empty T61String with its value still unset.
   */
  public T61String() {
    super(ASN.T61String);
  }

  public T61String(String value) {
    super(ASN.T61String, value);
  }

  /**
   * Charset for this type's content octets.
   */
  protected Charset charset() {
    return StandardCharsets.ISO_8859_1;
  }
}
