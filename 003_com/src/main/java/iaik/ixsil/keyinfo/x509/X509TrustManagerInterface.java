package iaik.ixsil.keyinfo.x509;

import iaik.asn1.structures.Name;

import java.math.BigInteger;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

/** Knows certificates and CRLs and decides whether a certificate is trusted. */
public interface X509TrustManagerInterface {

  void putCertificates(X509Certificate[] certificates);

  void putCRL(X509CRL crl);

  boolean isTrusted(X509Certificate certificate);

  /** Returns the certificate with the given subject key identifier, or null. */
  X509Certificate getCertificate(byte[] subjectKeyIdentifier);

  /** Returns the certificate with the given issuer and serial number, or null. */
  X509Certificate getCertificate(Name issuer, BigInteger serialNumber);

  /** Returns the certificates with the given subject, or null. */
  X509Certificate[] getCertificates(Name subject);
}
