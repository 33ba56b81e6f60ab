package com.solrator.toolkit.security.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * The parameters of CAST3: the key length in bits and the 8-byte initialization vector.
 */
public class Cast3ParameterSpec implements AlgorithmParameterSpec {

  private final int keyBitLength;
  private final byte[] iv;

  public Cast3ParameterSpec(int keyBitLength, byte[] iv) {
    this.keyBitLength = keyBitLength;
    // A null IV stays null. Otherwise the array is copied on the way in and out.
    this.iv = iv != null ? iv.clone() : null;
  }

  public int getKeyBitLength() {
    return keyBitLength;
  }

  public byte[] getIV() {
    return iv != null ? iv.clone() : null;
  }
}
