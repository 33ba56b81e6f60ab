package iaik.security.dh;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyAgreement;
import javax.crypto.KeyAgreementSpi;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;

/** The Diffie-Hellman key agreement (PKCS#3); the JDK's SunJCE provider does the work. */
public class DHKeyAgreement extends KeyAgreementSpi {

  private final KeyAgreement agreement;

  public DHKeyAgreement() throws GeneralSecurityException {
    // All work goes to SunJCE's DH agreement. Construction fails with GeneralSecurityException if
    // that provider is not installed.
    agreement = KeyAgreement.getInstance("DH", "SunJCE");
  }

  protected void engineInit(Key key, SecureRandom random) throws InvalidKeyException {
    // A null random is replaced with a new SecureRandom before the call is passed on.
    agreement.init(key, random == null ? new SecureRandom() : random);
  }

  protected void engineInit(Key key, AlgorithmParameterSpec params, SecureRandom random)
      throws InvalidKeyException, InvalidAlgorithmParameterException {
    agreement.init(key, params, random == null ? new SecureRandom() : random);
  }

  protected Key engineDoPhase(Key key, boolean lastPhase)
      throws InvalidKeyException, IllegalStateException {
    return agreement.doPhase(key, lastPhase);
  }

  protected byte[] engineGenerateSecret() throws IllegalStateException {
    return agreement.generateSecret();
  }

  protected int engineGenerateSecret(byte[] sharedSecret, int offset)
      throws IllegalStateException, ShortBufferException {
    return agreement.generateSecret(sharedSecret, offset);
  }

  protected SecretKey engineGenerateSecret(String algorithm)
      throws IllegalStateException, NoSuchAlgorithmException, InvalidKeyException {
    return agreement.generateSecret(algorithm);
  }
}
