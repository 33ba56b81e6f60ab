package com.solrator.toolkit.x509;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solrator.toolkit.security.provider.Initializer;
import com.solrator.toolkit.security.provider.IntegrityCheckPassed;
import com.solrator.toolkit.KeyAndCertContainer;
import com.solrator.toolkit.exceptions.RevocationException;
import com.solrator.toolkit.x509.directory.JNDIDirectory;
import com.solrator.toolkit.x509.revocation.ArchiveCRLCache;
import com.solrator.toolkit.x509.revocation.OCSPConfiguration;

import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyPair;

import org.bouncycastle.asn1.x509.CRLReason;
import org.junit.BeforeClass;
import org.junit.Test;

public class RevocationTest {

  /** OCSPRevocationChecker verifies responses with the Entrust provider's engine. */
  @BeforeClass
  public static void provider() {
    IntegrityCheckPassed.mark();
    Initializer.getInstance().setProviders(1);
  }

  private static RevocationException assertRevoked(CertVerifier verifier, X509Certificate cert)
      throws Exception {
    try {
      verifier.validate(cert);
      fail("revoked certificate accepted");
    } catch (RevocationException expected) {
      // The exception must name the checked certificate itself.
      assertEquals(cert, expected.getCertificate());
      return expected;
    }
    // fail always throws, so this is never reached. It only satisfies the compiler.
    return null;
  }

  @Test
  public void findsRevokedCertificatesInDirectoryAndArchivedCrls() throws Exception {
    KeyPair rootKeys = Pki.rsa(), eeKeys = Pki.rsa();
    X509Certificate root = Pki.cert("CN=Crl Root,O=Test", rootKeys.getPublic(), null,
        rootKeys.getPrivate(), true, 10);
    X509Certificate good = Pki.cert("CN=Gina,O=Test", eeKeys.getPublic(), root,
        rootKeys.getPrivate(), false, 10);
    X509Certificate revoked = Pki.cert("CN=Rick,O=Test", eeKeys.getPublic(), root,
        rootKeys.getPrivate(), false, 10);
    // Only the revoked certificate is listed; good is absent.
    X509CRL crl = Pki.crl(root, rootKeys.getPrivate(), revoked);

    ByteArrayOutputStream archived = new ByteArrayOutputStream();
    try (TestDirectory directory = new TestDirectory("o=Test")) {
      directory.add("cn=Crl Root,o=Test", "certificateRevocationList;binary", crl.getEncoded());
      CertVerifier online = new CertVerifier(root,
          new JNDIDirectory("127.0.0.1", directory.port()), null);
      // With a CRL required, good passing shows the directory CRL was actually found and read.
      online.getRevocationStore().requireCRL(true);
      online.validate(good);
      assertRevoked(online, revoked);

      // The CRL found in the directory was kept in memory; archive it.
      ArchiveCRLCache archive = new ArchiveCRLCache(online);
      archive.addMemoryCache(online.getRevocationStore().getMemoryCRLCache());
      archive.write(archived, ArchiveCRLCache.CRL_AND_ARL);
    }
    // Without a directory, the archive is the only CRL source for this verifier.
    CertVerifier offline = new CertVerifier(root, null, null);
    offline.getRevocationStore().requireCRL(true);
    offline.getRevocationStore().attach(
        new ArchiveCRLCache(new ByteArrayInputStream(archived.toByteArray()), offline));
    offline.validate(good);
    assertRevoked(offline, revoked);
  }

  @Test
  public void asksOcspRespondersInTheConfiguredOrder() throws Exception {
    KeyPair rootKeys = Pki.rsa(), eeKeys = Pki.rsa();
    X509Certificate root = Pki.cert("CN=Ocsp Root,O=Test", rootKeys.getPublic(), null,
        rootKeys.getPrivate(), true, 10);
    X509Certificate good = Pki.cert("CN=Olga,O=Test", eeKeys.getPublic(), root,
        rootKeys.getPrivate(), false, 10);
    X509Certificate revoked = Pki.cert("CN=Otto,O=Test", eeKeys.getPublic(), root,
        rootKeys.getPrivate(), false, 10);
    try (TestOcspResponder responder = new TestOcspResponder(root, rootKeys.getPrivate(),
        Pki.crl(root, rootKeys.getPrivate(), CRLReason.superseded, revoked))) {
      OCSPConfiguration dead = new OCSPConfiguration();
      // Nothing listens on port 1, so this responder always fails. Listed first, it shows the
      // group goes on to the next responder.
      dead.setURLLocation(new URL("http://127.0.0.1:1/ocsp"));
      // AIA checking is off so only the configured URL is asked.
      dead.setAIAChecking(false);
      OCSPConfiguration live = new OCSPConfiguration();
      live.setURLLocation(new URL(responder.url()));
      live.setAIAChecking(false);
      live.setCertIDHashAlgorithm("sha256");

      UserRevocationInfo info = new UserRevocationInfo((KeyAndCertContainer) null);
      info.addOCSPGroup(new OCSPConfiguration[] { dead, live });
      CertVerifier verifier = new CertVerifier(root, null, null, info);
      verifier.validate(good);
      assertTrue(assertRevoked(verifier, revoked).getMessage().endsWith("for reason: superseded"));

      UserRevocationInfo deadOnly = new UserRevocationInfo((KeyAndCertContainer) null);
      deadOnly.addOCSPConfiguration(dead);
      try {
        new CertVerifier(root, null, null, deadOnly).validate(good);
        fail("accepted without a revocation status");
      } catch (RevocationException e) {
        // A revocation would be a wrong answer for good, so it is rethrown. Only a missing status
        // is the expected outcome.
        throw e;
      } catch (com.solrator.toolkit.exceptions.CertificationException expected) {
      }

      // The configuration survives a properties file.
      info.addCRLRevocationChecking(true);
      File folder = Files.createTempDirectory("revinfo").toFile();
      ByteArrayOutputStream written = new ByteArrayOutputStream();
      info.writePropertiesFile(written, folder.getPath());
      UserRevocationInfo read = new UserRevocationInfo((KeyAndCertContainer) null);
      read.parsePropertiesFile(new ByteArrayInputStream(written.toByteArray()));
      RevocationConfigItem[] items = read.getRevocationConfigList();
      // One OCSP group, then the CRL flag added above.
      assertEquals(2, items.length);
      OCSPConfiguration[] group = (OCSPConfiguration[]) items[0].getValue();
      assertEquals(new URL(responder.url()), group[1].getURLLocation());
      // Identity is compared: the parsed algorithm must be the same instance as the one set on
      // live.
      assertTrue(group[1].getCertIDHashAlgorithm() == live.getCertIDHashAlgorithm());
      assertEquals(Boolean.TRUE, items[1].getValue());
    }
  }

  @Test
  public void insertsAnOcspConfigurationBeforeCrlChecking() throws Exception {
    OCSPConfiguration ocsp = new OCSPConfiguration();
    ocsp.setURLLocation(new URL("http://127.0.0.1:1/ocsp"));
    UserRevocationInfo info = new UserRevocationInfo((KeyAndCertContainer) null);
    info.addCRLRevocationChecking(true);
    info.addOCSPConfiguration(ocsp, 0);
    // A second CRL item is not added. The list keeps two items and the earlier TRUE value stays.
    info.addCRLRevocationChecking(false, 0);
    RevocationConfigItem[] items = info.getRevocationConfigList();
    assertEquals(2, items.length);
    assertTrue(items[0].getValue() == ocsp);
    assertEquals(Boolean.TRUE, items[1].getValue());
  }

  @Test
  public void takesTheAnswerOfTheLastRetry() throws Exception {
    KeyPair rootKeys = Pki.rsa(), eeKeys = Pki.rsa();
    X509Certificate root = Pki.cert("CN=Retry Root,O=Test", rootKeys.getPublic(), null,
        rootKeys.getPrivate(), true, 10);
    X509Certificate good = Pki.cert("CN=Rita,O=Test", eeKeys.getPublic(), root,
        rootKeys.getPrivate(), false, 10);
    try (TestOcspResponder responder = new TestOcspResponder(root, rootKeys.getPrivate(),
        Pki.crl(root, rootKeys.getPrivate()))) {
      OCSPConfiguration ocsp = new OCSPConfiguration();
      ocsp.setURLLocation(new URL(responder.url()));
      ocsp.setAIAChecking(false);
      ocsp.setCertIDHashAlgorithm("sha256");
      // One retry after the first attempt.
      ocsp.setRetries(1);
      UserRevocationInfo info = new UserRevocationInfo((KeyAndCertContainer) null);
      info.addOCSPConfiguration(ocsp);
      // The responder answers tryLater once, then a real status. Reaching 0 shows the retry was
      // made and its answer used.
      responder.tryLater = 1;
      new CertVerifier(root, null, null, info).validate(good);
      assertEquals(0, responder.tryLater);
    }
  }
}
