package com.solrator.toolkit.security.crypto.mac;

import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.macs.CMac;

/** The triple-DES CMAC (SP 800-38B) of the Entrust provider (Mac.DESedeCMac). */
public final class TripleDESCMac extends BlockCipherMac {

  public TripleDESCMac() {
    // CMAC over triple DES gives an 8-byte MAC, one DES block.
    super(new CMac(new DESedeEngine()));
  }
}
