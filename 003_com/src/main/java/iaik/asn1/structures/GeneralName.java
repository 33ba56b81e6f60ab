package iaik.asn1.structures;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.IA5String;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.ObjectID;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.Principal;

/**
 * A GeneralName (RFC 5280): a name of one of nine forms. The name object is a String for
 * rfc822Name, dNSName and uniformResourceIdentifier, a Name for directoryName, a String (or
 * the address bytes) for iPAddress, an ObjectID for registeredID and an ASN1Object otherwise.
 */
public class GeneralName implements ASN1Type {

  public static final int otherName = 0;
  public static final int rfc822Name = 1;
  public static final int dNSName = 2;
  public static final int x400Address = 3;
  public static final int directoryName = 4;
  public static final int ediPartyName = 5;
  public static final int uniformResourceIdentifier = 6;
  public static final int iPAddress = 7;
  public static final int registeredID = 8;

  private int type;
  private Object name;

  public GeneralName() {
  }

  public GeneralName(int type, Object name) {
    // Must lie within the tag constants 0 to 8; toString indexes its name table by this value.
    if (type < 0 || type > 8)
      throw new IllegalArgumentException("Invalid GeneralName type: " + type);
    this.type = type;
    // A Principal other than Name is converted. An X500Principal goes through its DER encoding.
    // Any other Principal, or an encoding that fails to decode, goes through its RFC 2253 string.
    if (type == directoryName && name instanceof Principal && !(name instanceof Name)) {
      try {
        name = new Name(((javax.security.auth.x500.X500Principal) name).getEncoded());
      } catch (ClassCastException | CodingException ex) {
        name = new Name(((Principal) name).getName());
      }
    }
    this.name = name;
  }

  public GeneralName(ASN1Object obj) throws CodingException {
    decode(obj);
  }

  public int getType() {
    return type;
  }

  public Object getName() {
    return name;
  }

  public void decode(ASN1Object obj) throws CodingException {
    if (!obj.isA(ASN.CON_SPEC))
      throw new CodingException("GeneralName must be context specific tagged");
    CON_SPEC c = (CON_SPEC) obj;
    type = c.getAsnType().getTag();
    switch (type) {
      case rfc822Name:
      case dNSName:
      case uniformResourceIdentifier:
        c.forceImplicitlyTagged(ASN.IA5String);
        name = ((ASN1Object) c.getValue()).getValue();
        break;
      case directoryName:
        // Explicitly tagged, since Name's own SEQUENCE tag must stay; it is encoded the same way
        // below, without the implicit flag.
        name = new Name((ASN1Object) c.getValue());
        break;
      case iPAddress:
        c.forceImplicitlyTagged(ASN.OCTET_STRING);
        byte[] address = (byte[]) ((ASN1Object) c.getValue()).getValue();
        try {
          name = InetAddress.getByAddress(address).getHostAddress();
        } catch (UnknownHostException ex) {
          name = address;
        }
        break;
      case registeredID:
        c.forceImplicitlyTagged(ASN.ObjectID);
        name = c.getValue();
        break;
      case otherName:
      case ediPartyName:
        c.forceImplicitlyTagged(ASN.SEQUENCE);
        name = c.getValue();
        break;
      case x400Address:
        c.forceImplicitlyTagged(ASN.SEQUENCE);
        name = c.getValue();
        break;
      default:
        throw new CodingException("Invalid GeneralName tag: " + type);
    }
  }

  public ASN1Object toASN1Object() throws CodingException {
    switch (type) {
      case rfc822Name:
      case dNSName:
      case uniformResourceIdentifier:
        return new CON_SPEC(type, new IA5String((String) name), true);
      case directoryName:
        return new CON_SPEC(type, ((Name) name).toASN1Object());
      case iPAddress:
        byte[] address;
        if (name instanceof byte[]) {
          address = (byte[]) name;
        } else {
          try {
            // A literal address is parsed directly. Any other string goes through host name
            // resolution and fails with CodingException if unresolved.
            address = InetAddress.getByName((String) name).getAddress();
          } catch (UnknownHostException ex) {
            throw new CodingException("Invalid IP address: " + name);
          }
        }
        return new CON_SPEC(type, new OCTET_STRING(address), true);
      case registeredID:
        return new CON_SPEC(type, (ObjectID) name, true);
      default:
        // For otherName, x400Address and ediPartyName the name must be the ASN1Object content,
        // which is tagged implicitly.
        return new CON_SPEC(type, (ASN1Object) name, true);
    }
  }

  public boolean equals(Object o) {
    if (!(o instanceof GeneralName))
      return false;
    GeneralName other = (GeneralName) o;
    if (type != other.type)
      return false;
    // URIs compare case-sensitively and other string forms ignoring case; ASN.1 values compare by
    // their DER encoding.
    if (name instanceof String && other.name instanceof String)
      return (type == uniformResourceIdentifier) ? name.equals(other.name)
          : ((String) name).equalsIgnoreCase((String) other.name);
    if (name instanceof ASN1Object && other.name instanceof ASN1Object)
      return java.util.Arrays.equals(DerCoder.encode((ASN1Object) name),
          DerCoder.encode((ASN1Object) other.name));
    return name == null ? other.name == null : name.equals(other.name);
  }

  public int hashCode() {
    // Lower-cases strings to agree with the case-insensitive equality; other names hash by type
    // only.
    return type ^ ((name instanceof String) ? ((String) name).toLowerCase().hashCode() : 0);
  }

  public String toString() {
    // Indexed by tag value, so the order must follow the constants.
    String[] names = { "otherName", "rfc822Name", "dNSName", "x400Address", "directoryName",
        "ediPartyName", "uniformResourceIdentifier", "iPAddress", "registeredID" };
    return names[type] + ": " + name;
  }
}
