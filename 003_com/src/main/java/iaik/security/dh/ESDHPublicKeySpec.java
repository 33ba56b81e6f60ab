package iaik.security.dh;

import java.math.BigInteger;
import java.security.spec.KeySpec;

/** The public value y and the domain parameters of an ESDH public key. */
public class ESDHPublicKeySpec implements KeySpec {

  private final BigInteger y;
  private final ESDHParameterSpec params;

  public ESDHPublicKeySpec(BigInteger y, BigInteger p, BigInteger g, BigInteger q, BigInteger j,
      byte[] seed, int pgenCounter) {
    this.y = y;
    // The domain parameters are built from their parts here; j and seed may be null and
    // pgenCounter -1 when absent.
    this.params = new ESDHParameterSpec(p, g, q, j, seed, pgenCounter);
  }

  public BigInteger getY() {
    return y;
  }

  public ESDHParameterSpec getParams() {
    return params;
  }
}
