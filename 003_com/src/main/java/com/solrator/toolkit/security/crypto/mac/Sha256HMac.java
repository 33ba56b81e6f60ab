package com.solrator.toolkit.security.crypto.mac;

/**
 * HMAC-SHA256 (RFC 2104) of the Entrust provider.
 */
public final class Sha256HMac extends ToolkitHMac {

  public Sha256HMac() {
    // The JDK name the base requests from SunJCE and tags keys with.
    super("HmacSHA256");
  }
}
