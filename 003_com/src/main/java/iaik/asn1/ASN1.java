package iaik.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An ASN.1 object together with its encoding.
 */
public class ASN1 {

  private ASN1Object object;
  private byte[] encoding;

  public ASN1() {
  }

  /** Decodes the given encoding. */
  public ASN1(byte[] encoding) throws CodingException {
    this.object = DerCoder.decode(encoding);
    // Keeps the given bytes, so toByteArray returns them without re-encoding.
    this.encoding = encoding;
  }

  /** Reads one encoded object from the stream. */
  public ASN1(InputStream is) throws CodingException, IOException {
    // No encoding is kept, so toByteArray encodes the decoded object afresh.
    this.object = DerCoder.decode(is);
  }

  public ASN1(ASN1Object object) throws CodingException {
    if (object == null)
      throw new CodingException("No ASN.1 object given");
    this.object = object;
  }

  public ASN1Object toASN1Object() {
    return object;
  }

  public byte[] toByteArray() {
    // The encoding is computed once and cached. Later changes to the object are not reflected.
    if (encoding == null)
      encoding = DerCoder.encode(object);
    // Returns the cached array itself, so modifying it changes every later result.
    return encoding;
  }

  public void writeTo(OutputStream os) throws IOException {
    os.write(toByteArray());
  }

  public int countComponents() {
    return object.countComponents();
  }

  public ASN1Object getComponentAt(int index) throws CodingException {
    try {
      return object.getComponentAt(index);
    } catch (RuntimeException ex) {
      // Index failures, including a primitive that has no components, surface as CodingException.
      throw new CodingException("No component " + index + ": " + ex.getMessage());
    }
  }

  public String toString() {
    return print(object);
  }

  /** Returns an indented, readable listing of the object. */
  public static String print(ASN1Object obj) {
    StringBuffer b = new StringBuffer();
    print(obj, "", b);
    return b.toString();
  }

  private static void print(ASN1Object obj, String indent, StringBuffer b) {
    if (obj == null) {
      b.append(indent).append("null\n");
      return;
    }
    // Tested before ConstructedType, which CON_SPEC extends, so its single tagged value is printed
    // rather than its components.
    if (obj instanceof CON_SPEC) {
      CON_SPEC c = (CON_SPEC) obj;
      b.append(indent).append("CONTEXTSPECIFIC[").append(c.getAsnType().getTag()).append(']')
          .append(c.isImplicitlyTagged() ? " IMPLICIT" : "").append('\n');
      print((ASN1Object) c.getValue(), indent + "  ", b);
    } else if (obj instanceof ConstructedType) {
      b.append(indent).append(obj.getAsnType().getName()).append(" {\n");
      for (int i = 0; i < obj.countComponents(); i++)
        print(obj.getComponentAt(i), indent + "  ", b);
      b.append(indent).append("}\n");
    } else if (obj.getValue() instanceof byte[]) {
      byte[] v = (byte[]) obj.getValue();
      // At most the first 32 bytes are shown in hex, followed by "..." when there are more.
      b.append(indent).append(obj.getAsnType().getName()).append(": ").append(v.length)
          .append(" bytes: ").append(hex(v, 32)).append('\n');
    } else {
      b.append(indent).append(obj.getAsnType().getName()).append(": ")
          .append(obj instanceof ObjectID ? ((ObjectID) obj).getName() + " ("
              + ((ObjectID) obj).getID() + ")" : String.valueOf(obj.getValue())).append('\n');
    }
  }

  private static String hex(byte[] v, int max) {
    StringBuffer s = new StringBuffer();
    for (int i = 0; i < v.length && i < max; i++)
      s.append(Character.forDigit((v[i] >> 4) & 0xf, 16)).append(Character.forDigit(v[i] & 0xf, 16));
    if (v.length > max)
      s.append("...");
    return s.toString();
  }
}
