package com.solrator.toolkit;

import com.solrator.toolkit.exceptions.UserFatalException;
import com.solrator.toolkit.exceptions.UserNotLoggedInException;
import com.solrator.toolkit.x509.CertVerifier;
import iaik.asn1.structures.Name;
import iaik.x509.X509Certificate;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.util.Vector;

/**
 * The keys and certificates that PKCS #7 and archive operations sign, encrypt and decrypt with.
 */
public class KeyAndCertificateSource {

  private PrivateKey signingKey;
  private X509Certificate verificationCertificate;
  private X509Certificate encryptionCertificate;
  private X509Certificate[] certificateChain = new X509Certificate[0];
  /** the decryption keys, each with its certificate: Object[] { X509Certificate, PrivateKey } */
  private final Vector decryptionKeys = new Vector();
  private CertVerifier certVerifier;
  /** the logged-in user whose decryption keys are looked up, or null */
  private User user;

  /** Creates an empty source; its keys and certificates are set one by one. */
  public KeyAndCertificateSource() {
  }

  /** Takes the keys, certificates and certificate verifier of a logged-in user. */
  public KeyAndCertificateSource(User user) throws UserNotLoggedInException, UserFatalException {
    setSigningInfo(user.getSigningKey(), user.getVerificationCertificate());
    setEncryptionCertificate(user.getEncryptionCertificate());
    setCertificateChain(user.getCaCertificateChain());
    certVerifier = (CertVerifier) user.getCertVerifier();
    this.user = user;
  }

  public CertVerifier getCertVerifier() {
    return certVerifier;
  }

  public void setCertVerifier(CertVerifier certVerifier) {
    this.certVerifier = certVerifier;
  }

  /** Sets the signing key and the certificate that verifies its signatures. */
  public void setSigningInfo(PrivateKey signingKey, X509Certificate verificationCertificate) {
    this.signingKey = signingKey;
    this.verificationCertificate = verificationCertificate;
  }

  /** Sets the certificate others encrypt for this source with. */
  public void setEncryptionCertificate(X509Certificate encryptionCertificate) {
    this.encryptionCertificate = encryptionCertificate;
  }

  /** Sets the CA certificates that are sent along with a signature. */
  public void setCertificateChain(X509Certificate[] certificateChain) {
    this.certificateChain = certificateChain == null ? new X509Certificate[0] : certificateChain;
  }

  /** Adds a decryption key with the certificate of its public key. */
  public void addDecryptionKey(PrivateKey decryptionKey, X509Certificate certificate) {
    decryptionKeys.addElement(new Object[] { certificate, decryptionKey });
  }

  public PrivateKey getSigningKey() {
    return signingKey;
  }

  public X509Certificate getVerificationCertificate() {
    return verificationCertificate;
  }

  public X509Certificate getEncryptionCertificate() {
    return encryptionCertificate;
  }

  /** Returns the CA certificates, an empty array if none were set. */
  public X509Certificate[] getCertificateChain() {
    return certificateChain;
  }

  /**
   * Returns the decryption key whose certificate has the given issuer and serial number, or null.
   */
  public PrivateKey getDecryptionKey(Name issuer, BigInteger serialNumber) {
    for (int i = 0; i < decryptionKeys.size(); i++) {
      Object[] entry = (Object[]) decryptionKeys.elementAt(i);
      X509Certificate cert = (X509Certificate) entry[0];
      if (cert.getSerialNumber().equals(serialNumber) && issuer.equals(cert.getIssuerDN()))
        return (PrivateKey) entry[1];
    }
    if (user != null) {
      try {
        return user.getDecryptionKey(issuer, serialNumber.toString());
      } catch (UserNotLoggedInException e) {
        return null;
      }
    }
    return null;
  }
}
