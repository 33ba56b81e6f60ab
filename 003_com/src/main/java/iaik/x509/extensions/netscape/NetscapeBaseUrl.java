package iaik.x509.extensions.netscape;

import iaik.asn1.ObjectID;

/** The NetscapeBaseUrl extension (2.16.840.1.113730.1.2). */
public class NetscapeBaseUrl extends NetscapeStringExtension {

  /**
   * Decoding and encoding as an IA5String come from NetscapeStringExtension.
   */
  public static final ObjectID oid = new ObjectID("2.16.840.1.113730.1.2", "NetscapeBaseUrl");

  public NetscapeBaseUrl() {
  }

  public NetscapeBaseUrl(String value) {
    super(value);
  }

  public ObjectID getObjectID() {
    return oid;
  }

  /**
   * Null until set.
   */
  public String getBaseUrl() {
    return value;
  }
}
