package com.solrator.toolkit.security.crypto.random;

import org.bouncycastle.crypto.engines.AESEngine;

/**
 * The ANSI X9.31 random generator on AES with a 256-bit key (seed record: 32-byte key, 16-byte
 * V, 16-byte DT).
 */
public class X9_31usingAES256 extends X9_31Generator {

  /** Seeds the generator from the toolkit's seed generator, with entropy mixing. */
  public X9_31usingAES256() {
    // The default seed must hold at least 64 bytes; anything beyond that is ignored.
    this(SeedGenerator.generateSeed(), true);
  }

  /**
   * @param seedRecord key | V | DT (at least 64 bytes)
   * @param mixEntropy whether DT is made from the clock for each block
   */
  protected X9_31usingAES256(byte[] seedRecord, boolean mixEntropy) {
    // A 32-byte key with 16-byte blocks means the record needs 32 + 2 * 16 = 64 bytes.
    super(AESEngine.newInstance(), 32, seedRecord, mixEntropy);
  }
}
