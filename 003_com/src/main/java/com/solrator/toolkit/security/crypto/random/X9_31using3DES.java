package com.solrator.toolkit.security.crypto.random;

import org.bouncycastle.crypto.engines.DESedeEngine;

/**
 * The ANSI X9.31 random generator on three-key triple DES (seed record: 24-byte key, 8-byte V,
 * 8-byte DT).
 */
public class X9_31using3DES extends X9_31Generator {

  /** Seeds the generator from the toolkit's seed generator, with entropy mixing. */
  public X9_31using3DES() {
    // The default seed must hold at least 40 bytes; anything beyond that is ignored.
    this(SeedGenerator.generateSeed(), true);
  }

  /**
   * @param seedRecord key | V | DT (at least 40 bytes)
   * @param mixEntropy whether DT is made from the clock for each block
   */
  protected X9_31using3DES(byte[] seedRecord, boolean mixEntropy) {
    // A 24-byte key with 8-byte blocks means the record needs 24 + 2 * 8 = 40 bytes.
    super(new DESedeEngine(), 24, seedRecord, mixEntropy);
  }
}
