package iaik.security.dh;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.SecureRandom;
import java.security.interfaces.DSAParams;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Generates ESDH key pairs. Without given parameters, X9.42 domain parameters of the requested
 * size are taken from the JDK's DSA parameters (a prime p, a prime q dividing p-1, and g of
 * order q).
 */
public class ESDHKeyPairGenerator extends KeyPairGeneratorSpi {

  private ESDHParameterSpec params;
  private int keysize = 2048;
  private SecureRandom random;

  public void initialize(int keysize, SecureRandom random) {
    this.keysize = keysize;
    // Clearing any given parameters makes generateKeyPair create fresh ones of this size.
    this.params = null;
    this.random = random;
  }

  public void initialize(AlgorithmParameterSpec spec, SecureRandom random)
      throws InvalidAlgorithmParameterException {
    if (!(spec instanceof ESDHParameterSpec))
      throw new InvalidAlgorithmParameterException("ESDHParameterSpec expected");
    this.params = (ESDHParameterSpec) spec;
    this.random = random;
  }

  public KeyPair generateKeyPair() {
    if (random == null)
      random = new SecureRandom();
    // Parameters are created once and kept, so every later pair from this generator shares the
    // same p, q and g.
    if (params == null) {
      try {
        KeyPairGenerator g = KeyPairGenerator.getInstance("DSA", "SUN");
        g.initialize(keysize, random);
        DSAParams d = ((java.security.interfaces.DSAPublicKey) g.generateKeyPair().getPublic())
            .getParams();
        // The cofactor j is (p-1)/q; for example p = 23 and q = 11 give j = 2. No seed is kept,
        // and the counter -1 marks it absent.
        params = new ESDHParameterSpec(d.getP(), d.getG(), d.getQ(),
            d.getP().subtract(BigInteger.ONE).divide(d.getQ()), null, -1);
      } catch (Exception ex) {
        throw new IllegalStateException("Cannot create ESDH parameters: " + ex);
      }
    }
    BigInteger q = params.getQ();
    BigInteger x;
    // x has the bit length of q and is drawn again until 1 < x < q-1 holds.
    do {
      x = new BigInteger(q.bitLength(), random);
    } while (x.compareTo(BigInteger.ONE) <= 0 || x.compareTo(q.subtract(BigInteger.ONE)) >= 0);
    // The public value is y = g^x mod p.
    BigInteger y = params.getG().modPow(x, params.getP());
    return new KeyPair(new ESDHPublicKey(y, params), new ESDHPrivateKey(x, params));
  }
}
