package iaik.x509;

import iaik.asn1.structures.Name;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Verifies certificate chains (user certificate first) against a set of trusted certificates:
 * each certificate is signed by the next and valid, CA certificates carry the CA basic
 * constraint and certificate signing key usage, and the chain ends at, or is signed by, a
 * trusted certificate.
 */
public class SimpleChainVerifier {

  /** The trusted certificates, keyed by their subject names. */
  protected Hashtable signers = new Hashtable();

  public SimpleChainVerifier() {
  }

  private static Object key(X509Certificate cert) {
    try {
      // Keys are Names built from the DER subject, so lookups follow Name equality. Only if the
      // subject cannot be parsed is the X500Principal itself used as the key.
      return new Name(cert.getSubjectX500Principal().getEncoded());
    } catch (iaik.asn1.CodingException ex) {
      return cert.getSubjectX500Principal();
    }
  }

  public void addTrustedCertificate(X509Certificate cert) {
    // One certificate per subject: adding a second one with the same subject replaces the first.
    signers.put(key(cert), cert);
  }

  public void setTrustedCertificates(X509Certificate[] certs) {
    // A null array just empties the trusted set.
    signers.clear();
    if (certs != null)
      for (int i = 0; i < certs.length; i++)
        addTrustedCertificate(certs[i]);
  }

  public X509Certificate[] getTrustedCertificates() {
    X509Certificate[] certs = new X509Certificate[signers.size()];
    int i = 0;
    // The order is that of the Hashtable enumeration.
    for (Enumeration e = signers.elements(); e.hasMoreElements();)
      certs[i++] = (X509Certificate) e.nextElement();
    return certs;
  }

  public boolean removeTrustedCertificate(X509Certificate cert) {
    return signers.remove(key(cert)) != null;
  }

  public boolean isTrustedCertificate(X509Certificate cert) {
    X509Certificate trusted = (X509Certificate) signers.get(key(cert));
    // The subject must match, and the stored certificate must also equal this one.
    return trusted != null && trusted.equals(cert);
  }

  /**
   * Checks the extensions of certificate i of the chain: a certificate that signs another must
   * be a CA allowed to sign certificates.
   */
  protected void checkExtensions(X509Certificate[] chain, int i) throws CertificateException {
    // The user certificate (index 0) signs nothing, so it has no CA requirements.
    if (i == 0)
      return;
    X509Certificate ca = chain[i];
    // A v1 or v2 certificate without BasicConstraints is accepted as a CA; only v3 certificates
    // must carry the CA flag.
    if (ca.getBasicConstraints() < 0 && ca.getVersion() == 3)
      throw new CertificateException("Certificate " + ca.getSubjectX500Principal()
          + " is not a CA certificate");
    // There are i - 1 CA certificates between chain[i] and the user certificate. For example, at i
    // = 3 a path length of 1 gives 1 < 2 and the check fails.
    if (ca.getBasicConstraints() >= 0 && ca.getBasicConstraints() < i - 1)
      throw new CertificateException("Path length constraint of "
          + ca.getSubjectX500Principal() + " exceeded");
    boolean[] usage = ca.getKeyUsage();
    // Index 5 is keyCertSign in the KeyUsage bit order. A certificate without KeyUsage passes.
    if (usage != null && !usage[5])
      throw new CertificateException("Certificate " + ca.getSubjectX500Principal()
          + " may not sign certificates");
  }

  /**
   * Verifies the chain (user certificate first).
   *
   * @return true if the chain is valid and trusted
   * @exception CertificateException if the chain is broken or a certificate is invalid
   */
  public boolean verifyChain(X509Certificate[] chain) throws CertificateException {
    if (chain == null || chain.length == 0)
      throw new CertificateException("Empty certificate chain");
    // All certificates are checked against the same instant.
    Date now = new Date();
    for (int i = 0; i < chain.length; i++) {
      chain[i].checkValidity(now);
      if (i + 1 < chain.length) {
        // Each certificate must be signed by the one after it. The last one is checked against the
        // trusted set below.
        if (!iaik.x509.X509Certificate.isIssuer(chain[i + 1], chain[i]))
          throw new CertificateException("Certificate " + chain[i].getSubjectX500Principal()
              + " is not signed by " + chain[i + 1].getSubjectX500Principal());
      }
      // Extensions of every certificate are checked, including those above a trusted one.
      checkExtensions(chain, i);
    }
    // Reached only after the whole chain passed. Any certificate of the chain that is itself
    // trusted is enough.
    for (int i = 0; i < chain.length; i++)
      if (isTrustedCertificate(chain[i]))
        return true;
    X509Certificate last = chain[chain.length - 1];
    Object issuerKey;
    try {
      // Lookup uses a Name only. A trusted certificate stored under the X500Principal fallback key
      // is not found here, and an unparsable issuer gives false.
      issuerKey = new Name(last.getIssuerX500Principal().getEncoded());
    } catch (iaik.asn1.CodingException ex) {
      return false;
    }
    X509Certificate trusted = (X509Certificate) signers.get(issuerKey);
    // A subject match alone does not suffice; the trusted key must also verify the last signature.
    return trusted != null && iaik.x509.X509Certificate.isIssuer(trusted, last);
  }
}
