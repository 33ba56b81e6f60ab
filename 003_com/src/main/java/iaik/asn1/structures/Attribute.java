package iaik.asn1.structures;

import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.SET;

/**
 * An Attribute: an attribute type and a SET OF values.
 */
public class Attribute implements ASN1Type {

  private ObjectID type;
  private ASN1Object[] values;

  public Attribute() {
  }

  public Attribute(ObjectID type, ASN1Object[] values) {
    this.type = type;
    this.values = values;
  }

  public Attribute(ASN1Object obj) throws CodingException {
    decode(obj);
  }

  public ObjectID getType() {
    return type;
  }

  public ASN1Object[] getValue() {
    return values;
  }

  /**
   * Expects exactly two components with an ObjectID first. The second is read as the SET of values
   * and its components are copied in order, so an empty SET gives a zero-length array.
   */
  public void decode(ASN1Object obj) throws CodingException {
    if (obj.countComponents() != 2 || !(obj.getComponentAt(0) instanceof ObjectID))
      throw new CodingException("Invalid Attribute");
    type = (ObjectID) obj.getComponentAt(0);
    ASN1Object set = obj.getComponentAt(1);
    values = new ASN1Object[set.countComponents()];
    for (int i = 0; i < values.length; i++)
      values[i] = set.getComponentAt(i);
  }

  public ASN1Object toASN1Object() {
    SEQUENCE s = new SEQUENCE();
    s.addComponent(type);
    SET set = new SET();
    // Needs type and values to be set; the no-argument constructor leaves both null.
    for (int i = 0; i < values.length; i++)
      set.addComponent(values[i]);
    s.addComponent(set);
    return s;
  }

  public String toString() {
    StringBuffer b = new StringBuffer(type.getName()).append(": ");
    for (int i = 0; i < values.length; i++)
      b.append(i == 0 ? "" : ", ").append(values[i]);
    return b.append('\n').toString();
  }
}
