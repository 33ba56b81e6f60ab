package com.solrator.toolkit.security.provider;

/** The ECDSA signature with SHA-1 (X9.62). */
public final class EntrustECDSA extends JdkEcdsaSignature {

  public EntrustECDSA() {
    // SunEC hashes the data with SHA-1 before signing.
    super("SHA1withECDSA");
  }
}
