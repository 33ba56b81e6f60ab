package iaik.asn1;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A constructed ASN.1 value: a list of components.
 */
public abstract class ConstructedType extends ASN1Object {

  /**
   * Holds only ASN1Objects; getComponentAt casts each element.
   */
  protected Vector content = new Vector();

  protected ConstructedType() {
    // Makes DerCoder write the constructed bit for every subclass.
    constructed = true;
  }

  public void addComponent(ASN1Object component) {
    content.addElement(component);
  }

  public void addComponent(ASN1Object component, int index) {
    content.insertElementAt(component, index);
  }

  public void removeComponent(int index) {
    content.removeElementAt(index);
  }

  public void removeAllComponents() {
    content.removeAllElements();
  }

  public int countComponents() {
    return content.size();
  }

  public ASN1Object getComponentAt(int index) {
    return (ASN1Object) content.elementAt(index);
  }

  public Enumeration getComponents() {
    return content.elements();
  }

  /** Returns the components as an array. */
  public Object getValue() {
    // A new array, so resizing it leaves the components alone; the elements themselves are shared.
    ASN1Object[] components = new ASN1Object[content.size()];
    content.copyInto(components);
    return components;
  }

  /** Replaces the components by the given array of ASN1Objects. */
  public void setValue(Object value) {
    // The old components are dropped before the cast, so a value that is not an ASN1Object[]
    // leaves this object empty.
    content.removeAllElements();
    ASN1Object[] components = (ASN1Object[]) value;
    for (int i = 0; i < components.length; i++)
      content.addElement(components[i]);
  }

  protected void encode(OutputStream os) throws IOException {
    for (int i = 0; i < content.size(); i++)
      DerCoder.encodeTo(getComponentAt(i), os);
  }

  protected void decode(byte[] bytes) throws CodingException {
    content.removeAllElements();
    DerInputStream in = new DerInputStream(new java.io.ByteArrayInputStream(bytes));
    try {
      // nextTag peeks without consuming and returns -1 at the end of the content octets.
      while (in.nextTag() > -1)
        content.addElement(DerCoder.decode(in));
    } catch (IOException ex) {
      throw new CodingException(ex.getMessage(), ex);
    }
  }

  public String toString() {
    StringBuffer b = new StringBuffer(asnType.toString()).append(" {");
    for (int i = 0; i < content.size(); i++)
      b.append(i == 0 ? "" : ", ").append(getComponentAt(i));
    return b.append('}').toString();
  }
}
