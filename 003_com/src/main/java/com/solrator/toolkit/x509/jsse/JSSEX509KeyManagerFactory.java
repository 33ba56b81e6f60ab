package com.solrator.toolkit.x509.jsse;

import java.net.Socket;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactorySpi;
import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.X509KeyManager;

/**
 * KeyManagerFactory of the JSSE provider: its key manager offers the signing and decryption
 * keys of a toolkit key store, chosen by KeyChooser.
 */
public class JSSEX509KeyManagerFactory extends KeyManagerFactorySpi {

  private KeyManager keyManager;

  protected void engineInit(KeyStore keyStore, char[] password) {
    // The password is not used here; KeyChooser gets only the key store.
    keyManager = new ChooserKeyManager(new KeyChooser(keyStore));
  }

  protected void engineInit(ManagerFactoryParameters parameters) throws InvalidAlgorithmParameterException {
    // Only the KeyStore form of initialisation is supported, so this always fails.
    throw new InvalidAlgorithmParameterException("Only a KeyStore initializes this KeyManagerFactory");
  }

  protected KeyManager[] engineGetKeyManagers() {
    // Asking for managers before init fails rather than returning an empty array.
    if (keyManager == null) {
      throw new IllegalStateException("KeyManagerFactory not initialized");
    }
    // A new array on each call, but it always holds the same manager, so every caller shares one
    // KeyChooser.
    return new KeyManager[] { keyManager };
  }

  /** The X509KeyManager answering from a KeyChooser. */
  private static final class ChooserKeyManager implements X509KeyManager {

    /**
     * Every method of this manager passes its arguments to the chooser unchanged and returns its
     * answer.
     */
    private final KeyChooser chooser;

    ChooserKeyManager(KeyChooser chooser) {
      this.chooser = chooser;
    }

    public String[] getClientAliases(String keyType, Principal[] issuers) {
      return chooser.getClientAliases(keyType, issuers);
    }

    public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
      return chooser.chooseClientAlias(keyType, issuers, socket);
    }

    public String[] getServerAliases(String keyType, Principal[] issuers) {
      return chooser.getServerAliases(keyType, issuers);
    }

    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
      return chooser.chooseServerAlias(keyType, issuers, socket);
    }

    public X509Certificate[] getCertificateChain(String alias) {
      return chooser.getCertificateChain(alias);
    }

    public PrivateKey getPrivateKey(String alias) {
      return chooser.getPrivateKey(alias);
    }
  }
}
