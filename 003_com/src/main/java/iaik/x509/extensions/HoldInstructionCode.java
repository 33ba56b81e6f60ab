package iaik.x509.extensions;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;

/** The HoldInstructionCode CRL entry extension. */
public class HoldInstructionCode extends V3Extension {

  public static final ObjectID oid = new ObjectID("2.5.29.23", "HoldInstructionCode");

  /**
   * Null until set; toASN1Object returns this object itself, so it is null too.
   */
  private ObjectID code;

  public HoldInstructionCode() {
  }

  public HoldInstructionCode(ObjectID code) {
    this.code = code;
  }

  public ObjectID getObjectID() {
    return oid;
  }

  public ObjectID getHoldInstructionCode() {
    return code;
  }

  public void init(ASN1Object obj) throws X509ExtensionException {
    // Only an OBJECT IDENTIFIER is accepted, and it is stored as given.
    if (!(obj instanceof ObjectID))
      throw new X509ExtensionException("HoldInstructionCode must be an OBJECT IDENTIFIER");
    code = (ObjectID) obj;
  }

  public ASN1Object toASN1Object() {
    return code;
  }
}
