package iaik.cms;

import iaik.asn1.ObjectID;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/** The EncryptedContentInfo of CMS with the content held in memory. */
public class EncryptedContentInfo extends EncryptedContentInfoStream {

  public EncryptedContentInfo() {
  }

  public EncryptedContentInfo(ObjectID contentType, byte[] content) {
    // content must be non-null; ByteArrayInputStream throws NullPointerException on null.
    super(contentType, new ByteArrayInputStream(content));
  }

  /** Returns the decrypted content of a parsed EncryptedContentInfo. */
  public byte[] getContent() {
    try {
      // setupCipher(key, params) must come first. Decryption failures, such as bad padding,
      // surface as IOException and become IllegalStateException here.
      return Utils.readStream(getInputStream());
    } catch (IOException ex) {
      throw new IllegalStateException("Cannot decrypt the content: " + ex.getMessage());
    }
  }
}
