package iaik.x509.extensions;

import iaik.asn1.ObjectID;

import java.math.BigInteger;

/** The DeltaCRLIndicator extension: the number of the base CRL. */
public class DeltaCRLIndicator extends CRLNumber {

  /**
   * Parsing and encoding are those of CRLNumber; only the OID differs.
   */
  public static final ObjectID oid = new ObjectID("2.5.29.27", "DeltaCRLIndicator");

  public DeltaCRLIndicator() {
  }

  public DeltaCRLIndicator(BigInteger baseCRLNumber) {
    super(baseCRLNumber);
  }

  public ObjectID getObjectID() {
    return oid;
  }

  /**
   * Reads the same field as getCRLNumber().
   */
  public BigInteger getBaseCRLNumber() {
    return getCRLNumber();
  }
}
