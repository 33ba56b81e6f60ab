package com.solrator.toolkit.security.provider;

import com.solrator.toolkit.security.fips.SecurityEngine;

import java.math.BigInteger;
import java.security.InvalidKeyException;

/**
 * The form in which the toolkit hands out an EntrustPrivateKey for signing: it signs with the key
 * without giving out its material, and only when the key may be used for signing.
 */
public final class ConfinedKey implements java.security.PrivateKey, KeyWithConfinedImpl {

  /**
   * Transient: the wrapped key is not serialized with this object.
   */
  private final transient EntrustPrivateKey key;

  public ConfinedKey(EntrustPrivateKey key) {
    this.key = key;
  }

  public String getAlgorithm() {
    return key.getAlgorithm();
  }

  public String getFormat() {
    // No format and no encoding, so the key material never leaves through this object.
    return null;
  }

  /** The key material is not available. */
  public byte[] getEncoded() {
    return null;
  }

  /** Returns true when the certificate of the key allows signing. */
  public boolean isSigningAllowed() {
    // Refused when crypto operations are not allowed, for example in the FIPS error state.
    SecurityEngine.assertCryptoOperationsAllowed();
    return key.isSigning();
  }

  /**
   * Makes a DSA signature (r, s) on the digest.
   *
   * @exception InvalidKeyException if the key is no DSA key or may not sign
   */
  public BigInteger[] sign(byte[] digest) throws InvalidKeyException {
    return key.signDigest(digest);
  }

  public ConfinedKeyImpl getConfinedKeyImpl() {
    return key.getConfinedKeyImpl();
  }
}
