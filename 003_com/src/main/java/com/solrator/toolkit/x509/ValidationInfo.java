package com.solrator.toolkit.x509;

import com.solrator.toolkit.x509.certstore.CollectionCS;
import com.solrator.toolkit.x509.policies.ClientSettings;
import com.solrator.toolkit.x509.revocation.RevocationChecker;
import com.solrator.toolkit.x509.revocation.RevocationManager;
import com.solrator.toolkit.x509.testlets.ExtensionTester;

import iaik.x509.X509Certificate;

/**
 * What the certificate and revocation stores need to validate certificates: the root of trust,
 * the directory, the client settings, the stores and checkers in use.
 */
public interface ValidationInfo {

  /**
   * The certificate at which trust is anchored for validation.
   */
  X509Certificate getRootOfTrust();

  /** The directory to search, or null when offline. */
  LdapDirectory getDirectory();

  /** The client settings, or null if none were given. */
  ClientSettings getClientSettings();

  /**
   * The certificate store searched while validating.
   */
  CollectionCS getCertificateStore();

  RevocationChecker getRevocationChecker();

  /**
   * Revocation checking goes through the checker and the manager returned here.
   */
  RevocationManager getRevocationManager();

  ExtensionTester getExtensionTester();
}
