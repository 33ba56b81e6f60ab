package com.solrator.toolkit.x509;

import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Keys, certificates and CRLs made for the tests with BouncyCastle, read back as iaik objects. */
public final class Pki {

  /**
   * Milliseconds per day: 24 * 60 * 60 * 1000 = 86400000.
   */
  public static final long DAY = 86400000L;

  /**
   * Seeding with the clock keeps serials from repeating between runs.
   */
  private static long serial = System.currentTimeMillis();

  public static KeyPair rsa() throws Exception {
    KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
    // 1024 bits keeps generation quick for the many keys the tests make.
    g.initialize(1024);
    return g.generateKeyPair();
  }

  public static X500Name name(String rfc2253) {
    // The JDK parses the RFC 2253 string. Its DER encoding is reread so the name is encoded the
    // same way as a JDK principal.
    return X500Name.getInstance(new javax.security.auth.x500.X500Principal(rfc2253).getEncoded());
  }

  /**
   * A certificate valid from yesterday for the given days (negative: expired); a CA one has
   * basicConstraints cA and keyCertSign/cRLSign. Extra extensions are pairs of OID and value.
   */
  public static X509Certificate cert(String subject, PublicKey key, X509Certificate issuer,
      PrivateKey issuerKey, boolean ca, int days, Object... extra) throws Exception {
    // A null issuer means self-signed: the issuer name is the subject, and issuerKey must be the
    // subject's own private key.
    X500Name issuerName = issuer == null ? name(subject) : name(issuer.getSubjectDN().getName());
    // days = 10 gives now - 1 day to now + 10 days. days = -1 starts two days earlier, now - 3
    // days to now - 1 day, so notBefore stays before notAfter.
    Date from = new Date(System.currentTimeMillis() - DAY - (days < 0 ? 2 * DAY : 0));
    // DAY is long, so days * DAY is computed in long and cannot overflow int.
    Date to = new Date(System.currentTimeMillis() + days * DAY);
    X509v3CertificateBuilder b = new X509v3CertificateBuilder(issuerName,
        BigInteger.valueOf(nextSerial()), from, to, name(subject),
        org.bouncycastle.asn1.x509.SubjectPublicKeyInfo.getInstance(key.getEncoded()));
    if (ca) {
      // Both CA extensions are marked critical.
      b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
      b.addExtension(Extension.keyUsage, true,
          new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
    }
    // extra must alternate OID and value. An odd count throws ArrayIndexOutOfBoundsException and
    // wrong types throw ClassCastException. All are added non-critical.
    for (int i = 0; i < extra.length; i += 2)
      b.addExtension((ASN1ObjectIdentifier) extra[i], false, (ASN1Encodable) extra[i + 1]);
    byte[] der = b.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey))
        .getEncoded();
    // Reparsed so callers get the iaik type the toolkit works with.
    return new X509Certificate(der);
  }

  /** A CRL of the issuer valid for a day, listing the given certificates as key compromised. */
  public static X509CRL crl(X509Certificate issuer, PrivateKey key, X509Certificate... revoked)
      throws Exception {
    return crl(issuer, key, CRLReason.keyCompromise, revoked);
  }

  /** A CRL of the issuer valid for a day, listing the given certificates with the given reason. */
  public static X509CRL crl(X509Certificate issuer, PrivateKey key, int reason,
      X509Certificate... revoked) throws Exception {
    // thisUpdate lies a minute back, so the CRL is already current when checked right away.
    Date now = new Date(System.currentTimeMillis() - 60000L);
    X509v2CRLBuilder b = new X509v2CRLBuilder(name(issuer.getSubjectDN().getName()), now);
    b.setNextUpdate(new Date(now.getTime() + DAY));
    for (int i = 0; i < revoked.length; i++)
      b.addCRLEntry(revoked[i].getSerialNumber(), now, reason);
    return new X509CRL(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(key))
        .getEncoded());
  }

  /**
   * Synchronized so concurrent callers never get the same serial.
   */
  private static synchronized long nextSerial() {
    return ++serial;
  }
}
