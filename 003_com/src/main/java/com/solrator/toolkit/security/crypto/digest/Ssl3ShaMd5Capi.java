package com.solrator.toolkit.security.crypto.digest;

import com.solrator.toolkit.capi.HashAlgorithms;

/** The SSL3-SHAMD5 digest computed inside the CryptoAPI. */
public final class Ssl3ShaMd5Capi extends CapiMessageDigest {

  /**
   * 36 bytes: the 16 of MD5 followed by the 20 of SHA-1.
   */
  public Ssl3ShaMd5Capi() {
    super(HashAlgorithms.CALG_SSL3_SHAMD5, 36);
  }
}
