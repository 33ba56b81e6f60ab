package iaik.cms;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;

import java.io.IOException;
import java.io.InputStream;

/** A CMS content type processed as a stream. */
public interface ContentStream {

  ObjectID getContentType();

  void decode(InputStream is) throws IOException, CMSParsingException;

  ASN1Object toASN1Object() throws CMSException;

  /**
   * In the stream classes here, a positive value selects the constructed, indefinite length
   * encoding.
   */
  void setBlockSize(int blockSize);

  int getBlockSize();

  String toString(boolean verbose);
}
