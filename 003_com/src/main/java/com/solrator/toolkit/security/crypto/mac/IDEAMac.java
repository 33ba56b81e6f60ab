package com.solrator.toolkit.security.crypto.mac;

import org.bouncycastle.crypto.engines.IDEAEngine;

/** The IDEA CBC-MAC of the Entrust provider (Mac.IDEAMac). */
public final class IDEAMac extends BlockCipherMac {

  public IDEAMac() {
    // The MAC is 8 bytes, one full IDEA block.
    super(new IDEAEngine());
  }
}
