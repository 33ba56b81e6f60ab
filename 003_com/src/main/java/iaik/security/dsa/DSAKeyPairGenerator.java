package iaik.security.dsa;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;

/**
 * Generates DSA key pairs as iaik DSA keys; the JDK's SUN provider generates them.
 */
public class DSAKeyPairGenerator extends KeyPairGeneratorSpi {

  private final KeyPairGenerator generator;

  public DSAKeyPairGenerator() throws NoSuchAlgorithmException, NoSuchProviderException {
    generator = KeyPairGenerator.getInstance("DSA", "SUN");
    // Without a later initialize call, the generator produces 2048-bit keys.
    generator.initialize(2048);
  }

  public void initialize(int keysize, SecureRandom random) {
    generator.initialize(keysize, random == null ? new SecureRandom() : random);
  }

  public void initialize(AlgorithmParameterSpec params, SecureRandom random)
      throws InvalidAlgorithmParameterException {
    // Only DSAParameterSpec is allowed; any other spec is refused before it reaches the SUN
    // generator.
    if (!(params instanceof DSAParameterSpec))
      throw new InvalidAlgorithmParameterException("DSAParameterSpec expected");
    generator.initialize(params, random == null ? new SecureRandom() : random);
  }

  public KeyPair generateKeyPair() {
    // The SUN keys are rebuilt as keys of this package, so callers always get its classes.
    KeyPair kp = generator.generateKeyPair();
    return new KeyPair(new DSAPublicKey((java.security.interfaces.DSAPublicKey) kp.getPublic()),
        new DSAPrivateKey((java.security.interfaces.DSAPrivateKey) kp.getPrivate()));
  }
}
