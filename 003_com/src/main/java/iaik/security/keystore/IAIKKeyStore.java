package iaik.security.keystore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;

/**
 * A password protected key store file of private keys with their certificate chains, secret keys
 * and trusted certificates; the JDK's JCEKS key store of the SunJCE provider keeps them.
 */
public class IAIKKeyStore extends KeyStoreSpi {

  /**
   * Every call is passed on to this JCEKS store, which holds all entries.
   */
  private final KeyStore store;

  public IAIKKeyStore() throws GeneralSecurityException {
    // Fails if the SunJCE provider or its JCEKS type is not available.
    store = KeyStore.getInstance("JCEKS", "SunJCE");
  }

  public Key engineGetKey(String alias, char[] password)
      throws NoSuchAlgorithmException, UnrecoverableKeyException {
    try {
      return store.getKey(alias, password);
    } catch (KeyStoreException ex) {
      throw new IllegalStateException(ex.getMessage());
    }
  }

  public Certificate[] engineGetCertificateChain(String alias) {
    try {
      return store.getCertificateChain(alias);
    } catch (KeyStoreException ex) {
      throw new IllegalStateException(ex.getMessage());
    }
  }

  public Certificate engineGetCertificate(String alias) {
    try {
      return store.getCertificate(alias);
    } catch (KeyStoreException ex) {
      throw new IllegalStateException(ex.getMessage());
    }
  }

  public Date engineGetCreationDate(String alias) {
    try {
      return store.getCreationDate(alias);
    } catch (KeyStoreException ex) {
      throw new IllegalStateException(ex.getMessage());
    }
  }

  public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
      throws KeyStoreException {
    // This SPI method declares KeyStoreException, so the store's exception passes through
    // unchanged.
    store.setKeyEntry(alias, key, password, chain);
  }

  public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain)
      throws KeyStoreException {
    store.setKeyEntry(alias, key, chain);
  }

  public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
    store.setCertificateEntry(alias, cert);
  }

  public void engineDeleteEntry(String alias) throws KeyStoreException {
    store.deleteEntry(alias);
  }

  /**
   * Before load, this and the other query methods throw IllegalStateException.
   */
  public Enumeration engineAliases() {
    try {
      return store.aliases();
    } catch (KeyStoreException ex) {
      throw new IllegalStateException(ex.getMessage());
    }
  }

  public boolean engineContainsAlias(String alias) {
    try {
      return store.containsAlias(alias);
    } catch (KeyStoreException ex) {
      throw new IllegalStateException(ex.getMessage());
    }
  }

  public int engineSize() {
    try {
      return store.size();
    } catch (KeyStoreException ex) {
      throw new IllegalStateException(ex.getMessage());
    }
  }

  public boolean engineIsKeyEntry(String alias) {
    try {
      return store.isKeyEntry(alias);
    } catch (KeyStoreException ex) {
      throw new IllegalStateException(ex.getMessage());
    }
  }

  public boolean engineIsCertificateEntry(String alias) {
    try {
      return store.isCertificateEntry(alias);
    } catch (KeyStoreException ex) {
      throw new IllegalStateException(ex.getMessage());
    }
  }

  public String engineGetCertificateAlias(Certificate cert) {
    try {
      return store.getCertificateAlias(cert);
    } catch (KeyStoreException ex) {
      throw new IllegalStateException(ex.getMessage());
    }
  }

  public void engineStore(OutputStream stream, char[] password)
      throws IOException, NoSuchAlgorithmException, CertificateException {
    try {
      store.store(stream, password);
    } catch (KeyStoreException ex) {
      // engineStore cannot declare KeyStoreException, so an unloaded store is reported as
      // IOException.
      throw new IOException(ex.getMessage());
    }
  }

  public void engineLoad(InputStream stream, char[] password)
      throws IOException, NoSuchAlgorithmException, CertificateException {
    // Must come before any other call. A null stream gives an empty store, as KeyStore.load does.
    store.load(stream, password);
  }
}
