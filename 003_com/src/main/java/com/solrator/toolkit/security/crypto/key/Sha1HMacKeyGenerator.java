package com.solrator.toolkit.security.crypto.key;

import iaik.security.cipher.RawKeyGenerator;

/** Generates HmacSHA1 keys (default 512 bits, the length of the digest's block). */
public class Sha1HMacKeyGenerator extends RawKeyGenerator {

  public Sha1HMacKeyGenerator() {
    // 64 bytes, one SHA-1 block; HMAC hashes longer keys first.
    super("HmacSHA1", 512, 8, 8192, 8);
  }
}
