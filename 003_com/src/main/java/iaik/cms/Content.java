package iaik.cms;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;

/** A CMS content type held in memory. */
public interface Content {

  ObjectID getContentType();

  /**
   * Parses the content from its ASN.1 form.
   */
  void decode(ASN1Object obj) throws CMSParsingException;

  ASN1Object toASN1Object() throws CMSException;

  String toString(boolean verbose);
}
