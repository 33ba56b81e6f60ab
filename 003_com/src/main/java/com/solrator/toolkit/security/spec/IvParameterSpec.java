package com.solrator.toolkit.security.spec;

/**
 * An initialization vector for the toolkit's block ciphers; it is a javax.crypto.spec
 * IvParameterSpec, so every provider's ciphers take it too.
 */
public class IvParameterSpec extends javax.crypto.spec.IvParameterSpec {

  public IvParameterSpec(byte[] iv) {
    super(iv);
  }
}
