package iaik.security.cipher;

import java.security.SecureRandom;

/** Generates two or three key triple DES keys (the default is three keys, 192 bits). */
public class TripleDESKeyGenerator extends DESKeyGenerator {

  private int keys = 3;

  protected void engineInit(int keysize, SecureRandom random) {
    // Sizes with or without parity bits are accepted: 112 and 128 mean two keys, 168 and 192 mean
    // three.
    if (keysize == 112 || keysize == 128)
      keys = 2;
    else if (keysize == 168 || keysize == 192)
      keys = 3;
    else
      throw new java.security.InvalidParameterException("Triple DES keys are 112 or 168 bits");
    this.random = random;
  }

  protected javax.crypto.SecretKey engineGenerateKey() {
    if (random == null)
      random = new SecureRandom();
    byte[] key = new byte[24];
    for (int i = 0; i < keys; i++)
      generate(random, key, 8 * i);
    if (keys == 2)
      System.arraycopy(key, 0, key, 16, 8);
    return new SecretKey(key, "DESede");
  }
}
