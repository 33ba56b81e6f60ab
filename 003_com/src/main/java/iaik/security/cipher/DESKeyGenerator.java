package iaik.security.cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;

/** Generates DES keys (odd parity, not weak). */
public class DESKeyGenerator extends KeyGeneratorSpi {

  private static final byte[][] weak = {
      { 0x01, 0x01, 0x01, 0x01, 0x01, 0x01, 0x01, 0x01 },
      { (byte) 0xfe, (byte) 0xfe, (byte) 0xfe, (byte) 0xfe, (byte) 0xfe, (byte) 0xfe, (byte) 0xfe, (byte) 0xfe },
      { 0x1f, 0x1f, 0x1f, 0x1f, 0x0e, 0x0e, 0x0e, 0x0e },
      { (byte) 0xe0, (byte) 0xe0, (byte) 0xe0, (byte) 0xe0, (byte) 0xf1, (byte) 0xf1, (byte) 0xf1, (byte) 0xf1 } };

  protected SecureRandom random;

  /** Sets odd parity on the 8 key bytes at offset. */
  public static void adjustParity(byte[] key, int offset) {
    // Keeps the top seven bits and sets the low bit so each byte has an odd number of one bits:
    // 0x00 becomes 0x01 and 0x03 becomes 0x02. offset + 8 must lie within key.
    for (int i = offset; i < offset + 8; i++) {
      int b = key[i] & 0xfe;
      key[i] = (byte) (b | ((Integer.bitCount(b) & 1) ^ 1));
    }
  }

  /**
   * The comparison is byte for byte, so keys must be parity-adjusted first, as generate does.
   */
  static boolean isWeak(byte[] key, int offset) {
    for (int i = 0; i < weak.length; i++) {
      boolean same = true;
      for (int j = 0; j < 8 && same; j++)
        same = key[offset + j] == weak[i][j];
      if (same)
        return true;
    }
    return false;
  }

  /** Fills 8 bytes at offset with a random, odd parity, not weak DES key. */
  static void generate(SecureRandom random, byte[] key, int offset) {
    // The key is drawn into a local array, so a rejected key never reaches the caller's array.
    byte[] k = new byte[8];
    do {
      random.nextBytes(k);
      adjustParity(k, 0);
    } while (isWeak(k, 0));
    System.arraycopy(k, 0, key, offset, 8);
  }

  protected void engineInit(SecureRandom random) {
    this.random = random;
  }

  protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
      throws InvalidAlgorithmParameterException {
    throw new InvalidAlgorithmParameterException("DES key generation takes no parameters");
  }

  protected void engineInit(int keysize, SecureRandom random) {
    // 64 is accepted too, since it counts the 8 parity bits of the 8 key bytes.
    if (keysize != 56 && keysize != 64)
      throw new java.security.InvalidParameterException("DES keys are 56 bits");
    this.random = random;
  }

  protected javax.crypto.SecretKey engineGenerateKey() {
    // Without an init, a default SecureRandom is created once and then kept.
    if (random == null)
      random = new SecureRandom();
    byte[] key = new byte[8];
    generate(random, key, 0);
    return new SecretKey(key, "DES");
  }
}
