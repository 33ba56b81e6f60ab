package com.solrator.toolkit.security.crypto.digest;

import com.solrator.toolkit.capi.CryptHash;
import com.solrator.toolkit.capi.CryptProvider;
import com.solrator.toolkit.capi.HashAlgorithms;
import com.solrator.toolkit.capi.ProviderType;
import com.solrator.toolkit.exceptions.CapiException;

import java.security.MessageDigestSpi;
import java.security.ProviderException;

/**
 * The base of the digests computed inside the CryptoAPI: a hash object of a verify-only context
 * of the default RSA provider, created on first use.
 */
abstract class CapiMessageDigest extends MessageDigestSpi {

  /** CRYPT_VERIFYCONTEXT: a context without key container. */
  private static final int VERIFY_CONTEXT = 0xF0000000;

  private final HashAlgorithms algorithm;
  private final int length;
  private CryptProvider provider;
  private CryptHash hash;

  CapiMessageDigest(HashAlgorithms algorithm, int length) {
    this.algorithm = algorithm;
    this.length = length;
  }

  /**
   * The context and the hash are opened on first use; the context is kept across resets, and only
   * the hash is recreated.
   */
  private CryptHash hash() throws CapiException {
    if (hash == null) {
      if (provider == null)
        provider = CryptProvider.getInstance(null, null, ProviderType.PROV_RSA_FULL, VERIFY_CONTEXT);
      // A missing context becomes a ProviderException, an unchecked exception, because the
      // MessageDigestSpi methods declare none.
      if (provider == null)
        throw new ProviderException("No CryptoAPI context for hashing");
      hash = CryptHash.create(provider, algorithm);
    }
    return hash;
  }

  protected int engineGetDigestLength() {
    return length;
  }

  protected void engineUpdate(byte input) {
    // A single byte goes through the array path, so both share one error mapping.
    engineUpdate(new byte[] { input }, 0, 1);
  }

  protected void engineUpdate(byte[] input, int offset, int len) {
    try {
      hash().hashData(input, offset, len);
    } catch (CapiException e) {
      throw new ProviderException("The CryptoAPI cannot hash the data: " + e.getMessage());
    }
  }

  protected byte[] engineDigest() {
    try {
      byte[] value = hash().getHashValue();
      // Resets after reading the value, as MessageDigest.digest requires, so the next update
      // starts a new hash.
      engineReset();
      return value;
    } catch (CapiException e) {
      throw new ProviderException("The CryptoAPI gives no hash value: " + e.getMessage());
    }
  }

  protected void engineReset() {
    if (hash != null) {
      try {
        hash.close();
      } catch (CapiException e) {
        // a hash that cannot be destroyed is dropped all the same
      }
      hash = null;
    }
  }
}
