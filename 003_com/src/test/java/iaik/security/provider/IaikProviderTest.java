package iaik.security.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.solrator.toolkit.security.provider.Initializer;
import com.solrator.toolkit.security.provider.IntegrityCheckPassed;

import iaik.TestPki;
import iaik.utils.Util;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.util.Collection;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.junit.Test;

public class IaikProviderTest {

  @Test
  public void enginesBehindTheCheck() throws Exception {
    IntegrityCheckPassed.mark();
    Initializer.getInstance().setProviders(1);
    // digest (known answer, FIPS 180-1)
    MessageDigest sha = MessageDigest.getInstance("SHA-1", "IAIK");
    // Known SHA-1 answer for "abc".
    assertEquals("A9:99:3E:36:47:06:81:6A:BA:3E:25:71:78:50:C2:6C:9C:D0:D8:9D",
        Util.toString(sha.digest("abc".getBytes())));
    // SHA-1 also by its object identifier
    assertEquals(Util.toString(MessageDigest.getInstance("SHA-1", "IAIK").digest("abc".getBytes())),
        Util.toString(MessageDigest.getInstance("1.3.14.3.2.26", "IAIK").digest("abc".getBytes())));
    // Known MD5 answer for "abc".
    assertEquals("90:01:50:98:3C:D2:4F:B0:D6:96:3F:7D:28:E1:7F:72",
        Util.toString(IAIK.getMd5().digest("abc".getBytes())));

    // cipher: what IAIK encrypts, the JDK decrypts
    SecretKey key = KeyGenerator.getInstance("DESede", "IAIK").generateKey();
    Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding", "IAIK");
    c.init(Cipher.ENCRYPT_MODE, key);
    byte[] encrypted = c.doFinal("plain text for triple DES".getBytes());
    Cipher jdk = Cipher.getInstance("DESede/CBC/PKCS5Padding", "SunJCE");
    // The IV is random, so it comes from the encrypting cipher's parameters.
    jdk.init(Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key.getEncoded(), "DESede"),
        c.getParameters());
    assertArrayEquals("plain text for triple DES".getBytes(), jdk.doFinal(encrypted));

    // certificate factory, and a signature checked on what it makes
    TestPki pki = new TestPki();
    CertificateFactory cf = CertificateFactory.getInstance("X.509", "IAIK");
    String pem = pem(pki.ee.getEncoded()) + pem(pki.ca.getEncoded());
    Collection certs = cf.generateCertificates(new ByteArrayInputStream(pem.getBytes("ASCII")));
    assertEquals(2, certs.size());
    // Relies on the certificates coming back in PEM input order, end entity first.
    iaik.x509.X509Certificate ee = (iaik.x509.X509Certificate) certs.iterator().next();
    ee.verify(pki.ca.getPublicKey());
    try {
      // The end entity's own key must not verify a signature made by the CA.
      ee.verify(pki.ee.getPublicKey());
      fail("signature verified with the wrong key");
    } catch (java.security.SignatureException expected) {
    }
  }

  private static String pem(byte[] der) throws Exception {
    return "-----BEGIN CERTIFICATE-----\n" + new String(Util.Base64Encode(der), "ASCII")
        + "\n-----END CERTIFICATE-----\n";
  }
}
