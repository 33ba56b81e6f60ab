package iaik.x509.ocsp.extensions;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;

/** The OCSP extension listing the response types a client accepts. */
public class AcceptableResponses extends V3Extension {

  public static final ObjectID oid = new ObjectID("1.3.6.1.5.5.7.48.1.4", "OCSP AcceptableResponses");

  /**
   * Starts empty, so toASN1Object() encodes an empty SEQUENCE before any types are set.
   */
  private ObjectID[] types = new ObjectID[0];

  public ObjectID getObjectID() {
    return oid;
  }

  public void setAcceptableResponseTypes(ObjectID[] types) {
    this.types = types;
  }

  public ObjectID[] getAcceptableResponseTypes() {
    return types;
  }

  /**
   * Replaces the current list. Every element must be an ObjectID, and an empty SEQUENCE gives an
   * empty array.
   */
  public void init(ASN1Object obj) throws X509ExtensionException {
    types = new ObjectID[obj.countComponents()];
    for (int i = 0; i < types.length; i++) {
      if (!(obj.getComponentAt(i) instanceof ObjectID))
        throw new X509ExtensionException("Invalid AcceptableResponses");
      types[i] = (ObjectID) obj.getComponentAt(i);
    }
  }

  public ASN1Object toASN1Object() {
    SEQUENCE s = new SEQUENCE();
    for (int i = 0; i < types.length; i++)
      s.addComponent(types[i]);
    return s;
  }
}
