package com.solrator.toolkit.asn1.structures;

import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.structures.Name;

/**
 * The name of a distribution point in the obsolete cRLDistributionPoints extension (2.5.29.25):
 * CHOICE { fullName [0] Name, nameRelativeToCRLIssuer [1] Name }. A relative name is appended to
 * the CRL issuer's name.
 */
public class OldDistributionPointName {

  private final Name name;
  private final boolean relative;

  public OldDistributionPointName(ASN1Object obj) throws CodingException {
    if (!(obj instanceof CON_SPEC))
      throw new CodingException("OldDistributionPointName: tagged Name expected");
    // Tag 0 is a full name and tag 1 a name relative to the CRL issuer. Any other tag is rejected.
    int tag = obj.getAsnType().getTag();
    if (tag != 0 && tag != 1)
      throw new CodingException("OldDistributionPointName: invalid tag " + tag);
    relative = tag == 1;
    // The Name is read as the tagged content itself, so the tag is treated as explicit.
    name = new Name((ASN1Object) obj.getValue());
  }

  public Name getDistributionPointName() {
    return name;
  }

  public boolean getRelativeFlag() {
    return relative;
  }
}
