package com.solrator.toolkit.util;

import java.security.MessageDigest;

/**
 * A growable array of bytes, with hexadecimal conversion and wiping.
 */
public final class ByteArray {

  private byte[] bytes;

  /** Creates an empty array. */
  public ByteArray() {
    bytes = new byte[0];
  }

  /** Creates an array holding a copy of the given bytes (none if null). */
  public ByteArray(byte[] bytes) {
    // The array is cloned, so later changes to the caller's array do not reach this one.
    this.bytes = bytes != null ? bytes.clone() : new byte[0];
  }

  /** Creates an array holding the 8 bytes of the value, most significant first. */
  public ByteArray(long value) {
    bytes = new byte[8];
    // For example, 0x0102 gives 00 00 00 00 00 00 01 02, and -1 gives eight FF bytes.
    for (int i = 7; i >= 0; i--, value >>>= 8)
      bytes[i] = (byte) value;
  }

  /** Returns the bytes (the array itself, not a copy). */
  public byte[] getArray() {
    // append and tail replace this array and wipe the old one, so a reference kept from here goes
    // stale after them.
    return bytes;
  }

  public int getLength() {
    return bytes.length;
  }

  /** Appends the given bytes; null appends nothing. */
  public ByteArray append(byte[] more) {
    if (more != null && more.length > 0) {
      byte[] joined = new byte[bytes.length + more.length];
      System.arraycopy(bytes, 0, joined, 0, bytes.length);
      System.arraycopy(more, 0, joined, bytes.length, more.length);
      // The old array is wiped before it is dropped, so its bytes do not linger.
      SecureUtils.wipe(bytes);
      bytes = joined;
    }
    return this;
  }

  public ByteArray append(ByteArray more) {
    return append(more != null ? more.bytes : null);
  }

  /** Drops the first offset bytes, keeping the tail that follows them. */
  public ByteArray tail(int offset) {
    // An offset past the end leaves an empty array. For example, 5 bytes with offset 2 keep the
    // last 3.
    byte[] rest = new byte[Math.max(0, bytes.length - offset)];
    System.arraycopy(bytes, bytes.length - rest.length, rest, 0, rest.length);
    SecureUtils.wipe(bytes);
    bytes = rest;
    return this;
  }

  /** Returns true when both hold the same bytes. */
  public boolean isEqual(ByteArray other) {
    return other != null && isEqual(other.bytes);
  }

  public boolean isEqual(byte[] other) {
    // Arrays of different lengths are never equal. A null argument gives false.
    return other != null && MessageDigest.isEqual(bytes, other);
  }

  /**
   * Returns the bytes as upper-case hexadecimal digits, two a byte (the form iaik.utils.Util
   * gives: the key store ini's token and MAC are compared with SecureIniFile's).
   */
  public String toHexString() {
    StringBuffer hex = new StringBuffer(bytes.length * 2);
    for (int i = 0; i < bytes.length; i++) {
      // The & 0xf drops the sign bits the shift brings in. For example, byte 0xA5 (-91) gives
      // "A5".
      hex.append(Character.forDigit((bytes[i] >> 4) & 0xf, 16));
      hex.append(Character.forDigit(bytes[i] & 0xf, 16));
    }
    return hex.toString().toUpperCase();
  }

  /**
   * Replaces the content with the bytes the hexadecimal string gives (an odd number of digits
   * is read as if a leading 0 was there).
   *
   * @exception NumberFormatException if the string holds a character that is not a hex digit
   */
  public ByteArray fromHexString(String hex) {
    // For example, "ABC" is read as "0ABC", giving 0x0A 0xBC.
    if (hex.length() % 2 != 0)
      hex = "0" + hex;
    byte[] parsed = new byte[hex.length() / 2];
    for (int i = 0; i < parsed.length; i++) {
      int high = Character.digit(hex.charAt(2 * i), 16);
      int low = Character.digit(hex.charAt(2 * i + 1), 16);
      if (high < 0 || low < 0)
        throw new NumberFormatException("Not a hexadecimal string: " + hex);
      parsed[i] = (byte) ((high << 4) | low);
    }
    bytes = parsed;
    return this;
  }

  /** Overwrites the bytes with zeros and empties the array. */
  public void wipe() {
    SecureUtils.wipe(bytes);
    bytes = new byte[0];
  }
}
