package com.solrator.toolkit.security.crypto.digest;

import com.solrator.toolkit.capi.HashAlgorithms;

/** The SHA-1 digest computed inside the CryptoAPI. */
public final class Sha1Capi extends CapiMessageDigest {

  /**
   * 20 is the SHA-1 digest length in bytes, reported by engineGetDigestLength.
   */
  public Sha1Capi() {
    super(HashAlgorithms.CALG_SHA1, 20);
  }
}
