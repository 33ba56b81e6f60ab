package com.solrator.toolkit.security.crypto.mac;

/**
 * HMAC-MD5 (RFC 2104) of the Entrust provider.
 */
public class Md5HMac extends ToolkitHMac {

  public Md5HMac() {
    // The JDK name the base requests from SunJCE and tags keys with.
    super("HmacMD5");
  }
}
