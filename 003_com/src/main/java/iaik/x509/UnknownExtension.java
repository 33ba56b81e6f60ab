package iaik.x509;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;

/** An extension without a registered implementation; it keeps its value. */
public class UnknownExtension extends V3Extension {

  private final ObjectID oid;
  private ASN1Object value;

  /**
   * The value is kept as given. toASN1Object returns that same object, or null before init.
   */
  public UnknownExtension(ObjectID oid) {
    this.oid = oid;
  }

  public ObjectID getObjectID() {
    return oid;
  }

  public void init(ASN1Object obj) {
    value = obj;
  }

  public ASN1Object toASN1Object() {
    return value;
  }
}
