package com.solrator.toolkit.x509.extensions;

import iaik.asn1.ASN1Object;
import iaik.asn1.BIT_STRING;
import iaik.asn1.INTEGER;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.x509.extensions.BasicConstraints;

import java.math.BigInteger;

/**
 * The obsolete basicConstraints extension (2.5.29.10): SEQUENCE { subjectType BIT STRING { cA(0),
 * endEntity(1) }, pathLenConstraint INTEGER OPTIONAL, ... }.
 */
public class OldBasicConstraints extends BasicConstraints {

  public static final ObjectID oid = new ObjectID("2.5.29.10", "OldBasicConstraints");

  private boolean ca;
  private int pathLenConstraint = -1;

  public ObjectID getObjectID() {
    return oid;
  }

  public boolean ca() {
    return ca;
  }

  public int getPathLenConstraint() {
    return pathLenConstraint;
  }

  public void init(ASN1Object obj) {
    // Reset so a reused instance keeps nothing from an earlier value.
    ca = false;
    pathLenConstraint = -1;
    for (int i = 0; i < obj.countComponents(); i++) {
      ASN1Object c = obj.getComponentAt(i);
      if (c instanceof BIT_STRING)
        ca = ((BIT_STRING) c).getBinaryString().startsWith("1");
      else if (c instanceof INTEGER)
        pathLenConstraint = ((BigInteger) c.getValue()).intValue();
    }
  }

  public ASN1Object toASN1Object() {
    SEQUENCE s = new SEQUENCE();
    // cA is written as bit 0 and endEntity as bit 1; a value read with both bits set is written
    // back as "1".
    s.addComponent(new BIT_STRING(ca ? "1" : "01"));
    // An absent constraint (-1) is left out of the encoding.
    if (pathLenConstraint >= 0)
      s.addComponent(new INTEGER(pathLenConstraint));
    return s;
  }
}
