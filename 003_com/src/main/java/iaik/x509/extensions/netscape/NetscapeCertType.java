package iaik.x509.extensions.netscape;

import iaik.asn1.ASN1Object;
import iaik.asn1.BIT_STRING;
import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;

/** The NetscapeCertType extension: the purposes of a certificate, bit i as 1 &lt;&lt; i. */
public class NetscapeCertType extends V3Extension {

  public static final ObjectID oid = new ObjectID("2.16.840.1.113730.1.1", "NetscapeCertType");

  public static final int SSL_CLIENT = 0x01;
  public static final int SSL_SERVER = 0x02;
  public static final int S_MIME = 0x04;
  public static final int OBJECT_SIGNING = 0x08;
  /**
   * Bit 4 (0x10) has no constant here but is still read and written.
   */
  public static final int SSL_CA = 0x20;
  public static final int S_MIME_CA = 0x40;
  public static final int OBJECT_SIGNING_CA = 0x80;

  private int type;

  public NetscapeCertType() {
  }

  public NetscapeCertType(int type) {
    this.type = type;
  }

  public ObjectID getObjectID() {
    return oid;
  }

  public int getCertType() {
    return type;
  }

  /**
   * True only when all bits of the mask are set; a mask of 0 always passes.
   */
  public boolean isSet(int bits) {
    return (type & bits) == bits;
  }

  public void init(ASN1Object obj) throws X509ExtensionException {
    if (!(obj instanceof BIT_STRING))
      throw new X509ExtensionException("NetscapeCertType must be a BIT STRING");
    // Character i of the binary string is bit i: "011" gives 0x06, SSL_SERVER | S_MIME; bits past
    // index 7 are dropped.
    String bits = ((BIT_STRING) obj).getBinaryString();
    type = 0;
    for (int i = 0; i < bits.length() && i < 8; i++)
      if (bits.charAt(i) == '1')
        type |= 1 << i;
  }

  public ASN1Object toASN1Object() {
    // Always eight bits, so bits above 0x80 are not encoded.
    boolean[] b = new boolean[8];
    for (int i = 0; i < 8; i++)
      b[i] = (type & (1 << i)) != 0;
    return new BIT_STRING(b);
  }
}
