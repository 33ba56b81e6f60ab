package com.solrator.toolkit.x509;

/**
 * One entry of a revocation configuration: type 0 is CRL checking (the value is a Boolean saying
 * whether CRLs are required), type 1 a single OCSPConfiguration, type 2 an OCSP failover group
 * (an OCSPConfiguration array).
 */
public class RevocationConfigItem {

  int type;
  Object value;

  public RevocationConfigItem(int type, Object value) {
    this.type = type;
    this.value = value;
  }

  public int getType() {
    return type;
  }

  public Object getValue() {
    return value;
  }

  /**
   * Equality needs both the same type and equal values; a null value equals only another null
   * value.
   */
  public boolean equals(Object obj) {
    if (!(obj instanceof RevocationConfigItem))
      return false;
    RevocationConfigItem other = (RevocationConfigItem) obj;
    return type == other.type && (value == null ? other.value == null : value.equals(other.value));
  }

  public int hashCode() {
    // Hashes only the type, which equal items always share, so every item of one type falls in the
    // same bucket.
    return type;
  }
}
