package com.wm.security;

import com.wm.security.cert.wmChainVerifier;
import com.wm.util.JournalLogger;

import iaik.security.ssl.ClientTrustDecider;
import iaik.security.ssl.KeyAndCert;
import iaik.security.ssl.SSLCertificate;

import java.io.File;
import java.io.FileInputStream;
import java.security.InvalidKeyException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateExpiredException;
import java.security.cert.X509Certificate;

/**
 * Standard trust decider.
 *
 */
public class wmTrustDecider implements ClientTrustDecider {

  static final int SETUP_ERROR = 4;

  public static final String IGNORE_EMPTY_AUTH_LIST_PROP = "watt.security.ssl.client.ignoreEmptyAuthoritiesList";
  public static final String SIGNED_CERT_PROP = "watt.security.signedCert";
  public static final String CA_CERT_PROP = "watt.security.caCert";
  public static final String PRIV_KEY_PROP = "watt.security.privateKey";


  static {
      // Runs once at class load, so getDefault in init has an initialized verifier.
      wmChainVerifier.init();
  }

  protected wmChainVerifier _verifier;
  protected KeyAndCert _credentials;
  protected SSLCertificate _certChain;
  protected boolean ignoreEmptyAuthList;

  /**
   * Sets up the chain verifier and the client credentials.
   */
  public void init() {
    _verifier = wmChainVerifier.getDefault();

    // Credentials given through setKeyAndCert before init are kept and not replaced from
    // properties.
    if (_credentials == null) {
      // Only load the credentials if none have been set already.
      getKeyAndChain();
    }

    if (_credentials != null && _credentials.getCertificateChain() != null) {
      // The chain is wrapped once here so getCertificate returns the same object each time.
      _certChain = new SSLCertificate(_credentials.getCertificateChain());
    }

    // Boolean.getBoolean reads a JVM system property, not the server configuration used for the
    // certificate paths.
    ignoreEmptyAuthList = Boolean.getBoolean(IGNORE_EMPTY_AUTH_LIST_PROP);
  }

  /**
   * Get our certificate.  If the properties watt.security.signedCert,
   * watt.security.privateKey, and watt.security.caCert are not set or the
   * files they name do not exist, no cert will be set up.
   */
  protected void getKeyAndChain() {
    _credentials = null;
    String userCert = com.wm.util.Config.getProperty(SIGNED_CERT_PROP);
    String caCert = com.wm.util.Config.getProperty(CA_CERT_PROP);
    String privKey = com.wm.util.Config.getProperty(PRIV_KEY_PROP);

    userCert = (userCert == null) ? "" : userCert.trim();
    caCert = (caCert == null) ? "" : caCert.trim();
    privKey = (privKey == null) ? "" : privKey.trim();
    // All three properties are required; if any is blank, the method returns with no client
    // credentials and logs nothing.
    if (userCert.length() == 0
        || privKey.length() == 0
        || caCert.length() == 0) {
      return;
    }

    File certFile = new File(userCert);
    File keyFile = new File(privKey);
    File caFile = new File(caCert);
    // A nonexistent path also means no credentials and no log entry.
    if (!certFile.exists() || !keyFile.exists() || !caFile.exists()) {
      return;
    }

    try {
        PrivateKey pk = Util.loadRSAPrivateKey(keyFile);
        if (pk == null) {
            throw new InvalidKeyException("Private key is either not in the correct format (PKCS#1 or PKCS#8) or is protected");
        }

        // The chain is exactly two entries, the signed certificate followed by the CA certificate.
        X509Certificate[] chain = new X509Certificate[2];
        FileInputStream fis = new FileInputStream(certFile);
        chain[0] = new iaik.x509.X509Certificate(fis);
        fis.close();
        fis = new FileInputStream(caFile);
        chain[1] = new iaik.x509.X509Certificate(fis);
        fis.close();

        _credentials = new KeyAndCert(chain, pk);
    } catch (Exception e) {
        // On any failure _credentials stays null, so the client presents no certificate.
        JournalLogger.logCritical(SETUP_ERROR, JournalLogger.FAC_SSL, e);
    } catch (Throwable t) {
        JournalLogger.logDebug(SETUP_ERROR, JournalLogger.FAC_SSL, t.getMessage());
    }

    return;
  }

  /** 
   * Determines if the peer is a trusted peer.
   *
   * @param peer Peer whose authenticity is to be verified.
   * @return True if the peer's authenticity could be verified, else false.
   */
  public boolean isTrustedPeer(SSLCertificate peer) {

   if (peer == null) {
      return false;
    }

    X509Certificate[] peerChain = null;

    try {
        peerChain = iaik.utils.Util.convertCertificateChain(peer.getCertificateChain());
        // verifyChain throws on an invalid chain; only a chain that passes is checked for trust.
        _verifier.verifyChain(peerChain);
        return _verifier.isTrustedChain(peerChain);
    } catch (CertificateExpiredException cee) {
    } catch (Throwable e) {
        e.printStackTrace();
        JournalLogger.logDebugPlus(1, SETUP_ERROR, JournalLogger.FAC_SSL, e.getMessage());
    }

    return false;
  }

  /** 
   * Get the private key for this trust decider.
   *
   * @return The private key for this trust decider or null if one has not been
   * or cannot be set.
   */
  public PrivateKey getPrivateKey() {
    if (_credentials != null) {
      return _credentials.getPrivateKey();
    }
    return null;
  }

  /** 
   * Get the certificate chain to be used in the client certificate message
   * following a certificate request.
   *
   * @param certificateTypes Certificate types requested by the server.
   * @param CAs CA DNs. Only certificates signed with any of these CAs could
   *            be accepted by the server. 
   * @param keyExchangeAlg Key exchange algorithm name. See CipherSuite.
   *
   * @return The certificate chain to be used in the client certificate
   * message or null if no certificate could be found.
   */
  public SSLCertificate getCertificate(byte[] certificateTypes, 
                                     Principal[] CAs, 
                                     String keyExchangeAlg) {
    if (_credentials == null || _credentials.getCertificateChain() == null) {
        return null;
    }

    // With the property set, an empty or absent authority list gets our chain without matching.
    if (ignoreEmptyAuthList && (CAs == null || CAs.length == 0)) {
        return _certChain;
    }

    if (CAs == null) {
        return null;
    }

    X509Certificate[] ourChain = _credentials.getCertificateChain();

    // Our chain is returned if any of its certificates was issued by one of the requested CAs;
    // otherwise null.
    for (int i = 0; i < CAs.length; i++) {
        for (int j = 0; j < ourChain.length; j++) {
            if (ourChain[j].getIssuerDN().equals(CAs[i])) {
                return _certChain;
            }
        }
    }

    return null;
  }

  /**
   * Set the key and chain for this trust decider.
   * 
   * @param kac The new key and certificate chain.
   */
  public void setKeyAndCert(KeyAndCert kac) {
      // Takes effect for the certificate only if set before init, since _certChain is built there.
      this._credentials = kac;
  }
}
