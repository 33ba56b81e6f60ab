package iaik.asn1.structures;

import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;

/**
 * An AttributeTypeAndValue of a distinguished name.
 */
public class AVA implements ASN1Type {

  private ObjectID type;
  private ASN1Object value;

  /**
   * Leaves type and value null until decode is called.
   */
  public AVA() {
  }

  public AVA(ObjectID type, ASN1Object value) {
    this.type = type;
    this.value = value;
  }

  public AVA(ASN1Object obj) throws CodingException {
    decode(obj);
  }

  public ObjectID getType() {
    return type;
  }

  public ASN1Object getValue() {
    return value;
  }

  public void decode(ASN1Object obj) throws CodingException {
    // Requires exactly two components with an ObjectID first. The container type and the kind of
    // value are not checked.
    if (obj.countComponents() != 2 || !(obj.getComponentAt(0) instanceof ObjectID))
      throw new CodingException("Invalid AttributeTypeAndValue");
    type = (ObjectID) obj.getComponentAt(0);
    value = obj.getComponentAt(1);
  }

  public ASN1Object toASN1Object() {
    SEQUENCE s = new SEQUENCE();
    s.addComponent(type);
    s.addComponent(value);
    return s;
  }

  /**
   * Prints "shortName=value", using the raw value when it is a String and the object's toString
   * otherwise.
   */
  public String toString() {
    Object v = value.getValue();
    return type.getShortName() + "=" + (v instanceof String ? v : value.toString());
  }
}
