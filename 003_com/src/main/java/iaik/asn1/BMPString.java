package iaik.asn1;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** The ASN.1 BMPString type. */
public class BMPString extends ASN1String {

  public BMPString() {
    super(ASN.BMPString);
  }

  public BMPString(String value) {
    super(ASN.BMPString, value);
  }

  protected Charset charset() {
    // Two big-endian octets per character, with no byte order mark.
    return StandardCharsets.UTF_16BE;
  }
}
