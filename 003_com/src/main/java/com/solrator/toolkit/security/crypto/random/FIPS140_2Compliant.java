package com.solrator.toolkit.security.crypto.random;

import com.solrator.toolkit.security.fips.SecurityEngine;
import com.solrator.toolkit.util.SecureUtils;

import java.security.SecureRandomSpi;
import java.util.Arrays;

/**
 * A deterministic random bit generator run as FIPS 140-2 requires: its output comes in blocks
 * from generate(), and the continuous random number generator test (FIPS 140-2, 4.9.2) compares
 * each block with the one before it; the first block is kept for the comparison and never given
 * out, and two equal blocks in a row stop the generator.
 */
public abstract class FIPS140_2Compliant extends SecureRandomSpi {

  private byte[] previousBlock;
  private byte[] block;
  private int blockOffset;

  /** Returns the next block of output, getOutputLength() bytes long. */
  abstract byte[] generate();

  abstract int getOutputLength();

  private byte[] nextBlock() {
    // The first call draws one extra block that is kept only for the comparison and is never
    // handed out.
    if (previousBlock == null)
      previousBlock = generate();
    byte[] next = generate();
    if (Arrays.equals(next, previousBlock))
      throw new SecurityException("The continuous random number generator test failed: "
          + "two consecutive output blocks are equal");
    SecureUtils.wipe(previousBlock);
    // This is a copy because next becomes the current block, which is wiped when it runs out; the
    // comparison value must outlive that wipe.
    previousBlock = next.clone();
    return next;
  }

  protected synchronized void engineNextBytes(byte[] bytes) {
    SecurityEngine.assertCryptoOperationsAllowed();
    for (int done = 0; done < bytes.length;) {
      // Bytes left over from a block are served on the next call before a new block is drawn.
      if (block == null || blockOffset == block.length) {
        SecureUtils.wipe(block);
        block = nextBlock();
        blockOffset = 0;
      }
      // For example, with 16-byte blocks a 20-byte request takes 16 bytes, then 4 from a new
      // block, leaving 12 for later.
      int n = Math.min(bytes.length - done, block.length - blockOffset);
      System.arraycopy(block, blockOffset, bytes, done, n);
      blockOffset += n;
      done += n;
    }
  }

  /**
   * The seed comes from this generator's own output, so it carries no entropy beyond the
   * generator's state.
   */
  protected byte[] engineGenerateSeed(int numBytes) {
    byte[] seed = new byte[numBytes];
    engineNextBytes(seed);
    return seed;
  }
}
