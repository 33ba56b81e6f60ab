package com.solrator.toolkit.ssl;

import com.solrator.toolkit.User;
import com.solrator.toolkit.exceptions.UserNotLoggedInException;
import com.solrator.toolkit.x509.CertVerifier;
import com.solrator.toolkit.x509.ValidationInfo;
import com.solrator.toolkit.x509.certstore.CertificateGraph;

import iaik.security.ssl.ChainVerifier;
import iaik.security.ssl.SSLTransport;

import java.security.cert.X509Certificate;

/**
 * Accepts a peer's certificate chain when the toolkit validates its first certificate: a chain
 * from the root of trust is found (the other certificates the peer sent help to find it), no
 * certificate is revoked and the extensions are acceptable.
 */
public class EntrustChainVerifier extends ChainVerifier {

  private final ValidationInfo verifier;

  /** Validates with the certificate verifier of a logged-in user. */
  public EntrustChainVerifier(User user) throws UserNotLoggedInException {
    this.verifier = user.getCertVerifier();
  }

  /**
   * Validates with the given verifier.
   *
   * @param caCertificate a CA certificate that may be needed to reach the root of trust
   */
  public EntrustChainVerifier(CertVerifier verifier, iaik.x509.X509Certificate caCertificate) {
    this.verifier = verifier;
    // Added to the shared CertificateGraph, so it is visible to every verifier, not only this one,
    // and it stays there.
    CertificateGraph.Graph().addCertificate(caCertificate);
  }

  public boolean verifyChain(X509Certificate[] chain, SSLTransport transport) {
    // A null or empty chain is refused without validation.
    if (chain == null || chain.length == 0)
      return false;
    try {
      // The certificates after the first are only added to the shared graph to help build a path.
      // They stay there and are not validated here.
      for (int i = 1; i < chain.length; i++)
        CertificateGraph.Graph().addCertificate(iaik(chain[i]));
      // validate throws on any failure, so reaching the return means the chain is accepted.
      verifier.getCertificateStore().validate(iaik(chain[0]));
      return true;
    } catch (Exception e) {
      // Any exception, including a failed re-encoding, rejects the chain instead of propagating
      // into the handshake.
      if (transport != null)
        transport.debug("Certificate chain rejected: " + e);
      return false;
    }
  }

  private static iaik.x509.X509Certificate iaik(X509Certificate certificate) throws Exception {
    // Re-parsed from its DER encoding into the IAIK certificate type the toolkit works with.
    return new iaik.x509.X509Certificate(certificate.getEncoded());
  }
}
