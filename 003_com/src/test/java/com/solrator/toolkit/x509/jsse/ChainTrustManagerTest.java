package com.solrator.toolkit.x509.jsse;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solrator.toolkit.x509.Pki;

import java.security.KeyPair;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.junit.Test;

public class ChainTrustManagerTest {

  @Test
  public void acceptsChainsFromAnAcceptedIssuerOnly() throws Exception {
    KeyPair rootKeys = Pki.rsa(), caKeys = Pki.rsa(), eeKeys = Pki.rsa(), otherKeys = Pki.rsa();
    X509Certificate root = Pki.cert("CN=Jsse Root,O=Test", rootKeys.getPublic(), null,
        rootKeys.getPrivate(), true, 10);
    iaik.x509.X509Certificate ca = Pki.cert("CN=Jsse CA,O=Test", caKeys.getPublic(),
        (iaik.x509.X509Certificate) root, rootKeys.getPrivate(), true, 10);
    X509Certificate ee = Pki.cert("CN=server.test", eeKeys.getPublic(), ca, caKeys.getPrivate(),
        false, 10);
    // A negative last argument gives a certificate that has already expired, as the first
    // isServerTrusted assertion relies on.
    X509Certificate expired = Pki.cert("CN=old.test", eeKeys.getPublic(), ca,
        caKeys.getPrivate(), false, -1);
    X509Certificate other = Pki.cert("CN=Other Root,O=Test", otherKeys.getPublic(), null,
        otherKeys.getPrivate(), true, 10);

    ChainTrustManager tm = new ChainTrustManager(new X509Certificate[] { root });
    // The chain stops below the root; the accepted issuer closes it.
    tm.checkServerTrusted(new X509Certificate[] { ee, ca }, "RSA");
    // A chain that already holds the root is accepted too.
    assertTrue(tm.isClientTrusted(new X509Certificate[] { ee, ca, root }));

    assertFalse("expired link", tm.isServerTrusted(new X509Certificate[] { expired, ca }));
    // ee was signed with the CA key, so the root key does not verify it.
    assertFalse("links do not verify", tm.isServerTrusted(new X509Certificate[] { ee, root }));
    // Other Root did not issue ca, so nothing links this chain to the accepted issuer.
    assertFalse("unknown root",
        new ChainTrustManager(new X509Certificate[] { other }).isServerTrusted(
            new X509Certificate[] { ee, ca }));
    try {
      // With null issuers no chain can be accepted.
      new ChainTrustManager(null).checkClientTrusted(new X509Certificate[] { ee, ca }, "RSA");
      // AssertionError is not a CertificateException, so the catch below lets it through.
      throw new AssertionError("accepted without issuers");
    } catch (CertificateException expected) {
    }
  }

  @Test
  public void refusesACertificateSignedByAnEndEntity() throws Exception {
    KeyPair rootKeys = Pki.rsa(), eeKeys = Pki.rsa(), leafKeys = Pki.rsa();
    iaik.x509.X509Certificate root = Pki.cert("CN=Jsse Root,O=Test", rootKeys.getPublic(), null,
        rootKeys.getPrivate(), true, 10);
    // false makes ee an end entity, not a CA.
    iaik.x509.X509Certificate ee = Pki.cert("CN=client.test", eeKeys.getPublic(), root,
        rootKeys.getPrivate(), false, 10);
    X509Certificate leaf = Pki.cert("CN=server.test", leafKeys.getPublic(), ee,
        eeKeys.getPrivate(), false, 10);

    ChainTrustManager tm = new ChainTrustManager(new X509Certificate[] { root });
    assertTrue(tm.isServerTrusted(new X509Certificate[] { ee }));
    // Every signature here verifies; the chain is refused because ee is not a CA.
    assertFalse(tm.isServerTrusted(new X509Certificate[] { leaf, ee }));
  }

  @Test
  public void acceptsAVersion1RootInTheChain() throws Exception {
    KeyPair rootKeys = Pki.rsa(), eeKeys = Pki.rsa();
    long now = System.currentTimeMillis();
    // A version 1 certificate has no extensions and so no basic constraints; it is valid from one
    // day back to ten days ahead.
    iaik.x509.X509Certificate root = new iaik.x509.X509Certificate(
        new org.bouncycastle.cert.X509v1CertificateBuilder(Pki.name("CN=V1 Root,O=Test"),
            java.math.BigInteger.ONE, new java.util.Date(now - Pki.DAY),
            new java.util.Date(now + 10 * Pki.DAY), Pki.name("CN=V1 Root,O=Test"),
            org.bouncycastle.asn1.x509.SubjectPublicKeyInfo.getInstance(
                rootKeys.getPublic().getEncoded()))
            .build(new org.bouncycastle.operator.jcajce.JcaContentSignerBuilder("SHA256withRSA")
                .build(rootKeys.getPrivate())).getEncoded());
    X509Certificate ee = Pki.cert("CN=server.test", eeKeys.getPublic(), root,
        rootKeys.getPrivate(), false, 10);

    ChainTrustManager tm = new ChainTrustManager(new X509Certificate[] { root });
    // The v1 root is accepted both as the trusted issuer and as a link in the chain.
    assertTrue(tm.isServerTrusted(new X509Certificate[] { ee, root }));
  }
}
