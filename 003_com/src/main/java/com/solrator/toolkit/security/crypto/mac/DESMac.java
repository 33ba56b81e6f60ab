package com.solrator.toolkit.security.crypto.mac;

import org.bouncycastle.crypto.engines.DESEngine;

/** The DES CBC-MAC (FIPS 113) of the Entrust provider (Mac.DESMac). */
public final class DESMac extends BlockCipherMac {

  public DESMac() {
    // The MAC is 8 bytes, one full DES block.
    super(new DESEngine());
  }
}
