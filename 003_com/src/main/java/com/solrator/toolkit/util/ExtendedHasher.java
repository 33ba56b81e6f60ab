package com.solrator.toolkit.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Derives any number of bytes from an input (a password with its salt, gathered entropy) with a
 * digest, SHA-1 unless another is given. The output is the stream T(1) | T(2) | ... where T(1)
 * is the digest applied to the input and then again to its own result until it was applied the
 * given number of times (PBKDF1 of PKCS#5, the BASEKEY of the CMP password-based MAC), and T(i+1)
 * is the same on T(i) | input. Successive getOutput calls go on along the stream, so a key and
 * the IV that follows it differ; setInput starts a new stream.
 */
public final class ExtendedHasher {

  private final MessageDigest digest;

  private byte[] input;
  private byte[] block;
  private int blockOffset;

  public ExtendedHasher() {
    try {
      // Every Java platform is required to support SHA-1, so this catch is not expected to run.
      digest = MessageDigest.getInstance("SHA-1");
    } catch (NoSuchAlgorithmException ex) {
      throw new SecurityException("SHA-1 is not available: " + ex);
    }
  }

  /** @param digest the one-way function */
  public ExtendedHasher(MessageDigest digest) {
    this.digest = digest;
  }

  /** Sets the input and starts the output stream over. */
  public void setInput(byte[] input) {
    wipe();
    // wipe() clears the previous input and block first. The clone lets the caller wipe its own
    // array.
    this.input = input.clone();
  }

  /**
   * Returns the next length bytes of the output stream.
   *
   * @param length the number of bytes
   * @param iterations how many times the digest is applied for each block (at least 1)
   */
  public byte[] getOutput(int length, int iterations) {
    if (input == null)
      throw new IllegalStateException("No input was set");
    // An iteration count below 1 is treated as 1, one digest per block.
    if (iterations < 1)
      iterations = 1;
    byte[] output = new byte[length];
    for (int done = 0; done < length; ) {
      // A block is made only when the current one is used up, so leftover bytes from an earlier
      // call come first. For example, with SHA-1, a 16-byte key and then a 16-byte IV take T(1)
      // bytes 0-15, then 16-19 and T(2) bytes 0-11.
      if (block == null || blockOffset == block.length)
        nextBlock(iterations);
      int n = Math.min(length - done, block.length - blockOffset);
      System.arraycopy(block, blockOffset, output, done, n);
      blockOffset += n;
      done += n;
    }
    return output;
  }

  private void nextBlock(int iterations) {
    digest.reset();
    // The previous block goes before the input. The first block has no prefix.
    if (block != null)
      digest.update(block);
    digest.update(input);
    byte[] hash = digest.digest();
    // Each extra round hashes the previous hash alone. Intermediate hashes are wiped.
    for (int i = 1; i < iterations; i++) {
      byte[] next = digest.digest(hash);
      SecureUtils.wipe(hash);
      hash = next;
    }
    SecureUtils.wipe(block);
    block = hash;
    blockOffset = 0;
  }

  /** Overwrites the input and the state with zeros. */
  public void wipe() {
    SecureUtils.wipe(input);
    SecureUtils.wipe(block);
    input = null;
    block = null;
    blockOffset = 0;
  }
}
