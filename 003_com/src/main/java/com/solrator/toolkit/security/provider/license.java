package com.solrator.toolkit.security.provider;

/**
 * A platform licence: the provider loads an implementation of this by name on the platforms that
 * need a licence and verifies the string it returns.
 */
interface license {

  /** Returns the licence string: hexadecimal payload, hash and signature. */
  String getLicenseString();
}
