package iaik.x509.extensions;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.BIT_STRING;
import iaik.asn1.BOOLEAN;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.DistributionPoint;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;

/** The IssuingDistributionPoint CRL extension. */
public class IssuingDistributionPoint extends V3Extension {

  public static final ObjectID oid = new ObjectID("2.5.29.28", "IssuingDistributionPoint");

  private ASN1Type distributionPointName;
  /**
   * The flags default to false and only true values are encoded, so false and absent read the
   * same.
   */
  private boolean onlyContainsUserCerts;
  private boolean onlyContainsCaCerts;
  private BIT_STRING onlySomeReasons;
  private boolean indirectCRL;
  private boolean onlyContainsAttributeCerts;

  public ObjectID getObjectID() {
    return oid;
  }

  /** Returns GeneralNames, RDN, or null. */
  public ASN1Type getDistributionPointName() {
    return distributionPointName;
  }

  public void setDistributionPointName(ASN1Type name) {
    distributionPointName = name;
  }

  public boolean getOnlyContainsUserCerts() {
    return onlyContainsUserCerts;
  }

  public boolean getOnlyContainsCaCerts() {
    return onlyContainsCaCerts;
  }

  public BIT_STRING getOnlySomeReasons() {
    return onlySomeReasons;
  }

  public boolean getIndirectCRL() {
    return indirectCRL;
  }

  public boolean getOnlyContainsAttributeCerts() {
    return onlyContainsAttributeCerts;
  }

  public void setIndirectCRL(boolean indirect) {
    indirectCRL = indirect;
  }

  /**
   * Fields are not reset here, so a second init keeps values for tags the new input lacks.
   */
  public void init(ASN1Object obj) throws X509ExtensionException {
    try {
      for (int i = 0; i < obj.countComponents(); i++) {
        // Every component must be context tagged; anything else fails the cast and is rejected.
        CON_SPEC c = (CON_SPEC) obj.getComponentAt(i);
        int tag = c.getAsnType().getTag();
        if (tag == 0) {
          // Tag 0 wraps the name choice, itself a tagged value, which decodeName decodes.
          distributionPointName = DistributionPoint.decodeName((CON_SPEC) c.getValue());
        } else if (tag == 3) {
          // Implicit tagging hides the universal type, so it must be forced before getValue()
          // yields a BIT_STRING or BOOLEAN.
          c.forceImplicitlyTagged(ASN.BIT_STRING);
          onlySomeReasons = (BIT_STRING) c.getValue();
        } else {
          c.forceImplicitlyTagged(ASN.BOOLEAN);
          boolean v = ((Boolean) ((ASN1Object) c.getValue()).getValue()).booleanValue();
          switch (tag) {
            case 1: onlyContainsUserCerts = v; break;
            case 2: onlyContainsCaCerts = v; break;
            case 4: indirectCRL = v; break;
            case 5: onlyContainsAttributeCerts = v; break;
            // Only tags 1, 2, 4 and 5 carry booleans; any other tag is rejected.
            default: throw new X509ExtensionException("Invalid IssuingDistributionPoint tag " + tag);
          }
        }
      }
    } catch (CodingException | ClassCastException ex) {
      throw new X509ExtensionException("Invalid IssuingDistributionPoint: " + ex.getMessage());
    }
  }

  public ASN1Object toASN1Object() throws X509ExtensionException {
    SEQUENCE s = new SEQUENCE();
    try {
      // Tag 0 is built without the implicit flag, as a CHOICE inside a tag is always explicit in
      // ASN.1.
      if (distributionPointName != null)
        s.addComponent(new CON_SPEC(0, DistributionPoint.encodeName(distributionPointName)));
    } catch (CodingException ex) {
      throw new X509ExtensionException(ex.getMessage());
    }
    // Components are added in ascending tag order, matching the SEQUENCE.
    if (onlyContainsUserCerts)
      s.addComponent(new CON_SPEC(1, new BOOLEAN(true), true));
    if (onlyContainsCaCerts)
      s.addComponent(new CON_SPEC(2, new BOOLEAN(true), true));
    if (onlySomeReasons != null)
      s.addComponent(new CON_SPEC(3, onlySomeReasons, true));
    if (indirectCRL)
      s.addComponent(new CON_SPEC(4, new BOOLEAN(true), true));
    if (onlyContainsAttributeCerts)
      s.addComponent(new CON_SPEC(5, new BOOLEAN(true), true));
    return s;
  }
}
