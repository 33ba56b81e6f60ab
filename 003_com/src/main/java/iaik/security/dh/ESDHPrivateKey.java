package iaik.security.dh;

import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;
import iaik.asn1.structures.AlgorithmID;
import iaik.pkcs.pkcs8.PrivateKeyInfo;

import java.math.BigInteger;
import java.security.InvalidKeyException;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.spec.DHParameterSpec;

/** An ephemeral-static Diffie-Hellman private key (X9.42 dhpublicnumber). */
public class ESDHPrivateKey extends PrivateKeyInfo implements DHPrivateKey {

  private static final long serialVersionUID = 1L;

  private BigInteger x;
  private ESDHParameterSpec params;

  public ESDHPrivateKey(BigInteger x, ESDHParameterSpec params) {
    this.x = x;
    this.params = params;
    // The algorithm identifier carries the domain parameters and must be set before
    // createPrivateKeyInfo builds the encoding.
    private_key_algorithm = new AlgorithmID(iaik.asn1.ObjectID.Algorithms.dhPublicNumber,
        params.toASN1Object());
    createPrivateKeyInfo();
  }

  public ESDHPrivateKey(ESDHPrivateKeySpec spec) {
    this(spec.getX(), spec.getParams());
  }

  public ESDHPrivateKey(byte[] encoded) throws InvalidKeyException {
    super(encoded);
  }

  /**
   * x is read from a DER INTEGER and the domain parameters from the algorithm identifier. Any
   * coding or runtime failure, including absent parameters, becomes InvalidKeyException without
   * its cause.
   */
  protected void decode(byte[] privateKey) throws InvalidKeyException {
    try {
      x = (BigInteger) DerCoder.decode(privateKey).getValue();
      params = ESDHParameterSpec.decode(private_key_algorithm.getParameter());
    } catch (CodingException | RuntimeException ex) {
      throw new InvalidKeyException("No ESDH private key: " + ex.getMessage());
    }
  }

  protected byte[] encode() {
    // Only x is encoded here; the parameters live in the algorithm identifier.
    return DerCoder.encode(new INTEGER(x));
  }

  public BigInteger getX() {
    return x;
  }

  public DHParameterSpec getParams() {
    return params;
  }

  public String getAlgorithm() {
    return "ESDH";
  }
}
