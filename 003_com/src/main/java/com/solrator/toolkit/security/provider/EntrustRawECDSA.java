package com.solrator.toolkit.security.provider;

/** The raw ECDSA signature: the data is the digest, signed as given. */
public final class EntrustRawECDSA extends JdkEcdsaSignature {

  public EntrustRawECDSA() {
    // With NONEwithECDSA, SunEC signs the given bytes without hashing them.
    super("NONEwithECDSA");
  }
}
