package iaik.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.GeneralNames;

/** The CertificateIssuer extension (GeneralNames). */
public class CertificateIssuer extends AltNameExtension {

  /**
   * Encoding and decoding of generalNames come from AltNameExtension; this class only supplies the
   * OID.
   */
  public static final ObjectID oid = new ObjectID("2.5.29.29", "CertificateIssuer");

  public CertificateIssuer() {
  }

  public CertificateIssuer(GeneralNames names) {
    generalNames = names;
  }

  public ObjectID getObjectID() {
    return oid;
  }
}
