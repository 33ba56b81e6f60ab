package com.solrator.toolkit.security.provider;

import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECParameterSpec;

/**
 * The domain parameters of an elliptic curve for ECDSA keys (curve, base point, order).
 */
public final class ECParameters implements AlgorithmParameterSpec {

  /**
   * ECDSAKeyPairGenerator unwraps this spec for the JDK generator.
   */
  private final ECParameterSpec spec;

  public ECParameters(ECParameterSpec spec) {
    this.spec = spec;
  }

  /** Returns the order n of the base point. */
  public BigInteger getOrder() {
    return spec.getOrder();
  }

  public ECParameterSpec getParameterSpec() {
    return spec;
  }
}
