package com.solrator.toolkit.security.crypto.digest;

import com.solrator.toolkit.security.fips.SecurityEngine;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

/**
 * The base of the provider's message digests: the hashing is the JDK's, behind the toolkit's
 * gate on cryptographic operations.
 */
abstract class ToolkitDigest extends MessageDigest {

  private final MessageDigest digest;

  ToolkitDigest(String name, String jdkName) {
    super(name);
    try {
      // The digest is taken from the SUN provider by name, not from whichever provider ranks
      // first; a missing algorithm makes construction throw SecurityException.
      digest = MessageDigest.getInstance(jdkName, "SUN");
    } catch (GeneralSecurityException e) {
      throw new SecurityException(jdkName + " is not available: " + e);
    }
  }

  protected void engineUpdate(byte input) {
    SecurityEngine.assertCryptoOperationsAllowed();
    digest.update(input);
  }

  protected void engineUpdate(byte[] input, int offset, int len) {
    SecurityEngine.assertCryptoOperationsAllowed();
    digest.update(input, offset, len);
  }

  protected byte[] engineDigest() {
    // The gate is checked when the value is read, not only on update.
    SecurityEngine.assertCryptoOperationsAllowed();
    return digest.digest();
  }

  protected int engineGetDigestLength() {
    return digest.getDigestLength();
  }

  protected void engineReset() {
    digest.reset();
  }
}
