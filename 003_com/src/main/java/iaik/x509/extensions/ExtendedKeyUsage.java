package iaik.x509.extensions;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;

/** The ExtendedKeyUsage extension: a sequence of key purpose OIDs. */
public class ExtendedKeyUsage extends V3Extension {

  public static final ObjectID oid = new ObjectID("2.5.29.37", "ExtendedKeyUsage");

  /**
   * Key purpose IDs for the array passed to the constructor or returned by getKeyPurposeIDs().
   */
  public static final ObjectID serverAuth = new ObjectID("1.3.6.1.5.5.7.3.1", "serverAuth");
  public static final ObjectID clientAuth = new ObjectID("1.3.6.1.5.5.7.3.2", "clientAuth");
  public static final ObjectID codeSigning = new ObjectID("1.3.6.1.5.5.7.3.3", "codeSigning");
  public static final ObjectID emailProtection = new ObjectID("1.3.6.1.5.5.7.3.4", "emailProtection");
  public static final ObjectID timeStamping = new ObjectID("1.3.6.1.5.5.7.3.8", "timeStamping");
  public static final ObjectID ocspSigning = new ObjectID("1.3.6.1.5.5.7.3.9", "OCSPSigning");

  private ObjectID[] purposes = new ObjectID[0];

  public ExtendedKeyUsage() {
  }

  public ExtendedKeyUsage(ObjectID[] purposes) {
    this.purposes = purposes;
  }

  public ObjectID getObjectID() {
    return oid;
  }

  /**
   * Returns the stored array itself, not a copy.
   */
  public ObjectID[] getKeyPurposeIDs() {
    return purposes;
  }

  public void init(ASN1Object obj) throws X509ExtensionException {
    // The array is replaced before checking, so a rejected component leaves null entries from that
    // index on.
    purposes = new ObjectID[obj.countComponents()];
    for (int i = 0; i < purposes.length; i++) {
      // Every component must be an ObjectID; an empty SEQUENCE gives an empty array.
      if (!(obj.getComponentAt(i) instanceof ObjectID))
        throw new X509ExtensionException("Invalid ExtendedKeyUsage");
      purposes[i] = (ObjectID) obj.getComponentAt(i);
    }
  }

  public ASN1Object toASN1Object() {
    SEQUENCE s = new SEQUENCE();
    for (int i = 0; i < purposes.length; i++)
      s.addComponent(purposes[i]);
    return s;
  }
}
