package iaik.asn1.structures;

import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.SET;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A RelativeDistinguishedName: a SET OF AttributeTypeAndValue.
 */
public class RDN implements ASN1Type {

  private final Vector avas = new Vector();

  public RDN() {
  }

  public RDN(ObjectID type, String value) {
    addAVA(new AVA(type, Name.valueFor(type, value)));
  }

  public RDN(ASN1Object obj) throws CodingException {
    decode(obj);
  }

  public void addAVA(AVA ava) {
    avas.addElement(ava);
  }

  public Enumeration elements() {
    return avas.elements();
  }

  public AVA[] getAVAs() {
    AVA[] a = new AVA[avas.size()];
    avas.copyInto(a);
    return a;
  }

  /** Returns the first AVA of the given type, or null. */
  public AVA getAVA(ObjectID type) {
    // Returns the first match only. Later AVAs of the same type in a multi-valued RDN are reached
    // through getAVAs or elements.
    for (int i = 0; i < avas.size(); i++)
      if (((AVA) avas.elementAt(i)).getType().equals(type))
        return (AVA) avas.elementAt(i);
    return null;
  }

  public void decode(ASN1Object obj) throws CodingException {
    // Any existing AVAs are cleared first, so decoding into a used RDN replaces its contents
    // rather than appending to them.
    avas.removeAllElements();
    for (int i = 0; i < obj.countComponents(); i++)
      avas.addElement(new AVA(obj.getComponentAt(i)));
  }

  public ASN1Object toASN1Object() {
    SET s = new SET();
    for (int i = 0; i < avas.size(); i++)
      s.addComponent(((AVA) avas.elementAt(i)).toASN1Object());
    return s;
  }

  /**
   * Equality compares the DER encodings byte for byte. hashCode uses the same encoding, so equal
   * RDNs hash equally.
   */
  public boolean equals(Object o) {
    return (o instanceof RDN) && java.util.Arrays.equals(iaik.asn1.DerCoder.encode(toASN1Object()),
        iaik.asn1.DerCoder.encode(((RDN) o).toASN1Object()));
  }

  public int hashCode() {
    return java.util.Arrays.hashCode(iaik.asn1.DerCoder.encode(toASN1Object()));
  }

  public String toString() {
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < avas.size(); i++)
      b.append(i == 0 ? "" : "+").append(avas.elementAt(i));
    return b.toString();
  }
}
