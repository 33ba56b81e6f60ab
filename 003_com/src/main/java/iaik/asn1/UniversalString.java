package iaik.asn1;

import java.io.IOException;
import java.io.OutputStream;

/** The ASN.1 UniversalString type (UCS-4, big endian). */
public class UniversalString extends ASN1String {

  /**
   * Creates an empty UniversalString with its value still unset.
   */
  public UniversalString() {
    super(ASN.UniversalString);
  }

  public UniversalString(String value) {
    super(ASN.UniversalString, value);
  }

  protected void encode(OutputStream os) throws IOException {
    // Steps by code point, so a surrogate pair becomes one 4-octet unit rather than two.
    for (int i = 0; i < value.length(); i = value.offsetByCodePoints(i, 1)) {
      int c = value.codePointAt(i);
      // write(int) keeps only the low 8 bits, so these four calls give big-endian octets; U+1F600
      // becomes 00 01 F6 00.
      os.write(c >>> 24);
      os.write(c >>> 16);
      os.write(c >>> 8);
      os.write(c);
    }
  }

  protected void decode(byte[] content) throws CodingException {
    // Each character takes exactly 4 octets. An empty content gives an empty string.
    if (content.length % 4 != 0)
      throw new CodingException("Invalid UniversalString encoding");
    // appendCodePoint throws IllegalArgumentException for a value that is not a valid code point,
    // such as one above 0x10FFFF.
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < content.length; i += 4)
      b.appendCodePoint(((content[i] & 0xff) << 24) | ((content[i + 1] & 0xff) << 16)
          | ((content[i + 2] & 0xff) << 8) | (content[i + 3] & 0xff));
    value = b.toString();
  }
}
