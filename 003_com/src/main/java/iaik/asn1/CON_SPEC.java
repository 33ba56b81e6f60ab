package iaik.asn1;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * A context specific tagged value, tagged explicitly (the tag wraps the value's own encoding) or
 * implicitly (the tag replaces the value's tag). A decoded CON_SPEC cannot know how it was
 * tagged; it reads its content as one explicitly tagged value until
 * {@link #forceImplicitlyTagged(ASN)} reinterprets it.
 */
public class CON_SPEC extends ConstructedType {

  private boolean implicitly;
  /** Content octets of a decoded primitive encoding, or null. */
  private byte[] rawContent;
  /** Components of a decoded constructed encoding, or null. */
  private Vector rawComponents;

  /** An explicitly tagged value. */
  public CON_SPEC(int tag, ASN1Object value) {
    this(tag, value, false);
  }

  public CON_SPEC(int tag, ASN1Object value, boolean implicitly) {
    asnType = new ASN(tag, "CONTEXT SPECIFIC", ASN.CONTEXT_SPECIFIC);
    this.implicitly = implicitly;
    if (value != null)
      content.addElement(value);
    // An implicit tag replaces the value's own tag, so it also takes over the value's length form.
    if (implicitly && value != null)
      indefinite_length = value.indefinite_length;
  }

  /** A decoded primitive encoding (always implicit). */
  CON_SPEC(int tag, int tagClass, byte[] raw) {
    asnType = new ASN(tag, "CONTEXT SPECIFIC", tagClass);
    implicitly = true;
    constructed = false;
    rawContent = raw;
    // The raw octets are exposed as an OCTET STRING until forceImplicitlyTagged decodes them as
    // the real type.
    content.addElement(new OCTET_STRING(raw));
  }

  /** A decoded constructed encoding. */
  CON_SPEC(int tag, int tagClass, Vector components, boolean indefinite) {
    asnType = new ASN(tag, "CONTEXT SPECIFIC", tagClass);
    rawComponents = components;
    indefinite_length = indefinite;
    // A single component is read as an explicitly tagged value. Several can only be implicit, so
    // they are wrapped in a SEQUENCE.
    if (components.size() == 1) {
      content.addElement(components.elementAt(0));
    } else {
      implicitly = true;
      SEQUENCE seq = new SEQUENCE(indefinite);
      for (int i = 0; i < components.size(); i++)
        seq.addComponent((ASN1Object) components.elementAt(i));
      content.addElement(seq);
    }
  }

  public boolean isImplicitlyTagged() {
    return implicitly;
  }

  /** Returns the tagged value. */
  public Object getValue() {
    return content.isEmpty() ? null : content.elementAt(0);
  }

  public void setValue(Object value) {
    content.removeAllElements();
    content.addElement(value);
  }

  /**
   * Reinterprets a decoded value as implicitly tagged with the given universal type.
   */
  public void forceImplicitlyTagged(ASN type) throws CodingException {
    // A value built by the caller has no raw form, so it is only marked implicit.
    if (rawContent == null && rawComponents == null) {
      implicitly = true;
      return;
    }
    ASN1Object value = DerCoder.create(type);
    if (value == null)
      throw new CodingException("Cannot force implicit tagging to " + type);
    if (rawContent != null) {
      value.decode(rawContent);
    } else if (value instanceof ConstructedType) {
      for (int i = 0; i < rawComponents.size(); i++)
        ((ConstructedType) value).addComponent((ASN1Object) rawComponents.elementAt(i));
      value.indefinite_length = indefinite_length;
    } else {
      // a constructed string: its components are segments of the value
      java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
      try {
        // Each segment writes its content octets only, so their concatenation is the whole string
        // value.
        for (int i = 0; i < rawComponents.size(); i++)
          ((ASN1Object) rawComponents.elementAt(i)).encode(b);
      } catch (IOException ex) {
        throw new CodingException(ex.getMessage(), ex);
      }
      value.decode(b.toByteArray());
    }
    content.removeAllElements();
    content.addElement(value);
    implicitly = true;
  }

  protected void encode(OutputStream os) throws IOException {
    ASN1Object value = (ASN1Object) getValue();
    // Implicit writes only the value's content after this tag. Explicit writes the value's full
    // encoding, tag and length included.
    if (implicitly)
      DerCoder.encodeContent(value, os);
    else
      DerCoder.encodeTo(value, os);
  }

  /** Whether the encoding of this tagged value is constructed. */
  boolean constructedEncoding() {
    // An explicit tag always wraps a whole encoding, so the encoding is always constructed.
    if (!implicitly)
      return true;
    if (rawContent != null)
      return false;
    return DerCoder.isConstructedEncoding((ASN1Object) getValue());
  }

  public String toString() {
    return "[" + asnType.getTag() + "]" + (implicitly ? " IMPLICIT " : " ") + getValue();
  }
}
