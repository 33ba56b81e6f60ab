package com.solrator.toolkit.security.crypto.key;

import iaik.security.cipher.RawKeyGenerator;

/** Generates HmacSHA256 keys (default 512 bits, the length of the digest's block). */
public class Sha256HMacKeyGenerator extends RawKeyGenerator {

  public Sha256HMacKeyGenerator() {
    // 64 bytes, one SHA-256 block; HMAC hashes longer keys first.
    super("HmacSHA256", 512, 8, 8192, 8);
  }
}
