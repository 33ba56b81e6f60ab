package com.solrator.toolkit.security.provider;

/**
 * A private key of the toolkit provider whose key material never leaves it.
 */
public interface PrivateKey extends java.security.PrivateKey {

  /** Overwrites the key material; the key cannot be used afterwards. */
  void destroyCriticalData();

  /** Returns the kind of the key, for example "EntrustPrivateKey". */
  String getType();
}
