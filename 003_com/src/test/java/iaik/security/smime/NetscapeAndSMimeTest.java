package iaik.security.smime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import iaik.TestPki;
import iaik.asn1.structures.AlgorithmID;
import iaik.x509.UnknownExtension;
import iaik.x509.X509Certificate;
import iaik.x509.X509NetscapeExtensions;
import iaik.x509.extensions.netscape.NetscapeCertType;
import iaik.x509.extensions.netscape.NetscapeComment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.SignatureException;
import java.util.Date;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

public class NetscapeAndSMimeTest {

  /**
   * Built once for the class. A static initializer cannot throw checked exceptions, so failures
   * are wrapped.
   */
  private static final TestPki pki = pki();

  private static TestPki pki() {
    try {
      return new TestPki();
    } catch (Exception ex) {
      throw new IllegalStateException(ex);
    }
  }

  @Test
  public void netscapeExtensionsAfterRegister() throws Exception {
    // A self-signed certificate, serial 10, valid for one hour (3600000 ms).
    JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(TestPki.name("CN=Server"),
        BigInteger.TEN, new Date(), new Date(System.currentTimeMillis() + 3600000L),
        TestPki.name("CN=Server"), pki.eeKeys.getPublic());
    b.addExtension(new ASN1ObjectIdentifier("2.16.840.1.113730.1.13"), false,
        new DERIA5String("a comment"));
    b.addExtension(new ASN1ObjectIdentifier("2.16.840.1.113730.1.1"), false,
        new DERBitString(new byte[] { (byte) 0x40 }, 6));
    byte[] der = new JcaX509CertificateConverter().getCertificate(
        b.build(new JcaContentSignerBuilder("SHA256withRSA").build(pki.eeKeys.getPrivate())))
        .getEncoded();

    X509Certificate before = new X509Certificate(der);
    // Before registration the extension parses only as an unknown one.
    assertTrue(before.getExtension(NetscapeComment.oid) instanceof UnknownExtension);
    // Registration has effect for every later parse in the JVM, not only in this test.
    X509NetscapeExtensions.register();
    // The same bytes are parsed again, now into the typed Netscape extensions.
    X509Certificate cert = new X509Certificate(der);
    assertEquals("a comment", ((NetscapeComment) cert.getExtension(NetscapeComment.oid)).getComment());
    NetscapeCertType type = (NetscapeCertType) cert.getExtension(NetscapeCertType.oid);
    assertTrue(type.isSet(NetscapeCertType.SSL_SERVER));
    assertTrue(!type.isSet(NetscapeCertType.SSL_CLIENT));
  }

  @Test
  public void signedContentHandlerReadsAndWritesSignedMail() throws Exception {
    X509Certificate signer = new X509Certificate(pki.ee.getEncoded());
    MimeBodyPart text = new MimeBodyPart();
    // CRLF line ends, as the canonical form of a signed text part.
    text.setText("Signed text\r\nsecond line\r\n");
    JMailSMimeSigned msg = new JMailSMimeSigned(Session.getInstance(new Properties()));
    msg.setSignedContent(text, new X509Certificate[] { signer }, pki.eeKeys.getPrivate(),
        AlgorithmID.sha256);

    signed_content handler = new signed_content();
    assertEquals(1, handler.getTransferDataFlavors().length);
    assertTrue(handler.getTransferDataFlavors()[0].isMimeTypeEqual("multipart/signed"));

    ByteArrayOutputStream body = new ByteArrayOutputStream();
    ((MimeMultipart) msg.getContent()).writeTo(body);
    SignedContent content = (SignedContent) handler.getContent(
        new ByteArrayDataSource(body.toByteArray(), msg.getContentType()));
    // verify returns the signer's certificate.
    assertEquals(signer, content.verify());

    // the handler writes what it read, and the mail, unchanged in substance
    ByteArrayOutputStream written = new ByteArrayOutputStream();
    // The content is written out and read back, and it must still verify.
    handler.writeTo(content, "multipart/signed", written);
    SignedContent again = new SignedContent(new ByteArrayDataSource(written.toByteArray(),
        content.getContentType()));
    assertEquals(signer, again.verify());
    ByteArrayOutputStream mail = new ByteArrayOutputStream();
    handler.writeTo(msg, "message/rfc822", mail);
    assertTrue(mail.toString("ASCII").contains("application/pkcs7-signature"));

    // ISO-8859-1 maps every byte to one char, so only the changed word differs from the signed
    // body.
    String tamperedBody = body.toString("ISO-8859-1").replace("second line", "second lime");
    try {
      new SignedContent(new ByteArrayDataSource(tamperedBody.getBytes("ISO-8859-1"),
          msg.getContentType())).verify();
      fail("changed text verified");
    } catch (SignatureException expected) {
    }
    try {
      // A String is no signed content; the handler must refuse it with an IOException.
      handler.writeTo("not signed", "text/plain", new ByteArrayOutputStream());
      fail("wrote an object of another type");
    } catch (java.io.IOException expected) {
    }
  }

  @Test
  public void signedDataStreamIsWrittenAsContentInfo() throws Exception {
    X509Certificate signer = new X509Certificate(pki.ee.getEncoded());
    iaik.pkcs.pkcs7.SignedDataStream sd = new iaik.pkcs.pkcs7.SignedDataStream(
        new ByteArrayInputStream("data".getBytes()), iaik.pkcs.pkcs7.SignedDataStream.IMPLICIT);
    sd.setCertificates(new X509Certificate[] { signer });
    sd.addSignerInfo(new iaik.pkcs.pkcs7.SignerInfo(
        new iaik.pkcs.pkcs7.IssuerAndSerialNumber(signer), AlgorithmID.sha1,
        AlgorithmID.rsaEncryption, pki.eeKeys.getPrivate()));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new signed_content().writeTo(sd, "application/pkcs7-mime", out);
    CMSSignedData bc = new CMSSignedData(out.toByteArray());
    assertEquals("data", new String((byte[]) bc.getSignedContent().getContent()));
    assertEquals(1, bc.getSignerInfos().size());
  }
}
