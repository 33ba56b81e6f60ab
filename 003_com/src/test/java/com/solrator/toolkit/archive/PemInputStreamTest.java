package com.solrator.toolkit.archive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solrator.toolkit.security.provider.Initializer;
import com.solrator.toolkit.security.provider.IntegrityCheckPassed;
import com.solrator.toolkit.KeyAndCertificateSource;
import com.solrator.toolkit.exceptions.ArchiveException;
import com.solrator.toolkit.x509.X509CertificateWrapper;

import iaik.TestPki;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Base64;
import java.util.Date;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.encoders.Hex;
import org.junit.BeforeClass;
import org.junit.Test;

public class PemInputStreamTest {

  /**
   * 300 copies of "archived line\n" at 14 bytes each, 4200 bytes in all. Reading them through a
   * 100-byte buffer takes many read calls.
   */
  private static final byte[] DATA = new String(new char[300]).replace("\0", "archived line\n")
      .getBytes();

  @BeforeClass
  public static void provider() {
    // The integrity check is marked as passed before the providers are installed for every test.
    IntegrityCheckPassed.mark();
    Initializer.getInstance().setProviders(1);
  }

  private static String b64(byte[] b) {
    // MIME Base64 in 64-character CRLF lines, plus a final CRLF, so each header value block ends
    // with its own line break.
    return Base64.getMimeEncoder(64, "\r\n".getBytes()).encodeToString(b) + "\r\n";
  }

  /**
   * An encrypted and signed archive in the format PemHeader writes (AES-256-CBC, SHA-1 with RSA,
   * the signature encrypted with the data key), ended by an empty line and the archive data.
   */
  private static byte[] archive(TestPki pki, boolean compress, X509Certificate... recipients)
      throws Exception {
    SecretKey key = KeyGenerator.getInstance("AES").generateKey();
    byte[] iv = new byte[16];
    new SecureRandom().nextBytes(iv);
    Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
    aes.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
    byte[] plain = DATA;
    if (compress) {
      ByteArrayOutputStream z = new ByteArrayOutputStream();
      DeflaterOutputStream d = new DeflaterOutputStream(z);
      d.write(DATA);
      d.close();
      plain = z.toByteArray();
    }
    // The body is the data, deflated first when compress is set, encrypted with the data key.
    byte[] body = aes.doFinal(plain);
    // The signature is over the uncompressed DATA. doFinal() leaves the cipher in its initialised
    // state, so the signature is encrypted with the same key and IV as the body.
    Signature s = Signature.getInstance("SHA1withRSA");
    s.initSign(pki.eeKeys.getPrivate());
    s.update(DATA);
    byte[] mic = aes.doFinal(s.sign());
    Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    rsa.init(Cipher.ENCRYPT_MODE, pki.ee.getPublicKey());
    // The data key wrapped under the originator's own certificate.
    byte[] wrapped = rsa.doFinal(key.getEncoded());
    String cert = b64(pki.ee.getEncoded());
    String header = "Proc-Type: 4,ENCRYPTED\r\nContent-Domain: RFC822\r\nEntrustFile-Version: 2.0\r\n"
        + "DEK-Info: AES-CBC," + Hex.toHexString(iv) + ",256,128\r\n"
        + "Originator-Certificate:\r\n" + cert + "Key-Info: RSA,\r\n" + b64(wrapped)
        + "Originator-Certificate:\r\n" + cert + "MIC-Info: SHA1, RSA,\r\n" + b64(mic)
        + (compress ? "Compress-Info: CM-1\r\n" : "");
    // Each recipient gets its own Recipient-ID-Asymmetric block, named by the certificate's
    // history name, with the data key wrapped under that certificate's key.
    for (X509Certificate r : recipients) {
      rsa.init(Cipher.ENCRYPT_MODE, r.getPublicKey());
      header += "Recipient-ID-Asymmetric:\r\n" + new X509CertificateWrapper(r).getHistoryName()
          + "\r\nKey-Info: RSA,\r\n" + b64(rsa.doFinal(key.getEncoded()));
    }
    // An empty line ends the header, and the binary body follows directly after it.
    header += "\r\n";
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(header.getBytes("US-ASCII"));
    out.write(body);
    return out.toByteArray();
  }

  private static byte[] readAll(InputStream in) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[100];
    // Stops at the first read that returns 0 or -1.
    for (int n; (n = in.read(buf, 0, buf.length)) > 0; )
      out.write(buf, 0, n);
    return out.toByteArray();
  }

  @Test
  public void readsAnArchiveWithTheKeySourcesDecryptionKey() throws Exception {
    TestPki pki = new TestPki();
    KeyAndCertificateSource keys = new KeyAndCertificateSource();
    keys.addDecryptionKey(pki.eeKeys.getPrivate(), new X509Certificate(pki.ee.getEncoded()));
    InputStream in = new ByteArrayInputStream(archive(pki, true));
    PemInputStream pem = new PemInputStream(keys, in, true, in, 200);
    // The stream must yield the original data, inflated, using the key source's key for the ee
    // certificate.
    assertArrayEquals(DATA, readAll(pem));
    pem.close();
    // The signature result is checked after all data has been read and the stream closed.
    assertTrue(pem.isSignatureValid());

    in = new ByteArrayInputStream(archive(pki, true));
    // An empty key source holds no recipient's key, so the first read has to fail.
    pem = new PemInputStream(new KeyAndCertificateSource(), in, true, in, 200);
    try {
      pem.read();
      fail("read without a decryption key of a recipient");
    } catch (ArchiveException expected) {
    }
  }

  /** Recipients found through a key source whose issuer names hold ',', 'ü' or over 127 bytes. */
  @Test
  public void findsRecipientsUnderAnyIssuerName() throws Exception {
    TestPki pki = new TestPki();
    KeyPair keys = TestPki.rsa();
    // An escaped comma, a non-ASCII letter, and a 130-byte value that needs a long-form DER length
    // (over 127).
    String[] issuers = { "O=Acme\\, Inc.", "O=M\u00fcller GmbH", "CN=" + "x".repeat(130) };
    X509Certificate[] certs = new X509Certificate[issuers.length];
    Date now = new Date();
    // All certificates share one key pair and serial number 10, so only the issuer name tells the
    // recipients apart.
    for (int i = 0; i < certs.length; i++)
      certs[i] = new X509Certificate(new JcaX509v3CertificateBuilder(TestPki.name(issuers[i]),
          BigInteger.TEN, now, now, TestPki.name("CN=Bob"), keys.getPublic())
          .build(new JcaContentSignerBuilder("SHA256withRSA").build(pki.caKeys.getPrivate()))
          .getEncoded());
    // A single archive names all three as recipients, and each pass supplies the key under a
    // different certificate.
    byte[] archive = archive(pki, false, certs);
    for (int i = 0; i < certs.length; i++) {
      KeyAndCertificateSource source = new KeyAndCertificateSource();
      source.addDecryptionKey(keys.getPrivate(), certs[i]);
      InputStream in = new ByteArrayInputStream(archive);
      assertArrayEquals(issuers[i], DATA, readAll(new PemInputStream(source, in, true, in, 200)));
    }
  }

  @Test
  public void refusesATamperedArchive() throws Exception {
    TestPki pki = new TestPki();
    byte[] archive = archive(pki, false);
    // Flips one bit 1000 bytes before the end, inside the 4208-byte encrypted body. With CBC, that
    // block and the next decrypt wrongly, so the data differs and the signature fails.
    archive[archive.length - 1000] ^= 1;
    InputStream in = new ByteArrayInputStream(archive);
    // No key source is given. The key is set directly under the first identifier in the header's
    // recipient key info.
    PemInputStream pem = new PemInputStream(in, true, in, 200);
    String id = (String) pem.getHeader().getRecipientKeyInfo().keySet().iterator().next();
    pem.setDecryptionKey(pki.eeKeys.getPrivate(), id);
    assertFalse(java.util.Arrays.equals(DATA, readAll(pem)));
    pem.close();
    assertFalse(pem.isSignatureValid());
  }

  /**
   * A second close() leaves the signature result as the first one found it; closing after
   * getHeader() alone verifies nothing.
   */
  @Test
  public void closeKeepsTheSignatureResult() throws Exception {
    TestPki pki = new TestPki();
    KeyAndCertificateSource keys = new KeyAndCertificateSource();
    keys.addDecryptionKey(pki.eeKeys.getPrivate(), new X509Certificate(pki.ee.getEncoded()));
    InputStream in = new ByteArrayInputStream(archive(pki, false));
    PemInputStream pem = new PemInputStream(keys, in, true, in, 200);
    assertArrayEquals(DATA, readAll(pem));
    pem.close();
    // A second close() must neither redo nor reset the first check.
    pem.close();
    assertTrue(pem.isSignatureValid());

    in = new ByteArrayInputStream(archive(pki, false));
    pem = new PemInputStream(keys, in, true, in, 200);
    // Reading only the header shows the archive is signed but consumes no data, so close()
    // verifies nothing and the result stays false.
    assertTrue(pem.getHeader().getOptions().isSigned());
    pem.close();
    assertFalse(pem.isSignatureValid());
  }
}
