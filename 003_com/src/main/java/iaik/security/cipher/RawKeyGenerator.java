package iaik.security.cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;

/**
 * The base of the generators of keys that are random bytes: a key size (bits) between the
 * smallest and largest, in steps of the given bits, or the default size.
 */
public abstract class RawKeyGenerator extends KeyGeneratorSpi {

  private final String algorithm;
  private final int minBits;
  private final int maxBits;
  private final int stepBits;
  private int bits;
  private SecureRandom random;

  protected RawKeyGenerator(String algorithm, int defaultBits, int minBits, int maxBits,
      int stepBits) {
    this.algorithm = algorithm;
    // The default size is not checked against the range.
    this.bits = defaultBits;
    this.minBits = minBits;
    this.maxBits = maxBits;
    this.stepBits = stepBits;
  }

  protected void engineInit(SecureRandom random) {
    this.random = random;
  }

  protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
      throws InvalidAlgorithmParameterException {
    // Every spec is rejected, null included.
    throw new InvalidAlgorithmParameterException(algorithm + " key generation takes no parameters");
  }

  protected void engineInit(int keysize, SecureRandom random) {
    // The size must lie on the grid that starts at minBits. For example, 128 to 256 in steps of 64
    // accepts 128, 192 and 256 and rejects 160.
    if (keysize < minBits || keysize > maxBits || (keysize - minBits) % stepBits != 0)
      throw new InvalidParameterException(algorithm + " keys are " + minBits + " to " + maxBits
          + " bits in steps of " + stepBits);
    this.bits = keysize;
    this.random = random;
  }

  protected javax.crypto.SecretKey engineGenerateKey() {
    // Without init, or with a null random, a new SecureRandom is made on first use and kept.
    if (random == null)
      random = new SecureRandom();
    // Minimums and steps here are multiples of 8, so every size is whole bytes.
    byte[] key = new byte[bits / 8];
    random.nextBytes(key);
    return new SecretKey(key, algorithm);
  }
}
