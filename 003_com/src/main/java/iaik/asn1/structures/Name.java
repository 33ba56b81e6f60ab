package iaik.asn1.structures;

import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.IA5String;
import iaik.asn1.ObjectID;
import iaik.asn1.PrintableString;
import iaik.asn1.SEQUENCE;
import iaik.asn1.UTF8String;
import iaik.utils.RFC2253NameParser;
import iaik.utils.RFC2253NameParserException;

import java.security.Principal;
import java.util.Enumeration;
import java.util.Vector;

/**
 * An X.500 distinguished name: a SEQUENCE OF RelativeDistinguishedName, most significant RDN
 * first. Its string form is the RFC 2253 one (most specific RDN first).
 */
public class Name implements Principal, ASN1Type, Cloneable, java.io.Serializable {

  /**
   * Transient because the RDNs are serialized as their DER encoding in writeObject.
   */
  private transient Vector rdns = new Vector();

  public Name() {
  }

  public Name(ASN1Object obj) throws CodingException {
    decode(obj);
  }

  public Name(byte[] encoding) throws CodingException {
    decode(DerCoder.decode(encoding));
  }

  /**
   * Parses an RFC 2253 string.
   *
   * @exception IllegalArgumentException if the string is not a valid name
   */
  public Name(String rfc2253) {
    try {
      Name parsed = new RFC2253NameParser(rfc2253).parse();
      rdns = parsed.rdns;
    } catch (RFC2253NameParserException ex) {
      throw new IllegalArgumentException(ex.getMessage());
    }
  }

  /** Returns the ASN.1 value to store a string of the given attribute type in. */
  static ASN1Object valueFor(ObjectID type, String value) {
    // emailAddress and domainComponent always use IA5String, and country, serialNumber and
    // dnQualifier always use PrintableString. Other types use PrintableString only if every
    // character qualifies, e.g. "Graz" does, while "a@b" falls back to UTF8String.
    if (type.equals(ObjectID.emailAddress) || type.equals(ObjectID.domainComponent))
      return new IA5String(value);
    if (type.equals(ObjectID.country) || type.equals(ObjectID.serialNumber)
        || type.equals(ObjectID.dnQualifier) || isPrintable(value))
      return new PrintableString(value);
    return new UTF8String(value);
  }

  private static boolean isPrintable(String s) {
    // An empty string counts as printable.
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (!(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9'
          || " '()+,-./:=?".indexOf(c) >= 0))
        return false;
    }
    return true;
  }

  public void addRDN(RDN rdn) {
    rdns.addElement(rdn);
  }

  /** Adds an RDN of one attribute of the given type and value. */
  public void addRDN(ObjectID type, String value) {
    rdns.addElement(new RDN(type, value));
  }

  /** Returns the RDNs, most significant first. */
  public Enumeration elements() {
    return rdns.elements();
  }

  public int countRDNs() {
    return rdns.size();
  }

  /** Returns the values of all attributes of the given type, in encoding order. */
  public Object[] getRDNValues(ObjectID type) {
    Vector v = new Vector();
    for (int i = 0; i < rdns.size(); i++)
      for (Enumeration e = ((RDN) rdns.elementAt(i)).elements(); e.hasMoreElements();) {
        AVA ava = (AVA) e.nextElement();
        if (ava.getType().equals(type))
          v.addElement(ava.getValue().getValue());
      }
    // The elements are the decoded ASN.1 values, not necessarily Strings.
    return v.toArray();
  }

  /** Returns the string values of all attributes of the given type, in encoding order. */
  public String[] getRDNs(ObjectID type) {
    Object[] values = getRDNValues(type);
    String[] s = new String[values.length];
    for (int i = 0; i < s.length; i++)
      s[i] = String.valueOf(values[i]);
    return s;
  }

  /** Returns the first value of the given attribute type as a string, or null. */
  public String getRDN(ObjectID type) {
    String[] s = getRDNs(type);
    return (s.length == 0) ? null : s[0];
  }

  public void decode(ASN1Object obj) throws CodingException {
    if (!(obj instanceof SEQUENCE))
      throw new CodingException("Name must be a SEQUENCE");
    rdns = new Vector();
    for (int i = 0; i < obj.countComponents(); i++)
      rdns.addElement(new RDN(obj.getComponentAt(i)));
  }

  public ASN1Object toASN1Object() {
    SEQUENCE s = new SEQUENCE();
    for (int i = 0; i < rdns.size(); i++)
      s.addComponent(((RDN) rdns.elementAt(i)).toASN1Object());
    return s;
  }

  public byte[] getEncoded() {
    return DerCoder.encode(toASN1Object());
  }

  /** Returns the RFC 2253 form of this name. */
  public String getRFC2253String() throws RFC2253NameParserException {
    return format(false);
  }

  /**
   * Returns a form for comparisons: attribute types as OIDs, values trimmed, lower case, with
   * single spaces.
   */
  public String getComparableString() {
    return format(true);
  }

  private String format(boolean comparable) {
    StringBuffer b = new StringBuffer();
    // Walks backwards because the string form starts with the last, most specific RDN: C=AT, O=X,
    // CN=Y becomes "CN=Y,O=X,C=AT".
    for (int i = rdns.size() - 1; i >= 0; i--) {
      if (i < rdns.size() - 1)
        b.append(',');
      AVA[] avas = ((RDN) rdns.elementAt(i)).getAVAs();
      String[] parts = new String[avas.length];
      for (int j = 0; j < avas.length; j++) {
        ObjectID type = avas[j].getType();
        StringBuffer a = new StringBuffer();
        a.append(comparable ? type.getID() : RFC2253NameParser.keyword(type)).append('=');
        Object v = avas[j].getValue().getValue();
        if (v instanceof String) {
          String s = (String) v;
          if (comparable)
            s = s.trim().replaceAll("\\s+", " ").toLowerCase();
          a.append(escape(s));
        } else {
          // Non-string values appear as '#' followed by the lower-case hex of their DER encoding.
          a.append('#').append(iaik.utils.Util.toString(
              DerCoder.encode(avas[j].getValue()), "").toLowerCase());
        }
        parts[j] = a.toString();
      }
      // the attributes of a multi-valued RDN form a set: compare them in a fixed order
      if (comparable)
        java.util.Arrays.sort(parts);
      for (int j = 0; j < parts.length; j++)
        b.append(j == 0 ? "" : "+").append(parts[j]);
    }
    return b.toString();
  }

  private static String escape(String s) {
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // Escapes special characters anywhere, plus '#' or space at the start and space at the end:
      // "a,b" gives "a\,b" and " x" gives "\ x".
      if (",+\"\\<>;=".indexOf(c) >= 0 || (i == 0 && (c == '#' || c == ' '))
          || (i == s.length() - 1 && c == ' '))
        b.append('\\');
      b.append(c);
    }
    return b.toString();
  }

  public String getName() {
    return toString();
  }

  public String toString() {
    return format(false);
  }

  public boolean equals(Object o) {
    // Equality and hash use the comparable form. Value case, extra whitespace, string encoding and
    // attribute order within an RDN therefore do not matter.
    return (o instanceof Name) && getComparableString().equals(((Name) o).getComparableString());
  }

  public int hashCode() {
    return getComparableString().hashCode();
  }

  public Object clone() {
    Name n = new Name();
    // Copies the RDN list only; the RDN objects are shared with the original.
    n.rdns = (Vector) rdns.clone();
    return n;
  }

  private void writeObject(java.io.ObjectOutputStream os) throws java.io.IOException {
    // Writes the length and the DER bytes after the default fields; readObject reads them back in
    // that order.
    os.defaultWriteObject();
    byte[] enc = getEncoded();
    os.writeInt(enc.length);
    os.write(enc);
  }

  private void readObject(java.io.ObjectInputStream is)
      throws java.io.IOException, ClassNotFoundException {
    is.defaultReadObject();
    byte[] enc = new byte[is.readInt()];
    is.readFully(enc);
    try {
      decode(DerCoder.decode(enc));
    } catch (CodingException ex) {
      throw new java.io.IOException(ex.getMessage());
    }
  }
}
