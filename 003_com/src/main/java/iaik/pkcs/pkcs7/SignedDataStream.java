package iaik.pkcs.pkcs7;

import java.io.IOException;
import java.io.InputStream;

/**
 * The PKCS#7 SignedData type: encoded like the version 1 CMS SignedData (the content of type
 * data in an OCTET STRING).
 */
public class SignedDataStream extends iaik.cms.SignedDataStream implements ContentStream {

  /** Signs the content read from the stream; mode is IMPLICIT or EXPLICIT. */
  public SignedDataStream(InputStream content, int mode) {
    super(content, mode);
  }

  public SignedDataStream(InputStream is) throws IOException, iaik.cms.CMSParsingException {
    super(is);
  }

  /**
   * Narrows the accepted type to the PKCS#7 SignerInfo; the superclass does the work.
   */
  public void addSignerInfo(SignerInfo info) throws java.security.NoSuchAlgorithmException {
    super.addSignerInfo(info);
  }
}
