/*
 * Produces 20-byte blocks of pseudo-random output from a 512-bit state held in seedState as
 * sixteen big-endian ints, with word 0 the most significant. A constructor must fill that state
 * through loadSeed, which needs at least 64 seed bytes, before engineSetSeed or generate can touch
 * it. engineSetSeed XORs a SHA-512 digest of extra seed material into the state. Each generate
 * call runs the SHA-1 compression function over a copy of the state, optionally with the clock and
 * free memory added in. It returns the five result words as bytes and then advances the state by
 * one plus the result, modulo 2^512. Both engineSetSeed and generate change seedState in place.
 */
package com.solrator.toolkit.security.crypto.random;

import com.solrator.toolkit.asn1.structures.AlgorithmID;
import com.solrator.toolkit.security.fips.SecurityEngine;
import com.solrator.toolkit.util.SecureUtils;

import java.security.NoSuchAlgorithmException;

/**
 * Pseudo-random number generator that implements the FIPS 186-2
 * deterministic random number generation algorithm using the SHA-1
 * compression function.
 *
 * It accepts an optional seed value through setSeed and maintains an
 * internal seed state.  When entropy mixing is enabled or the toolkit runs in
 * FIPS mode, the system time and the number of free bytes in memory
 * Runtime.getRuntime().freeMemory() are added to the seed before each output.
 */
public final class FIPS186_2usingSHA1 extends FIPS140_2Compliant {
  
  /** Internal seed. */
  private transient int [] seedState;
  
  /** True if the system time and free memory are mixed into the seed. */
  private transient boolean mixEntropy;
  
  /** Minimum seed length in bytes. */
  private static final int seedLength = 64;

  /**
   * Initialize the pseudo-random number generator.
   */
  public FIPS186_2usingSHA1 () {
    // SeedGenerator.generateSeed must supply at least 64 bytes. If it does not, the
    // IllegalArgumentException from loadSeed is rethrown as a RuntimeException, so no instance is
    // ever built with a null seedState.
    byte [] seed = SeedGenerator.generateSeed ();
    try {
      loadSeed (seed);
    } catch ( IllegalArgumentException ex ) {
      throw new RuntimeException (
	"Logic Error: The seed generator did not provide enough initial " +
	  "seed data: " + ex.toString ()
      );
    }
    // The public constructor always turns mixing on. The package constructor below lets the caller
    // turn it off, and generate still mixes whenever FIPS mode is active.
    mixEntropy = true;
  }
  
  /**
   * Initialize with the given seed and entropy mixing setting.
   */
  FIPS186_2usingSHA1 ( byte [] seed, boolean mixEntropy )
  throws IllegalArgumentException {
    // A null seed or one shorter than 64 bytes makes loadSeed throw IllegalArgumentException,
    // which propagates to the caller so no object is created; mixEntropy is only set after loading
    // succeeds.
    loadSeed (seed);
    this.mixEntropy = mixEntropy;
  }
  
  /**
   * Set (or update) the seed value of the pseudo-random number generator.
   * The SHA-512 digest of the given seed is XORed into the seed state.
   *
   * @param seed The seed value to update the existing seed value.
   *
   * @exception java.lang.SecurityException In a restricted environment or
   *   for use in security applications without the appropriate permissions.
   */
  protected synchronized void engineSetSeed ( byte [] seed )
  throws SecurityException {
    // The permission check comes before the null/empty test, so even a call that would change
    // nothing is subject to it.
    SecurityEngine.assertCryptoOperationsAllowed ();
    // A null or empty seed leaves seedState exactly as it was.
    if ( seed == null || seed.length == 0 ) {
      return;
    }
    byte [] digest;
    try {
      // SHA-512 always yields 64 bytes, one for each byte of the 16-word state. A seed of any
      // nonzero length therefore updates all 512 bits. If the digest is unavailable, the
      // SecurityException below is thrown before seedState is touched.
      digest =
       AlgorithmID.MessageDigestAlgs.id_sha512.getEntrustMessageDigestInstance ().digest (seed);
    } catch ( NoSuchAlgorithmException ex ) {
      throw new SecurityException (
	"The Entrust JCA/JCE cryptographic service provider has " +
	  "been tampered with: An implementation for a supported " +
	  "message digest algorithm could not be found: " + ex.toString ()
      );
    }
    // Each group of four digest bytes is packed big-endian and XORed into its word, so new seed
    // material is folded into the existing state instead of replacing it. Only the low three bytes
    // are masked; the top byte's sign extension is shifted out by << 24. For example, bytes 0x80
    // 0x01 0x02 0x03 pack to 0x80010203.
    seedState[0] = seedState[0] ^
      (digest[0] << 24 | (digest[1] & 0xFF) << 16 |
      (digest[2] & 0xFF) << 8 | (digest[3] & 0xFF));
    seedState[1] = seedState[1] ^
      (digest[4] << 24 | (digest[5] & 0xFF) << 16 |
      (digest[6] & 0xFF) << 8 | (digest[7] & 0xFF));
    seedState[2] = seedState[2] ^
      (digest[8] << 24 | (digest[9] & 0xFF) << 16 |
      (digest[10] & 0xFF) << 8 | (digest[11] & 0xFF));
    seedState[3] = seedState[3] ^
      (digest[12] << 24 | (digest[13] & 0xFF) << 16 |
      (digest[14] & 0xFF) << 8 | (digest[15] & 0xFF));
    seedState[4] = seedState[4] ^
      (digest[16] << 24 | (digest[17] & 0xFF) << 16 |
      (digest[18] & 0xFF) << 8 | (digest[19] & 0xFF));
    seedState[5] = seedState[5] ^
      (digest[20] << 24 | (digest[21] & 0xFF) << 16 |
      (digest[22] & 0xFF) << 8 | (digest[23] & 0xFF));
    seedState[6] = seedState[6] ^
      (digest[24] << 24 | (digest[25] & 0xFF) << 16 |
      (digest[26] & 0xFF) << 8 | (digest[27] & 0xFF));
    seedState[7] = seedState[7] ^
      (digest[28] << 24 | (digest[29] & 0xFF) << 16 |
      (digest[30] & 0xFF) << 8 | (digest[31] & 0xFF));
    seedState[8] = seedState[8] ^
      (digest[32] << 24 | (digest[33] & 0xFF) << 16 |
      (digest[34] & 0xFF) << 8 | (digest[35] & 0xFF));
    seedState[9] = seedState[9] ^
      (digest[36] << 24 | (digest[37] & 0xFF) << 16 |
      (digest[38] & 0xFF) << 8 | (digest[39] & 0xFF));
    seedState[10] = seedState[10] ^
      (digest[40] << 24 | (digest[41] & 0xFF) << 16 |
      (digest[42] & 0xFF) << 8 | (digest[43] & 0xFF));
    seedState[11] = seedState[11] ^
      (digest[44] << 24 | (digest[45] & 0xFF) << 16 |
      (digest[46] & 0xFF) << 8 | (digest[47] & 0xFF));
    seedState[12] = seedState[12] ^
      (digest[48] << 24 | (digest[49] & 0xFF) << 16 |
      (digest[50] & 0xFF) << 8 | (digest[51] & 0xFF));
    seedState[13] = seedState[13] ^
      (digest[52] << 24 | (digest[53] & 0xFF) << 16 |
      (digest[54] & 0xFF) << 8 | (digest[55] & 0xFF));
    seedState[14] = seedState[14] ^
      (digest[56] << 24 | (digest[57] & 0xFF) << 16 |
      (digest[58] & 0xFF) << 8 | (digest[59] & 0xFF));
    seedState[15] = seedState[15] ^
      (digest[60] << 24 | (digest[61] & 0xFF) << 16 |
      (digest[62] & 0xFF) << 8 | (digest[63] & 0xFF));
    // The digest holds derived seed material, so it is passed to SecureUtils.wipe as soon as all
    // sixteen words have been updated.
    SecureUtils.wipe (digest);
    digest = null;
  }
  
  /**
   * Generate a pseudo-random number.
   *
   * @return Pseudo-random output bytes.
   */
  byte [] generate () {
    
    // These sixteen locals hold the 64-byte input block. During compression they also serve as a
    // rolling 16-word message schedule: each one is overwritten in place as later schedule words
    // are derived.
    int w0, w1, w2, w3, w4, w5, w6, w7,
      w8, w9, w10, w11, w12, w13, w14, w15;

    //
    // If entropy mixing is enabled or we are in FIPS mode, the current time
    // and the free memory are added (as one 512-bit addition) to a copy of
    // XKEY, which is then the input of the compression function.
    //
    long temp;
    // FIPS mode forces mixing even when mixEntropy is false. The sums go only into the locals
    // w0..w15, so seedState itself is not changed by this branch.
    if (mixEntropy || SecurityEngine.isInFIPSMode()) {

      // Add in current time.
      temp = 0xFFFFFFFFL & seedState[15];
      // Masking with 0xFFFFFFFFL reads each word as unsigned, so 0x80000000 counts as 2147483648
      // and not a negative number. The whole 64-bit time value goes into temp. Its low 32 bits
      // land in w15, and its high bits ride with the carry into w14. For example, with
      // seedState[15] = 0xFFFFFFFF and a time of 1, temp is 0x100000000, so w15 becomes 0 and 1
      // carries into w14.
      temp += System.currentTimeMillis();
      w15 = (int) temp;
      // temp >>> 32 is the carry plus any high bits of the value just added; it must be folded
      // into the next, more significant word before that word's low 32 bits are taken.
      temp = (temp >>> 32) + (0xFFFFFFFFL & seedState[14]);
      w14 = (int) temp;

      // Add in the number (in bytes) of the amount of memory available to
      // the VM.
      temp = (temp >>> 32) + (0xFFFFFFFFL & seedState[13]);
      // The free-memory count is added at word 13, which puts it 64 bits above the time value
      // within the same 512-bit sum.
      temp += Runtime.getRuntime().freeMemory();
      w13 = (int) temp;
      temp = (temp >>> 32) + (0xFFFFFFFFL & seedState[12]);
      w12 = (int) temp;

      // No new values enter from here on; each step only passes the remaining high part of temp
      // into the next more significant word.
      temp = (temp >>> 32) + (0xFFFFFFFFL & seedState[11]);
      w11 = (int) temp;
      temp = (temp >>> 32) + (0xFFFFFFFFL & seedState[10]);
      w10 = (int) temp;

      temp = (temp >>> 32) + (0xFFFFFFFFL & seedState[9]);
      w9 = (int) temp;
      temp = (temp >>> 32) + (0xFFFFFFFFL & seedState[8]);
      w8 = (int) temp;

      temp = (temp >>> 32) + (0xFFFFFFFFL & seedState[7]);
      w7 = (int) temp;
      temp = (temp >>> 32) + (0xFFFFFFFFL & seedState[6]);
      w6 = (int) temp;

      temp = (temp >>> 32) + (0xFFFFFFFFL & seedState[5]);
      w5 = (int) temp;
      temp = (temp >>> 32) + (0xFFFFFFFFL & seedState[4]);
      w4 = (int) temp;

      temp = (temp >>> 32) + (0xFFFFFFFFL & seedState[3]);
      w3 = (int) temp;
      temp = (temp >>> 32) + (0xFFFFFFFFL & seedState[2]);
      w2 = (int) temp;

      temp = (temp >>> 32) + (0xFFFFFFFFL & seedState[1]);
      w1 = (int) temp;      
      // Any carry left after w0 is discarded, so the mixed block is (XKEY + time +
      // freeMemory·2^64) mod 2^512.
      temp = (temp >>> 32) + (0xFFFFFFFFL & seedState[0]);
      w0 = (int) temp;
      
    // Otherwise the existing seed is used unchanged.
    } else {
      // Without mixing, the block is the stored state word for word, and the same state always
      // gives the same output.
      w0 = seedState[0];
      w1 = seedState[1];
      w2 = seedState[2];
      w3 = seedState[3];
      w4 = seedState[4];
      w5 = seedState[5];
      w6 = seedState[6];
      w7 = seedState[7];
      w8 = seedState[8];
      w9 = seedState[9];
      w10 = seedState[10];
      w11 = seedState[11];
      w12 = seedState[12];
      w13 = seedState[13];
      w14 = seedState[14];
      w15 = seedState[15];
    }

    //
    // SHA-1 compression function applied to XKEY, with 20 rounds for each
    // of the four round functions (80 total).
    //
    int A = 0x67452301, B = 0xefcdab89, C = 0x98badcfe,
      D = 0x10325476, E = 0xc3d2e1f0;

    // This is the first of 80 unrolled SHA-1 rounds, starting from the standard SHA-1 initial
    // values. Each round computes T = rotl5(A) + f(B,C,D) + E + W + K, shifts E←D, D←C,
    // C←rotl30(B), B←A, then sets A←T. Java int addition wraps modulo 2^32, as SHA-1 requires.
    // Rounds 0 to 19 use the choice function (B & C) | (~B & D). The block is compressed once with
    // no padding or length block, so the result is not the SHA-1 digest of the 64 bytes.
    int T = A;
    T = (T << 5) | (T >>> 27);
    T += ((B & C) | (~B & D)) + E;
    T += w0;
    T += 0x5a827999;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += ((B & C) | (~B & D)) + E;
    T += w1;
    T += 0x5a827999;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += ((B & C) | (~B & D)) + E;
    T += w2;
    T += 0x5a827999;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += ((B & C) | (~B & D)) + E;
    T += w3;
    T += 0x5a827999;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += ((B & C) | (~B & D)) + E;
    T += w4;
    T += 0x5a827999;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += ((B & C) | (~B & D)) + E;
    T += w5;
    T += 0x5a827999;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += ((B & C) | (~B & D)) + E;
    T += w6;
    T += 0x5a827999;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += ((B & C) | (~B & D)) + E;
    T += w7;
    T += 0x5a827999;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += ((B & C) | (~B & D)) + E;
    T += w8;
    T += 0x5a827999;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += ((B & C) | (~B & D)) + E;
    T += w9;
    T += 0x5a827999;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += ((B & C) | (~B & D)) + E;
    T += w10;
    T += 0x5a827999;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += ((B & C) | (~B & D)) + E;
    T += w11;
    T += 0x5a827999;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += ((B & C) | (~B & D)) + E;
    T += w12;
    T += 0x5a827999;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += ((B & C) | (~B & D)) + E;
    T += w13;
    T += 0x5a827999;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += ((B & C) | (~B & D)) + E;
    T += w14;
    T += 0x5a827999;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += ((B & C) | (~B & D)) + E;
    T += w15;
    T += 0x5a827999;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    // From round 16 on, each schedule word is rotl1(W[t-3] ^ W[t-8] ^ W[t-14] ^ W[t-16]). In the
    // 16-slot ring, slot t mod 16 still holds W[t-16], and slots 13, 8 and 2 ahead of it hold the
    // other three. This is why w0 is combined with w13, w8 and w2 here.
    w0 = w0 ^ w13 ^ w8 ^ w2;
    T = (w0 << 1) | (w0 >>> 31);
    w0 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += ((B & C) | (~B & D)) + E;
    T += w0;
    T += 0x5a827999;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w1 = w1 ^ w14 ^ w9 ^ w3;
    T = (w1 << 1) | (w1 >>> 31);
    w1 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += ((B & C) | (~B & D)) + E;
    T += w1;
    T += 0x5a827999;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w2 = w2 ^ w15 ^ w10 ^ w4;
    T = (w2 << 1) | (w2 >>> 31);
    w2 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += ((B & C) | (~B & D)) + E;
    T += w2;
    T += 0x5a827999;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w3 = w3 ^ w0 ^ w11 ^ w5;
    T = (w3 << 1) | (w3 >>> 31);
    w3 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += ((B & C) | (~B & D)) + E;
    T += w3;
    T += 0x5a827999;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w4 = w4 ^ w1 ^ w12 ^ w6;
    T = (w4 << 1) | (w4 >>> 31);
    w4 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    // Round 20 begins the second group of twenty rounds, which uses the parity function B ^ C ^ D
    // and the second SHA-1 round constant.
    T += (B ^ C ^ D) + E;
    T += w4;
    T += 0x6ed9eba1;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w5 = w5 ^ w2 ^ w13 ^ w7;
    T = (w5 << 1) | (w5 >>> 31);
    w5 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += (B ^ C ^ D) + E;
    T += w5;
    T += 0x6ed9eba1;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w6 = w6 ^ w3 ^ w14 ^ w8;
    T = (w6 << 1) | (w6 >>> 31);
    w6 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += (B ^ C ^ D) + E;
    T += w6;
    T += 0x6ed9eba1;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w7 = w7 ^ w4 ^ w15 ^ w9;
    T = (w7 << 1) | (w7 >>> 31);
    w7 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += (B ^ C ^ D) + E;
    T += w7;
    T += 0x6ed9eba1;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w8 = w8 ^ w5 ^ w0 ^ w10;
    T = (w8 << 1) | (w8 >>> 31);
    w8 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += (B ^ C ^ D) + E;
    T += w8;
    T += 0x6ed9eba1;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w9 = w9 ^ w6 ^ w1 ^ w11;
    T = (w9 << 1) | (w9 >>> 31);
    w9 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += (B ^ C ^ D) + E;
    T += w9;
    T += 0x6ed9eba1;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w10 = w10 ^ w7 ^ w2 ^ w12;
    T = (w10 << 1) | (w10 >>> 31);
    w10 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += (B ^ C ^ D) + E;
    T += w10;
    T += 0x6ed9eba1;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w11 = w11 ^ w8 ^ w3 ^ w13;
    T = (w11 << 1) | (w11 >>> 31);
    w11 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += (B ^ C ^ D) + E;
    T += w11;
    T += 0x6ed9eba1;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w12 = w12 ^ w9 ^ w4 ^ w14;
    T = (w12 << 1) | (w12 >>> 31);
    w12 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += (B ^ C ^ D) + E;
    T += w12;
    T += 0x6ed9eba1;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w13 = w13 ^ w10 ^ w5 ^ w15;
    T = (w13 << 1) | (w13 >>> 31);
    w13 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += (B ^ C ^ D) + E;
    T += w13;
    T += 0x6ed9eba1;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w14 = w14 ^ w11 ^ w6 ^ w0;
    T = (w14 << 1) | (w14 >>> 31);
    w14 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += (B ^ C ^ D) + E;
    T += w14;
    T += 0x6ed9eba1;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w15 = w15 ^ w12 ^ w7 ^ w1;
    T = (w15 << 1) | (w15 >>> 31);
    w15 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += (B ^ C ^ D) + E;
    T += w15;
    T += 0x6ed9eba1;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w0 = w0 ^ w13 ^ w8 ^ w2;
    T = (w0 << 1) | (w0 >>> 31);
    w0 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += (B ^ C ^ D) + E;
    T += w0;
    T += 0x6ed9eba1;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w1 = w1 ^ w14 ^ w9 ^ w3;
    T = (w1 << 1) | (w1 >>> 31);
    w1 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += (B ^ C ^ D) + E;
    T += w1;
    T += 0x6ed9eba1;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w2 = w2 ^ w15 ^ w10 ^ w4;
    T = (w2 << 1) | (w2 >>> 31);
    w2 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += (B ^ C ^ D) + E;
    T += w2;
    T += 0x6ed9eba1;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w3 = w3 ^ w0 ^ w11 ^ w5;
    T = (w3 << 1) | (w3 >>> 31);
    w3 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += (B ^ C ^ D) + E;
    T += w3;
    T += 0x6ed9eba1;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w4 = w4 ^ w1 ^ w12 ^ w6;
    T = (w4 << 1) | (w4 >>> 31);
    w4 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += (B ^ C ^ D) + E;
    T += w4;
    T += 0x6ed9eba1;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w5 = w5 ^ w2 ^ w13 ^ w7;
    T = (w5 << 1) | (w5 >>> 31);
    w5 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += (B ^ C ^ D) + E;
    T += w5;
    T += 0x6ed9eba1;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w6 = w6 ^ w3 ^ w14 ^ w8;
    T = (w6 << 1) | (w6 >>> 31);
    w6 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += (B ^ C ^ D) + E;
    T += w6;
    T += 0x6ed9eba1;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w7 = w7 ^ w4 ^ w15 ^ w9;
    T = (w7 << 1) | (w7 >>> 31);
    w7 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += (B ^ C ^ D) + E;
    T += w7;
    T += 0x6ed9eba1;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w8 = w8 ^ w5 ^ w0 ^ w10;
    T = (w8 << 1) | (w8 >>> 31);
    w8 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    // Round 40 begins the third group, which uses the majority function (B & C) | (B & D) | (C &
    // D) with the third round constant.
    T += ((B & C) | (B & D) | (C & D)) + E;
    T += w8;
    T += 0x8f1bbcdc;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w9 = w9 ^ w6 ^ w1 ^ w11;
    T = (w9 << 1) | (w9 >>> 31);
    w9 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += ((B & C) | (B & D) | (C & D)) + E;
    T += w9;
    T += 0x8f1bbcdc;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w10 = w10 ^ w7 ^ w2 ^ w12;
    T = (w10 << 1) | (w10 >>> 31);
    w10 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += ((B & C) | (B & D) | (C & D)) + E;
    T += w10;
    T += 0x8f1bbcdc;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w11 = w11 ^ w8 ^ w3 ^ w13;
    T = (w11 << 1) | (w11 >>> 31);
    w11 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += ((B & C) | (B & D) | (C & D)) + E;
    T += w11;
    T += 0x8f1bbcdc;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w12 = w12 ^ w9 ^ w4 ^ w14;
    T = (w12 << 1) | (w12 >>> 31);
    w12 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += ((B & C) | (B & D) | (C & D)) + E;
    T += w12;
    T += 0x8f1bbcdc;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w13 = w13 ^ w10 ^ w5 ^ w15;
    T = (w13 << 1) | (w13 >>> 31);
    w13 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += ((B & C) | (B & D) | (C & D)) + E;
    T += w13;
    T += 0x8f1bbcdc;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w14 = w14 ^ w11 ^ w6 ^ w0;
    T = (w14 << 1) | (w14 >>> 31);
    w14 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += ((B & C) | (B & D) | (C & D)) + E;
    T += w14;
    T += 0x8f1bbcdc;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w15 = w15 ^ w12 ^ w7 ^ w1;
    T = (w15 << 1) | (w15 >>> 31);
    w15 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += ((B & C) | (B & D) | (C & D)) + E;
    T += w15;
    T += 0x8f1bbcdc;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w0 = w0 ^ w13 ^ w8 ^ w2;
    T = (w0 << 1) | (w0 >>> 31);
    w0 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += ((B & C) | (B & D) | (C & D)) + E;
    T += w0;
    T += 0x8f1bbcdc;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w1 = w1 ^ w14 ^ w9 ^ w3;
    T = (w1 << 1) | (w1 >>> 31);
    w1 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += ((B & C) | (B & D) | (C & D)) + E;
    T += w1;
    T += 0x8f1bbcdc;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w2 = w2 ^ w15 ^ w10 ^ w4;
    T = (w2 << 1) | (w2 >>> 31);
    w2 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += ((B & C) | (B & D) | (C & D)) + E;
    T += w2;
    T += 0x8f1bbcdc;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w3 = w3 ^ w0 ^ w11 ^ w5;
    T = (w3 << 1) | (w3 >>> 31);
    w3 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += ((B & C) | (B & D) | (C & D)) + E;
    T += w3;
    T += 0x8f1bbcdc;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w4 = w4 ^ w1 ^ w12 ^ w6;
    T = (w4 << 1) | (w4 >>> 31);
    w4 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += ((B & C) | (B & D) | (C & D)) + E;
    T += w4;
    T += 0x8f1bbcdc;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w5 = w5 ^ w2 ^ w13 ^ w7;
    T = (w5 << 1) | (w5 >>> 31);
    w5 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += ((B & C) | (B & D) | (C & D)) + E;
    T += w5;
    T += 0x8f1bbcdc;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w6 = w6 ^ w3 ^ w14 ^ w8;
    T = (w6 << 1) | (w6 >>> 31);
    w6 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += ((B & C) | (B & D) | (C & D)) + E;
    T += w6;
    T += 0x8f1bbcdc;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w7 = w7 ^ w4 ^ w15 ^ w9;
    T = (w7 << 1) | (w7 >>> 31);
    w7 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += ((B & C) | (B & D) | (C & D)) + E;
    T += w7;
    T += 0x8f1bbcdc;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w8 = w8 ^ w5 ^ w0 ^ w10;
    T = (w8 << 1) | (w8 >>> 31);
    w8 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += ((B & C) | (B & D) | (C & D)) + E;
    T += w8;
    T += 0x8f1bbcdc;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w9 = w9 ^ w6 ^ w1 ^ w11;
    T = (w9 << 1) | (w9 >>> 31);
    w9 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += ((B & C) | (B & D) | (C & D)) + E;
    T += w9;
    T += 0x8f1bbcdc;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w10 = w10 ^ w7 ^ w2 ^ w12;
    T = (w10 << 1) | (w10 >>> 31);
    w10 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += ((B & C) | (B & D) | (C & D)) + E;
    T += w10;
    T += 0x8f1bbcdc;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w11 = w11 ^ w8 ^ w3 ^ w13;
    T = (w11 << 1) | (w11 >>> 31);
    w11 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += ((B & C) | (B & D) | (C & D)) + E;
    T += w11;
    T += 0x8f1bbcdc;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w12 = w12 ^ w9 ^ w4 ^ w14;
    T = (w12 << 1) | (w12 >>> 31);
    w12 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += (B ^ C ^ D) + E;
    T += w12;
    T += 0xca62c1d6;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w13 = w13 ^ w10 ^ w5 ^ w15;
    T = (w13 << 1) | (w13 >>> 31);
    w13 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += (B ^ C ^ D) + E;
    T += w13;
    T += 0xca62c1d6;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w14 = w14 ^ w11 ^ w6 ^ w0;
    T = (w14 << 1) | (w14 >>> 31);
    w14 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += (B ^ C ^ D) + E;
    T += w14;
    T += 0xca62c1d6;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w15 = w15 ^ w12 ^ w7 ^ w1;
    T = (w15 << 1) | (w15 >>> 31);
    w15 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += (B ^ C ^ D) + E;
    T += w15;
    T += 0xca62c1d6;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w0 = w0 ^ w13 ^ w8 ^ w2;
    T = (w0 << 1) | (w0 >>> 31);
    w0 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += (B ^ C ^ D) + E;
    T += w0;
    T += 0xca62c1d6;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w1 = w1 ^ w14 ^ w9 ^ w3;
    T = (w1 << 1) | (w1 >>> 31);
    w1 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += (B ^ C ^ D) + E;
    T += w1;
    T += 0xca62c1d6;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w2 = w2 ^ w15 ^ w10 ^ w4;
    T = (w2 << 1) | (w2 >>> 31);
    w2 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += (B ^ C ^ D) + E;
    T += w2;
    T += 0xca62c1d6;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w3 = w3 ^ w0 ^ w11 ^ w5;
    T = (w3 << 1) | (w3 >>> 31);
    w3 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += (B ^ C ^ D) + E;
    T += w3;
    T += 0xca62c1d6;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w4 = w4 ^ w1 ^ w12 ^ w6;
    T = (w4 << 1) | (w4 >>> 31);
    w4 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += (B ^ C ^ D) + E;
    T += w4;
    T += 0xca62c1d6;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;
    
    w5 = w5 ^ w2 ^ w13 ^ w7;
    T = (w5 << 1) | (w5 >>> 31);
    w5 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += (B ^ C ^ D) + E;
    T += w5;
    T += 0xca62c1d6;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w6 = w6 ^ w3 ^ w14 ^ w8;
    T = (w6 << 1) | (w6 >>> 31);
    w6 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += (B ^ C ^ D) + E;
    T += w6;
    T += 0xca62c1d6;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w7 = w7 ^ w4 ^ w15 ^ w9;
    T = (w7 << 1) | (w7 >>> 31);
    w7 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += (B ^ C ^ D) + E;
    T += w7;
    T += 0xca62c1d6;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w8 = w8 ^ w5 ^ w0 ^ w10;
    T = (w8 << 1) | (w8 >>> 31);
    w8 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += (B ^ C ^ D) + E;
    T += w8;
    T += 0xca62c1d6;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w9 = w9 ^ w6 ^ w1 ^ w11;
    T = (w9 << 1) | (w9 >>> 31);
    w9 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += (B ^ C ^ D) + E;
    T += w9;
    T += 0xca62c1d6;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w10 = w10 ^ w7 ^ w2 ^ w12;
    T = (w10 << 1) | (w10 >>> 31);
    w10 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += (B ^ C ^ D) + E;
    T += w10;
    T += 0xca62c1d6;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w11 = w11 ^ w8 ^ w3 ^ w13;
    T = (w11 << 1) | (w11 >>> 31);
    w11 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += (B ^ C ^ D) + E;
    T += w11;
    T += 0xca62c1d6;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w12 = w12 ^ w9 ^ w4 ^ w14;
    T = (w12 << 1) | (w12 >>> 31);
    w12 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += (B ^ C ^ D) + E;
    T += w12;
    T += 0xca62c1d6;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w13 = w13 ^ w10 ^ w5 ^ w15;
    T = (w13 << 1) | (w13 >>> 31);
    w13 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += (B ^ C ^ D) + E;
    T += w13;
    T += 0xca62c1d6;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w14 = w14 ^ w11 ^ w6 ^ w0;
    T = (w14 << 1) | (w14 >>> 31);
    w14 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += (B ^ C ^ D) + E;
    T += w14;
    T += 0xca62c1d6;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;

    w15 = w15 ^ w12 ^ w7 ^ w1;
    T = (w15 << 1) | (w15 >>> 31);
    w15 = T;

    T = A;
    T = (T << 5) | (T >>> 27);
    T += (B ^ C ^ D) + E;
    T += w15;
    T += 0xca62c1d6;
    E = D;
    D = C;
    C = (B << 30) | (B >>> 2);
    B = A;
    A = T;
    
    //
    // Add the initial hash values to get the 160-bit result.
    //
    A += 0x67452301;
    // Adding the initial values back completes the feed-forward, so A through E form the 160-bit
    // result G(XKEY).
    B += 0xefcdab89;
    C += 0x98badcfe;
    D += 0x10325476;
    E += 0xc3d2e1f0;

    // The result is serialized big-endian, A first and E last, giving exactly 20 bytes to match
    // getOutputLength.
    byte [] xform = new byte [] {
      (byte)(A >>> 24),
      (byte)(A >>> 16),
      (byte)(A >>> 8),
      (byte)(A),
      (byte)(B >>> 24),
      (byte)(B >>> 16),
      (byte)(B >>> 8),
      (byte)(B),
      (byte)(C >>> 24),
      (byte)(C >>> 16),
      (byte)(C >>> 8),
      (byte)(C),
      (byte)(D >>> 24),
      (byte)(D >>> 16),
      (byte)(D >>> 8),
      (byte)(D),
      (byte)(E >>> 24),
      (byte)(E >>> 16),
      (byte)(E >>> 8),
      (byte)(E)
    };

    //
    // XKEY = (1 + XKEY + output) mod 2^512, added into the low five words.
    //
    temp = 0xFFFFFFFFL & seedState[15];
    // The state advances from the stored seedState, not from the mixed copy. The result's least
    // significant word, E, lines up with word 15, and the extra 1 enters here. For example,
    // seedState[15] = 0xFFFFFFFF with E = 0 gives temp = 0x100000000, so word 15 becomes 0 and a
    // carry of 1 moves on.
    temp += 1L + (0xFFFFFFFFL & E);
    seedState[15] = (int) temp;

    // Each step adds two unsigned 32-bit values plus a carry of at most 1, which stays below 2^33.
    // The carry passed on is therefore always 0 or 1.
    temp = temp >>> 32;
    temp += 0xFFFFFFFFL & seedState[14];
    temp += 0xFFFFFFFFL & D;
    seedState[14] = (int) temp;

    temp = temp >>> 32;
    temp += 0xFFFFFFFFL & seedState[13];
    temp += 0xFFFFFFFFL & C;
    seedState[13] = (int) temp;

    temp = temp >>> 32;
    temp += 0xFFFFFFFFL & seedState[12];
    temp += 0xFFFFFFFFL & B;
    seedState[12] = (int) temp;

    temp = temp >>> 32;
    temp += 0xFFFFFFFFL & seedState[11];
    temp += 0xFFFFFFFFL & A;
    seedState[11] = (int) temp;
    
    temp = temp >>> 32;
    // Words 11 to 15 have taken the whole 160-bit sum. If no carry leaves word 11, words 0 to 10
    // are already correct and the output is returned.
    if (temp == 0) {
      return xform;
    }

    //
    // Propagate the carry through the remaining words.
    //
    temp = 0L;
    // Since the incoming carry is exactly 1, each higher word is just incremented, and the work
    // stops at the first word that does not wrap. For example, word 10 = 0xFFFFFFFF becomes 0 and
    // the carry goes on to word 9, while word 10 = 5 becomes 6 and the method returns.
    temp = temp + 1 + (0xFFFFFFFFL & seedState[10]);
    seedState[10] = (int) temp;
    if (temp >>> 32 == 0) {
      return xform;
    }
    temp = 0L;
    temp = temp + 1 + (0xFFFFFFFFL & seedState[9]);
    seedState[9] = (int) temp;
    if (temp >>> 32 == 0) {
      return xform;
    }
    temp = 0L;
    temp = temp + 1 + (0xFFFFFFFFL & seedState[8]);
    seedState[8] = (int) temp;
    if (temp >>> 32 == 0) {
      return xform;
    }
    temp = 0L;
    temp = temp + 1 + (0xFFFFFFFFL & seedState[7]);
    seedState[7] = (int) temp;
    if (temp >>> 32 == 0) {
      return xform;
    }
    temp = 0L;
    temp = temp + 1 + (0xFFFFFFFFL & seedState[6]);
    seedState[6] = (int) temp;
    if (temp >>> 32 == 0) {
      return xform;
    }
    temp = 0L;
    temp = temp + 1 + (0xFFFFFFFFL & seedState[5]);
    seedState[5] = (int) temp;
    if (temp >>> 32 == 0) {
      return xform;
    }
    temp = 0L;
    temp = temp + 1 + (0xFFFFFFFFL & seedState[4]);
    seedState[4] = (int) temp;
    if (temp >>> 32 == 0) {
      return xform;
    }
    temp = 0L;
    temp = temp + 1 + (0xFFFFFFFFL & seedState[3]);
    seedState[3] = (int) temp;
    if (temp >>> 32 == 0) {
      return xform;
    }
    temp = 0L;
    temp = temp + 1 + (0xFFFFFFFFL & seedState[2]);
    seedState[2] = (int) temp;
    if (temp >>> 32 == 0) {
      return xform;
    }
    temp = 0L;
    temp = temp + 1 + (0xFFFFFFFFL & seedState[1]);
    seedState[1] = (int) temp;
    if (temp >>> 32 == 0) {
      return xform;
    }
    temp = 0L;
    // A carry out of word 0 is dropped, which makes the update (1 + XKEY + output) mod 2^512.
    temp = temp + 1 + (0xFFFFFFFFL & seedState[0]);
    seedState[0] = (int) temp;
    return xform;

  }
  
  /**
   * Get generator's output length in bytes.
   *
   * @return Output length in bytes.
   */
  int getOutputLength () {
    // This is five 32-bit words of SHA-1 state, the same as the length of the array that generate
    // returns.
    return 20;
  }
  
  /**
   * Load the seed bytes into the seed state as big-endian integers and wipe
   * the seed.
   *
   * @exception java.lang.IllegalArgumentException The seed byte array does
   *   not contain enough data (at least 64 bytes).
   */
  private void loadSeed ( byte [] seed ) throws IllegalArgumentException {

    try {
      // The state needs exactly 64 bytes, sixteen 4-byte words. Shorter input is rejected, and
      // bytes after index 63 are ignored.
      if ( seed == null || seed.length < seedLength ) {
	throw new IllegalArgumentException (
	  "'seed' must contain at least " + Integer.toString (seedLength) +
	    " bytes of data"
	);
      }

      // A new array replaces any earlier state entirely; unlike engineSetSeed, nothing from before
      // is kept.
      seedState = new int [16];

      // Bytes are packed big-endian, four per word in order, so seed[0] becomes the most
      // significant byte of word 0. Only the low three bytes need masking, because << 24 shifts
      // out the top byte's sign extension.
      seedState[0] =
	(seed[0] << 24 | (seed[1] & 0xFF) << 16 | (seed[2] & 0xFF) << 8 |
	(seed[3] & 0xFF));
      seedState[1] =
	(seed[4] << 24 | (seed[5] & 0xFF) << 16 | (seed[6] & 0xFF) << 8 |
	(seed[7] & 0xFF));
      seedState[2] =
	(seed[8] << 24 | (seed[9] & 0xFF) << 16 | (seed[10] & 0xFF) << 8 |
	(seed[11] & 0xFF));
      seedState[3] =
	(seed[12] << 24 | (seed[13] & 0xFF) << 16 | (seed[14] & 0xFF) << 8 |
	(seed[15] & 0xFF));
      seedState[4] =
	(seed[16] << 24 | (seed[17] & 0xFF) << 16 | (seed[18] & 0xFF) << 8 |
	(seed[19] & 0xFF));
      seedState[5] =
	(seed[20] << 24 | (seed[21] & 0xFF) << 16 | (seed[22] & 0xFF) << 8 |
	(seed[23] & 0xFF));
      seedState[6] =
	(seed[24] << 24 | (seed[25] & 0xFF) << 16 | (seed[26] & 0xFF) << 8 |
	(seed[27] & 0xFF));
      seedState[7] =
	(seed[28] << 24 | (seed[29] & 0xFF) << 16 | (seed[30] & 0xFF) << 8 |
	(seed[31] & 0xFF));
      seedState[8] =
	(seed[32] << 24 | (seed[33] & 0xFF) << 16 | (seed[34] & 0xFF) << 8 |
	(seed[35] & 0xFF));
      seedState[9] =
	(seed[36] << 24 | (seed[37] & 0xFF) << 16 | (seed[38] & 0xFF) << 8 |
	(seed[39] & 0xFF));
      seedState[10] =
	(seed[40] << 24 | (seed[41] & 0xFF) << 16 | (seed[42] & 0xFF) << 8 |
	(seed[43] & 0xFF));
      seedState[11] =
	(seed[44] << 24 | (seed[45] & 0xFF) << 16 | (seed[46] & 0xFF) << 8 |
	(seed[47] & 0xFF));
      seedState[12] =
	(seed[48] << 24 | (seed[49] & 0xFF) << 16 | (seed[50] & 0xFF) << 8 |
	(seed[51] & 0xFF));
      seedState[13] =
	(seed[52] << 24 | (seed[53] & 0xFF) << 16 | (seed[54] & 0xFF) << 8 |
	(seed[55] & 0xFF));
      seedState[14] =
	(seed[56] << 24 | (seed[57] & 0xFF) << 16 | (seed[58] & 0xFF) << 8 |
	(seed[59] & 0xFF));
      seedState[15] =
	(seed[60] << 24 | (seed[61] & 0xFF) << 16 | (seed[62] & 0xFF) << 8 |
	(seed[63] & 0xFF));

    } finally {
      // This runs in finally, so the caller's seed array is passed to SecureUtils.wipe whether
      // loading succeeded or the length check threw.
      SecureUtils.wipe (seed);
      seed = null;
    }
  }

}
