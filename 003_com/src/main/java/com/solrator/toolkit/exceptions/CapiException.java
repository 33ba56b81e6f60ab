package com.solrator.toolkit.exceptions;

/**
 * Thrown when a call into the Windows CryptoAPI fails. The native layer passes the system error
 * code (GetLastError) with the message.
 */
public class CapiException extends Exception {

  private final int systemError;

  public CapiException(String message) {
    // 0 stands for no system error, as getSystemError reports it.
    this(message, 0);
  }

  /** Called by the native layer with the system error code of the failed call. */
  public CapiException(String message, int systemError) {
    super(message);
    this.systemError = systemError;
  }

  /** Returns the system error code of the failed call, 0 when there is none. */
  public int getSystemError() {
    return systemError;
  }
}
