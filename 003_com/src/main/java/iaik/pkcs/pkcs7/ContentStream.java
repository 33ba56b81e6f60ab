package iaik.pkcs.pkcs7;

import iaik.asn1.ObjectID;

/** A PKCS#7 content type processed as a stream. */
public interface ContentStream {

  ObjectID getContentType();

  /**
   * The implementations here treat zero or less as blockwise encoding switched off.
   */
  void setBlockSize(int blockSize);

  int getBlockSize();
}
