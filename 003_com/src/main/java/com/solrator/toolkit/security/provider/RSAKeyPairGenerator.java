package com.solrator.toolkit.security.provider;

import iaik.security.rsa.RSAPrivateKey;
import iaik.security.rsa.RSAPublicKey;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;

/**
 * Generates RSA key pairs (RSAPublicKey, RSAPrivateKey with CRT values) of a given modulus size
 * (default 2048 bits) or RSAKeyGenParameterSpec; the primes are found by the JDK's SunRsaSign.
 */
public final class RSAKeyPairGenerator extends KeyPairGenerator {

  /**
   * Used when initialize is never called: a 2048-bit modulus and public exponent F4 (65537).
   */
  private AlgorithmParameterSpec params = new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4);
  private SecureRandom random;

  public RSAKeyPairGenerator() {
    super("RSA");
  }

  public void initialize(int keySize, SecureRandom random) {
    // A size given this way always gets the F4 exponent.
    params = new RSAKeyGenParameterSpec(keySize, RSAKeyGenParameterSpec.F4);
    this.random = random;
  }

  public void initialize(AlgorithmParameterSpec spec, SecureRandom random)
      throws InvalidAlgorithmParameterException {
    if (!(spec instanceof RSAKeyGenParameterSpec))
      throw new InvalidAlgorithmParameterException("RSAKeyGenParameterSpec expected");
    params = spec;
    this.random = random;
  }

  public KeyPair generateKeyPair() {
    try {
      // A new SunRsaSign generator is created for each call, so calls share no generator state.
      KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
      // When no random was given, a new SecureRandom is used.
      rsa.initialize(params, random == null ? new SecureRandom() : random);
      KeyPair pair = rsa.generateKeyPair();
      // The JDK keys are rebuilt as IAIK keys. The private key keeps its CRT values.
      java.security.interfaces.RSAPublicKey pub = (java.security.interfaces.RSAPublicKey) pair.getPublic();
      return new KeyPair(new RSAPublicKey(pub.getModulus(), pub.getPublicExponent()),
          new RSAPrivateKey((RSAPrivateCrtKey) pair.getPrivate()));
    } catch (GeneralSecurityException e) {
      // Checked failures, such as a size SunRsaSign refuses, become the unchecked
      // ProviderException because generateKeyPair declares none.
      throw new ProviderException("RSA key pair generation failed: " + e.getMessage());
    }
  }
}
