package com.solrator.toolkit.security.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * The parameters of IDEA in a feedback mode: the 8-byte initialization vector.
 */
public class IDEAParameterSpec implements AlgorithmParameterSpec {

  private final byte[] iv;

  public IDEAParameterSpec(byte[] iv) {
    this.iv = iv.clone();
  }

  public byte[] getIV() {
    return iv.clone();
  }
}
