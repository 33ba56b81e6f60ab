package com.solrator.toolkit.x509;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solrator.toolkit.exceptions.CertificationRootException;
import com.solrator.toolkit.exceptions.LifespanException;
import com.solrator.toolkit.x509.certstore.CertificateGraph;
import com.solrator.toolkit.x509.certstore.CollectionCS;

import iaik.x509.X509Certificate;

import java.security.KeyPair;

import org.junit.Test;

public class CertVerifierTest {

  @Test
  public void validatesChainsFromTheRootOfTrust() throws Exception {
    KeyPair rootKeys = Pki.rsa(), caKeys = Pki.rsa(), eeKeys = Pki.rsa(), rogue = Pki.rsa();
    X509Certificate root = Pki.cert("CN=Verifier Root,O=Test", rootKeys.getPublic(), null,
        rootKeys.getPrivate(), true, 10);
    X509Certificate ca = Pki.cert("CN=Verifier CA,O=Test", caKeys.getPublic(), root,
        rootKeys.getPrivate(), true, 10);
    X509Certificate ee = Pki.cert("CN=Alice,O=Test", eeKeys.getPublic(), ca, caKeys.getPrivate(),
        false, 10);
    // Only the intermediate is registered. The root is passed in as the trusted certificate and
    // the end entity is the target.
    CertificateGraph.Graph().addCertificate(ca);
    CertVerifier verifier = new CertVerifier(root, null, null);

    // The chain runs from the root down to the target.
    assertArrayEquals(new X509Certificate[] { root, ca, ee }, verifier.validate(ee));
    // The trusted root alone validates to a chain of one.
    assertArrayEquals(new X509Certificate[] { root }, verifier.validate(root));
    assertTrue(verifier.getCertificateStore().isTrustedCertificate(root));

    try {
      // With -1 days the validity ran from three days ago to one day ago, so the lifespan check
      // fails.
      verifier.validate(Pki.cert("CN=Bob,O=Test", eeKeys.getPublic(), ca, caKeys.getPrivate(),
          false, -1));
      fail("expired certificate accepted");
    } catch (LifespanException expected) {
    }
    try {
      // The signing key does not belong to the CA, so no known issuer verifies the signature.
      verifier.validate(Pki.cert("CN=Mallory,O=Test", eeKeys.getPublic(), ca,
          rogue.getPrivate(), false, 10));
      fail("wrongly signed certificate accepted");
    } catch (CertificationRootException expected) {
      assertTrue(expected.getMessage().contains("Could not find the CA certificate"));
    }
    // An end entity certificate cannot issue certificates.
    X509Certificate sub = Pki.cert("CN=Carol,O=Test", rogue.getPublic(), ee,
        eeKeys.getPrivate(), false, 10);
    // With the end entity registered a candidate path exists. It is still refused because that
    // certificate lacks basicConstraints cA.
    CertificateGraph.Graph().addCertificate(ee);
    try {
      verifier.validate(sub);
      fail("certificate issued by an end entity accepted");
    } catch (CertificationRootException expected) {
      assertTrue(expected.getMessage().contains("no chain found"));
    }
  }

  /** Without client settings the verifier keeps the defaults: a user's certificate may be trusted, a CA's not. */
  @Test
  public void addsTrustedCertificatesUnderDefaultSettings() throws Exception {
    KeyPair keys = Pki.rsa();
    X509Certificate root = Pki.cert("CN=Defaults Root,O=Test", keys.getPublic(), null,
        keys.getPrivate(), true, 10);
    X509Certificate user = Pki.cert("CN=Dave,O=Test", keys.getPublic(), root, keys.getPrivate(),
        false, 10);
    // Null settings leave the store with its default rules on which certificates may be trusted.
    CollectionCS store = new CertVerifier(root, null, null).getCertificateStore();
    store.addTrustedCertificate(user);
    assertTrue(store.isTrustedCertificate(user));
    try {
      // A self-signed CA certificate is refused under the defaults.
      store.addTrustedCertificate(Pki.cert("CN=Other Root,O=Test", keys.getPublic(), null,
          keys.getPrivate(), true, 10));
      fail("CA certificate trusted against the default settings");
    } catch (CertificationRootException expected) {
    }
  }

  /** The issuers of a chain that does not end with the target are checked as CAs too. */
  @Test
  public void checksTheDirectIssuerOfATargetOutsideTheChain() throws Exception {
    KeyPair rootKeys = Pki.rsa(), eeKeys = Pki.rsa(), subKeys = Pki.rsa();
    X509Certificate root = Pki.cert("CN=Tester Root,O=Test", rootKeys.getPublic(), null,
        rootKeys.getPrivate(), true, 10);
    X509Certificate ee = Pki.cert("CN=Erin,O=Test", eeKeys.getPublic(), root,
        rootKeys.getPrivate(), false, 10);
    X509Certificate sub = Pki.cert("CN=Frank,O=Test", subKeys.getPublic(), ee,
        eeKeys.getPrivate(), false, 10);
    try {
      // The chain is given explicitly. The last certificate is the target's issuer, not the
      // target, so it is checked as a CA and fails for lacking cA.
      new CertVerifier(root, null, null).getExtensionTester().validate(sub,
          new X509Certificate[] { root, ee });
      fail("certificate issued by an end entity accepted");
    } catch (com.solrator.toolkit.exceptions.ExtensionException expected) {
    }
  }
}
