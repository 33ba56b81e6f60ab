package com.solrator.toolkit.security.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * The parameter of the AES key wrap (RFC 3394): the 8-byte initial value.
 */
public class AesKeyWrapParameterSpec implements AlgorithmParameterSpec {

  private final byte[] initialValue;

  public AesKeyWrapParameterSpec(byte[] initialValue) {
    // Copied on the way in and out, so callers cannot change the stored value. A null array throws
    // here.
    this.initialValue = initialValue.clone();
  }

  public byte[] getInitialValue() {
    return initialValue.clone();
  }
}
