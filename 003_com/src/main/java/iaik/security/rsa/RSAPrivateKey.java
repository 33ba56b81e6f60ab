package iaik.security.rsa;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;
import iaik.pkcs.pkcs8.PrivateKeyInfo;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.spec.RSAPrivateCrtKeySpec;

/** An RSA private key with CRT values (PKCS#1 RSAPrivateKey inside a PKCS#8 PrivateKeyInfo). */
public class RSAPrivateKey extends PrivateKeyInfo
    implements java.security.interfaces.RSAPrivateCrtKey {

  private static final long serialVersionUID = 1L;

  /**
   * The order follows the PKCS#1 RSAPrivateKey fields after the version; encode and decode index v
   * by it.
   */
  private BigInteger[] v; // n, e, d, p, q, dp, dq, qinv

  public RSAPrivateKey(BigInteger modulus, BigInteger publicExponent, BigInteger privateExponent,
      BigInteger primeP, BigInteger primeQ, BigInteger primeExponentP, BigInteger primeExponentQ,
      BigInteger crtCoefficient) {
    v = new BigInteger[] { modulus, publicExponent, privateExponent, primeP, primeQ,
        primeExponentP, primeExponentQ, crtCoefficient };
    // A clone, so this key does not hold the shared constant itself.
    private_key_algorithm = (AlgorithmID) AlgorithmID.rsaEncryption.clone();
    createPrivateKeyInfo();
  }

  public RSAPrivateKey(RSAPrivateCrtKeySpec s) {
    this(s.getModulus(), s.getPublicExponent(), s.getPrivateExponent(), s.getPrimeP(),
        s.getPrimeQ(), s.getPrimeExponentP(), s.getPrimeExponentQ(), s.getCrtCoefficient());
  }

  public RSAPrivateKey(java.security.interfaces.RSAPrivateCrtKey k) {
    this(k.getModulus(), k.getPublicExponent(), k.getPrivateExponent(), k.getPrimeP(),
        k.getPrimeQ(), k.getPrimeExponentP(), k.getPrimeExponentQ(), k.getCrtCoefficient());
  }

  public RSAPrivateKey(byte[] encoded) throws InvalidKeyException {
    super(encoded);
  }

  public RSAPrivateKey(ASN1Object obj) throws InvalidKeyException {
    super(obj);
  }

  protected void decode(byte[] privateKey) throws InvalidKeyException {
    try {
      ASN1Object k = DerCoder.decode(privateKey);
      v = new BigInteger[8];
      // Component 0 is the version and is skipped; components 1 to 8 fill v in order.
      for (int i = 0; i < 8; i++)
        v[i] = (BigInteger) k.getComponentAt(i + 1).getValue();
    } catch (CodingException | RuntimeException ex) {
      throw new InvalidKeyException("No RSA private key: " + ex.getMessage());
    }
  }

  protected byte[] encode() {
    SEQUENCE s = new SEQUENCE();
    // Version 0 is the two-prime form of PKCS#1, the only one these eight fields describe.
    s.addComponent(new INTEGER(0));
    for (int i = 0; i < 8; i++)
      s.addComponent(new INTEGER(v[i]));
    return DerCoder.encode(s);
  }

  public BigInteger getModulus() { return v[0]; }
  public BigInteger getPublicExponent() { return v[1]; }
  public BigInteger getPrivateExponent() { return v[2]; }
  public BigInteger getPrimeP() { return v[3]; }
  public BigInteger getPrimeQ() { return v[4]; }
  public BigInteger getPrimeExponentP() { return v[5]; }
  public BigInteger getPrimeExponentQ() { return v[6]; }
  public BigInteger getCrtCoefficient() { return v[7]; }

  public String getAlgorithm() {
    return "RSA";
  }

  public boolean equals(Object o) {
    // Compares modulus and private exponent only, so any RSA private key with the same n and d is
    // equal, CRT or not.
    return (o instanceof java.security.interfaces.RSAPrivateKey)
        && v[0].equals(((java.security.interfaces.RSAPrivateKey) o).getModulus())
        && v[2].equals(((java.security.interfaces.RSAPrivateKey) o).getPrivateExponent());
  }

  public int hashCode() {
    // Uses the modulus only, consistent with equals.
    return v[0].hashCode();
  }
}
