package com.solrator.toolkit.util;

import java.math.BigInteger;

/**
 * Byte helpers of the toolkit's crypto code.
 */
public final class CryptoUtils {

  private CryptoUtils() {
  }

  /** System.arraycopy for bytes; a length of 0 copies nothing, whatever the arrays are. */
  public static void arraycopy(byte[] src, int srcOffset, byte[] dst, int dstOffset, int length) {
    // The guard lets callers pass null arrays or any offsets when nothing is copied.
    if (length > 0)
      System.arraycopy(src, srcOffset, dst, dstOffset, length);
  }

  /** Returns the unsigned big-endian bytes of a non-negative number, with no leading zero byte. */
  public static byte[] getMagnitude(BigInteger value) {
    byte[] bytes = value.toByteArray();
    // toByteArray adds a zero sign byte when the top bit is set. For example, 255 gives 00 FF,
    // which is returned as FF. Zero stays the single byte 00.
    if (bytes.length > 1 && bytes[0] == 0) {
      byte[] magnitude = new byte[bytes.length - 1];
      System.arraycopy(bytes, 1, magnitude, 0, magnitude.length);
      return magnitude;
    }
    return bytes;
  }

  /** Returns the number of bytes getMagnitude gives for the value. */
  public static int getMagnitudeSize(BigInteger value) {
    // Zero has bitLength 0, yet getMagnitude returns one byte for it, hence the max with 1. For
    // example, 256 has 9 bits, giving 2 bytes.
    return Math.max(1, (value.bitLength() + 7) / 8);
  }
}
