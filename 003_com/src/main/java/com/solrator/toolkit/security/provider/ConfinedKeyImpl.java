package com.solrator.toolkit.security.provider;

/**
 * The working part of a key whose material is kept confined (for RSA keys a ConfinedRsaKey): the
 * engines that support it operate with it instead of asking for the key bytes.
 */
public interface ConfinedKeyImpl {
}
