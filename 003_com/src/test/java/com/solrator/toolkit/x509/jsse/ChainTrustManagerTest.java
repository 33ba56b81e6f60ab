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
    X509Certificate expired = Pki.cert("CN=old.test", eeKeys.getPublic(), ca,
        caKeys.getPrivate(), false, -1);
    X509Certificate other = Pki.cert("CN=Other Root,O=Test", otherKeys.getPublic(), null,
        otherKeys.getPrivate(), true, 10);

    ChainTrustManager tm = new ChainTrustManager(new X509Certificate[] { root });
    tm.checkServerTrusted(new X509Certificate[] { ee, ca }, "RSA");
    assertTrue(tm.isClientTrusted(new X509Certificate[] { ee, ca, root }));

    assertFalse("expired link", tm.isServerTrusted(new X509Certificate[] { expired, ca }));
    assertFalse("links do not verify", tm.isServerTrusted(new X509Certificate[] { ee, root }));
    assertFalse("unknown root",
        new ChainTrustManager(new X509Certificate[] { other }).isServerTrusted(
            new X509Certificate[] { ee, ca }));
    try {
      new ChainTrustManager(null).checkClientTrusted(new X509Certificate[] { ee, ca }, "RSA");
      throw new AssertionError("accepted without issuers");
    } catch (CertificateException expected) {
    }
  }
}
