package com.solrator.toolkit.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Derives any number of bytes from an input (a password with its salt, gathered entropy) with
 * SHA-1. The output is the stream T(1) | T(2) | ... where T(i) is SHA-1 applied to
 * input | i (i as four bytes, most significant first) and then again to its own result until it
 * was applied the given number of times. Successive getOutput calls go on along the stream, so
 * a key and the IV that follows it differ; setInput starts a new stream.
 */
public final class ExtendedHasher {

  private byte[] input;
  private byte[] block;
  private int blockOffset;
  private int counter;

  /** Sets the input and starts the output stream over. */
  public void setInput(byte[] input) {
    wipe();
    this.input = input.clone();
  }

  /**
   * Returns the next length bytes of the output stream.
   *
   * @param length the number of bytes
   * @param iterations how many times SHA-1 is applied for each block (at least 1)
   */
  public byte[] getOutput(int length, int iterations) {
    if (input == null)
      throw new IllegalStateException("No input was set");
    if (iterations < 1)
      iterations = 1;
    byte[] output = new byte[length];
    for (int done = 0; done < length; ) {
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
    MessageDigest sha1;
    try {
      sha1 = MessageDigest.getInstance("SHA-1");
    } catch (NoSuchAlgorithmException ex) {
      throw new SecurityException("SHA-1 is not available: " + ex);
    }
    counter++;
    sha1.update(input);
    sha1.update(new byte[] { (byte) (counter >>> 24), (byte) (counter >>> 16),
        (byte) (counter >>> 8), (byte) counter });
    byte[] digest = sha1.digest();
    for (int i = 1; i < iterations; i++) {
      byte[] next = sha1.digest(digest);
      SecureUtils.wipe(digest);
      digest = next;
    }
    SecureUtils.wipe(block);
    block = digest;
    blockOffset = 0;
  }

  /** Overwrites the input and the state with zeros. */
  public void wipe() {
    SecureUtils.wipe(input);
    SecureUtils.wipe(block);
    input = null;
    block = null;
    blockOffset = 0;
    counter = 0;
  }
}
