package com.solrator.toolkit.security.crypto.digest;

/**
 * The MD5 (RFC 1321) message digest of the Entrust provider.
 */
public final class MD5 extends ToolkitDigest {

  /**
   * The first name is the provider's own, the second the JDK algorithm hashed with.
   */
  public MD5() {
    super("MD5", "MD5");
  }
}
