package iaik.security.jsse.net;

import javax.net.ssl.X509TrustManager;

/**
 * The ChainVerifier of IAIKSSLServerSocketFactory: it leaves the decision on a client's chain
 * to the factory's X509TrustManager, as JSSEChainVerifierJSSE does.
 */
public class JSSEChainVerifier extends JSSEChainVerifierJSSE {

  /** @param trustManager the trust manager; null for the JDK's default one */
  public JSSEChainVerifier(X509TrustManager trustManager) {
    // Keeps the given trust manager; a null one is replaced by the JDK's default on first use.
    super(trustManager);
  }
}
