package com.solrator.toolkit.x509.jsse;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.TrustManagerFactorySpi;
import javax.net.ssl.X509TrustManager;

/**
 * TrustManagerFactory of the JSSE provider: its trust manager accepts chains that lead to one
 * of the CA certificates of a key store (its trusted certificate entries and the top
 * certificates of its key entries' chains); without a key store, to the JDK's default CAs.
 */
public class JSSEX509TrustManagerFactory extends TrustManagerFactorySpi {

  private ChainTrustManager trustManager;

  protected void engineInit(KeyStore keyStore) throws KeyStoreException {
    // Issuers are collected in order; only the key store branch drops duplicates.
    List issuers = new ArrayList();
    if (keyStore == null) {
      try {
        // With no key store, the SunJSSE PKIX factory initialized with null supplies the JDK's
        // default CAs. If that provider or algorithm is missing, the GeneralSecurityException
        // becomes a KeyStoreException.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tmf.init((KeyStore) null);
        TrustManager[] tms = tmf.getTrustManagers();
        for (int i = 0; i < tms.length; i++) {
          if (tms[i] instanceof X509TrustManager) {
            issuers.addAll(java.util.Arrays.asList(((X509TrustManager) tms[i]).getAcceptedIssuers()));
          }
        }
      } catch (java.security.GeneralSecurityException e) {
        throw new KeyStoreException("Cannot read the default CA certificates: " + e.getMessage(), e);
      }
    } else {
      for (Enumeration aliases = keyStore.aliases(); aliases.hasMoreElements();) {
        String alias = (String) aliases.nextElement();
        Certificate cert = null;
        if (keyStore.isCertificateEntry(alias)) {
          cert = keyStore.getCertificate(alias);
        } else {
          Certificate[] chain = keyStore.getCertificateChain(alias);
          if (chain != null && chain.length > 0) {
            // A key entry's chain starts at its own certificate, so the last element is the top of
            // the chain.
            cert = chain[chain.length - 1];
          }
        }
        // cert is null for a key entry without a chain, and instanceof then skips it. contains()
        // uses equals, so a CA found under two aliases is listed once.
        if (cert instanceof X509Certificate && !issuers.contains(cert)) {
          issuers.add(cert);
        }
      }
    }
    // Initializing again replaces the trust manager built earlier.
    trustManager = new ChainTrustManager((X509Certificate[]) issuers.toArray(new X509Certificate[issuers.size()]));
  }

  protected void engineInit(ManagerFactoryParameters parameters) throws InvalidAlgorithmParameterException {
    throw new InvalidAlgorithmParameterException("Only a KeyStore initializes this TrustManagerFactory");
  }

  protected TrustManager[] engineGetTrustManagers() {
    // Asking for trust managers before engineInit fails here instead of returning an empty array.
    if (trustManager == null) {
      throw new IllegalStateException("TrustManagerFactory not initialized");
    }
    return new TrustManager[] { trustManager };
  }
}
