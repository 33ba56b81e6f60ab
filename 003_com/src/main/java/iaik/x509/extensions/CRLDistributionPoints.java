package iaik.x509.extensions;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.DistributionPoint;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;

import java.util.Enumeration;
import java.util.Vector;

/** The CRLDistributionPoints extension: a sequence of DistributionPoints. */
public class CRLDistributionPoints extends V3Extension {

  public static final ObjectID oid = new ObjectID("2.5.29.31", "CRLDistributionPoints");

  /**
   * Points keep insertion order, which is also their order in the encoded SEQUENCE.
   */
  private final Vector points = new Vector();

  public CRLDistributionPoints() {
  }

  public CRLDistributionPoints(DistributionPoint point) {
    addDistributionPoint(point);
  }

  public ObjectID getObjectID() {
    return oid;
  }

  public void addDistributionPoint(DistributionPoint point) {
    points.addElement(point);
  }

  public Enumeration getDistributionPoints() {
    return points.elements();
  }

  public void init(ASN1Object obj) throws X509ExtensionException {
    // The vector is cleared first; if decoding fails, it keeps only the points read before the
    // failing one.
    points.removeAllElements();
    try {
      for (int i = 0; i < obj.countComponents(); i++)
        points.addElement(new DistributionPoint(obj.getComponentAt(i)));
    } catch (CodingException | ClassCastException ex) {
      // The name comes from getObjectID(), so a FreshestCRL reports its own name.
      throw new X509ExtensionException("Invalid " + getObjectID().getName() + ": " + ex.getMessage());
    }
  }

  public SEQUENCE toASN1Object() throws X509ExtensionException {
    SEQUENCE s = new SEQUENCE();
    try {
      for (int i = 0; i < points.size(); i++)
        s.addComponent(((DistributionPoint) points.elementAt(i)).toASN1Object());
    } catch (CodingException ex) {
      throw new X509ExtensionException(ex.getMessage());
    }
    return s;
  }

  public String toString() {
    StringBuffer b = new StringBuffer();
    // One point per line, each followed by a newline; no points gives an empty string.
    for (int i = 0; i < points.size(); i++)
      b.append(points.elementAt(i)).append('\n');
    return b.toString();
  }
}
