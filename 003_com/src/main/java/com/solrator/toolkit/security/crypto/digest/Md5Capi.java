package com.solrator.toolkit.security.crypto.digest;

import com.solrator.toolkit.capi.HashAlgorithms;

/** The MD5 digest computed inside the CryptoAPI. */
public final class Md5Capi extends CapiMessageDigest {

  /**
   * 16 is the MD5 digest length in bytes, reported by engineGetDigestLength.
   */
  public Md5Capi() {
    super(HashAlgorithms.CALG_MD5, 16);
  }
}
