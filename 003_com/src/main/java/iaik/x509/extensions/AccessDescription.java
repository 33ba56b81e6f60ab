package iaik.x509.extensions;

import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.GeneralName;

/** An AccessDescription: an access method and the location to use it at. */
public class AccessDescription implements ASN1Type {

  private ObjectID accessMethod;
  private GeneralName accessLocation;

  public AccessDescription() {
  }

  public AccessDescription(ObjectID accessMethod, GeneralName accessLocation) {
    this.accessMethod = accessMethod;
    this.accessLocation = accessLocation;
  }

  public ObjectID getAccessMethod() {
    return accessMethod;
  }

  public GeneralName getAccessLocation() {
    return accessLocation;
  }

  /**
   * Expects SEQUENCE { OID, GeneralName }. A wrong first type throws ClassCastException, which
   * AuthorityInfoAccess.init reports as X509ExtensionException.
   */
  public void decode(ASN1Object obj) throws CodingException {
    accessMethod = (ObjectID) obj.getComponentAt(0);
    accessLocation = new GeneralName(obj.getComponentAt(1));
  }

  /**
   * Both fields must be set. The no-argument constructor leaves them null until decode.
   */
  public ASN1Object toASN1Object() throws CodingException {
    SEQUENCE s = new SEQUENCE();
    s.addComponent(accessMethod);
    s.addComponent(accessLocation.toASN1Object());
    return s;
  }

  public String toString() {
    return accessMethod.getName() + ": " + accessLocation;
  }
}
