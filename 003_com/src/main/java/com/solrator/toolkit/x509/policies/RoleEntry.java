package com.solrator.toolkit.x509.policies;

import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.Name;

/**
 * One role of the role map of the main policy certificate: its number, its policy map (pairs of
 * policy identifier and policy certificate DN) and the DN of its default policy certificate.
 */
class RoleEntry {

  /**
   * The SEQUENCE is held as passed, so later changes to it show through getPolicyMap.
   */
  private final SEQUENCE policyMap;
  private final Name defaultPolicyDN;

  RoleEntry(int role, SEQUENCE policyMap, Name defaultPolicyDN) {
    this.policyMap = policyMap;
    this.defaultPolicyDN = defaultPolicyDN;
  }

  SEQUENCE getPolicyMap() {
    return policyMap;
  }

  Name getDefaultPolicyDN() {
    return defaultPolicyDN;
  }
}
