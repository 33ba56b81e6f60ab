package com.solrator.toolkit.security.crypto.key;

import iaik.security.cipher.RawKeyGenerator;

/** Generates HmacMD5 keys (default 512 bits, the length of the digest's block). */
public class Md5HMacKeyGenerator extends RawKeyGenerator {

  public Md5HMacKeyGenerator() {
    // 64 bytes, one MD5 block; HMAC hashes longer keys first.
    super("HmacMD5", 512, 8, 8192, 8);
  }
}
