package iaik.cms;

import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.DerCoder;
import iaik.asn1.DerInputStream;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A CMS ContentInfo: a content type and the content ([0] EXPLICIT). */
public class ContentInfo {

  private ObjectID contentType;
  private Content content;

  public ContentInfo(Content content) {
    this.content = content;
    // The type is taken from the content, so content must be non-null, and the encoded type always
    // matches the content.
    this.contentType = content.getContentType();
  }

  /** Reads a ContentInfo with SignedData, EncryptedData or CompressedData content. */
  public ContentInfo(InputStream is) throws CMSParsingException, IOException {
    // A DerInputStream is used as it is rather than wrapped again, so the caller's stream position
    // moves with this parse.
    DerInputStream seq = ((is instanceof DerInputStream) ? (DerInputStream) is
        : new DerInputStream(is)).readSequence();
    contentType = seq.readObjectID();
    // The content sits in [0] EXPLICIT. Its inner stream goes to the parser chosen by the type.
    DerInputStream c = seq.readContextSpecific();
    // Only these three types are accepted. Any other type throws after the type and the tag header
    // have already been read.
    if (contentType.equals(ObjectID.cms_signedData))
      content = new SignedData(c);
    else if (contentType.equals(ObjectID.cms_encryptedData))
      content = new EncryptedData(c);
    else if (contentType.equals(CompressedDataStream.contentType))
      content = new CompressedData(c);
    else
      throw new CMSParsingException("Content type " + contentType.getName() + " not supported");
  }

  public ObjectID getContentType() {
    return contentType;
  }

  public Content getContent() {
    return content;
  }

  public ASN1Object toASN1Object() throws CMSException {
    SEQUENCE s = new SEQUENCE();
    s.addComponent(contentType);
    s.addComponent(new CON_SPEC(0, content.toASN1Object()));
    return s;
  }

  public byte[] toByteArray() throws CMSException {
    return DerCoder.encode(toASN1Object());
  }

  public void writeTo(OutputStream os) throws IOException {
    try {
      DerCoder.encodeTo(toASN1Object(), os);
    } catch (CMSException ex) {
      // CMSException is rethrown as IOException with only its message kept.
      throw new IOException(ex.getMessage());
    }
  }

  public String toString() {
    return "ContentInfo: " + contentType.getName();
  }
}
