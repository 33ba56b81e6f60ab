package iaik.x509.extensions;

import iaik.asn1.ASN1Object;
import iaik.asn1.BIT_STRING;
import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;

/**
 * The KeyUsage extension. Usage i of the BIT STRING is the value 1 &lt;&lt; i.
 */
public class KeyUsage extends V3Extension {

  public static final ObjectID oid = new ObjectID("2.5.29.15", "KeyUsage");

  /**
   * Each constant is 1 << i for bit i of the BIT STRING, so they can be ORed together.
   */
  public static final int digitalSignature = 0x0001;
  public static final int nonRepudiation = 0x0002;
  public static final int keyEncipherment = 0x0004;
  public static final int dataEncipherment = 0x0008;
  public static final int keyAgreement = 0x0010;
  public static final int keyCertSign = 0x0020;
  public static final int cRLSign = 0x0040;
  public static final int encipherOnly = 0x0080;
  public static final int decipherOnly = 0x0100;

  /**
   * Indexed by bit position; the order must match the constants.
   */
  private static final String[] names = { "digitalSignature", "nonRepudiation",
      "keyEncipherment", "dataEncipherment", "keyAgreement", "keyCertSign", "cRLSign",
      "encipherOnly", "decipherOnly" };

  private int usage;

  public KeyUsage() {
  }

  public KeyUsage(int usage) {
    this.usage = usage;
  }

  public ObjectID getObjectID() {
    return oid;
  }

  public int get() {
    return usage;
  }

  public void set(int usage) {
    this.usage = usage;
  }

  /**
   * True only when every bit of the mask is set: usage 0x0021 passes for 0x0021 but not 0x0061; a
   * mask of 0 always passes.
   */
  public boolean isSet(int bits) {
    return (usage & bits) == bits;
  }

  /** Returns the usages as booleans, index i for usage 1 &lt;&lt; i. */
  public boolean[] getBooleanArray() {
    boolean[] b = new boolean[9];
    for (int i = 0; i < 9; i++)
      b[i] = (usage & (1 << i)) != 0;
    return b;
  }

  public void init(ASN1Object obj) throws X509ExtensionException {
    if (!(obj instanceof BIT_STRING))
      throw new X509ExtensionException("KeyUsage must be a BIT STRING");
    // Character i of the binary string is bit i: "101" gives 0x0005, digitalSignature |
    // keyEncipherment. Bits past index 8 are dropped.
    String bits = ((BIT_STRING) obj).getBinaryString();
    usage = 0;
    for (int i = 0; i < bits.length() && i < 9; i++)
      if (bits.charAt(i) == '1')
        usage |= 1 << i;
  }

  public ASN1Object toASN1Object() {
    return new BIT_STRING(getBooleanArray());
  }

  public String toString() {
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < names.length; i++)
      if ((usage & (1 << i)) != 0)
        b.append(b.length() == 0 ? "" : " | ").append(names[i]);
    return b.toString();
  }
}
