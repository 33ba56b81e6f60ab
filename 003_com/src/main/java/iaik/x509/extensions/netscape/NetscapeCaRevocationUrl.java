package iaik.x509.extensions.netscape;

import iaik.asn1.ObjectID;

/** The NetscapeCaRevocationUrl extension (2.16.840.1.113730.1.4). */
public class NetscapeCaRevocationUrl extends NetscapeStringExtension {

  /**
   * Decoding and encoding as an IA5String come from NetscapeStringExtension.
   */
  public static final ObjectID oid = new ObjectID("2.16.840.1.113730.1.4", "NetscapeCaRevocationUrl");

  public NetscapeCaRevocationUrl() {
  }

  public NetscapeCaRevocationUrl(String value) {
    super(value);
  }

  public ObjectID getObjectID() {
    return oid;
  }

  /**
   * Null until a constructor or init sets it.
   */
  public String getCaRevocationUrl() {
    return value;
  }
}
