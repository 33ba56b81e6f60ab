package com.solrator.toolkit.security.crypto.mac;

/**
 * HMAC-SHA512 (RFC 2104) of the Entrust provider.
 */
public final class Sha512HMac extends ToolkitHMac {

  public Sha512HMac() {
    // The JDK name the base requests from SunJCE and tags keys with.
    super("HmacSHA512");
  }
}
