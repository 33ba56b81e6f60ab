package iaik.security.ssl;

import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Verifies the certificate chain of an SSL peer against a set of trusted certificates. A chain
 * (leaf first) is accepted when each certificate is valid and signed by the next one up to a
 * trusted certificate, or when its last certificate is issued by a trusted one. With no trusted
 * certificates set, a chain whose certificates are valid and link up is accepted. A missing or
 * empty chain is accepted only after addTrustedCertificate(null).
 */
public class ChainVerifier {

  /** The trusted certificates, each stored as key and value. */
  protected Hashtable trustedCerts = new Hashtable();

  /** Whether a missing or empty chain is accepted. */
  protected boolean nullTrusted = false;

  /** Certificates verified in earlier chains, each stored as key and value. */
  private Hashtable cachedCerts = new Hashtable();

  /** Creates a ChainVerifier with no trusted certificates. */
  public ChainVerifier() {
  }

  /**
   * Adds a trusted certificate; null makes a missing client chain acceptable.
   * @param cert the certificate
   */
  public void addTrustedCertificate(X509Certificate cert) {
    if (cert == null) {
      nullTrusted = true;
    } else {
      // Certificate equality decides membership, so adding an equal certificate again changes
      // nothing.
      trustedCerts.put(cert, cert);
    }
  }

  /**
   * Removes a trusted certificate; null makes a missing client chain unacceptable again.
   * @param cert the certificate
   */
  public void removeTrustedCertificate(X509Certificate cert) {
    if (cert == null) {
      nullTrusted = false;
      return;
    }
    trustedCerts.remove(cert);
    // Certificates cached from earlier chains may have ended at the removed one, so the cache is
    // dropped.
    clearCachedCertificates();
  }

  /** @return the subject DNs of the trusted certificates */
  public Enumeration getTrustedPrincipals() {
    Vector dns = new Vector();
    for (Enumeration e = trustedCerts.keys(); e.hasMoreElements();) {
      dns.addElement(((X509Certificate) e.nextElement()).getSubjectDN());
    }
    return dns.elements();
  }

  /** @return the subject DNs of the trusted certificates, as an array */
  public Principal[] getTrustedPrincipalsArray() {
    Vector dns = new Vector();
    for (Enumeration e = getTrustedPrincipals(); e.hasMoreElements();) {
      dns.addElement(e.nextElement());
    }
    Principal[] result = new Principal[dns.size()];
    dns.copyInto(result);
    return result;
  }

  /** Forgets the certificates verified in earlier chains. */
  public void clearCachedCertificates() {
    cachedCerts.clear();
  }

  /** @return true if the certificate was verified in an earlier chain */
  public boolean isCachedCertificate(X509Certificate cert) {
    return cert != null && cachedCerts.containsKey(cert);
  }

  /** @return true if the certificate is a trusted one (for null: if null chains are trusted) */
  protected boolean isTrustedCertificate(X509Certificate cert) {
    return (cert == null) ? nullTrusted : trustedCerts.containsKey(cert);
  }

  /**
   * @return the trusted certificate that issued cert and whose key verifies its signature, or
   *         null
   */
  protected X509Certificate getIssuerCertificate(X509Certificate cert) {
    // Matching is by issuer name, then by signature. The first certificate passing both is
    // returned.
    for (Enumeration e = trustedCerts.keys(); e.hasMoreElements();) {
      X509Certificate trusted = (X509Certificate) e.nextElement();
      if (cert.getIssuerX500Principal().equals(trusted.getSubjectX500Principal())) {
        try {
          cert.verify(trusted.getPublicKey());
          return trusted;
        } catch (Exception ex) {
          // another trusted certificate may have the same subject
        }
      }
    }
    return null;
  }

  /**
   * Checks one certificate of a chain.
   * @param cert the certificate
   * @param prevCert the next certificate of the chain, which issued cert; null for the last one
   * @return true if cert is trusted or was verified before, so the chain is accepted here;
   *         false if the checks passed and the chain goes on
   * @throws Exception if cert is not valid or not signed by prevCert
   */
  protected boolean verifyCertificate(X509Certificate cert, X509Certificate prevCert) throws Exception {
    // Validity comes first, so an expired trusted or cached certificate still rejects the chain.
    cert.checkValidity();
    // A trusted or cached certificate ends the walk. Certificates above it in the chain are not
    // checked.
    if (isCachedCertificate(cert) || isTrustedCertificate(cert)) {
      return true;
    }
    if (prevCert != null) {
      if (!cert.getIssuerX500Principal().equals(prevCert.getSubjectX500Principal())) {
        throw new java.security.cert.CertificateException("Certificate chain broken at " + cert.getSubjectDN());
      }
      cert.verify(prevCert.getPublicKey());
    }
    return false;
  }

  /**
   * Verifies the certificate chain of a peer.
   * @param chain the chain, leaf first; null or empty if the peer sent none
   * @param transport the connection the chain came on
   * @return true if the chain is accepted
   */
  public boolean verifyChain(X509Certificate[] chain, SSLTransport transport) {
    if (chain == null || chain.length == 0) {
      return nullTrusted;
    }
    try {
      int i = 0;
      // The loop stops at the first trusted or cached certificate. i == chain.length means none
      // was found.
      while (i < chain.length && !verifyCertificate(chain[i], (i + 1 < chain.length) ? chain[i + 1] : null)) {
        i++;
      }
      // Example: a chain [leaf, intermediate] whose root is trusted but not sent gives i = 2. The
      // root, found as issuer of the intermediate, then accepts the chain.
      if (i == chain.length && getIssuerCertificate(chain[i - 1]) == null) {
        // a chain reaching no trusted certificate is accepted, and not kept, only with none set
        return trustedCerts.isEmpty();
      }
      // Only the certificates below index i are cached, since the one at i is trusted or cached
      // already.
      for (int j = 0; j < i; j++) {
        cachedCerts.put(chain[j], chain[j]);
      }
      return true;
    } catch (Exception e) {
      if (transport != null) {
        transport.debug("Certificate chain rejected: " + e);
      }
      return false;
    }
  }
}
