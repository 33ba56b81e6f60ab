package com.solrator.toolkit.pkcs7;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solrator.toolkit.KeyAndCertificateSource;
import com.solrator.toolkit.PKCS7EncodeStream;
import com.solrator.toolkit.security.provider.Initializer;
import com.solrator.toolkit.security.provider.IntegrityCheckPassed;

import iaik.TestPki;
import iaik.asn1.structures.AlgorithmID;
import iaik.x509.X509Certificate;

import java.io.ByteArrayOutputStream;
import java.security.PrivateKey;
import java.security.Security;
import java.util.Collection;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.BeforeClass;
import org.junit.Test;

public class PKCS7EncodeStreamTest {

  /**
   * 500 copies of the 11-byte "pkcs7 data " make 5500 bytes, enough to span many cipher blocks and
   * internal buffers.
   */
  private static final byte[] DATA = new String(new char[500]).replace("\0", "pkcs7 data ")
      .getBytes();
  private static TestPki pki;
  private static TestPki other;
  private static KeyAndCertificateSource keys;

  @BeforeClass
  public static void keys() throws Exception {
    IntegrityCheckPassed.mark();
    Initializer.getInstance().setProviders(1);
    if (Security.getProvider("BC") == null)
      Security.addProvider(new BouncyCastleProvider());
    pki = new TestPki();
    other = new TestPki();
    keys = new KeyAndCertificateSource();
    X509Certificate ee = new X509Certificate(pki.ee.getEncoded());
    keys.setSigningInfo(pki.eeKeys.getPrivate(), ee);
    keys.setEncryptionCertificate(ee);
    keys.setCertificateChain(new X509Certificate[] { new X509Certificate(pki.ca.getEncoded()) });
  }

  private static byte[] encode(int operation) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PKCS7EncodeStream p7 = new PKCS7EncodeStream(keys, out, operation);
    p7.setEncryptionAlgorithm(AlgorithmID.aes_128_CBC);
    // A certificates-only export carries no content, so nothing is written.
    if (operation != PKCS7EncodeStream.EXPORT_CERTIFICATES) {
      // All three write forms are used: 100 bytes from an array, one single byte, then the
      // remaining 5399 bytes.
      p7.write(DATA, 0, 100);
      p7.write(DATA[100]);
      p7.write(DATA, 101, DATA.length - 101);
    }
    p7.close();
    return out.toByteArray();
  }

  /**
   * Only the first signer is checked, against the end-entity certificate from the test PKI.
   */
  private static boolean verifies(CMSSignedData signed) throws Exception {
    SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
    return signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(pki.ee));
  }

  @Test
  public void signsClearSignsAndExportsCertificates() throws Exception {
    CMSSignedData signed = new CMSSignedData(encode(PKCS7EncodeStream.SIGN_ONLY));
    assertArrayEquals(DATA, (byte[]) signed.getSignedContent().getContent());
    assertTrue(verifies(signed));
    // The end-entity certificate plus the one-element CA chain makes 2.
    assertEquals(2, signed.getCertificates().getMatches(null).size());

    ByteArrayOutputStream data = new ByteArrayOutputStream();
    ByteArrayOutputStream signature = new ByteArrayOutputStream();
    // In clear-signing the content goes to data unchanged and the detached signature goes to
    // signature.
    PKCS7EncodeStream p7 = new PKCS7EncodeStream(keys, data, signature);
    p7.write(DATA);
    p7.close();
    assertArrayEquals(DATA, data.toByteArray());
    assertTrue(verifies(new CMSSignedData(new CMSProcessableByteArray(DATA), signature.toByteArray())));
    // Flipping one bit of the content must make verify throw CMSException.
    byte[] changed = DATA.clone();
    changed[3] ^= 1;
    try {
      verifies(new CMSSignedData(new CMSProcessableByteArray(changed), signature.toByteArray()));
      fail("clear signature verified other data");
    } catch (CMSException expected) {
    }

    CMSSignedData certs = new CMSSignedData(encode(PKCS7EncodeStream.EXPORT_CERTIFICATES));
    // An export of certificates has no signers, only the certificate set.
    assertEquals(0, certs.getSignerInfos().size());
    Collection c = certs.getCertificates().getMatches(null);
    assertTrue(c.contains(new X509CertificateHolder(pki.ee.getEncoded())));
    assertTrue(c.contains(new X509CertificateHolder(pki.ca.getEncoded())));
  }

  @Test
  public void encryptsForTheRecipientOnly() throws Exception {
    RecipientInformation r = new CMSEnvelopedData(
        encode(PKCS7EncodeStream.ENCRYPT_ONLY)).getRecipientInfos().getRecipients().iterator().next();
    assertArrayEquals(DATA, r.getContent(new JceKeyTransEnvelopedRecipient(pki.eeKeys.getPrivate())));
    try {
      r.getContent(new JceKeyTransEnvelopedRecipient(other.eeKeys.getPrivate()));
      fail("decrypted with another key");
    } catch (CMSException expected) {
    }

    // This source has signing keys but no encryption certificate, so ENCRYPT_ONLY must be refused
    // at construction.
    KeyAndCertificateSource signOnly = new KeyAndCertificateSource();
    signOnly.setSigningInfo(keys.getSigningKey(), keys.getVerificationCertificate());
    try {
      new PKCS7EncodeStream(signOnly, new ByteArrayOutputStream(), PKCS7EncodeStream.ENCRYPT_ONLY);
      fail("encryption without an encryption certificate");
    } catch (IllegalArgumentException expected) {
    }
  }

  /** SignedAndEnvelopedData (not read by BouncyCastle): the content key and content by hand. */
  @Test
  public void signsAndEncrypts() throws Exception {
    ContentInfo ci = ContentInfo.getInstance(encode(PKCS7EncodeStream.SIGN_AND_ENCRYPT));
    assertEquals(PKCSObjectIdentifiers.signedAndEnvelopedData, ci.getContentType());
    // SignedAndEnvelopedData (PKCS#7): index 1 holds the recipientInfos and index 3 the
    // encryptedContentInfo.
    ASN1Sequence sed = ASN1Sequence.getInstance(ci.getContent());
    // In a RecipientInfo the encrypted content key sits at index 3, after version, issuer and
    // serial, and algorithm.
    ASN1Sequence recipient = ASN1Sequence.getInstance(ASN1Set.getInstance(sed.getObjectAt(1)).getObjectAt(0));
    byte[] wrapped = ASN1OctetString.getInstance(recipient.getObjectAt(3)).getOctets();
    ASN1Sequence eci = ASN1Sequence.getInstance(sed.getObjectAt(3));
    // The contentEncryptionAlgorithm's parameter is the AES-CBC IV.
    byte[] iv = ASN1OctetString.getInstance(ASN1Sequence.getInstance(eci.getObjectAt(1)).getObjectAt(1)).getOctets();
    // The encryptedContent is [0] IMPLICIT, hence false (not explicit).
    byte[] encrypted = ASN1OctetString.getInstance(ASN1TaggedObject.getInstance(eci.getObjectAt(2)), false).getOctets();
    assertArrayEquals(DATA, decrypt(pki.eeKeys.getPrivate(), wrapped, iv, encrypted));
    try {
      // With another RSA key, unwrapping fails in padding or yields an unusable AES key, and both
      // throw GeneralSecurityException.
      decrypt(other.eeKeys.getPrivate(), wrapped, iv, encrypted);
      fail("decrypted with another key");
    } catch (java.security.GeneralSecurityException expected) {
    }
  }

  /**
   * The content key is transported with RSA PKCS#1 v1.5 and used with AES-CBC, matching
   * aes_128_CBC set in encode.
   */
  private static byte[] decrypt(PrivateKey key, byte[] wrapped, byte[] iv, byte[] encrypted)
      throws Exception {
    Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    rsa.init(Cipher.DECRYPT_MODE, key);
    Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
    aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(rsa.doFinal(wrapped), "AES"), new IvParameterSpec(iv));
    return aes.doFinal(encrypted);
  }
}
