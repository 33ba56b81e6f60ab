package com.solrator.toolkit.credentials;

/**
 * Thrown when a container name does not have the form a parser expects. One instance, made in
 * advance and without a stack trace, serves every throw: the parsers throw it often and cheaply.
 */
class PreallocatedException extends Exception {

  static final PreallocatedException INSTANCE = new PreallocatedException();

  private PreallocatedException() {
    // Suppression and the stack trace are off, so the shared instance gathers no trace from any
    // throw.
    super("The container name does not have the expected form", null, false, false);
  }
}
