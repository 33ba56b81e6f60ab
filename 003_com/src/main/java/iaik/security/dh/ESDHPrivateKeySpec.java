package iaik.security.dh;

import java.math.BigInteger;
import java.security.spec.KeySpec;

/** The private value x and the domain parameters of an ESDH private key. */
public class ESDHPrivateKeySpec implements KeySpec {

  private final BigInteger x;
  private final ESDHParameterSpec params;

  public ESDHPrivateKeySpec(BigInteger x, BigInteger p, BigInteger g, BigInteger q, BigInteger j,
      byte[] seed, int pgenCounter) {
    this.x = x;
    // The domain parameters are built from their parts here; j and seed may be null and
    // pgenCounter -1 when absent.
    this.params = new ESDHParameterSpec(p, g, q, j, seed, pgenCounter);
  }

  public BigInteger getX() {
    return x;
  }

  public ESDHParameterSpec getParams() {
    return params;
  }
}
