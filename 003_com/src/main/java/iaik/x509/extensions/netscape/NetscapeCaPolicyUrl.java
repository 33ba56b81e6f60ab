package iaik.x509.extensions.netscape;

import iaik.asn1.ObjectID;

/** The NetscapeCaPolicyUrl extension (2.16.840.1.113730.1.8). */
public class NetscapeCaPolicyUrl extends NetscapeStringExtension {

  /**
   * Decoding and encoding as an IA5String come from NetscapeStringExtension.
   */
  public static final ObjectID oid = new ObjectID("2.16.840.1.113730.1.8", "NetscapeCaPolicyUrl");

  public NetscapeCaPolicyUrl() {
  }

  public NetscapeCaPolicyUrl(String value) {
    super(value);
  }

  public ObjectID getObjectID() {
    return oid;
  }

  /**
   * Null until a value is set.
   */
  public String getCaPolicyUrl() {
    return value;
  }
}
