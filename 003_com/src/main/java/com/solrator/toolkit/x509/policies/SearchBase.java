package com.solrator.toolkit.x509.policies;

import iaik.asn1.structures.Name;

/**
 * A directory search base of the policy, with its friendly name.
 */
public class SearchBase {

  /**
   * Both values are stored as given, and either may be null.
   */
  private final Name name;
  private final String friendlyName;

  public SearchBase(Name name, String friendlyName) {
    this.name = name;
    this.friendlyName = friendlyName;
  }

  public Name getName() {
    return name;
  }

  public String getFriendlyName() {
    return friendlyName;
  }
}
