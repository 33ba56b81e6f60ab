package iaik.security.smime;

import iaik.asn1.structures.AlgorithmID;
import iaik.pkcs.pkcs7.ContentInfoStream;
import iaik.pkcs.pkcs7.IssuerAndSerialNumber;
import iaik.pkcs.pkcs7.SignedDataStream;
import iaik.pkcs.pkcs7.SignerInfo;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.PrivateKey;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * An S/MIME signed mail (RFC 5751): a multipart/signed message of the content part and a
 * detached PKCS#7 signature over it.
 */
public class JMailSMimeSigned extends MimeMessage {

  public JMailSMimeSigned(Session session) {
    super(session);
  }

  /**
   * Signs the content part with the key of the signer certificate and makes the message the
   * multipart/signed of both; the certificates are sent with the signature.
   */
  public void setSignedContent(MimeBodyPart content, X509Certificate[] certificates,
      PrivateKey key, AlgorithmID digestAlgorithm) throws MessagingException {
    try {
      ContentType type = new ContentType("multipart", "signed", null);
      type.setParameter("protocol", "application/pkcs7-signature");
      // Builds micalg from the digest name, e.g. a name "SHA1" becomes "sha-1".
      type.setParameter("micalg", digestAlgorithm.getName().toLowerCase().replace("sha", "sha-"));
      // The argument is the subtype "signed"; setContent sets the full type with its parameters.
      MimeMultipart multipart = new MimeMultipart(type.getSubType());
      multipart.addBodyPart(content);
      setContent(multipart, type.toString());
      // the headers of the content part are final once the message is saved: sign them so
      saveChanges();
      ByteArrayOutputStream signed = new ByteArrayOutputStream();
      // The signature covers these exact bytes, headers included. Any later change to the part
      // breaks it.
      content.writeTo(signed);
      SignedDataStream sd = new SignedDataStream(new ByteArrayInputStream(signed.toByteArray()),
          SignedDataStream.EXPLICIT);
      sd.setCertificates(certificates);
      // Any key that is not DSA is signed as RSA.
      AlgorithmID sigAlg = "DSA".equals(key.getAlgorithm()) ? AlgorithmID.dsaX957
          : AlgorithmID.rsaEncryption;
      // certificates[0] must be the signer's certificate; its issuer and serial number identify
      // the signer.
      sd.addSignerInfo(new SignerInfo(new IssuerAndSerialNumber(certificates[0]),
          digestAlgorithm, sigAlg, key));
      ByteArrayOutputStream p7s = new ByteArrayOutputStream();
      iaik.asn1.DerCoder.encodeTo(new ContentInfoStream(sd).toASN1Object(), p7s);

      MimeBodyPart signature = new MimeBodyPart();
      signature.setDataHandler(new javax.activation.DataHandler(new javax.mail.util.ByteArrayDataSource(
          p7s.toByteArray(), "application/pkcs7-signature; name=smime.p7s")));
      signature.setHeader("Content-Transfer-Encoding", "base64");
      signature.setDisposition("attachment; filename=smime.p7s");
      multipart.addBodyPart(signature);
      // Saved again so the message headers cover the added signature part.
      saveChanges();
    } catch (MessagingException ex) {
      // MessagingException passes through unchanged; other exceptions are wrapped with their
      // cause.
      throw ex;
    } catch (Exception ex) {
      throw new MessagingException("Cannot sign the content: " + ex, ex);
    }
  }
}
