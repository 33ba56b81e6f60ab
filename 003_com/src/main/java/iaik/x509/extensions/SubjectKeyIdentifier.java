package iaik.x509.extensions;

import iaik.asn1.ASN1Object;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.ObjectID;
import iaik.utils.Util;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;

/** The SubjectKeyIdentifier extension. */
public class SubjectKeyIdentifier extends V3Extension {

  public static final ObjectID oid = new ObjectID("2.5.29.14", "SubjectKeyIdentifier");

  /**
   * Null until set by a constructor or init.
   */
  private byte[] keyIdentifier;

  public SubjectKeyIdentifier() {
  }

  public SubjectKeyIdentifier(byte[] keyIdentifier) {
    this.keyIdentifier = keyIdentifier;
  }

  public ObjectID getObjectID() {
    return oid;
  }

  /**
   * Returns the stored array itself, not a copy; the constructor also keeps the caller's array.
   */
  public byte[] get() {
    return keyIdentifier;
  }

  public void init(ASN1Object obj) throws X509ExtensionException {
    // Only an OCTET STRING is accepted; its bytes become the key identifier.
    if (!(obj instanceof OCTET_STRING))
      throw new X509ExtensionException("SubjectKeyIdentifier must be an OCTET STRING");
    keyIdentifier = (byte[]) obj.getValue();
  }

  public ASN1Object toASN1Object() {
    return new OCTET_STRING(keyIdentifier);
  }

  public String toString() {
    return Util.toString(keyIdentifier);
  }
}
