package iaik.x509;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import iaik.TestPki;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.DistributionPoint;
import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.GeneralNames;
import iaik.asn1.structures.Name;
import iaik.x509.extensions.AuthorityKeyIdentifier;
import iaik.x509.extensions.AuthorityInfoAccess;
import iaik.x509.extensions.CRLDistributionPoints;
import iaik.x509.extensions.CRLNumber;
import iaik.x509.extensions.KeyUsage;
import iaik.x509.extensions.ReasonCode;
import iaik.x509.extensions.SubjectAltName;
import iaik.x509.extensions.SubjectKeyIdentifier;
import iaik.x509.ocsp.CertID;
import iaik.x509.ocsp.OCSPRequest;
import iaik.x509.ocsp.Request;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.CertificateException;

import org.junit.Test;

public class X509Test {

  /**
   * One PKI is built per class load and shared by every test, so tests must not change it.
   */
  private static final TestPki pki = pki();

  private static TestPki pki() {
    try {
      return new TestPki();
    } catch (Exception ex) {
      // A static initializer cannot throw checked exceptions, so a failing setup surfaces as an
      // ExceptionInInitializerError.
      throw new IllegalStateException(ex);
    }
  }

  @Test
  public void parsesCertificateAndReadsExtensions() throws Exception {
    // Re-parses the JDK certificates' encodings, so this library's parser is tested rather than
    // the TestPki objects.
    X509Certificate ee = new X509Certificate(pki.ee.getEncoded());
    X509Certificate ca = new X509Certificate(pki.ca.getEncoded());
    assertEquals(new Name("CN=Alice,OU=Users,O=Test,C=AT"), ee.getSubjectDN());
    assertEquals("Alice", ((Name) ee.getSubjectDN()).getRDNs(ObjectID.commonName)[0]);
    assertEquals(BigInteger.valueOf(7), ee.getSerialNumber());
    assertTrue(ee.getKeyUsageExtension().isSet(KeyUsage.digitalSignature));
    assertFalse(ee.getKeyUsageExtension().isSet(KeyUsage.keyCertSign));
    // Per the JDK contract, -1 means the certificate is not a CA.
    assertEquals(-1, ee.getBasicConstraints());
    // Integer.MAX_VALUE means a CA without a path length limit.
    assertEquals(Integer.MAX_VALUE, ca.getBasicConstraints());

    GeneralNames ocsp = ee.getExtensionLocations(ObjectID.OCSP, AuthorityInfoAccess.oid);
    assertEquals(TestPki.OCSP_URL,
        ((GeneralName) ocsp.getNames().nextElement()).getName());
    CRLDistributionPoints cdp = (CRLDistributionPoints) ee.getExtension(CRLDistributionPoints.oid);
    GeneralNames dpName = (GeneralNames) ((DistributionPoint) cdp.getDistributionPoints()
        .nextElement()).getDistributionPointName();
    assertEquals(TestPki.CRL_URL, dpName.getName(GeneralName.uniformResourceIdentifier).getName());
    SubjectAltName san = (SubjectAltName) ee.getExtension(SubjectAltName.oid);
    assertEquals("alice@test.example", san.getGeneralNames().getName(GeneralName.rfc822Name).getName());
    byte[] ski = ((SubjectKeyIdentifier) ca.getExtension(SubjectKeyIdentifier.oid)).get();
    byte[] aki = ((AuthorityKeyIdentifier) ee.getExtension(AuthorityKeyIdentifier.oid)).getKeyIdentifier();
    // The end entity's authority key identifier must equal the CA's subject key identifier, which
    // links it to its issuer.
    assertTrue(java.util.Arrays.equals(ski, aki));
    assertTrue(ee.getCriticalExtensionOIDs().contains(KeyUsage.oid.getID()));
    // the JDK reads the same values from the same encoding
    assertTrue(java.util.Arrays.equals(pki.ee.getKeyUsage(), ee.getKeyUsage()));
  }

  @Test
  public void selfSignedAndChainVerification() throws Exception {
    X509Certificate ee = new X509Certificate(pki.ee.getEncoded());
    X509Certificate ca = new X509Certificate(pki.ca.getEncoded());
    assertTrue(ca.isSelfSigned());
    assertTrue(ee.isSelfIssued() == false && !ee.isSelfSigned());
    assertTrue(X509Certificate.isIssuer(ca, ee));

    SimpleChainVerifier verifier = new SimpleChainVerifier();
    // Without a trust anchor the chain is refused by returning false, not by throwing.
    assertFalse(verifier.verifyChain(new java.security.cert.X509Certificate[] { ee, ca }));
    verifier.addTrustedCertificate(ca);
    assertTrue(verifier.verifyChain(new java.security.cert.X509Certificate[] { ee, ca }));
    // The chain may stop below the trusted certificate; the issuer is found among the trusted
    // certificates.
    assertTrue(verifier.verifyChain(new java.security.cert.X509Certificate[] { ee }));

    // a chain whose second certificate did not sign the first is refused
    X509Certificate other = new X509Certificate(new TestPki().ca.getEncoded());
    // A signature mismatch throws, unlike the untrusted chain above, which only returned false.
    try {
      verifier.verifyChain(new java.security.cert.X509Certificate[] { ee, other });
      fail("broken chain accepted");
    } catch (CertificateException expected) {
    }
  }

  @Test
  public void parsesAndVerifiesCrl() throws Exception {
    X509CRL crl = new X509CRL(pki.crl);
    crl.verify(pki.caKeys.getPublic());
    assertEquals(new Name("CN=Test CA,O=Test,C=AT"), crl.getIssuerDN());
    assertNotNull(crl.getNextUpdate());
    assertEquals(BigInteger.valueOf(42), ((CRLNumber) crl.getExtension(CRLNumber.oid)).getCRLNumber());
    RevokedCertificate entry = (RevokedCertificate) crl.getRevokedCertificate(BigInteger.valueOf(9));
    assertEquals("keyCompromise", ((ReasonCode) entry.getExtension(ReasonCode.oid)).getReasonCodeName());
    // Serial 7 is the end entity's own serial, so it must not be listed as revoked.
    assertTrue(crl.getRevokedCertificate(BigInteger.valueOf(7)) == null);
    try {
      // Checking against any key but the CA's must throw SignatureException.
      crl.verify(pki.eeKeys.getPublic());
      fail("CRL verified with the wrong key");
    } catch (java.security.SignatureException expected) {
    }
  }

  /** A signed OCSP request keeps its signature and certificates when parsed and written again. */
  @Test
  public void signedOcspRequestIsParsedWithItsSignature() throws Exception {
    X509Certificate ca = new X509Certificate(pki.ca.getEncoded());
    X509Certificate ee = new X509Certificate(pki.ee.getEncoded());
    OCSPRequest request = new OCSPRequest();
    request.setRequestList(new Request[] { new Request(new CertID(AlgorithmID.sha1, ca,
        ee.getSerialNumber())) });
    request.setCertificates(new X509Certificate[] { ee });
    request.sign(AlgorithmID.sha256WithRSAEncryption, pki.eeKeys.getPrivate());
    byte[] encoded = request.getEncoded();

    OCSPRequest back = new OCSPRequest(new ByteArrayInputStream(encoded));
    assertTrue(back.isSigned());
    // Byte-for-byte equal re-encoding shows that parsing dropped neither the signature nor the
    // certificates.
    assertTrue(java.util.Arrays.equals(encoded, back.getEncoded()));
  }
}
