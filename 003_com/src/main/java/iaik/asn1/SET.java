package iaik.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * The ASN.1 SET (and SET OF) type. The definite length encoding writes the components in the
 * order of their encodings, as DER requires.
 */
public class SET extends ConstructedType {

  public SET() {
    asnType = ASN.SET;
  }

  /** @param indefiniteLength whether to encode with the indefinite length form */
  public SET(boolean indefiniteLength) {
    this();
    indefinite_length = indefiniteLength;
  }

  /**
   * Only the definite form sorts; the indefinite form keeps the superclass's component order.
   */
  protected void encode(OutputStream os) throws IOException {
    if (indefinite_length) {
      super.encode(os);
      return;
    }
    // Each component is DER-encoded on its own so that the complete encodings, tag included, can
    // be compared.
    byte[][] encodings = new byte[countComponents()][];
    for (int i = 0; i < encodings.length; i++) {
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      DerCoder.encodeTo(getComponentAt(i), b);
      encodings[i] = b.toByteArray();
    }
    // Compares unsigned octet by octet, so 0x80 sorts after 0x7f. When one encoding is a prefix of
    // the other, the shorter comes first.
    Arrays.sort(encodings, (x, y) -> {
      for (int i = 0; i < x.length && i < y.length; i++) {
        int d = (x[i] & 0xff) - (y[i] & 0xff);
        if (d != 0)
          return d;
      }
      return x.length - y.length;
    });
    // Writes only the sorted components. The SET tag and length are not written here.
    for (int i = 0; i < encodings.length; i++)
      os.write(encodings[i]);
  }
}
