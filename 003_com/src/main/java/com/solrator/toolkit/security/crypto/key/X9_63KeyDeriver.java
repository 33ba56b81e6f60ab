package com.solrator.toolkit.security.crypto.key;

import com.solrator.toolkit.security.fips.SecurityEngine;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The key derivation function of ANSI X9.63 (SEC 1, 3.6.1): K = Hash(Z | 1 | SharedInfo) |
 * Hash(Z | 2 | SharedInfo) | ..., the counter as four bytes, most significant first.
 */
public final class X9_63KeyDeriver {

  private X9_63KeyDeriver() {
  }

  /**
   * Derives keyLength bytes with SHA-1 from the shared secret Z.
   *
   * @param sharedInfo the shared info, or null for none
   */
  public static byte[] deriveUsingSHA1(byte[] sharedSecret, byte[] sharedInfo, int keyLength) {
    SecurityEngine.assertCryptoOperationsAllowed();
    MessageDigest sha1;
    try {
      sha1 = MessageDigest.getInstance("SHA-1");
    } catch (NoSuchAlgorithmException e) {
      throw new SecurityException("SHA-1 is not available: " + e);
    }
    // keyLength 0 gives an empty key without hashing; a negative length throws
    // NegativeArraySizeException.
    byte[] key = new byte[keyLength];
    // The counter starts at 1; for example, 48 bytes take three SHA-1 blocks: 20 + 20 + 8.
    for (int done = 0, counter = 1; done < keyLength; counter++) {
      sha1.update(sharedSecret);
      sha1.update(new byte[] { (byte) (counter >>> 24), (byte) (counter >>> 16),
          (byte) (counter >>> 8), (byte) counter });
      if (sharedInfo != null)
        sha1.update(sharedInfo);
      byte[] block = sha1.digest();
      // Only the last block is cut, to the bytes still needed.
      int n = Math.min(block.length, keyLength - done);
      System.arraycopy(block, 0, key, done, n);
      done += n;
    }
    return key;
  }
}
