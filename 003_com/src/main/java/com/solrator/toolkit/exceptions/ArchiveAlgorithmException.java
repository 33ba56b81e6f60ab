package com.solrator.toolkit.exceptions;

/**
 * Thrown when an archive names an algorithm that is not available.
 */
public class ArchiveAlgorithmException extends ArchiveException {

  /**
   * Extends ArchiveException, so handlers of it and of IOException catch this too.
   */
  public ArchiveAlgorithmException(String message) {
    super(message);
  }

  public ArchiveAlgorithmException(String message, Throwable cause) {
    super(message, cause);
  }
}
