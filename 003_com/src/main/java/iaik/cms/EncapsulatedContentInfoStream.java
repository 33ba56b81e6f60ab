package iaik.cms;

import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.DerInputStream;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The EncapsulatedContentInfo of CMS: a content type and, unless the content is detached, the
 * content as an OCTET STRING ([0] EXPLICIT). A positive block size writes the content in the
 * constructed, indefinite length form.
 */
public class EncapsulatedContentInfoStream {

  protected ObjectID contentType;
  protected InputStream content;
  /**
   * -1 selects definite length encoding; any value above 0 selects the indefinite length form.
   */
  protected int blockSize = -1;

  protected EncapsulatedContentInfoStream() {
  }

  /** Content of the given type, read from the stream. */
  public EncapsulatedContentInfoStream(InputStream content, ObjectID contentType) {
    this.content = content;
    this.contentType = contentType;
  }

  /** No content (detached). */
  public EncapsulatedContentInfoStream(ObjectID contentType) {
    this.contentType = contentType;
  }

  /** Reads an EncapsulatedContentInfo from the stream. */
  public EncapsulatedContentInfoStream(DerInputStream is) throws CMSParsingException, IOException {
    decode(is);
  }

  protected void decode(DerInputStream is) throws CMSParsingException, IOException {
    DerInputStream seq = is.readSequence();
    contentType = seq.readObjectID();
    // Reset, so detached content leaves no stream behind from an earlier decode.
    content = null;
    // The [0] content is optional. When present, the whole OCTET STRING is read into memory, so
    // even this stream class buffers parsed content.
    if (seq.nextIsContextSpecific()) {
      DerInputStream tagged = seq.readContextSpecific();
      content = new ByteArrayInputStream(tagged.readOctetString());
    } else if (seq.nextTag() != -1) {
      throw new CMSParsingException("Invalid EncapsulatedContentInfo");
    }
  }

  public ObjectID getContentType() {
    return contentType;
  }

  public boolean hasContent() {
    return content != null;
  }

  /** Returns the stream of the content, or null if it is detached. */
  public InputStream getContentInputStream() {
    return content;
  }

  public void setBlockSize(int blockSize) {
    this.blockSize = blockSize;
  }

  public int getBlockSize() {
    return blockSize;
  }

  public ASN1Object toASN1Object() throws CMSException {
    // A positive block size makes the SEQUENCE itself indefinite length as well.
    SEQUENCE s = new SEQUENCE(blockSize > 0);
    s.addComponent(contentType);
    // Detached content writes only the content type. Otherwise the content stream is consumed
    // while encoding.
    if (content != null)
      s.addComponent(new CON_SPEC(0, new OCTET_STRING(content, blockSize)));
    return s;
  }

  public String toString(boolean verbose) {
    return "ContentType: " + contentType.getName() + (content == null ? " (no content)" : "");
  }

  public String toString() {
    return toString(false);
  }
}
