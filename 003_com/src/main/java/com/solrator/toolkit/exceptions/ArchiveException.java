package com.solrator.toolkit.exceptions;

import java.io.IOException;

/**
 * Thrown when an archive cannot be read or written.
 */
public class ArchiveException extends IOException {

  /**
   * As an IOException it passes through code that declares only IOException.
   */
  public ArchiveException(String message) {
    super(message);
  }

  public ArchiveException(String message, Throwable cause) {
    super(message, cause);
  }
}
