package com.solrator.toolkit.security.crypto.random;

/**
 * Gives the initial seed of the toolkit's random generators; the entropy is gathered by the
 * provider's timing-based seed generator.
 */
public final class SeedGenerator {

  private SeedGenerator() {
  }

  /** Returns 80 bytes of seed. */
  public static byte[] generateSeed() {
    // A new provider seed generator is made on each call.
    return new com.solrator.toolkit.security.provider.SeedGenerator().getSeed();
  }
}
