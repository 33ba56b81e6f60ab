/*
 * Wraps the AES-256 X9.31 random generator so that code in this package can call its protected
 * seeding, output and seed-generation methods. Each static helper calls a private method on the
 * given engine, and that method forwards to the matching superclass engine method.
 */
package com.solrator.toolkit.security.provider;

import com.solrator.toolkit.security.crypto.random.X9_31usingAES256;

/**
 * X9.31 AES-256 random generator that gives its owner access to the
 * protected engine methods.
 */
class AesSeedEngine extends X9_31usingAES256 {
 
  private final AnsiRandom owner;

  AesSeedEngine(AnsiRandom owner) {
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
   * The helpers take the engine as an argument because the forwarding methods are private, so
   * other classes can only reach them through these static entry points.
   */
  static void doApplySeed(AesSeedEngine engine, byte[] seed) {
    engine.applySeed(seed);
  }
  
  static void doFillRandom(AesSeedEngine engine, byte[] bytes) {
    engine.fillRandom(bytes);
  }
  
  static byte[] doProduceSeed(AesSeedEngine engine, int len) {
    return engine.produceSeed(len);
  }
  
}
