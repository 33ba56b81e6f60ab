package com.solrator.toolkit.security.crypto.digest;

/**
 * The SHA-512 (FIPS 180) message digest of the Entrust provider.
 */
public final class SHA512 extends ToolkitDigest {

  public SHA512() {
    // The provider's name "SHA512"; the JDK knows the algorithm as "SHA-512".
    super("SHA512", "SHA-512");
  }
}
