package com.solrator.toolkit.security.crypto.mac;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.CMac;

/** The AES CMAC (SP 800-38B) of the Entrust provider (Mac.AESCMac). */
public final class AESCMac extends BlockCipherMac {

  public AESCMac() {
    // CMAC, not CBC-MAC, so it uses the base constructor that takes a Mac.
    super(new CMac(AESEngine.newInstance()));
  }
}
