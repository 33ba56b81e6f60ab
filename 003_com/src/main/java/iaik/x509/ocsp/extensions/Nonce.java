package iaik.x509.ocsp.extensions;

import iaik.asn1.ASN1Object;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;

/** The OCSP nonce extension. */
public class Nonce extends V3Extension {

  public static final ObjectID oid = new ObjectID("1.3.6.1.5.5.7.48.1.2", "OCSP Nonce");

  private byte[] value;

  /**
   * The value stays null until init() sets it.
   */
  public Nonce() {
  }

  public Nonce(byte[] value) {
    this.value = value;
  }

  public ObjectID getObjectID() {
    return oid;
  }

  public byte[] getValue() {
    return value;
  }

  /**
   * Only an OCTET STRING is accepted, and its bytes become the nonce value.
   */
  public void init(ASN1Object obj) throws X509ExtensionException {
    if (!(obj instanceof OCTET_STRING))
      throw new X509ExtensionException("Nonce must be an OCTET STRING");
    value = (byte[]) obj.getValue();
  }

  public ASN1Object toASN1Object() {
    return new OCTET_STRING(value);
  }
}
