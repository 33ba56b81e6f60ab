package iaik.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.GeneralNames;

/** The IssuerAltName extension (GeneralNames). */
public class IssuerAltName extends AltNameExtension {

  /**
   * Encoding and decoding come from AltNameExtension; this class only supplies the OID.
   */
  public static final ObjectID oid = new ObjectID("2.5.29.18", "IssuerAltName");

  public IssuerAltName() {
  }

  public IssuerAltName(GeneralNames names) {
    generalNames = names;
  }

  public ObjectID getObjectID() {
    return oid;
  }
}
