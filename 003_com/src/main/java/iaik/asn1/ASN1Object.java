package iaik.asn1;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The base of every ASN.1 value. Primitive types write their content octets through
 * {@link #encode(OutputStream)}; constructed types hold components.
 */
public abstract class ASN1Object implements Cloneable {

  /** The type (tag and class) of this object. */
  protected ASN asnType;
  /** Whether the encoding is constructed. */
  protected boolean constructed;
  /** Whether a constructed encoding uses the indefinite length form. */
  protected boolean indefinite_length;

  protected ASN1Object() {
  }

  public ASN getAsnType() {
    return asnType;
  }

  /**
   * Returns true if this object is of the given type; {@link ASN#CON_SPEC} matches any context
   * specific tag.
   */
  public boolean isA(ASN type) {
    if (type == null || asnType == null)
      return false;
    // The wildcard works by identity, so only the CON_SPEC constant matches every context specific
    // tag.
    if (type == ASN.CON_SPEC)
      return asnType.getTagClass() == ASN.CONTEXT_SPECIFIC;
    return asnType.equals(type);
  }

  public boolean isConstructed() {
    return constructed;
  }

  public boolean isIndefiniteLength() {
    return indefinite_length;
  }

  public void setIndefiniteLength(boolean indefinite) {
    indefinite_length = indefinite;
  }

  /** Sets the indefinite length form on this object and all its components. */
  public void setIndefiniteRecursive(boolean indefinite) {
    indefinite_length = indefinite;
    // Primitive types report 0 components, so the recursion stops at them.
    for (int i = 0; i < countComponents(); i++)
      getComponentAt(i).setIndefiniteRecursive(indefinite);
  }

  /** Returns the number of components; 0 for a primitive type. */
  public int countComponents() {
    return 0;
  }

  /** Returns the component at the given index of a constructed type. */
  public ASN1Object getComponentAt(int index) {
    // Primitive types never have components; constructed types override this.
    throw new IndexOutOfBoundsException(asnType + " has no components");
  }

  public abstract Object getValue();

  public abstract void setValue(Object value);

  /** Writes the content octets of a primitive type. */
  protected abstract void encode(OutputStream os) throws IOException;

  /** Sets this object from the content octets of its primitive encoding. */
  protected abstract void decode(byte[] content) throws CodingException;

  public Object clone() {
    try {
      // Makes a deep copy by a round trip through DER. An object that cannot be decoded again
      // makes clone throw IllegalStateException.
      return DerCoder.decode(DerCoder.encode(this));
    } catch (CodingException ex) {
      throw new IllegalStateException(ex.toString());
    }
  }

  public String toString() {
    return asnType + ": " + getValue();
  }
}
