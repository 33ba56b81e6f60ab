package com.solrator.toolkit.security.crypto.mac;

import org.bouncycastle.crypto.engines.DESedeEngine;

/** The triple-DES CBC-MAC of the Entrust provider (Mac.DESedeMac). */
public final class TripleDESMac extends BlockCipherMac {

  public TripleDESMac() {
    // The MAC is 8 bytes, one triple-DES block; the key length decides two-key or three-key.
    super(new DESedeEngine());
  }
}
