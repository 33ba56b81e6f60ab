package iaik.cms;

import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.DerInputStream;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/** The EncapsulatedContentInfo of CMS with the content held in memory. */
public class EncapsulatedContentInfo extends EncapsulatedContentInfoStream {

  private byte[] data;

  public EncapsulatedContentInfo(byte[] content, ObjectID contentType) {
    this.data = content;
    this.contentType = contentType;
    // A stream over the same bytes is also set, so the inherited hasContent and
    // getContentInputStream see the content too.
    this.content = (content == null) ? null : new ByteArrayInputStream(content);
  }

  public EncapsulatedContentInfo(ObjectID contentType) {
    super(contentType);
  }

  public EncapsulatedContentInfo(DerInputStream is) throws CMSParsingException, IOException {
    decode(is);
    // The parsed content is read fully into memory.
    if (content != null)
      data = Utils.readStream(content);
  }

  /** Returns the content, or null if it is detached. */
  public byte[] getContent() {
    return data;
  }

  public boolean hasContent() {
    return data != null;
  }

  public ASN1Object toASN1Object() throws CMSException {
    // Detached content uses the base encoding, which leaves out the [0] component.
    if (data == null)
      return super.toASN1Object();
    SEQUENCE s = new SEQUENCE(blockSize > 0);
    s.addComponent(contentType);
    // A positive block size gives the constructed, indefinite length OCTET STRING. Otherwise a
    // single primitive one is written.
    OCTET_STRING o = (blockSize > 0) ? new OCTET_STRING(new ByteArrayInputStream(data), blockSize)
        : new OCTET_STRING(data);
    s.addComponent(new CON_SPEC(0, o));
    return s;
  }

  public String toString(boolean verbose) {
    return "ContentType: " + contentType.getName()
        + (data == null ? " (no content)" : ", " + data.length + " content bytes");
  }
}
