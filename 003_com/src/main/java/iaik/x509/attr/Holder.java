package iaik.x509.attr;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.GeneralNames;

/**
 * The Holder of an attribute certificate: the base certificate id (kept as its ASN.1 form), the
 * entity name, and the object digest info (kept as its ASN.1 form).
 */
public class Holder implements ASN1Type {

  private ASN1Object baseCertificateID;
  private GeneralNames entityName;
  private ASN1Object objectDigestInfo;

  public Holder() {
  }

  public Holder(ASN1Object obj) throws CodingException {
    decode(obj);
  }

  public GeneralNames getEntityName() {
    return entityName;
  }

  public void setEntityName(GeneralNames entityName) {
    this.entityName = entityName;
  }

  public ASN1Object getBaseCertificateID() {
    return baseCertificateID;
  }

  public void decode(ASN1Object obj) throws CodingException {
    for (int i = 0; i < obj.countComponents(); i++) {
      // A component that is not context-specific throws ClassCastException. Inside
      // AttributeCertificate.decode it becomes a CodingException.
      CON_SPEC c = (CON_SPEC) obj.getComponentAt(i);
      // All three fields are read as implicitly tagged SEQUENCE content, which also fits
      // GeneralNames as a SEQUENCE OF.
      c.forceImplicitlyTagged(ASN.SEQUENCE);
      switch (c.getAsnType().getTag()) {
        // A repeated tag overwrites the earlier value.
        case 0: baseCertificateID = (ASN1Object) c.getValue(); break;
        case 1: entityName = new GeneralNames((ASN1Object) c.getValue()); break;
        case 2: objectDigestInfo = (ASN1Object) c.getValue(); break;
        default: throw new CodingException("Invalid Holder tag " + c.getAsnType().getTag());
      }
    }
  }

  public ASN1Object toASN1Object() throws CodingException {
    SEQUENCE s = new SEQUENCE();
    // Null fields are omitted. true asks for implicit tagging, mirroring forceImplicitlyTagged in
    // decode.
    if (baseCertificateID != null)
      s.addComponent(new CON_SPEC(0, baseCertificateID, true));
    if (entityName != null)
      s.addComponent(new CON_SPEC(1, entityName.toASN1Object(), true));
    if (objectDigestInfo != null)
      s.addComponent(new CON_SPEC(2, objectDigestInfo, true));
    return s;
  }

  public String toString() {
    return "Holder: " + (entityName != null ? entityName.toString() : "(base certificate id)");
  }
}
