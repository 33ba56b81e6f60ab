package iaik.pkcs.pkcs7;

import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.SEQUENCE;
import iaik.pkcs.PKCSException;

/** A PKCS#7 ContentInfo around a content stream. */
public class ContentInfoStream {

  private final ContentStream content;

  public ContentInfoStream(ContentStream content) {
    this.content = content;
  }

  public ContentStream getContent() {
    return content;
  }

  public ASN1Object toASN1Object() throws PKCSException {
    // The outer SEQUENCE takes the same block-size flag as the content's own encoding, so both
    // agree.
    SEQUENCE s = new SEQUENCE(content.getBlockSize() > 0);
    s.addComponent(content.getContentType());
    try {
      ASN1Object inner;
      // Content that is neither a CMS SignedDataStream nor an Envelope fails the cast. That
      // ClassCastException is caught below like any encoding error.
      if (content instanceof iaik.cms.SignedDataStream)
        inner = ((iaik.cms.SignedDataStream) content).toASN1Object();
      else
        inner = ((Envelope) content).toASN1Object();
      s.addComponent(new CON_SPEC(0, inner));
    } catch (Exception ex) {
      // Only the message of the cause is kept.
      throw new PKCSException("Cannot encode the content: " + ex.getMessage());
    }
    return s;
  }

  /** The enveloped content types. */
  interface Envelope {
    ASN1Object toASN1Object() throws PKCSException;
  }
}
