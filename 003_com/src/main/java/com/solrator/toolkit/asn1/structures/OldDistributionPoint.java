package com.solrator.toolkit.asn1.structures;

import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;

/**
 * A distribution point of the obsolete cRLDistributionPoints extension (2.5.29.25):
 * SEQUENCE { distributionPoint [0] OldDistributionPointName OPTIONAL, ... }.
 */
public class OldDistributionPoint {

  private OldDistributionPointName distributionPoint;

  public OldDistributionPoint(ASN1Object obj) throws CodingException {
    // Scans every component for tag [0] and skips all other fields. If [0] appears twice, the last
    // one wins.
    for (int i = 0; i < obj.countComponents(); i++) {
      ASN1Object component = obj.getComponentAt(i);
      if (component instanceof CON_SPEC && component.getAsnType().getTag() == 0)
        distributionPoint = new OldDistributionPointName((ASN1Object) component.getValue());
    }
  }

  /** The name of the distribution point, or null if it has none. */
  public OldDistributionPointName getDistributionPoint() {
    return distributionPoint;
  }
}
