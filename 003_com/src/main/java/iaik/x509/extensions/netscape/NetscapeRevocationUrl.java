package iaik.x509.extensions.netscape;

import iaik.asn1.ObjectID;

/** The NetscapeRevocationUrl extension (2.16.840.1.113730.1.3). */
public class NetscapeRevocationUrl extends NetscapeStringExtension {

  /**
   * Decoding and encoding as an IA5String come from NetscapeStringExtension.
   */
  public static final ObjectID oid = new ObjectID("2.16.840.1.113730.1.3", "NetscapeRevocationUrl");

  public NetscapeRevocationUrl() {
  }

  public NetscapeRevocationUrl(String value) {
    super(value);
  }

  public ObjectID getObjectID() {
    return oid;
  }

  /**
   * Null until a value is set.
   */
  public String getRevocationUrl() {
    return value;
  }
}
