package iaik.security.ssl;

import java.security.Principal;
import java.security.PrivateKey;

/**
 * Decides whether a peer is trusted and supplies the certificate and key an SSL client
 * authenticates with. Set on a context, it takes the place of the ChainVerifier and of the
 * client credentials of the context.
 */
public interface ClientTrustDecider {

  /**
   * Decides whether the peer of a handshake is trusted.
   * @param peer the certificate chain the peer sent; its chain is null if it sent none
   * @return true if the handshake may go on
   */
  boolean isTrustedPeer(SSLCertificate peer);

  /**
   * Returns the certificate chain to send when the server asks for one.
   * @param certificateTypes the certificate types the server accepts
   * @param certificateAuthorities the CAs the server accepts (maybe empty)
   * @param keyExchangeAlgorithm the key exchange algorithm of the negotiated suite
   * @return the chain, or null to send none
   */
  SSLCertificate getCertificate(byte[] certificateTypes, Principal[] certificateAuthorities,
                                String keyExchangeAlgorithm);

  /** @return the private key of the chain returned by getCertificate */
  PrivateKey getPrivateKey();
}
