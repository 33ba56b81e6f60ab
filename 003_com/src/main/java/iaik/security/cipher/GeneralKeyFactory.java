package iaik.security.cipher;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The secret key factory of the ciphers whose keys are raw bytes: keys from and to a
 * SecretKeySpec (with its algorithm), a DESKeySpec or a DESedeKeySpec.
 */
public class GeneralKeyFactory extends SecretKeyFactorySpi {

  /**
   * A SecretKeySpec keeps its own algorithm name. A DESKeySpec becomes "DES" and a DESedeKeySpec
   * becomes "DESede". Any other spec is rejected.
   */
  protected javax.crypto.SecretKey engineGenerateSecret(KeySpec keySpec)
      throws InvalidKeySpecException {
    if (keySpec instanceof SecretKeySpec)
      return new SecretKey(((SecretKeySpec) keySpec).getEncoded(),
          ((SecretKeySpec) keySpec).getAlgorithm());
    if (keySpec instanceof DESKeySpec)
      return new SecretKey(((DESKeySpec) keySpec).getKey(), "DES");
    if (keySpec instanceof DESedeKeySpec)
      return new SecretKey(((DESedeKeySpec) keySpec).getKey(), "DESede");
    throw new InvalidKeySpecException("SecretKeySpec, DESKeySpec or DESedeKeySpec expected");
  }

  protected KeySpec engineGetKeySpec(javax.crypto.SecretKey key, Class keySpec)
      throws InvalidKeySpecException {
    byte[] k = key.getEncoded();
    try {
      // isAssignableFrom means that asking for KeySpec, or any other supertype of SecretKeySpec,
      // also returns a SecretKeySpec.
      if (keySpec.isAssignableFrom(SecretKeySpec.class))
        return new SecretKeySpec(k, key.getAlgorithm());
      if (keySpec == DESKeySpec.class)
        return new DESKeySpec(k);
      if (keySpec == DESedeKeySpec.class)
        return new DESedeKeySpec(k);
    } catch (InvalidKeyException ex) {
      // DESKeySpec and DESedeKeySpec throw InvalidKeyException when the key is too short for them.
      // It is reported here as a bad key spec.
      throw new InvalidKeySpecException(ex.getMessage());
    }
    throw new InvalidKeySpecException("Cannot convert to " + keySpec.getName());
  }

  protected javax.crypto.SecretKey engineTranslateKey(javax.crypto.SecretKey key)
      throws InvalidKeyException {
    // A null key, or one without a raw encoding, has no bytes to copy.
    if (key == null || key.getEncoded() == null)
      throw new InvalidKeyException("The key has no raw encoding");
    return new SecretKey(key.getEncoded(), key.getAlgorithm());
  }
}
