package com.solrator.toolkit.security.crypto.key;

import iaik.security.cipher.RawKeyGenerator;

/** Generates HmacSHA384 keys (default 1024 bits, the length of the digest's block). */
public class Sha384HMacKeyGenerator extends RawKeyGenerator {

  public Sha384HMacKeyGenerator() {
    // 128 bytes, one SHA-384 block; HMAC hashes longer keys first.
    super("HmacSHA384", 1024, 8, 8192, 8);
  }
}
