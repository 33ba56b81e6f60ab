package com.solrator.toolkit.security.provider;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;

/**
 * Generates ECDSA key pairs on the curve of given ECParameters (or of a named curve for a key
 * size: 256, 384 or 521 bits); the arithmetic is the JDK's.
 */
public final class ECDSAKeyPairGenerator extends KeyPairGenerator {

  /**
   * Used when initialize is never called.
   */
  private AlgorithmParameterSpec params = new ECGenParameterSpec("secp256r1");
  private SecureRandom random;

  public ECDSAKeyPairGenerator() {
    super("ECDSA");
  }

  public void initialize(int keySize, SecureRandom random) {
    // The key size is rounded up to a curve: 224 gives secp256r1, 300 gives secp384r1, anything
    // above 384 gives secp521r1.
    params = new ECGenParameterSpec(keySize <= 256 ? "secp256r1"
        : keySize <= 384 ? "secp384r1" : "secp521r1");
    this.random = random;
  }

  public void initialize(AlgorithmParameterSpec spec, SecureRandom random)
      throws InvalidAlgorithmParameterException {
    // An ECParameters is unwrapped to its ECParameterSpec for the JDK generator.
    if (spec instanceof ECParameters)
      params = ((ECParameters) spec).getParameterSpec();
    else if (spec instanceof ECGenParameterSpec)
      params = spec;
    else
      throw new InvalidAlgorithmParameterException("ECParameters expected");
    this.random = random;
  }

  public KeyPair generateKeyPair() {
    try {
      // A new JDK generator on every call, from the first provider that offers EC.
      KeyPairGenerator ec = KeyPairGenerator.getInstance("EC");
      // Without a random generator, the JDK generator uses its own default source.
      if (random != null)
        ec.initialize(params, random);
      else
        ec.initialize(params);
      KeyPair pair = ec.generateKeyPair();
      return new KeyPair(new ECDSAPublicKey((ECPublicKey) pair.getPublic()),
          new ECDSAPrivateKey((ECPrivateKey) pair.getPrivate()));
    } catch (GeneralSecurityException e) {
      // Unchecked, since generateKeyPair cannot throw checked exceptions.
      throw new ProviderException("ECDSA key pair generation failed: " + e.getMessage());
    }
  }
}
