package com.solrator.toolkit.security.crypto.cipher;

import iaik.security.cipher.RawKeyGenerator;

/** Generates CAST3 keys of 40 to 64 bits (default 64). */
public class Cast3KeyGenerator extends RawKeyGenerator {

  public Cast3KeyGenerator() {
    super("Cast3", 64, 40, 64, 8);
  }
}
