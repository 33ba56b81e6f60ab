package com.solrator.toolkit.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.x509.extensions.IssuingDistributionPoint;

/**
 * The obsolete issuingDistributionPoint CRL extension (2.5.29.26); its value has the form of the
 * current IssuingDistributionPoint.
 */
public class OldIssuingDistributionPoint extends IssuingDistributionPoint {

  public static final ObjectID oid = new ObjectID("2.5.29.26", "OldIssuingDistributionPoint");

  /**
   * Only the OID differs; parsing and encoding come from IssuingDistributionPoint.
   */
  public ObjectID getObjectID() {
    return oid;
  }
}
