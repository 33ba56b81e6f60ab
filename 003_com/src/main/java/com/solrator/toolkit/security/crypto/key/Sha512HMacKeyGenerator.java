package com.solrator.toolkit.security.crypto.key;

import iaik.security.cipher.RawKeyGenerator;

/** Generates HmacSHA512 keys (default 1024 bits, the length of the digest's block). */
public class Sha512HMacKeyGenerator extends RawKeyGenerator {

  public Sha512HMacKeyGenerator() {
    // 128 bytes, one SHA-512 block; HMAC hashes longer keys first.
    super("HmacSHA512", 1024, 8, 8192, 8);
  }
}
