package iaik.x509.extensions;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.INTEGER;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.GeneralNames;
import iaik.utils.Util;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;

import java.math.BigInteger;

/**
 * The AuthorityKeyIdentifier extension: a key identifier and/or the issuer and serial number of
 * the issuing certificate.
 */
public class AuthorityKeyIdentifier extends V3Extension {

  /**
   * X509Extensions reads this field by reflection when it registers the class, so the name oid
   * must stay.
   */
  public static final ObjectID oid = new ObjectID("2.5.29.35", "AuthorityKeyIdentifier");

  /**
   * All three fields are optional and any of them may be null. Only the set ones are encoded.
   */
  private byte[] keyIdentifier;
  private GeneralNames authorityCertIssuer;
  private BigInteger authorityCertSerialNumber;

  public AuthorityKeyIdentifier() {
  }

  /**
   * The array is stored as given, not copied.
   */
  public AuthorityKeyIdentifier(byte[] keyIdentifier) {
    this.keyIdentifier = keyIdentifier;
  }

  public AuthorityKeyIdentifier(GeneralNames issuer, BigInteger serialNumber) {
    authorityCertIssuer = issuer;
    authorityCertSerialNumber = serialNumber;
  }

  public ObjectID getObjectID() {
    return oid;
  }

  public byte[] getKeyIdentifier() {
    return keyIdentifier;
  }

  public GeneralNames getAuthorityCertIssuer() {
    return authorityCertIssuer;
  }

  public BigInteger getAuthorityCertSerialNumber() {
    return authorityCertSerialNumber;
  }

  /**
   * The tags are implicit, so each value's real type is restored before reading: [0] OCTET STRING,
   * [1] GeneralNames SEQUENCE, [2] INTEGER.
   */
  public void init(ASN1Object obj) throws X509ExtensionException {
    try {
      // Fields missing from the encoding keep any earlier values, because init does not reset
      // them.
      for (int i = 0; i < obj.countComponents(); i++) {
        CON_SPEC c = (CON_SPEC) obj.getComponentAt(i);
        switch (c.getAsnType().getTag()) {
          case 0:
            c.forceImplicitlyTagged(ASN.OCTET_STRING);
            keyIdentifier = (byte[]) ((ASN1Object) c.getValue()).getValue();
            break;
          case 1:
            c.forceImplicitlyTagged(ASN.SEQUENCE);
            authorityCertIssuer = new GeneralNames((ASN1Object) c.getValue());
            break;
          case 2:
            c.forceImplicitlyTagged(ASN.INTEGER);
            authorityCertSerialNumber = (BigInteger) ((ASN1Object) c.getValue()).getValue();
            break;
          default:
            // An unknown tag rejects the whole extension.
            throw new X509ExtensionException("Invalid AuthorityKeyIdentifier tag");
        }
      }
    } catch (CodingException | ClassCastException ex) {
      throw new X509ExtensionException("Invalid AuthorityKeyIdentifier: " + ex.getMessage());
    }
  }

  /**
   * Components are emitted in tag order 0, 1, 2, the declared SEQUENCE order that DER requires.
   */
  public ASN1Object toASN1Object() throws X509ExtensionException {
    SEQUENCE s = new SEQUENCE();
    if (keyIdentifier != null)
      s.addComponent(new CON_SPEC(0, new OCTET_STRING(keyIdentifier), true));
    try {
      if (authorityCertIssuer != null)
        s.addComponent(new CON_SPEC(1, authorityCertIssuer.toASN1Object(), true));
    } catch (CodingException ex) {
      throw new X509ExtensionException(ex.getMessage());
    }
    if (authorityCertSerialNumber != null)
      s.addComponent(new CON_SPEC(2, new INTEGER(authorityCertSerialNumber), true));
    return s;
  }

  public String toString() {
    return "keyIdentifier: " + (keyIdentifier == null ? "-" : Util.toString(keyIdentifier))
        + (authorityCertIssuer != null ? ", issuer: " + authorityCertIssuer : "")
        + (authorityCertSerialNumber != null ? ", serial: " + authorityCertSerialNumber : "");
  }
}
