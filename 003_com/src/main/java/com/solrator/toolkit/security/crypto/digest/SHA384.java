package com.solrator.toolkit.security.crypto.digest;

/**
 * The SHA-384 (FIPS 180) message digest of the Entrust provider.
 */
public final class SHA384 extends ToolkitDigest {

  public SHA384() {
    // The provider's name "SHA384"; the JDK knows the algorithm as "SHA-384".
    super("SHA384", "SHA-384");
  }
}
