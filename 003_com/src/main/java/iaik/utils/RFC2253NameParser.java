package iaik.utils;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AVA;
import iaik.asn1.structures.Name;
import iaik.asn1.structures.RDN;

import java.util.Vector;

/**
 * Parses a distinguished name in the string form of RFC 2253 ("CN=Joe,O=Acme,C=US", most
 * specific RDN first; ';' also separates RDNs, '+' separates the attributes of one RDN).
 */
public class RFC2253NameParser {

  /**
   * Several keywords map to one OID; keyword() returns the first, so emailAddress gives "EMAIL",
   * title "T" and dnQualifier "DNQ".
   */
  private static final Object[][] keywords = {
      { "CN", ObjectID.commonName }, { "C", ObjectID.country }, { "L", ObjectID.locality },
      { "ST", ObjectID.stateOrProvince }, { "O", ObjectID.organization },
      { "OU", ObjectID.organizationalUnit }, { "STREET", ObjectID.streetAddress },
      { "DC", ObjectID.domainComponent }, { "UID", ObjectID.userid },
      { "EMAIL", ObjectID.emailAddress }, { "E", ObjectID.emailAddress },
      { "EMAILADDRESS", ObjectID.emailAddress }, { "T", ObjectID.title },
      { "TITLE", ObjectID.title }, { "SN", ObjectID.surName },
      { "SERIALNUMBER", ObjectID.serialNumber }, { "GIVENNAME", ObjectID.givenName },
      { "INITIALS", ObjectID.initials }, { "GENERATION", ObjectID.generationQualifier },
      { "DNQ", ObjectID.dnQualifier }, { "DNQUALIFIER", ObjectID.dnQualifier },
      { "PC", ObjectID.postalCode }, { "NAME", ObjectID.name } };

  private final String dn;
  private int pos;

  public RFC2253NameParser(String dn) {
    // A null string parses like an empty one.
    this.dn = (dn == null) ? "" : dn;
  }

  /** Returns the keyword of an attribute type, or its dotted OID. */
  public static String keyword(ObjectID type) {
    for (int i = 0; i < keywords.length; i++)
      if (keywords[i][1].equals(type))
        return (String) keywords[i][0];
    return type.getID();
  }

  private static ObjectID typeFor(String keyword) throws RFC2253NameParserException {
    String k = keyword.trim();
    if (k.toUpperCase().startsWith("OID."))
      k = k.substring(4);
    // A leading digit means a dotted OID rather than a keyword.
    if (k.length() > 0 && Character.isDigit(k.charAt(0))) {
      try {
        return new ObjectID(k);
      } catch (IllegalArgumentException ex) {
        throw new RFC2253NameParserException("Invalid attribute type: " + keyword);
      }
    }
    for (int i = 0; i < keywords.length; i++)
      if (((String) keywords[i][0]).equalsIgnoreCase(k))
        return (ObjectID) keywords[i][1];
    throw new RFC2253NameParserException("Unknown attribute type: " + keyword);
  }

  public Name parse() throws RFC2253NameParserException {
    Vector rdns = new Vector();
    pos = 0;
    skipSpaces();
    // A blank string gives a Name with no RDNs.
    if (pos >= dn.length())
      return new Name();
    RDN rdn = new RDN();
    while (true) {
      rdn.addAVA(parseAVA());
      skipSpaces();
      if (pos >= dn.length()) {
        rdns.addElement(rdn);
        break;
      }
      char c = dn.charAt(pos++);
      // '+' adds the next AVA to the same RDN.
      if (c == '+')
        continue;
      if (c != ',' && c != ';')
        throw new RFC2253NameParserException("Unexpected '" + c + "' at " + (pos - 1) + " in " + dn);
      rdns.addElement(rdn);
      rdn = new RDN();
    }
    Name name = new Name();
    // The string lists the most specific RDN first, so the RDNs are added in reverse: for
    // "CN=Joe,O=Acme,C=US" C goes in first and CN last.
    for (int i = rdns.size() - 1; i >= 0; i--)
      name.addRDN((RDN) rdns.elementAt(i));
    return name;
  }

  private void skipSpaces() {
    while (pos < dn.length() && dn.charAt(pos) == ' ')
      pos++;
  }

  private AVA parseAVA() throws RFC2253NameParserException {
    skipSpaces();
    // The type ends at the first '=' after pos.
    int eq = dn.indexOf('=', pos);
    if (eq < 0)
      throw new RFC2253NameParserException("Missing '=' in " + dn);
    ObjectID type = typeFor(dn.substring(pos, eq));
    pos = eq + 1;
    skipSpaces();
    if (pos < dn.length() && dn.charAt(pos) == '#') {
      int start = ++pos;
      // The hex value runs to the first non-hex character and must be a DER encoding.
      while (pos < dn.length() && Character.digit(dn.charAt(pos), 16) >= 0)
        pos++;
      try {
        ASN1Object value = DerCoder.decode(Util.toByteArray(dn.substring(start, pos)));
        return new AVA(type, value);
      } catch (CodingException | NumberFormatException ex) {
        throw new RFC2253NameParserException("Invalid hex value in " + dn);
      }
    }
    StringBuffer value = new StringBuffer();
    if (pos < dn.length() && dn.charAt(pos) == '"') {
      pos++;
      while (pos < dn.length() && dn.charAt(pos) != '"')
        value.append(nextChar());
      if (pos >= dn.length())
        throw new RFC2253NameParserException("Missing closing quote in " + dn);
      pos++;
    } else {
      // Trailing unescaped spaces are dropped and escaped ones kept: "a b  " gives "a b", "a\ "
      // gives "a ".
      int lastNonSpace = 0;
      // Escaped separators are consumed inside nextChar, so only unescaped ones stop the value.
      while (pos < dn.length() && ",;+".indexOf(dn.charAt(pos)) < 0) {
        boolean escaped = dn.charAt(pos) == '\\';
        value.append(nextChar());
        if (escaped || value.charAt(value.length() - 1) != ' ')
          lastNonSpace = value.length();
      }
      value.setLength(lastNonSpace);
    }
    return new AVA(type, nameValue(type, value.toString()));
  }

  /**
   * The value gets the string type Name.addRDN chooses for this attribute, which is why a
   * temporary Name is built.
   */
  private static ASN1Object nameValue(ObjectID type, String value) {
    Name n = new Name();
    n.addRDN(type, value);
    return ((RDN) n.elements().nextElement()).getAVAs()[0].getValue();
  }

  private char nextChar() throws RFC2253NameParserException {
    char c = dn.charAt(pos++);
    if (c != '\\')
      return c;
    if (pos >= dn.length())
      throw new RFC2253NameParserException("Dangling escape in " + dn);
    char d = dn.charAt(pos);
    // A hex pair such as "\41" is a byte; any other escaped character, such as "\,", is taken as
    // it is.
    if (pos + 1 < dn.length() && Character.digit(d, 16) >= 0
        && Character.digit(dn.charAt(pos + 1), 16) >= 0) {
      // a hex pair: collect the UTF-8 bytes of one character
      java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
      b.write(Integer.parseInt(dn.substring(pos, pos + 2), 16));
      pos += 2;
      // More "\xx" pairs are taken while the lead byte has its high bit set and the UTF-8 sequence
      // is incomplete: "\C3\A9" gives 'é'.
      while (pos + 2 < dn.length() && dn.charAt(pos) == '\\'
          && Character.digit(dn.charAt(pos + 1), 16) >= 0
          && Character.digit(dn.charAt(pos + 2), 16) >= 0 && (b.toByteArray()[0] & 0x80) != 0
          && !complete(b.toByteArray())) {
        b.write(Integer.parseInt(dn.substring(pos + 1, pos + 3), 16));
        pos += 3;
      }
      return Util.toUTF8String(b.toByteArray()).charAt(0);
    }
    pos++;
    return d;
  }

  private static boolean complete(byte[] utf8) {
    int lead = utf8[0] & 0xff;
    // A lead byte of 0xC3 needs 2 bytes in total, 0xE2 needs 3 and 0xF0 needs 4.
    int need = lead >= 0xf0 ? 4 : lead >= 0xe0 ? 3 : lead >= 0xc0 ? 2 : 1;
    return utf8.length >= need;
  }
}
