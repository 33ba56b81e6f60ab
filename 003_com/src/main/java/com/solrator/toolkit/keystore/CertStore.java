package com.solrator.toolkit.keystore;

import com.solrator.toolkit.util.SecureStringBuffer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A certificate store of the Entrust key store: the trusted certificates of a PKCS#12 file
 * (CSP12Write / CSP12Read entries of a key store ini file), or an in-memory set. A read-only
 * store refuses changes.
 */
public final class CertStore {

  private final KeyStore certificates;
  private final String path;
  private final SecureStringBuffer password;
  private final boolean writable;

  /** Creates an empty in-memory store. */
  public CertStore(boolean writable) {
    this.path = null;
    this.password = null;
    this.writable = writable;
    this.certificates = newKeyStore();
    try {
      // A KeyStore must be loaded before use; loading from null gives an empty store.
      certificates.load(null, null);
    } catch (GeneralSecurityException | IOException e) {
      throw new IllegalStateException("Cannot create a PKCS#12 store: " + e);
    }
  }

  /**
   * Opens the store of the PKCS#12 file (an empty one when the file does not exist yet).
   *
   * @exception IOException if the file cannot be read or the password is wrong
   */
  public CertStore(String path, SecureStringBuffer password, boolean writable) throws IOException {
    this.path = path;
    this.password = new SecureStringBuffer(password);
    this.writable = writable;
    this.certificates = newKeyStore();
    char[] pw = password.toCharArray();
    // With no file the resource is null, which try-with-resources allows, and load starts an empty
    // store; the file appears only when store() writes it.
    try (InputStream in = new java.io.File(path).exists() ? new FileInputStream(path) : null) {
      certificates.load(in, pw);
    } catch (GeneralSecurityException e) {
      // Errors of the PKCS#12 layer become IOException; an IOException from load, as for a wrong
      // password, passes through unchanged.
      throw new IOException("Cannot read the certificate store " + path + ": " + e.getMessage());
    } finally {
      java.util.Arrays.fill(pw, '\0');
    }
  }

  private static KeyStore newKeyStore() {
    try {
      return KeyStore.getInstance("PKCS12");
    } catch (KeyStoreException e) {
      throw new IllegalStateException("PKCS#12 key stores are not available: " + e);
    }
  }

  /**
   * Only trusted-certificate entries count; an alias naming a key entry gives false.
   */
  public boolean containsAlias(String alias) {
    try {
      return certificates.isCertificateEntry(alias);
    } catch (KeyStoreException e) {
      return false;
    }
  }

  /** Returns the alias of the certificate, or null. */
  public String getAlias(Certificate cert) {
    try {
      return certificates.getCertificateAlias(cert);
    } catch (KeyStoreException e) {
      return null;
    }
  }

  public Certificate getCertificate(String alias) {
    try {
      // The containsAlias test keeps out key entries, whose chain certificate getCertificate would
      // otherwise return.
      return containsAlias(alias) ? certificates.getCertificate(alias) : null;
    } catch (KeyStoreException e) {
      return null;
    }
  }

  public String[] getAliases() {
    List aliases = new ArrayList();
    try {
      // Lists trusted-certificate entries only, the same set containsAlias accepts.
      for (Object alias : Collections.list(certificates.aliases()))
        if (certificates.isCertificateEntry((String) alias))
          aliases.add(alias);
    } catch (KeyStoreException e) {
    }
    return (String[]) aliases.toArray(new String[aliases.size()]);
  }

  public int size() {
    return getAliases().length;
  }

  /** @exception KeyStoreException if the store is read-only */
  public void addCertificate(Certificate cert, String alias) throws KeyStoreException {
    checkWritable();
    // Replaces a certificate already under the alias; an alias of a key entry makes it throw
    // KeyStoreException.
    certificates.setCertificateEntry(alias, cert);
  }

  /** @exception KeyStoreException if the store is read-only */
  public void deleteCertificate(String alias) throws KeyStoreException {
    checkWritable();
    certificates.deleteEntry(alias);
  }

  private void checkWritable() throws KeyStoreException {
    if (!writable)
      throw new KeyStoreException("The certificate store is read-only");
  }

  /** Writes the store back to its PKCS#12 file; an in-memory or read-only store is not written. */
  public void store() throws IOException, CertificateException {
    // Returns without error, so changes to such a store live only in memory.
    if (path == null || !writable)
      return;
    try (OutputStream out = new FileOutputStream(path)) {
      store(out, password);
    }
  }

  /** Writes the store as a PKCS#12 file protected by the password. */
  public void store(OutputStream out, SecureStringBuffer password) throws IOException, CertificateException {
    char[] pw = password.toCharArray();
    try {
      certificates.store(out, pw);
    } catch (GeneralSecurityException e) {
      throw new CertificateException("Cannot write the certificate store: " + e.getMessage());
    } finally {
      java.util.Arrays.fill(pw, '\0');
    }
  }
}
