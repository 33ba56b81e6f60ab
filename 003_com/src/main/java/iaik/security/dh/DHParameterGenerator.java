package iaik.security.dh;

import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/** Generates Diffie-Hellman parameters (p, g); the JDK's SunJCE provider does the work. */
public class DHParameterGenerator extends AlgorithmParameterGeneratorSpi {

  private final AlgorithmParameterGenerator generator;

  public DHParameterGenerator() throws GeneralSecurityException {
    // The constructor throws GeneralSecurityException when SunJCE or its DH parameter generator is
    // missing.
    generator = AlgorithmParameterGenerator.getInstance("DH", "SunJCE");
  }

  protected void engineInit(int size, SecureRandom random) {
    // A null random becomes a fresh SecureRandom before the delegate is initialized.
    generator.init(size, random == null ? new SecureRandom() : random);
  }

  protected void engineInit(AlgorithmParameterSpec genParamSpec, SecureRandom random)
      throws InvalidAlgorithmParameterException {
    generator.init(genParamSpec, random == null ? new SecureRandom() : random);
  }

  protected AlgorithmParameters engineGenerateParameters() {
    // The delegate's AlgorithmParameters object is returned as it is.
    return generator.generateParameters();
  }
}
