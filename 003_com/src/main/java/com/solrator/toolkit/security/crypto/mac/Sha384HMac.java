package com.solrator.toolkit.security.crypto.mac;

/**
 * HMAC-SHA384 (RFC 2104) of the Entrust provider.
 */
public final class Sha384HMac extends ToolkitHMac {

  public Sha384HMac() {
    // The JDK name the base requests from SunJCE and tags keys with.
    super("HmacSHA384");
  }
}
