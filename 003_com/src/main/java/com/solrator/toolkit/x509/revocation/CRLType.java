package com.solrator.toolkit.x509.revocation;

/**
 * The kinds of CRLs, with the directory attribute that holds each.
 */
public final class CRLType {

  /**
   * FULL_CRL and END_ENTITY_CRL share a directory attribute and differ only by identity and name.
   * Compare with ==.
   */
  public static final CRLType FULL_CRL = new CRLType("FULL_CRL", "certificateRevocationList");
  public static final CRLType END_ENTITY_CRL = new CRLType("END_ENTITY_CRL",
      "certificateRevocationList");
  public static final CRLType CA_CRL = new CRLType("CA_CRL", "authorityRevocationList");
  public static final CRLType DELTA_CRL = new CRLType("DELTA_CRL", "deltaRevocationList");

  private final String name;
  private final String attributeName;

  private CRLType(String name, String attributeName) {
    this.name = name;
    this.attributeName = attributeName;
  }

  public String getDirectoryAttributeName() {
    return attributeName;
  }

  public String toString() {
    return name;
  }
}
