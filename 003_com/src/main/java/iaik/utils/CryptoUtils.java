package iaik.utils;

/** Byte and word helpers for the cipher implementations. */
public final class CryptoUtils {

  private CryptoUtils() {
  }

  public static void copyBlock(byte[] src, int srcOff, byte[] dst, int dstOff, int len) {
    System.arraycopy(src, srcOff, dst, dstOff, len);
  }

  /** Compares two arrays in time independent of where they differ. */
  public static boolean equalsBlock(byte[] a, byte[] b) {
    if (a == b)
      return true;
    if (a == null || b == null || a.length != b.length)
      return false;
    // Equal lengths are checked above, so this compares the whole arrays.
    return equalsBlock(a, 0, b, 0, a.length);
  }

  public static boolean equalsBlock(byte[] a, int aOff, byte[] b, int bOff, int len) {
    // A range past either end gives false without an exception.
    if (aOff + len > a.length || bOff + len > b.length)
      return false;
    // All differences are ORed and tested once at the end, so the loop always runs over all len
    // bytes whatever the data.
    int d = 0;
    for (int i = 0; i < len; i++)
      d |= a[aOff + i] ^ b[bOff + i];
    return d == 0;
  }

  public static boolean equalsBoolean(boolean[] a, boolean[] b) {
    return java.util.Arrays.equals(a, b);
  }

  /** Writes a XOR b to out; the three arrays have the same length. */
  public static void xorBlock(byte[] a, byte[] b, byte[] out) {
    // The length comes from out. A shorter a or b throws ArrayIndexOutOfBoundsException.
    for (int i = 0; i < out.length; i++)
      out[i] = (byte) (a[i] ^ b[i]);
  }

  /** Writes ints as big endian bytes. */
  public static void spreadIntsToBytes(int[] in, int inOff, byte[] out, int outOff, int intLen) {
    // 0x01020304 gives the bytes 01 02 03 04. out needs 4 * intLen bytes from outOff.
    for (int i = 0; i < intLen; i++) {
      int v = in[inOff + i];
      out[outOff++] = (byte) (v >>> 24);
      out[outOff++] = (byte) (v >>> 16);
      out[outOff++] = (byte) (v >>> 8);
      out[outOff++] = (byte) v;
    }
  }

  /** Writes ints as little endian bytes. */
  public static void spreadIntsToBytesLE(int[] in, int inOff, byte[] out, int outOff,
      int intLen) {
    for (int i = 0; i < intLen; i++) {
      int v = in[inOff + i];
      // 0x01020304 gives the bytes 04 03 02 01.
      out[outOff++] = (byte) v;
      out[outOff++] = (byte) (v >>> 8);
      out[outOff++] = (byte) (v >>> 16);
      out[outOff++] = (byte) (v >>> 24);
    }
  }

  /** Reads big endian bytes into ints. */
  public static void squashBytesToInts(byte[] in, int inOff, int[] out, int outOff, int intLen) {
    // The & 0xff keeps a negative byte from sign-extending over the higher bits.
    for (int i = 0; i < intLen; i++, inOff += 4)
      out[outOff + i] = ((in[inOff] & 0xff) << 24) | ((in[inOff + 1] & 0xff) << 16)
          | ((in[inOff + 2] & 0xff) << 8) | (in[inOff + 3] & 0xff);
  }

  /** Reads little endian bytes into ints. */
  public static void squashBytesToIntsLE(byte[] in, int inOff, int[] out, int outOff,
      int intLen) {
    for (int i = 0; i < intLen; i++, inOff += 4)
      out[outOff + i] = (in[inOff] & 0xff) | ((in[inOff + 1] & 0xff) << 8)
          | ((in[inOff + 2] & 0xff) << 16) | ((in[inOff + 3] & 0xff) << 24);
  }
}
