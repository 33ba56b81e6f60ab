package com.solrator.toolkit.util;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * A password or other secret held as characters that can be wiped. Unlike a String, its
 * content can be overwritten once it is no longer needed; every conversion returns a fresh array
 * that the caller wipes in turn.
 */
public final class SecureStringBuffer {

  /** For the (char[], int) constructor: the characters are copied. */
  public static final int COPY = 1;

  /** For the (char[], int) constructor: the array itself is kept and wiped with this buffer. */
  public static final int ADOPT = 2;

  private char[] chars;

  public SecureStringBuffer(SecureStringBuffer other) {
    // The copy is independent, so wiping either buffer leaves the other intact.
    this.chars = other.chars.clone();
  }

  public SecureStringBuffer(StringBuffer buffer) {
    this.chars = new char[buffer.length()];
    // The StringBuffer keeps its characters; only this copy can be wiped.
    buffer.getChars(0, chars.length, chars, 0);
  }

  public SecureStringBuffer(char[] chars) {
    this(chars, COPY);
  }

  /**
   * @param chars the characters
   * @param mode COPY to copy them, ADOPT to keep the array (the caller gives it up)
   */
  public SecureStringBuffer(char[] chars, int mode) {
    // Any mode but ADOPT copies. With ADOPT, the caller's array is shared, and wipe() clears it
    // too.
    this.chars = mode == ADOPT ? chars : chars.clone();
  }

  /** Overwrites the characters with zeros; the buffer is empty afterwards. */
  public void wipe() {
    SecureUtils.wipe(chars);
    // A fresh empty array replaces the wiped one, so later calls see an empty buffer rather than
    // zeros of the old length.
    chars = new char[0];
  }

  /** Returns a copy of the characters. */
  public char[] toCharArray() {
    // Each call returns a new array, which the caller wipes.
    return chars.clone();
  }

  public byte[] toUSASCIIByteArray() {
    return encode(StandardCharsets.US_ASCII);
  }

  public byte[] toISO88591ByteArray() {
    return encode(StandardCharsets.ISO_8859_1);
  }

  public byte[] toUTF8ByteArray() {
    return encode(StandardCharsets.UTF_8);
  }

  /** Returns the characters encoded in the named character set. */
  public byte[] toByteArray(String charsetName) throws UnsupportedEncodingException {
    try {
      return encode(Charset.forName(charsetName));
    } catch (IllegalArgumentException ex) {
      throw new UnsupportedEncodingException(charsetName);
    }
  }

  private byte[] encode(Charset charset) {
    // Characters the charset cannot encode become its replacement bytes, such as '?' in US-ASCII.
    ByteBuffer encoded = charset.encode(CharBuffer.wrap(chars));
    byte[] bytes = new byte[encoded.remaining()];
    encoded.get(bytes);
    // The encoder's buffer is wiped once copied out, leaving only the returned array.
    if (encoded.hasArray())
      SecureUtils.wipe(encoded.array());
    return bytes;
  }

  public boolean equals(Object other) {
    // Contents are compared, so a wiped buffer equals any empty one.
    return other instanceof SecureStringBuffer
        && java.util.Arrays.equals(chars, ((SecureStringBuffer) other).chars);
  }

  public int hashCode() {
    return java.util.Arrays.hashCode(chars);
  }

  /** Returns the characters as a String, which cannot be wiped: use it only where one is needed. */
  public String toString() {
    return new String(chars);
  }
}
