package iaik.security.dh;

import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;
import iaik.asn1.structures.AlgorithmID;
import iaik.x509.PublicKeyInfo;

import java.math.BigInteger;
import java.security.InvalidKeyException;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

/** An ephemeral-static Diffie-Hellman public key (X9.42 dhpublicnumber). */
public class ESDHPublicKey extends PublicKeyInfo implements DHPublicKey {

  private static final long serialVersionUID = 1L;

  private BigInteger y;
  private ESDHParameterSpec params;

  public ESDHPublicKey(BigInteger y, ESDHParameterSpec params) {
    this.y = y;
    this.params = params;
    // The algorithm identifier carries the domain parameters and must be set before
    // createPublicKeyInfo builds the encoding.
    public_key_algorithm = new AlgorithmID(iaik.asn1.ObjectID.Algorithms.dhPublicNumber,
        params.toASN1Object());
    createPublicKeyInfo();
  }

  public ESDHPublicKey(ESDHPublicKeySpec spec) {
    this(spec.getY(), spec.getParams());
  }

  public ESDHPublicKey(byte[] encoded) throws InvalidKeyException {
    super(encoded);
  }

  /**
   * y is read from a DER INTEGER and the domain parameters from the algorithm identifier. Any
   * coding or runtime failure, including absent parameters, becomes InvalidKeyException.
   */
  protected void decode(byte[] subjectPublicKey) throws InvalidKeyException {
    try {
      y = (BigInteger) DerCoder.decode(subjectPublicKey).getValue();
      params = ESDHParameterSpec.decode(public_key_algorithm.getParameter());
    } catch (CodingException | RuntimeException ex) {
      throw new InvalidKeyException("No ESDH public key: " + ex.getMessage());
    }
  }

  protected byte[] encode() {
    // Only y is encoded here; the parameters live in the algorithm identifier.
    return DerCoder.encode(new INTEGER(y));
  }

  public BigInteger getY() {
    return y;
  }

  public DHParameterSpec getParams() {
    return params;
  }

  public String getAlgorithm() {
    return "ESDH";
  }

  /**
   * Parameters are compared with ESDHParameterSpec.equals, so only p and g of them count.
   */
  public boolean equals(Object o) {
    return (o instanceof ESDHPublicKey) && y.equals(((ESDHPublicKey) o).y)
        && params.equals(((ESDHPublicKey) o).params);
  }

  public int hashCode() {
    // Hashing y alone keeps equal keys hashing equally.
    return y.hashCode();
  }
}
