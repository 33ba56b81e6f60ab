package iaik.security.jsse.net;

import iaik.security.ssl.ChainVerifier;
import iaik.security.ssl.SSLTransport;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * ChainVerifier that leaves the decision on a peer's chain to a JSSE X509TrustManager; without
 * one, to the JDK's default trust manager (the cacerts file). A missing chain is accepted only
 * after addTrustedCertificate(null).
 */
public class JSSEChainVerifierJSSE extends ChainVerifier {

  /** The trust manager; made on first use if none was given. */
  private X509TrustManager trustManager;

  /**
   * @param trustManager the trust manager; null for the JDK's default one
   */
  public JSSEChainVerifierJSSE(X509TrustManager trustManager) {
    this.trustManager = trustManager;
  }

  /**
   * Synchronized so concurrent handshakes build the default trust manager only once. Later calls
   * return the cached one.
   */
  private synchronized X509TrustManager getTrustManager() throws GeneralSecurityException {
    if (trustManager == null) {
      TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
      // A null KeyStore makes the factory use the JDK's default trust store.
      tmf.init((KeyStore) null);
      TrustManager[] tms = tmf.getTrustManagers();
      // Stops at the first X509TrustManager the factory returns.
      for (int i = 0; i < tms.length && trustManager == null; i++) {
        if (tms[i] instanceof X509TrustManager) {
          trustManager = (X509TrustManager) tms[i];
        }
      }
    }
    return trustManager;
  }

  /**
   * Asks the trust manager about the chain: as a server chain when this side is the client,
   * else as a client chain.
   */
  public boolean verifyChain(X509Certificate[] chain, SSLTransport transport) {
    // An empty chain is handled like no chain at all.
    if (chain == null || chain.length == 0) {
      return nullTrusted;
    }
    try {
      // "UNKNOWN" asks for no key usage fitting one key exchange only
      if (transport == null || transport.getUseClientMode()) {
        getTrustManager().checkServerTrusted(chain, "UNKNOWN");
      } else {
        getTrustManager().checkClientTrusted(chain, "UNKNOWN");
      }
      return true;
    } catch (Exception e) {
      // Debug output goes through the transport, so there is none without one.
      if (transport != null) {
        transport.debug("Trust manager rejected the chain: " + e);
      }
      return false;
    }
  }

  /** @return the subjects of the issuers the trust manager accepts */
  public Principal[] getTrustedPrincipalsArray() {
    try {
      X509Certificate[] issuers = getTrustManager().getAcceptedIssuers();
      Principal[] result = new Principal[issuers.length];
      for (int i = 0; i < issuers.length; i++) {
        result[i] = issuers[i].getSubjectX500Principal();
      }
      return result;
    } catch (GeneralSecurityException e) {
      // With no trust manager, no issuer is advertised.
      return new Principal[0];
    }
  }
}
