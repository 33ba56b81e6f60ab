package iaik.x509.extensions;

import iaik.asn1.ObjectID;

/** The FreshestCRL extension: where delta CRLs are found. */
public class FreshestCRL extends CRLDistributionPoints {

  /**
   * Same structure and encoding as CRLDistributionPoints; only the OID differs.
   */
  public static final ObjectID oid = new ObjectID("2.5.29.46", "FreshestCRL");

  public ObjectID getObjectID() {
    return oid;
  }
}
