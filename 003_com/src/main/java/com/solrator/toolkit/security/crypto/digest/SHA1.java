package com.solrator.toolkit.security.crypto.digest;

/**
 * The SHA-1 (FIPS 180) message digest of the Entrust provider.
 */
public final class SHA1 extends ToolkitDigest {

  public SHA1() {
    // The provider's name "SHA1"; the JDK knows the algorithm as "SHA-1".
    super("SHA1", "SHA-1");
  }
}
