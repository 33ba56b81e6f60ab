package iaik.x509.extensions;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;

import java.util.Enumeration;
import java.util.Vector;

/** The AuthorityInfoAccess extension: a sequence of AccessDescriptions. */
public class AuthorityInfoAccess extends V3Extension {

  /**
   * X509Extensions reads this field by reflection when it registers the class, so the name oid
   * must stay.
   */
  public static final ObjectID oid = new ObjectID("1.3.6.1.5.5.7.1.1", "AuthorityInfoAccess");

  /**
   * Keeps insertion order. The same access method may appear more than once.
   */
  private final Vector descriptions = new Vector();

  public AuthorityInfoAccess() {
  }

  public AuthorityInfoAccess(AccessDescription description) {
    addAccessDescription(description);
  }

  public ObjectID getObjectID() {
    return oid;
  }

  public void addAccessDescription(AccessDescription description) {
    descriptions.addElement(description);
  }

  public Enumeration getAccessDescriptions() {
    return descriptions.elements();
  }

  /** Returns the first description with the given access method, or null. */
  public AccessDescription getAccessDescription(ObjectID accessMethod) {
    // When an access method repeats, the first match wins.
    for (int i = 0; i < descriptions.size(); i++)
      if (((AccessDescription) descriptions.elementAt(i)).getAccessMethod().equals(accessMethod))
        return (AccessDescription) descriptions.elementAt(i);
    return null;
  }

  public void init(ASN1Object obj) throws X509ExtensionException {
    // Clearing first makes init replace the contents, not append. On failure, the descriptions
    // read so far remain.
    descriptions.removeAllElements();
    try {
      for (int i = 0; i < obj.countComponents(); i++) {
        AccessDescription d = new AccessDescription();
        d.decode(obj.getComponentAt(i));
        descriptions.addElement(d);
      }
    } catch (CodingException | ClassCastException ex) {
      throw new X509ExtensionException("Invalid " + getObjectID().getName() + ": " + ex.getMessage());
    }
  }

  public ASN1Object toASN1Object() throws X509ExtensionException {
    SEQUENCE s = new SEQUENCE();
    try {
      // Encodes in insertion order, so a decoded extension re-encodes in its original order.
      for (int i = 0; i < descriptions.size(); i++)
        s.addComponent(((AccessDescription) descriptions.elementAt(i)).toASN1Object());
    } catch (CodingException ex) {
      throw new X509ExtensionException(ex.getMessage());
    }
    return s;
  }

  public String toString() {
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < descriptions.size(); i++)
      b.append(descriptions.elementAt(i)).append('\n');
    return b.toString();
  }
}
