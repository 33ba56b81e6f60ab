package iaik.asn1.structures;

import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;

/**
 * A PolicyInformation of the certificate policies extension: a policy identifier and optional
 * policy qualifiers (kept as their ASN.1 form).
 */
public class PolicyInformation implements ASN1Type {

  private ObjectID policyIdentifier;
  private ASN1Object policyQualifiers;

  public PolicyInformation() {
  }

  public PolicyInformation(ObjectID policyIdentifier) {
    this.policyIdentifier = policyIdentifier;
  }

  public PolicyInformation(ASN1Object obj) throws CodingException {
    decode(obj);
  }

  public ObjectID getPolicyIdentifier() {
    return policyIdentifier;
  }

  /** Returns the SEQUENCE OF PolicyQualifierInfo, or null. */
  public ASN1Object getPolicyQualifiers() {
    return policyQualifiers;
  }

  public void decode(ASN1Object obj) throws CodingException {
    // The first component must be the policy OID. Only the first two components are read, and a
    // missing second one leaves the qualifiers null.
    if (obj.countComponents() < 1 || !(obj.getComponentAt(0) instanceof ObjectID))
      throw new CodingException("Invalid PolicyInformation");
    policyIdentifier = (ObjectID) obj.getComponentAt(0);
    policyQualifiers = (obj.countComponents() > 1) ? obj.getComponentAt(1) : null;
  }

  public ASN1Object toASN1Object() {
    SEQUENCE s = new SEQUENCE();
    s.addComponent(policyIdentifier);
    // The qualifiers are written only when present, so a PolicyInformation decoded without them
    // encodes back to the identifier alone.
    if (policyQualifiers != null)
      s.addComponent(policyQualifiers);
    return s;
  }

  public String toString() {
    return policyIdentifier.getName();
  }
}
