package com.solrator.toolkit.x509.extensions;

import com.solrator.toolkit.asn1.structures.OldDistributionPoint;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.x509.X509ExtensionException;
import iaik.x509.extensions.CRLDistributionPoints;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The obsolete cRLDistributionPoints extension (2.5.29.25) of early X.509 v3 certificates: a
 * SEQUENCE of distribution points whose names are a full or a relative Name; its
 * getDistributionPoints() enumerates OldDistributionPoint objects.
 */
public class OldCRLDistributionPoints extends CRLDistributionPoints {

  public static final ObjectID oid = new ObjectID("2.5.29.25", "OldCRLDistributionPoints");

  private final Vector oldPoints = new Vector();
  private ASN1Object value = new SEQUENCE();

  public ObjectID getObjectID() {
    return oid;
  }

  /**
   * Enumerates OldDistributionPoint objects rather than the parent's distribution points.
   */
  public Enumeration getDistributionPoints() {
    return oldPoints.elements();
  }

  public void init(ASN1Object obj) throws X509ExtensionException {
    // Cleared so a second init does not add to the earlier points.
    oldPoints.removeAllElements();
    try {
      for (int i = 0; i < obj.countComponents(); i++)
        oldPoints.addElement(new OldDistributionPoint(obj.getComponentAt(i)));
    } catch (CodingException e) {
      throw new X509ExtensionException("OldCRLDistributionPoints: " + e.getMessage());
    }
    // Kept as received, so toASN1Object returns the encoding that was read.
    value = obj;
  }

  public SEQUENCE toASN1Object() {
    return (SEQUENCE) value;
  }
}
