package iaik.security.smime;

import iaik.cms.ContentInfo;
import iaik.cms.SignedData;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SignatureException;

import javax.activation.DataSource;
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMultipart;

/**
 * A received S/MIME multipart/signed content: the signed part and the detached PKCS#7
 * signature, which verify checks.
 */
public class SignedContent extends MimeMultipart {

  public SignedContent(DataSource ds) throws IOException {
    super();
    try {
      // The parts are parsed by a separate MimeMultipart and copied in. Its content type, boundary
      // included, replaces the default one that super() set.
      MimeMultipart parsed = new MimeMultipart(ds);
      contentType = parsed.getContentType();
      for (int i = 0; i < parsed.getCount(); i++)
        addBodyPart(parsed.getBodyPart(i));
      // Index 0 is the signed part and index 1 the signature. getSignedPart and verify rely on
      // that order.
      if (getCount() != 2)
        throw new IOException("A multipart/signed content has two parts, not " + getCount());
    } catch (MessagingException ex) {
      throw new IOException("Cannot parse the signed content: " + ex.getMessage());
    }
  }

  /** Returns the signed part. */
  public BodyPart getSignedPart() throws MessagingException {
    return getBodyPart(0);
  }

  /**
   * Verifies the signature over the signed part and returns the signer's certificate.
   *
   * @exception SignatureException if the signature does not verify
   */
  public X509Certificate verify() throws SignatureException, MessagingException, IOException {
    ByteArrayOutputStream signed = new ByteArrayOutputStream();
    // The signed bytes are the part as writeTo outputs it, headers included.
    getBodyPart(0).writeTo(signed);
    InputStream p7s = getBodyPart(1).getInputStream();
    try {
      SignedData sd = (SignedData) new ContentInfo(p7s).getContent();
      // The signature is detached, so the signed bytes are given as its input before verifying.
      sd.setInputStream(new ByteArrayInputStream(signed.toByteArray()));
      return sd.verify(0);
    } catch (iaik.cms.CMSParsingException | ClassCastException ex) {
      throw new SignatureException("Invalid signature part: " + ex.getMessage());
    }
  }
}
