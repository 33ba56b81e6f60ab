package iaik.x509.extensions;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.PolicyInformation;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;

/** The CertificatePolicies extension: a sequence of PolicyInformation. */
public class CertificatePolicies extends V3Extension {

  public static final ObjectID oid = new ObjectID("2.5.29.32", "CertificatePolicies");

  /**
   * Starts empty, so a fresh instance encodes as an empty SEQUENCE.
   */
  private PolicyInformation[] policies = new PolicyInformation[0];

  public CertificatePolicies() {
  }

  public CertificatePolicies(PolicyInformation[] policies) {
    this.policies = policies;
  }

  public ObjectID getObjectID() {
    return oid;
  }

  /**
   * Returns the stored array itself; changing its entries changes what is encoded.
   */
  public PolicyInformation[] getPolicyInformation() {
    return policies;
  }

  public void init(ASN1Object obj) throws X509ExtensionException {
    try {
      // The array is replaced before decoding, so a failure leaves null entries after the last
      // decoded policy.
      policies = new PolicyInformation[obj.countComponents()];
      for (int i = 0; i < policies.length; i++)
        policies[i] = new PolicyInformation(obj.getComponentAt(i));
    } catch (CodingException ex) {
      throw new X509ExtensionException("Invalid CertificatePolicies: " + ex.getMessage());
    }
  }

  public ASN1Object toASN1Object() {
    SEQUENCE s = new SEQUENCE();
    for (int i = 0; i < policies.length; i++)
      s.addComponent(policies[i].toASN1Object());
    return s;
  }
}
