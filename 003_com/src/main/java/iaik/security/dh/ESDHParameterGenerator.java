package iaik.security.dh;

import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;

/**
 * Generates X9.42 parameters (p, g, q, j) for ESDH: p and q are found as for DSA by the JDK's
 * SUN provider, g is of order q.
 */
public class ESDHParameterGenerator extends AlgorithmParameterGeneratorSpi {

  private int size = 2048;
  private SecureRandom random;

  protected void engineInit(int size, SecureRandom random) {
    this.size = size;
    this.random = random;
  }

  protected void engineInit(AlgorithmParameterSpec genParamSpec, SecureRandom random)
      throws InvalidAlgorithmParameterException {
    // Parameters are only generated for a size, so every spec is refused.
    throw new InvalidAlgorithmParameterException("ESDH parameters are generated for a size");
  }

  protected AlgorithmParameters engineGenerateParameters() {
    try {
      // p, q and g come from DSA parameters of the SUN provider for the set size, which defaults
      // to 2048.
      AlgorithmParameterGenerator dsa = AlgorithmParameterGenerator.getInstance("DSA", "SUN");
      dsa.init(size, random == null ? new SecureRandom() : random);
      DSAParameterSpec d = dsa.generateParameters().getParameterSpec(DSAParameterSpec.class);
      // This needs ESDH parameters registered under the provider name IAIK; without them the call
      // ends in ProviderException.
      AlgorithmParameters params = AlgorithmParameters.getInstance("ESDH", "IAIK");
      // j = (p-1)/q is exact because q divides p-1. No seed is kept, and the counter -1 marks it
      // absent.
      params.init(new ESDHParameterSpec(d.getP(), d.getG(), d.getQ(),
          d.getP().subtract(BigInteger.ONE).divide(d.getQ()), null, -1));
      return params;
    } catch (GeneralSecurityException ex) {
      throw new ProviderException("Cannot create ESDH parameters: " + ex.getMessage(), ex);
    }
  }
}
