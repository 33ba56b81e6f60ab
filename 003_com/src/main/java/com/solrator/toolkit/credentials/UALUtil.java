package com.solrator.toolkit.credentials;

import com.solrator.toolkit.exceptions.UserFatalException;
import com.solrator.toolkit.util.ExtendedHasher;
import com.solrator.toolkit.util.SecureStringBuffer;
import com.solrator.toolkit.util.SecureUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads and writes UAL files: a password bound to this machine and user, so that a credential
 * store can be opened without typing it. The password is encrypted (AES-128-CBC) and MACed
 * (HMAC-SHA256) under keys derived with the ExtendedHasher from the binding (user name, home
 * folder, operating system) and a random salt; a file bound elsewhere does not open.
 * Layout: "UAL" version(1) salt(16) iv(16) length(4) ciphertext mac(32).
 */
public final class UALUtil {

  private static final byte[] MAGIC = { 'U', 'A', 'L' };
  private static final int VERSION = 1;
  /**
   * Changing it, like changing the binding fields, yields other keys, so existing UAL files stop
   * opening.
   */
  private static final int HASH_COUNT = 1000;

  private UALUtil() {
  }

  /**
   * Writes the password bound to this machine and user to the stream, and closes it.
   *
   * @exception UserFatalException if it cannot be written
   */
  public static void bind(SecureStringBuffer password, OutputStream out) throws UserFatalException {
    // Cleared in the finally block, on success and failure alike.
    byte[] secret = password.toUTF8ByteArray();
    try {
      byte[] salt = new byte[16];
      byte[] iv = new byte[16];
      SecureRandom random = new SecureRandom();
      random.nextBytes(salt);
      random.nextBytes(iv);
      byte[][] keys = deriveKeys(salt);
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keys[0], "AES"), new IvParameterSpec(iv));
      byte[] ciphertext = cipher.doFinal(secret);
      DataOutputStream data = new DataOutputStream(out);
      data.write(MAGIC);
      // write(int) keeps only the low byte, so VERSION must stay below 256; extractPassword reads
      // it back with read().
      data.write(VERSION);
      data.write(salt);
      data.write(iv);
      data.writeInt(ciphertext.length);
      data.write(ciphertext);
      data.write(mac(keys[1], salt, iv, ciphertext));
      data.close();
      SecureUtils.wipe(keys[0]);
      SecureUtils.wipe(keys[1]);
    } catch (GeneralSecurityException | IOException e) {
      throw new UserFatalException("The UAL file could not be written", e);
    } finally {
      SecureUtils.wipe(secret);
    }
  }

  /**
   * Reads the password from a UAL file bound to this machine and user, and closes the stream.
   *
   * @exception UserFatalException if it is no UAL file, was tampered with or is bound elsewhere
   */
  public static ExtractedUALData extractPassword(InputStream in) throws UserFatalException {
    byte[] secret = null;
    try {
      DataInputStream data = new DataInputStream(in);
      byte[] magic = new byte[3];
      data.readFully(magic);
      // read() returns -1 at end of stream, which fails the version test and reports "Not a UAL
      // file".
      int version = data.read();
      if (!MessageDigest.isEqual(magic, MAGIC) || version < 1 || version > VERSION)
        throw new UserFatalException("Not a UAL file");
      byte[] salt = new byte[16];
      byte[] iv = new byte[16];
      data.readFully(salt);
      data.readFully(iv);
      int length = data.readInt();
      // PKCS5 padding makes the ciphertext at least 16 bytes, exactly 16 for an empty password;
      // the upper bound keeps a corrupt length from allocating a large array.
      if (length < 16 || length > 4096)
        throw new UserFatalException("Not a UAL file");
      byte[] ciphertext = new byte[length];
      data.readFully(ciphertext);
      byte[] mac = new byte[32];
      data.readFully(mac);
      byte[][] keys = deriveKeys(salt);
      // The MAC is checked before decrypting, so altered data or another binding fails here and
      // never reaches the padding check; isEqual does not stop at the first differing byte.
      if (!MessageDigest.isEqual(mac, mac(keys[1], salt, iv, ciphertext)))
        throw new UserFatalException("The UAL file was altered or is bound to another machine or user");
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keys[0], "AES"), new IvParameterSpec(iv));
      secret = cipher.doFinal(ciphertext);
      SecureUtils.wipe(keys[0]);
      SecureUtils.wipe(keys[1]);
      CharBuffer chars = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(secret));
      char[] password = new char[chars.remaining()];
      chars.get(password);
      // The decoder's backing array may hold more than the copied characters; wiping all of it
      // clears that copy of the password.
      if (chars.hasArray())
        SecureUtils.wipe(chars.array());
      return new ExtractedUALData(new SecureStringBuffer(password, SecureStringBuffer.ADOPT),
          version < VERSION);
    } catch (GeneralSecurityException | IOException e) {
      throw new UserFatalException("The UAL file could not be read", e);
    } finally {
      SecureUtils.wipe(secret);
      // Closed on every path; a close failure is ignored so it cannot replace the result or the
      // original error.
      try {
        in.close();
      } catch (IOException e) {
      }
    }
  }

  /** Returns the encryption key (16 bytes) and the MAC key (32 bytes) of the binding and salt. */
  private static byte[][] deriveKeys(byte[] salt) {
    // The '\0' separators keep "ab","c" apart from "a","bc"; a changed user name, home folder or
    // OS name gives other keys.
    String binding = System.getProperty("user.name") + '\0' + System.getProperty("user.home")
        + '\0' + System.getProperty("os.name");
    byte[] b = binding.getBytes(StandardCharsets.UTF_8);
    byte[] input = new byte[b.length + salt.length];
    System.arraycopy(b, 0, input, 0, b.length);
    System.arraycopy(salt, 0, input, b.length, salt.length);
    ExtendedHasher hasher = new ExtendedHasher();
    try {
      hasher.setInput(input);
      return new byte[][] { hasher.getOutput(16, HASH_COUNT), hasher.getOutput(32, HASH_COUNT) };
    } finally {
      hasher.wipe();
      SecureUtils.wipe(input);
    }
  }

  private static byte[] mac(byte[] key, byte[] salt, byte[] iv, byte[] ciphertext)
      throws GeneralSecurityException {
    Mac hmac = Mac.getInstance("HmacSHA256");
    hmac.init(new SecretKeySpec(key, "HmacSHA256"));
    // Covering magic, salt and IV as well as the ciphertext makes a change to any of them fail the
    // MAC check.
    hmac.update(MAGIC);
    hmac.update(salt);
    hmac.update(iv);
    return hmac.doFinal(ciphertext);
  }
}
