package com.solrator.toolkit.security.crypto.mac;

import org.bouncycastle.crypto.engines.CAST5Engine;

/** The CAST-128 CBC-MAC of the Entrust provider (Mac.CAST128Mac). */
public final class CAST128Mac extends BlockCipherMac {

  public CAST128Mac() {
    // The MAC is 8 bytes, one full CAST-128 block.
    super(new CAST5Engine());
  }
}
