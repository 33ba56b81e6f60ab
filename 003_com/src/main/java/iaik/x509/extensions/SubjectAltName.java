package iaik.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.GeneralNames;

/** The SubjectAltName extension (GeneralNames). */
public class SubjectAltName extends AltNameExtension {

  /**
   * Encoding and decoding come from AltNameExtension; this class only supplies the OID.
   */
  public static final ObjectID oid = new ObjectID("2.5.29.17", "SubjectAltName");

  public SubjectAltName() {
  }

  public SubjectAltName(GeneralNames names) {
    generalNames = names;
  }

  public ObjectID getObjectID() {
    return oid;
  }
}
