package iaik.security.rsa;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;
import iaik.x509.PublicKeyInfo;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.spec.RSAPublicKeySpec;

/** An RSA public key (PKCS#1 RSAPublicKey inside a SubjectPublicKeyInfo). */
public class RSAPublicKey extends PublicKeyInfo implements java.security.interfaces.RSAPublicKey {

  private static final long serialVersionUID = 1L;

  /**
   * Set by the constructors or by decode.
   */
  private BigInteger modulus;
  private BigInteger publicExponent;

  public RSAPublicKey(BigInteger modulus, BigInteger publicExponent) {
    this.modulus = modulus;
    this.publicExponent = publicExponent;
    public_key_algorithm = (AlgorithmID) AlgorithmID.rsaEncryption.clone();
    createPublicKeyInfo();
  }

  public RSAPublicKey(RSAPublicKeySpec spec) {
    this(spec.getModulus(), spec.getPublicExponent());
  }

  public RSAPublicKey(byte[] encoded) throws InvalidKeyException {
    super(encoded);
  }

  public RSAPublicKey(ASN1Object obj) throws InvalidKeyException {
    super(obj);
  }

  protected void decode(byte[] subjectPublicKey) throws InvalidKeyException {
    try {
      ASN1Object k = DerCoder.decode(subjectPublicKey);
      // PKCS#1 RSAPublicKey is SEQUENCE { modulus, publicExponent }. Any other shape is reported
      // as InvalidKeyException.
      modulus = (BigInteger) k.getComponentAt(0).getValue();
      publicExponent = (BigInteger) k.getComponentAt(1).getValue();
    } catch (CodingException | RuntimeException ex) {
      throw new InvalidKeyException("No RSA public key: " + ex.getMessage());
    }
  }

  protected byte[] encode() {
    SEQUENCE s = new SEQUENCE();
    s.addComponent(new INTEGER(modulus));
    s.addComponent(new INTEGER(publicExponent));
    return DerCoder.encode(s);
  }

  public BigInteger getModulus() {
    return modulus;
  }

  public BigInteger getPublicExponent() {
    return publicExponent;
  }

  public String getAlgorithm() {
    return "RSA";
  }

  public boolean equals(Object o) {
    // Equal to any RSA public key with the same modulus and exponent, whatever its class.
    return (o instanceof java.security.interfaces.RSAPublicKey)
        && modulus.equals(((java.security.interfaces.RSAPublicKey) o).getModulus())
        && publicExponent.equals(((java.security.interfaces.RSAPublicKey) o).getPublicExponent());
  }

  public int hashCode() {
    // Uses the modulus only, consistent with equals.
    return modulus.hashCode();
  }
}
