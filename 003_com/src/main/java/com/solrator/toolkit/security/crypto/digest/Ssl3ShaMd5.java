package com.solrator.toolkit.security.crypto.digest;

import com.solrator.toolkit.security.fips.SecurityEngine;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The digest of SSL 3.0 client authentication signatures: MD5(data) followed by SHA-1(data),
 * 36 bytes.
 */
public final class Ssl3ShaMd5 extends MessageDigest {

  private final MessageDigest md5;
  private final MessageDigest sha1;

  public Ssl3ShaMd5() throws NoSuchAlgorithmException {
    super("SSL3-SHAMD5");
    // These are the provider's own digests, so every update also passes their gate.
    md5 = new MD5();
    sha1 = new SHA1();
  }

  protected void engineUpdate(byte input) {
    SecurityEngine.assertCryptoOperationsAllowed();
    md5.update(input);
    sha1.update(input);
  }

  protected void engineUpdate(byte[] input, int offset, int len) {
    SecurityEngine.assertCryptoOperationsAllowed();
    md5.update(input, offset, len);
    sha1.update(input, offset, len);
  }

  /**
   * digest() on each part also resets it, so the combined digest is ready for new data.
   */
  protected byte[] engineDigest() {
    byte[] digest = new byte[36];
    // Bytes 0 to 15 hold MD5 and 16 to 35 SHA-1; engineGetDigestLength must stay 36.
    System.arraycopy(md5.digest(), 0, digest, 0, 16);
    System.arraycopy(sha1.digest(), 0, digest, 16, 20);
    return digest;
  }

  protected int engineGetDigestLength() {
    return 36;
  }

  protected void engineReset() {
    md5.reset();
    sha1.reset();
  }
}
