package iaik.x509.extensions.netscape;

import iaik.asn1.ObjectID;

/** The NetscapeComment extension (2.16.840.1.113730.1.13). */
public class NetscapeComment extends NetscapeStringExtension {

  /**
   * Decoding and encoding as an IA5String come from NetscapeStringExtension.
   */
  public static final ObjectID oid = new ObjectID("2.16.840.1.113730.1.13", "NetscapeComment");

  public NetscapeComment() {
  }

  public NetscapeComment(String value) {
    super(value);
  }

  public ObjectID getObjectID() {
    return oid;
  }

  /**
   * Null until a value is set.
   */
  public String getComment() {
    return value;
  }
}
