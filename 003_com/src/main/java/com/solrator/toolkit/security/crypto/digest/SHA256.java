package com.solrator.toolkit.security.crypto.digest;

/**
 * The SHA-256 (FIPS 180) message digest of the Entrust provider.
 */
public final class SHA256 extends ToolkitDigest {

  public SHA256() {
    // The provider's name "SHA256"; the JDK knows the algorithm as "SHA-256".
    super("SHA256", "SHA-256");
  }
}
