package iaik.x509.extensions.netscape;

import iaik.asn1.ObjectID;

/** The NetscapeCertRenewalUrl extension (2.16.840.1.113730.1.7). */
public class NetscapeCertRenewalUrl extends NetscapeStringExtension {

  /**
   * Decoding and encoding as an IA5String come from NetscapeStringExtension.
   */
  public static final ObjectID oid = new ObjectID("2.16.840.1.113730.1.7", "NetscapeCertRenewalUrl");

  public NetscapeCertRenewalUrl() {
  }

  public NetscapeCertRenewalUrl(String value) {
    super(value);
  }

  public ObjectID getObjectID() {
    return oid;
  }

  /**
   * Null until a constructor or init sets it.
   */
  public String getCertRenewalUrl() {
    return value;
  }
}
