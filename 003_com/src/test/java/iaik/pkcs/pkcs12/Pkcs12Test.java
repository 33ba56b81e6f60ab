package iaik.pkcs.pkcs12;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import iaik.TestPki;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;

import org.junit.Test;

public class Pkcs12Test {

  @Test
  public void writesAndReadsPkcs12LikeTheJdk() throws Exception {
    TestPki pki = new TestPki();
    char[] pw = "p12pass".toCharArray();
    KeyBag kb = new KeyBag(pki.eeKeys.getPrivate());
    // The friendly name becomes the JDK alias checked below.
    kb.setFriendlyName("alice");
    // Giving the key bag and the certificate bag the same local key id pairs them into one key
    // entry.
    kb.setLocalKeyID(new byte[] { 1, 2, 3 });
    CertificateBag cb = new CertificateBag(new X509Certificate(pki.ee.getEncoded()));
    cb.setLocalKeyID(new byte[] { 1, 2, 3 });
    PKCS12 p12 = new PKCS12(new KeyBag[] { kb }, new CertificateBag[] { cb,
        new CertificateBag(new X509Certificate(pki.ca.getEncoded())) }, 1000);
    // Must run before writeTo so the written file is protected with the password.
    p12.encrypt(pw);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    p12.writeTo(out);

    KeyStore ks = KeyStore.getInstance("PKCS12");
    ks.load(new ByteArrayInputStream(out.toByteArray()), pw);
    assertTrue(ks.isKeyEntry("alice"));
    assertArrayEquals(pki.eeKeys.getPrivate().getEncoded(), ks.getKey("alice", pw).getEncoded());

    // a file written by the JDK
    KeyStore jdk = KeyStore.getInstance("PKCS12");
    jdk.load(null, null);
    jdk.setKeyEntry("bob", pki.caKeys.getPrivate(), pw, new java.security.cert.Certificate[] { pki.ca });
    ByteArrayOutputStream jdkOut = new ByteArrayOutputStream();
    jdk.store(jdkOut, pw);
    PKCS12 read = new PKCS12(new ByteArrayInputStream(jdkOut.toByteArray()));
    // verify checks the file's integrity with the given password: false for a wrong one, true for
    // the right one.
    assertFalse(read.verify("wrong".toCharArray()));
    assertTrue(read.verify(pw));
    // The safes have to be decrypted before their bags can be read.
    read.decrypt(pw);
    PrivateKey key = null;
    X509Certificate cert = null;
    AuthenticatedSafe[] safes = read.getAuthenticatedSafes();
    // The JDK file holds one key and one certificate, so the last bag of each kind seen is the
    // only one.
    for (int i = 0; i < safes.length; i++)
      for (int j = 0; j < safes[i].getSafeBags().length; j++) {
        SafeBag b = safes[i].getSafeBags()[j];
        if (b instanceof KeyBag)
          key = ((KeyBag) b).getPrivateKey();
        else
          cert = ((CertificateBag) b).getCertificate();
      }
    assertArrayEquals(pki.caKeys.getPrivate().getEncoded(), key.getEncoded());
    assertEquals(new X509Certificate(pki.ca.getEncoded()), cert);
  }
}
