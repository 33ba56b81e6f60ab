package com.solrator.toolkit.x509;

import com.solrator.toolkit.exceptions.CertificationException;
import com.solrator.toolkit.x509.certstore.CollectionCS;
import com.solrator.toolkit.x509.policies.ClientSettings;
import com.solrator.toolkit.x509.revocation.CollectionRS;
import com.solrator.toolkit.x509.revocation.RevocationChecker;
import com.solrator.toolkit.x509.revocation.RevocationManager;
import com.solrator.toolkit.x509.testlets.ExtensionTester;

import iaik.x509.X509Certificate;

/**
 * Validates certificates from a root of trust: a chain is built by the certificate store, its
 * extensions are checked by the extension tester and the revocation of each certificate by the
 * revocation manager (the CRL store unless a UserRevocationInfo configures other checkers).
 */
public class CertVerifier implements ValidationInfo {

  private final X509Certificate rootOfTrust;
  private LdapDirectory directory;
  private final ClientSettings clientSettings;
  private final ExtensionTester extensionTester = new ExtensionTester();
  private final CollectionCS certificateStore;
  private final CollectionRS revocationStore;
  private final RevocationManager revocationManager;

  public CertVerifier(X509Certificate rootOfTrust, LdapDirectory directory,
      ClientSettings clientSettings) {
    this(rootOfTrust, directory, clientSettings, null);
  }

  /**
   * @param rootOfTrust the trusted root certificate, not null
   * @param directory the directory to search for certificates and CRLs, or null when offline
   * @param clientSettings the client settings, or null for the defaults
   * @param revocationInfo the revocation configuration, or null for CRL checking only
   */
  public CertVerifier(X509Certificate rootOfTrust, LdapDirectory directory,
      ClientSettings clientSettings, UserRevocationInfo revocationInfo) {
    // This is the one argument checked; directory and settings may be null.
    if (rootOfTrust == null)
      throw new IllegalArgumentException("'rootOfTrust' cannot be null");
    this.rootOfTrust = rootOfTrust;
    this.directory = directory;
    // Null settings are replaced by defaults, so getClientSettings never returns null.
    this.clientSettings = (clientSettings != null) ? clientSettings : new ClientSettings();
    // The stores receive this object before construction ends. Fields assigned above are set, but
    // revocationManager is still null.
    this.certificateStore = new CollectionCS(this);
    this.revocationStore = new CollectionRS(this);
    RevocationManager manager = null;
    // A revocation configuration may supply its own manager. When it gives null, the default is
    // built below.
    if (revocationInfo != null)
      manager = revocationInfo.createRevocationManager(this);
    if (manager == null) {
      manager = new RevocationManager(this);
      // In the default setup, the CRL store is the only revocation checker.
      manager.addRevocationChecker(revocationStore);
    }
    this.revocationManager = manager;
  }

  /**
   * Validates a certificate.
   *
   * @return the chain from the root of trust to the certificate
   * @exception CertificationException if no valid chain is found
   */
  public X509Certificate[] validate(X509Certificate certificate) throws CertificationException {
    // Chain building and checking are left to the certificate store.
    return certificateStore.validate(certificate);
  }

  public X509Certificate getRootOfTrust() {
    return rootOfTrust;
  }

  public LdapDirectory getDirectory() {
    return directory;
  }

  public void setDirectory(LdapDirectory directory) {
    // LDAPConnection reads getDirectory on each lookup, so the new directory takes effect on its
    // next call.
    this.directory = directory;
  }

  public ClientSettings getClientSettings() {
    return clientSettings;
  }

  public CollectionCS getCertificateStore() {
    return certificateStore;
  }

  public CollectionRS getRevocationStore() {
    return revocationStore;
  }

  public RevocationChecker getRevocationChecker() {
    // Both revocation getters return the same manager object.
    return revocationManager;
  }

  public RevocationManager getRevocationManager() {
    return revocationManager;
  }

  public ExtensionTester getExtensionTester() {
    return extensionTester;
  }
}
