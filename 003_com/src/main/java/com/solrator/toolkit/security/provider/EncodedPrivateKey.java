package com.solrator.toolkit.security.provider;

/**
 * Private key of the toolkit provider.
 */
interface EncodedPrivateKey extends java.security.PrivateKey {
  /**
   * These three methods repeat the java.security.Key contract for the provider's own keys.
   */
  public String getFormat();
  public String getAlgorithm();
  public byte[] getEncoded();
}
