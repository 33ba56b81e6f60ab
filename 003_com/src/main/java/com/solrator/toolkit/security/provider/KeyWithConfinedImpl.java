package com.solrator.toolkit.security.provider;

/**
 * A key that carries a confined implementation the engines can operate with.
 */
public interface KeyWithConfinedImpl extends java.security.Key {

  /** Returns the confined implementation, or null when the key has none. */
  ConfinedKeyImpl getConfinedKeyImpl();
}
