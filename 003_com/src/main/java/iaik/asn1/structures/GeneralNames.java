package iaik.asn1.structures;

import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.CodingException;
import iaik.asn1.SEQUENCE;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A SEQUENCE OF GeneralName.
 */
public class GeneralNames implements ASN1Type {

  /**
   * Keeps insertion order and allows duplicates.
   */
  private final Vector names = new Vector();

  public GeneralNames() {
  }

  public GeneralNames(GeneralName name) {
    addName(name);
  }

  public GeneralNames(GeneralName[] names) {
    for (int i = 0; i < names.length; i++)
      addName(names[i]);
  }

  public GeneralNames(ASN1Object obj) throws CodingException {
    decode(obj);
  }

  public void addName(GeneralName name) {
    names.addElement(name);
  }

  public Enumeration getNames() {
    return names.elements();
  }

  /** Returns the first name of the given type, or null. */
  public GeneralName getName(int type) {
    // Linear scan; with several names of one type only the earliest is returned.
    for (int i = 0; i < names.size(); i++)
      if (((GeneralName) names.elementAt(i)).getType() == type)
        return (GeneralName) names.elementAt(i);
    return null;
  }

  public int size() {
    return names.size();
  }

  public void decode(ASN1Object obj) throws CodingException {
    // Replaces any names from earlier construction or decoding.
    names.removeAllElements();
    if (obj.isA(iaik.asn1.ASN.CON_SPEC)) {
      // a single GeneralName given instead of the sequence
      names.addElement(new GeneralName(obj));
      return;
    }
    for (int i = 0; i < obj.countComponents(); i++)
      names.addElement(new GeneralName(obj.getComponentAt(i)));
  }

  public ASN1Object toASN1Object() throws CodingException {
    SEQUENCE s = new SEQUENCE();
    for (int i = 0; i < names.size(); i++)
      s.addComponent(((GeneralName) names.elementAt(i)).toASN1Object());
    return s;
  }

  /** Returns the names, one per line, as text for messages. */
  public String toMessageString() {
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < names.size(); i++)
      b.append(i == 0 ? "" : "\n").append(((GeneralName) names.elementAt(i)).getName());
    return b.toString();
  }

  public boolean equals(Object o) {
    // Order-sensitive: the same names in another order are not equal.
    return (o instanceof GeneralNames) && names.equals(((GeneralNames) o).names);
  }

  public int hashCode() {
    return names.hashCode();
  }

  public String toString() {
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < names.size(); i++)
      b.append(i == 0 ? "" : "\n").append(names.elementAt(i));
    return b.toString();
  }
}
