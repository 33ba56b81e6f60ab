package iaik.security.pbe;

import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.PBEParameterSpec;

/**
 * Generates PBE parameters: a random salt (8 bytes unless asked otherwise) and an iteration
 * count (2000 unless asked otherwise).
 */
public class PBEParameterGenerator extends AlgorithmParameterGeneratorSpi {

  private int saltLength = 8;
  private int iterationCount = 2000;
  private SecureRandom random;

  /**
   * The size argument is the salt length in bytes; the iteration count stays as it was.
   */
  protected void engineInit(int saltLength, SecureRandom random) {
    this.saltLength = saltLength;
    this.random = random;
  }

  protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random)
      throws InvalidAlgorithmParameterException {
    if (!(spec instanceof PBEGenParameterSpec))
      throw new InvalidAlgorithmParameterException("PBEGenParameterSpec expected");
    saltLength = ((PBEGenParameterSpec) spec).getSaltLength();
    iterationCount = ((PBEGenParameterSpec) spec).getIterationCount();
    this.random = random;
  }

  protected AlgorithmParameters engineGenerateParameters() {
    byte[] salt = new byte[saltLength];
    (random == null ? new SecureRandom() : random).nextBytes(salt);
    // The anonymous subclass reaches the protected AlgorithmParameters constructor, binding the
    // PBEParameters SPI directly. The provider is looked up by the name "IAIK".
    AlgorithmParameters params = new AlgorithmParameters(new PBEParameters(),
        Security.getProvider("IAIK"), "PBE") {
    };
    try {
      // Every call produces a fresh salt with the current count.
      params.init(new PBEParameterSpec(salt, iterationCount));
    } catch (InvalidParameterSpecException ex) {
      throw new IllegalStateException(ex.getMessage());
    }
    return params;
  }
}
