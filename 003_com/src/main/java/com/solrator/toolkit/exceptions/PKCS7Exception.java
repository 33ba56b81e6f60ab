package com.solrator.toolkit.exceptions;

import java.io.IOException;

/**
 * Thrown when a PKCS#7 operation fails.
 */
public class PKCS7Exception extends IOException {

  /**
   * Extends IOException, so PKCS#7 failures pass through stream code declaring only IOException.
   */
  public PKCS7Exception(String message) {
    super(message);
  }

  public PKCS7Exception(String message, Throwable cause) {
    super(message, cause);
  }
}
