package iaik.asn1.structures;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.BIT_STRING;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.SEQUENCE;

/**
 * A DistributionPoint (RFC 5280): a distribution point name (full name as GeneralNames, or a
 * name relative to the CRL issuer as RDN), reasons and the CRL issuer.
 */
public class DistributionPoint implements ASN1Type {

  private ASN1Type distributionPointName;
  private BIT_STRING reasons;
  private GeneralNames crlIssuer;

  public DistributionPoint() {
  }

  public DistributionPoint(ASN1Object obj) throws CodingException {
    decode(obj);
  }

  /** Returns the distribution point name: GeneralNames, RDN, or null. */
  public ASN1Type getDistributionPointName() {
    return distributionPointName;
  }

  public void setDistributionPointName(ASN1Type name) {
    // Only GeneralNames, RDN or null are accepted, because encodeName tags every non-RDN name as a
    // full name.
    if (name != null && !(name instanceof GeneralNames) && !(name instanceof RDN))
      throw new IllegalArgumentException("Name must be GeneralNames or RDN");
    distributionPointName = name;
  }

  public BIT_STRING getReasons() {
    return reasons;
  }

  public void setReasons(BIT_STRING reasons) {
    this.reasons = reasons;
  }

  public GeneralNames getCrlIssuer() {
    return crlIssuer;
  }

  public void setCrlIssuer(GeneralNames issuer) {
    crlIssuer = issuer;
  }

  /** Decodes a DistributionPointName ([0] fullName or [1] nameRelativeToCRLIssuer). */
  public static ASN1Type decodeName(CON_SPEC name) throws CodingException {
    // [0] fullName holds the GeneralNames SEQUENCE implicitly and [1] holds the RDN SET
    // implicitly, so the universal tag is restored before reading.
    if (name.getAsnType().getTag() == 0) {
      name.forceImplicitlyTagged(ASN.SEQUENCE);
      return new GeneralNames((ASN1Object) name.getValue());
    }
    if (name.getAsnType().getTag() == 1) {
      name.forceImplicitlyTagged(ASN.SET);
      return new RDN((ASN1Object) name.getValue());
    }
    throw new CodingException("Invalid DistributionPointName tag " + name.getAsnType().getTag());
  }

  /** Encodes a DistributionPointName. */
  public static ASN1Object encodeName(ASN1Type name) throws CodingException {
    // An RDN gets [1] and any other name [0], both implicitly tagged to match decodeName.
    return new CON_SPEC((name instanceof RDN) ? 1 : 0, name.toASN1Object(), true);
  }

  public void decode(ASN1Object obj) throws CodingException {
    // Cleared first so a reused instance keeps nothing from an earlier decode; absent fields stay
    // null.
    distributionPointName = null;
    reasons = null;
    crlIssuer = null;
    for (int i = 0; i < obj.countComponents(); i++) {
      // Every component must be context-specific tagged; their order is not checked.
      CON_SPEC c = (CON_SPEC) obj.getComponentAt(i);
      switch (c.getAsnType().getTag()) {
        case 0:
          // [0] is explicit: its content is the tagged name CHOICE itself, passed on as a
          // CON_SPEC.
          distributionPointName = decodeName((CON_SPEC) c.getValue());
          break;
        case 1:
          c.forceImplicitlyTagged(ASN.BIT_STRING);
          reasons = (BIT_STRING) c.getValue();
          break;
        case 2:
          c.forceImplicitlyTagged(ASN.SEQUENCE);
          crlIssuer = new GeneralNames((ASN1Object) c.getValue());
          break;
        default:
          throw new CodingException("Invalid DistributionPoint tag " + c.getAsnType().getTag());
      }
    }
  }

  public ASN1Object toASN1Object() throws CodingException {
    SEQUENCE s = new SEQUENCE();
    if (distributionPointName != null)
      s.addComponent(new CON_SPEC(0, encodeName(distributionPointName)));
    if (reasons != null)
      s.addComponent(new CON_SPEC(1, reasons, true));
    if (crlIssuer != null)
      s.addComponent(new CON_SPEC(2, crlIssuer.toASN1Object(), true));
    return s;
  }

  public String toString() {
    return "DistributionPoint: " + distributionPointName
        + (crlIssuer != null ? ", cRLIssuer: " + crlIssuer : "");
  }
}
