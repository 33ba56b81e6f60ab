package iaik.x509.extensions;

import iaik.asn1.ASN1Object;
import iaik.asn1.BOOLEAN;
import iaik.asn1.INTEGER;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.x509.V3Extension;

import java.math.BigInteger;

/** The BasicConstraints extension: whether the subject is a CA, and a path length limit. */
public class BasicConstraints extends V3Extension {

  public static final ObjectID oid = new ObjectID("2.5.29.19", "BasicConstraints");

  private boolean ca;
  /**
   * -1 marks an absent path length; any negative value is left out when encoding.
   */
  private int pathLenConstraint = -1;

  public BasicConstraints() {
  }

  public BasicConstraints(boolean ca) {
    this.ca = ca;
  }

  public BasicConstraints(boolean ca, int pathLenConstraint) {
    this.ca = ca;
    this.pathLenConstraint = pathLenConstraint;
  }

  public ObjectID getObjectID() {
    return oid;
  }

  public boolean ca() {
    return ca;
  }

  /** Returns the path length constraint, or -1 if there is none. */
  public int getPathLenConstraint() {
    return pathLenConstraint;
  }

  public void init(ASN1Object obj) {
    // Both fields are reset first, so a component missing from obj reads as the default, not an
    // earlier value.
    ca = false;
    pathLenConstraint = -1;
    for (int i = 0; i < obj.countComponents(); i++) {
      ASN1Object c = obj.getComponentAt(i);
      // Components are told apart by type, not by position.
      if (c instanceof BOOLEAN)
        ca = ((Boolean) c.getValue()).booleanValue();
      else if (c instanceof INTEGER)
        pathLenConstraint = ((BigInteger) c.getValue()).intValue();
    }
  }

  public ASN1Object toASN1Object() {
    SEQUENCE s = new SEQUENCE();
    // A false ca is left out, so BasicConstraints(false) encodes as an empty SEQUENCE.
    if (ca)
      s.addComponent(new BOOLEAN(true));
    if (pathLenConstraint >= 0)
      s.addComponent(new INTEGER(pathLenConstraint));
    return s;
  }

  public String toString() {
    return "ca: " + ca + (pathLenConstraint >= 0 ? ", pathLenConstraint: " + pathLenConstraint : "");
  }
}
