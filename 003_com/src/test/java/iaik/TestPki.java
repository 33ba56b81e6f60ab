package iaik;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLNumber;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Keys, certificates and CRLs made for the tests with BouncyCastle. */
public final class TestPki {

  /**
   * Both URLs are written into the end-entity certificate, so a test server answering for it must
   * serve exactly these.
   */
  public static final String OCSP_URL = "http://127.0.0.1:8089/ocsp";
  public static final String CRL_URL = "http://127.0.0.1:8089/ca.crl";

  public final KeyPair caKeys = rsa();
  public final KeyPair eeKeys = rsa();
  public final X509Certificate ca;
  public final X509Certificate ee;
  public final byte[] crl;

  public TestPki() throws Exception {
    // Valid from one hour ago (3600000 ms) to one day ahead (86400000 ms), so the certificates are
    // already valid the moment they are made.
    Date from = new Date(System.currentTimeMillis() - 3600000L);
    Date to = new Date(System.currentTimeMillis() + 86400000L);
    JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
    X500Name caName = name("CN=Test CA,O=Test,C=AT");
    // Self-signed: issuer and subject are the same name, serial 1.
    JcaX509v3CertificateBuilder cb = new JcaX509v3CertificateBuilder(caName, BigInteger.ONE,
        from, to, caName, caKeys.getPublic());
    // Critical basic constraints with cA true mark this certificate as able to issue others.
    cb.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
    cb.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
    cb.addExtension(Extension.subjectKeyIdentifier, false,
        utils.createSubjectKeyIdentifier(caKeys.getPublic()));
    ca = sign(cb, caKeys.getPrivate());

    // Serial 7; the CRL below revokes serial 9, so this certificate is not on it.
    JcaX509v3CertificateBuilder eb = new JcaX509v3CertificateBuilder(ca, BigInteger.valueOf(7),
        from, to, name("CN=Alice,OU=Users,O=Test,C=AT"), eeKeys.getPublic());
    eb.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature));
    eb.addExtension(Extension.authorityKeyIdentifier, false,
        utils.createAuthorityKeyIdentifier(ca));
    eb.addExtension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(
        AccessDescription.id_ad_ocsp, new GeneralName(GeneralName.uniformResourceIdentifier, OCSP_URL)));
    eb.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] {
        new DistributionPoint(new DistributionPointName(new GeneralNames(
            new GeneralName(GeneralName.uniformResourceIdentifier, CRL_URL))), null, null) }));
    eb.addExtension(Extension.subjectAlternativeName, false,
        new GeneralNames(new GeneralName(GeneralName.rfc822Name, "alice@test.example")));
    ee = sign(eb, caKeys.getPrivate());

    // The CRL issuer must equal the CA's subject name for the CRL to match that CA; it covers the
    // same validity window as the certificates.
    X509v2CRLBuilder crlb = new X509v2CRLBuilder(caName, from);
    crlb.setNextUpdate(to);
    crlb.addCRLEntry(BigInteger.valueOf(9), from, CRLReason.keyCompromise);
    crlb.addExtension(Extension.cRLNumber, false, new CRLNumber(BigInteger.valueOf(42)));
    crl = crlb.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate()))
        .getEncoded();
  }

  /** An X500Name in RFC 2253 order (BouncyCastle's string constructor keeps the written order). */
  public static X500Name name(String rfc2253) {
    return X500Name.getInstance(new javax.security.auth.x500.X500Principal(rfc2253).getEncoded());
  }

  /**
   * Checked exceptions are rethrown unchecked so this method can initialise the final key fields.
   */
  public static KeyPair rsa() {
    try {
      KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
      g.initialize(2048);
      return g.generateKeyPair();
    } catch (Exception ex) {
      throw new IllegalStateException(ex);
    }
  }

  /**
   * Signs with SHA256withRSA and converts the result into a JDK certificate.
   */
  private static X509Certificate sign(JcaX509v3CertificateBuilder b, PrivateKey key)
      throws Exception {
    return new JcaX509CertificateConverter().getCertificate(
        b.build(new JcaContentSignerBuilder("SHA256withRSA").build(key)));
  }
}
