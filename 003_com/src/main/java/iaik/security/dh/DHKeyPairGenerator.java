package iaik.security.dh;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/** Generates Diffie-Hellman (PKCS#3) key pairs; the JDK's SunJCE provider does the work. */
public class DHKeyPairGenerator extends KeyPairGeneratorSpi {

  private final KeyPairGenerator generator;

  public DHKeyPairGenerator() throws GeneralSecurityException {
    // The constructor throws GeneralSecurityException when the SunJCE provider or its DH key pair
    // generator is not available.
    generator = KeyPairGenerator.getInstance("DH", "SunJCE");
  }

  public void initialize(int keysize, SecureRandom random) {
    // A null random is replaced by a fresh SecureRandom, so the SunJCE generator is never given
    // null.
    generator.initialize(keysize, random == null ? new SecureRandom() : random);
  }

  public void initialize(AlgorithmParameterSpec spec, SecureRandom random)
      throws InvalidAlgorithmParameterException {
    generator.initialize(spec, random == null ? new SecureRandom() : random);
  }

  public KeyPair generateKeyPair() {
    try {
      return generator.generateKeyPair();
    } catch (RuntimeException ex) {
      // Any runtime failure of the delegate reaches the caller as ProviderException, with the
      // original exception kept as the cause.
      throw new ProviderException("DH key pair generation failed: " + ex.getMessage(), ex);
    }
  }
}
