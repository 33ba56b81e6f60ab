package iaik.security.ssl;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;

/**
 * Gives the SSL classes their cryptographic engines, from the installed JCA providers.
 */
public class SecurityProvider {

  /** Mode for a cipher that encrypts. */
  public static final int CIPHER_ENCRYPT = Cipher.ENCRYPT_MODE;
  /** Mode for a cipher that decrypts. */
  public static final int CIPHER_DECRYPT = Cipher.DECRYPT_MODE;

  /** The provider in use. */
  private static SecurityProvider provider = new SecurityProvider();

  /** @return the SecurityProvider in use */
  public static SecurityProvider getSecurityProvider() {
    return provider;
  }

  /** @param securityProvider the SecurityProvider to use from now on */
  public static void setSecurityProvider(SecurityProvider securityProvider) {
    // This is a static field with no locking; every later caller in the JVM gets the new provider.
    provider = securityProvider;
  }

  /**
   * Returns a cipher initialized for the given mode and key. "RSA/1/PKCS1Padding" is RSA with
   * PKCS#1 block type 1 padding (signature padding: encrypt with the private key, decrypt with
   * the public key); it is the JCA "RSA/ECB/PKCS1Padding", which pads with block type 1 for a
   * private key.
   * @param algorithm the transformation
   * @param mode CIPHER_ENCRYPT or CIPHER_DECRYPT
   * @param key the key
   * @param params the parameters, may be null
   * @param random the random source, may be null
   * @return the cipher
   */
  public Cipher getCipherPublic(String algorithm, int mode, Key key, AlgorithmParameterSpec params,
                                SecureRandom random) throws GeneralSecurityException {
    // "RSA/1/" is 6 characters, so "RSA/1/PKCS1Padding" becomes "RSA/ECB/PKCS1Padding"; other
    // transformations pass unchanged.
    if (algorithm.startsWith("RSA/1/")) {
      algorithm = "RSA/ECB/" + algorithm.substring(6);
    }
    Cipher cipher = Cipher.getInstance(algorithm);
    // Without a random source, the init that takes none is used, leaving the choice to the cipher.
    if (random == null) {
      cipher.init(mode, key, params);
    } else {
      cipher.init(mode, key, params, random);
    }
    return cipher;
  }
}
