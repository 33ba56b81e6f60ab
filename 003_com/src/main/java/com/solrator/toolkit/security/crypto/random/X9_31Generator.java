package com.solrator.toolkit.security.crypto.random;

import com.solrator.toolkit.security.fips.SecurityEngine;
import com.solrator.toolkit.util.SecureUtils;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * The random number generator of ANSI X9.31 Appendix A.2.4 on a block cipher E with key K: for
 * each block, I = E(DT), R = E(I xor V) is the output and V = E(R xor I) the next seed value.
 * The seed record is K | V | DT. With entropy mixing DT is made from the clock and a counter for
 * each block, otherwise it is the DT of the seed record, counted up by one for each block.
 */
abstract class X9_31Generator extends FIPS140_2Compliant {

  private final BlockCipher cipher;
  private final byte[] v;
  private final byte[] dt;
  private final boolean mixEntropy;
  private long counter;

  X9_31Generator(BlockCipher cipher, int keyLength, byte[] seedRecord, boolean mixEntropy) {
    int n = cipher.getBlockSize();
    // The record is key | V | DT. For AES-256 it needs 32 + 2 * 16 = 64 bytes; bytes past that are
    // ignored.
    if (seedRecord == null || seedRecord.length < keyLength + 2 * n)
      throw new IllegalArgumentException("The seed record must hold at least "
          + (keyLength + 2 * n) + " bytes");
    this.cipher = cipher;
    this.mixEntropy = mixEntropy;
    byte[] key = new byte[keyLength];
    System.arraycopy(seedRecord, 0, key, 0, keyLength);
    cipher.init(true, new KeyParameter(key));
    // The local key copy is wiped once the cipher has been initialised with it.
    SecureUtils.wipe(key);
    v = new byte[n];
    dt = new byte[n];
    System.arraycopy(seedRecord, keyLength, v, 0, n);
    System.arraycopy(seedRecord, keyLength + n, dt, 0, n);
  }

  byte[] generate() {
    int n = v.length;
    byte[] i = new byte[n];
    byte[] r = new byte[n];
    // In FIPS mode DT is always rebuilt from the clock, even without entropy mixing.
    if (mixEntropy || SecurityEngine.isInFIPSMode()) {
      long time = System.currentTimeMillis() ^ (System.nanoTime() << 20);
      // The first 8 bytes hold the time and the rest hold the counter, big-endian. With an 8-byte
      // block (triple DES) only the time fits.
      for (int k = 0; k < 8 && k < n; k++)
        dt[k] = (byte) (time >>> (56 - 8 * k));
      for (int k = 8; k < n; k++)
        dt[k] = (byte) (counter >>> (8 * (n - 1 - k)));
      counter++;
    }
    cipher.processBlock(dt, 0, i, 0);
    xor(i, v, r);
    cipher.processBlock(r, 0, r, 0);
    xor(r, i, v);
    cipher.processBlock(v, 0, v, 0);
    SecureUtils.wipe(i);
    // DT counts up as a big-endian number with carry: ..00 FF becomes ..01 00, and all FF wraps to
    // zero.
    if (!mixEntropy && !SecurityEngine.isInFIPSMode())
      for (int k = n - 1; k >= 0 && ++dt[k] == 0; k--)
        ;
    return r;
  }

  int getOutputLength() {
    return v.length;
  }

  /** Mixes the seed into V: V becomes V xor the first bytes of SHA-256(seed). */
  protected synchronized void engineSetSeed(byte[] seed) {
    SecurityEngine.assertCryptoOperationsAllowed();
    // A null or empty seed leaves V unchanged.
    if (seed == null || seed.length == 0)
      return;
    try {
      byte[] digest = MessageDigest.getInstance("SHA-256", "SUN").digest(seed);
      // Only the first n bytes of the 32-byte digest are used (8 for triple DES, 16 for AES), so n
      // must not exceed 32.
      for (int k = 0; k < v.length; k++)
        v[k] ^= digest[k];
      SecureUtils.wipe(digest);
    } catch (GeneralSecurityException ex) {
      throw new SecurityException("SHA-256 is not available: " + ex);
    }
  }

  /**
   * a and b must be at least out.length bytes long.
   */
  private static void xor(byte[] a, byte[] b, byte[] out) {
    for (int k = 0; k < out.length; k++)
      out[k] = (byte) (a[k] ^ b[k]);
  }
}
