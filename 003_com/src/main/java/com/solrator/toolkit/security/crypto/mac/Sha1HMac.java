package com.solrator.toolkit.security.crypto.mac;

/**
 * HMAC-SHA1 (RFC 2104) of the Entrust provider.
 */
public class Sha1HMac extends ToolkitHMac {

  public Sha1HMac() {
    // The JDK name the base requests from SunJCE and tags keys with.
    super("HmacSHA1");
  }
}
