package com.solrator.toolkit.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.x509.extensions.CRLDistributionPoints;

/**
 * The obsolete cRLDistributionPoints extension (2.5.29.25) of early X.509 v3 certificates; its
 * value has the form of the current CRLDistributionPoints.
 */
public class OldCRLDistributionPoints extends CRLDistributionPoints {

  public static final ObjectID oid = new ObjectID("2.5.29.25", "OldCRLDistributionPoints");

  public ObjectID getObjectID() {
    return oid;
  }
}
