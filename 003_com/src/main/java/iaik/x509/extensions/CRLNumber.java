package iaik.x509.extensions;

import iaik.asn1.ASN1Object;
import iaik.asn1.INTEGER;
import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;

import java.math.BigInteger;

/** The CRLNumber extension. */
public class CRLNumber extends V3Extension {

  public static final ObjectID oid = new ObjectID("2.5.29.20", "CRLNumber");

  /**
   * Null until set by a constructor or init.
   */
  private BigInteger number;

  public CRLNumber() {
  }

  public CRLNumber(BigInteger number) {
    this.number = number;
  }

  public ObjectID getObjectID() {
    return oid;
  }

  public BigInteger getCRLNumber() {
    return number;
  }

  public void init(ASN1Object obj) throws X509ExtensionException {
    // Any type other than INTEGER is rejected; the name comes from getObjectID(), so subclasses
    // report their own.
    if (!(obj instanceof INTEGER))
      throw new X509ExtensionException(getObjectID().getName() + " must be an INTEGER");
    number = (BigInteger) obj.getValue();
  }

  public ASN1Object toASN1Object() {
    return new INTEGER(number);
  }

  public String toString() {
    // Prints "null" while no number is set.
    return String.valueOf(number);
  }
}
