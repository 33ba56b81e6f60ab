package iaik.cms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solrator.toolkit.security.provider.Initializer;
import com.solrator.toolkit.security.provider.IntegrityCheckPassed;

import iaik.TestPki;
import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.asn1.structures.ChoiceOfTime;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.util.Collection;

import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.Test;

public class CmsTest {

  private static final byte[] DATA = "The quick brown fox jumps over the lazy dog".getBytes();
  private static final TestPki pki = pki();

  private static TestPki pki() {
    try {
      return new TestPki();
    } catch (Exception ex) {
      throw new IllegalStateException(ex);
    }
  }

  @Test
  public void signedDataEncodesDecodesAndVerifies() throws Exception {
    X509Certificate signer = new X509Certificate(pki.ee.getEncoded());
    SignedData sd = new SignedData(DATA, SignedDataStream.IMPLICIT);
    sd.setCertificates(new Certificate[] { signer });
    SignerInfo si = new SignerInfo(new IssuerAndSerialNumber(signer), AlgorithmID.sha256,
        AlgorithmID.rsaEncryption, pki.eeKeys.getPrivate());
    si.setSignedAttributes(new Attribute[] { new Attribute(ObjectID.signingTime,
        new ASN1Object[] { new ChoiceOfTime().toASN1Object() }) });
    sd.addSignerInfo(si);
    byte[] encoded = new ContentInfo(sd).toByteArray();

    SignedData back = (SignedData) new ContentInfo(new ByteArrayInputStream(encoded)).getContent();
    assertArrayEquals(DATA, back.getContent());
    assertEquals(signer, back.verify(0));

    // BouncyCastle verifies the same encoding
    CMSSignedData bc = new CMSSignedData(encoded);
    SignerInformation info = bc.getSignerInfos().getSigners().iterator().next();
    assertTrue(info.verify(new JcaSimpleSignerInfoVerifierBuilder().build(pki.ee.getPublicKey())));

    // a changed content byte breaks the signature
    int at = indexOf(encoded, DATA);
    encoded[at] ^= 1;
    SignedData tampered = (SignedData) new ContentInfo(new ByteArrayInputStream(encoded)).getContent();
    try {
      tampered.verify(0);
      fail("tampered content verified");
    } catch (SignatureException expected) {
    }
  }

  /** A detached signature verifies once its content is set, even after a wrong content was tried. */
  @Test
  public void detachedSignatureVerifiesWithTheContentSetLast() throws Exception {
    X509Certificate signer = new X509Certificate(pki.ee.getEncoded());
    SignedData sd = new SignedData(DATA, SignedDataStream.EXPLICIT);
    sd.setCertificates(new Certificate[] { signer });
    sd.addSignerInfo(new SignerInfo(new IssuerAndSerialNumber(signer), AlgorithmID.sha256,
        AlgorithmID.rsaEncryption, pki.eeKeys.getPrivate()));
    byte[] encoded = new ContentInfo(sd).toByteArray();

    SignedData back = (SignedData) new ContentInfo(new ByteArrayInputStream(encoded)).getContent();
    back.setInputStream(new ByteArrayInputStream("other content".getBytes()));
    try {
      back.verify(0);
      fail("verified against other content");
    } catch (SignatureException expected) {
    }
    back.setInputStream(new ByteArrayInputStream(DATA));
    assertEquals(signer, back.verify(0));
  }

  /** Password-based EncryptedData, with the real providers installed behind the integrity check. */
  @Test
  public void encryptedDataWithPassword() throws Exception {
    IntegrityCheckPassed.mark();
    Initializer.getInstance().setProviders(1);
    passwordRoundTrip();
  }

  private static void passwordRoundTrip() throws Exception {
    EncryptedData ed = new EncryptedData(DATA);
    ed.setupCipher((AlgorithmID) AlgorithmID.pbeWithSHAAnd3_KeyTripleDES_CBC.clone(),
        "secret".toCharArray());
    byte[] encoded = ed.getEncoded();
    assertTrue(indexOf(encoded, DATA) < 0);

    EncryptedData back = new EncryptedData(new ByteArrayInputStream(encoded));
    back.setupCipher("secret".toCharArray());
    assertArrayEquals(DATA, back.getContent());

    EncryptedData wrong = new EncryptedData(new ByteArrayInputStream(encoded));
    wrong.setupCipher("other".toCharArray());
    try {
      byte[] content = wrong.getContent();
      assertTrue(!java.util.Arrays.equals(DATA, content));
    } catch (IllegalStateException expected) {
    }
  }

  @Test
  public void compressedDataRoundTrip() throws Exception {
    byte[] data = new byte[5000];
    java.util.Arrays.fill(data, (byte) 'a');
    CompressedData cd = new CompressedData(data, CompressionProvider.zlib_compress,
        CompressedDataStream.IMPLICIT);
    byte[] encoded = cd.getEncoded();
    assertTrue(encoded.length < 200);

    CompressedDataStream back = new CompressedDataStream(new ByteArrayInputStream(encoded));
    assertEquals(ObjectID.cms_data, back.getEncapsulatedContentType());
    InputStream in = back.getInputStream();
    assertArrayEquals(data, Utils.readStream(in));
  }

  /** A CompressedData read from its encoding holds its content and encodes to the same bytes. */
  @Test
  public void compressedDataReadFromItsEncodingKeepsItsContent() throws Exception {
    byte[] data = new byte[5000];
    java.util.Arrays.fill(data, (byte) 'a');
    CompressedData cd = new CompressedData(data, CompressionProvider.zlib_compress,
        CompressedDataStream.IMPLICIT);
    byte[] encoded = cd.getEncoded();
    CompressedData back = new CompressedData(new ByteArrayInputStream(encoded));
    assertArrayEquals(cd.getContent(), back.getContent());
    assertArrayEquals(encoded, back.getEncoded());

    byte[] info = new ContentInfo(cd).toByteArray();
    assertArrayEquals(info, new ContentInfo(new ByteArrayInputStream(info)).toByteArray());
  }

  @Test
  public void certListCarriesCertificatesAndCrls() throws Exception {
    CMSCertList list = new CMSCertList();
    list.setCertificateList(new Certificate[] { new X509Certificate(pki.ca.getEncoded()),
        new X509Certificate(pki.ee.getEncoded()) });
    list.setCRLList(new X509CRL[] { new X509CRL(pki.crl) });
    byte[] encoded = list.toByteArray();

    CMSCertList back = new CMSCertList(new ByteArrayInputStream(encoded));
    assertEquals(2, back.getX509Certificates().length);
    assertEquals(new X509Certificate(pki.ca.getEncoded()), back.getX509Certificates()[0]);
    assertArrayEquals(pki.crl, back.getCRLList()[0].getEncoded());
    // the JDK reads the certificates of the same PKCS#7 structure
    Collection certs = java.security.cert.CertificateFactory.getInstance("X.509", "SUN")
        .generateCertificates(new ByteArrayInputStream(encoded));
    assertEquals(2, certs.size());
  }

  private static int indexOf(byte[] data, byte[] part) {
    for (int i = 0; i + part.length <= data.length; i++)
      if (java.util.Arrays.equals(java.util.Arrays.copyOfRange(data, i, i + part.length), part))
        return i;
    return -1;
  }
}
