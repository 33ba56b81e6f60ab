/*
 * Wraps the 3-DES X9.31 random generator so that package code can reach its protected seeding,
 * output and seed-generation methods through static helpers. Each helper calls a private method
 * that forwards to the superclass engine method. The engine can be built either with the
 * superclass defaults or from a supplied seed record.
 */
package com.solrator.toolkit.security.provider;

import com.solrator.toolkit.security.crypto.random.X9_31using3DES;

/**
 * X9.31 3-DES random generator that gives its owner access to the
 * protected engine methods.
 */
class TripleDesSeedEngine extends X9_31using3DES {
  private final X917Random owner;
  
  TripleDesSeedEngine(X917Random owner) {
    this.owner=owner;
  }
  
  /**
   * Passes the caller's seed record and the flag true to the superclass constructor, instead of
   * the no-argument superclass form used by the other constructor.
   */
  TripleDesSeedEngine(X917Random owner, byte[] seedRecord) {
    super(seedRecord,true);
    this.owner=owner;
  }
  
  private void applySeed(byte[] seed) {
    super.engineSetSeed(seed);
  }
  
  private void fillRandom(byte[] bytes) {
    super.engineNextBytes(bytes);
  }
  
  private byte[] produceSeed(int len) {
    return super.engineGenerateSeed(len); 
  }
  
  /**
   * Static entry points are needed because the forwarding methods are private.
   */
  static void doApplySeed(TripleDesSeedEngine engine, byte[] seed) {
    engine.applySeed(seed);
  }
  
  static void doFillRandom(TripleDesSeedEngine engine, byte[] bytes) {
    engine.fillRandom(bytes);
  }
  
  static byte[] doProduceSeed(TripleDesSeedEngine engine, int len) {
    return engine.produceSeed(len);
  }
  
}
