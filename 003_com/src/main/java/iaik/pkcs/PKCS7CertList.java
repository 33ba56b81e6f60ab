package iaik.pkcs;

import iaik.cms.CMSParsingException;
import iaik.cms.ContentInfo;
import iaik.cms.SignedData;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;

/**
 * The certificates of a PKCS#7 certificate list ("certs-only" SignedData in a ContentInfo).
 */
public class PKCS7CertList {

  private final X509Certificate[] certificates;

  public PKCS7CertList(InputStream is) throws PKCSParsingException, IOException {
    try {
      ContentInfo ci = new ContentInfo(is);
      // Only SignedData content is accepted; anything else is rejected before certificates are
      // read.
      if (!(ci.getContent() instanceof SignedData))
        throw new PKCSParsingException("Not a SignedData certificate list");
      X509Certificate[] certs = ((SignedData) ci.getContent()).getX509Certificates();
      // A list without certificates yields an empty array, never null.
      certificates = (certs == null) ? new X509Certificate[0] : certs;
    } catch (CMSParsingException ex) {
      // Only the message of the CMS error is kept.
      throw new PKCSParsingException(ex.getMessage());
    }
  }

  public X509Certificate[] getCertificateList() {
    return certificates;
  }
}
