/*
 * Acts as a secret-key factory for password keys: a PBEKeySpec becomes a PBEKey, a PBEKey becomes
 * a PBEKeySpec from its getKey() value, and any other secret key is rebuilt as a PBEKey from its
 * encoded bytes.
 */
package iaik.pkcs.pkcs5;

import iaik.security.cipher.PBEKey;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.PBEKeySpec;

public final class KeyFactory extends SecretKeyFactorySpi {
  protected SecretKey engineGenerateSecret(KeySpec keySpec) 
    throws InvalidKeySpecException
  {
    // Any other spec type is rejected.
    if (keySpec instanceof PBEKeySpec)
      return new PBEKey((PBEKeySpec) keySpec);
    else
      throw new InvalidKeySpecException("Only PBEKeySpec allowed.");
  }

  // lazily resolved PBEKeySpec class
  static Class pbeKeySpecClass;

  protected KeySpec engineGetKeySpec(SecretKey key, Class keySpecClass) 
    throws InvalidKeySpecException
  {
    if (key instanceof PBEKey) {
      if (pbeKeySpecClass == null)
        pbeKeySpecClass = classForName("javax.crypto.spec.PBEKeySpec");
      // Passes when keySpecClass is PBEKeySpec or one of its supertypes, such as KeySpec itself.
      if (pbeKeySpecClass.isAssignableFrom(keySpecClass))
        return new PBEKeySpec(((PBEKey) key).getKey());
      else
        throw new InvalidKeySpecException("Can't convert key to KeySpec.");
    } else
      throw new InvalidKeySpecException("Only PBEKeys can be converted.");
  }

  protected SecretKey engineTranslateKey(SecretKey key)
    throws InvalidKeyException
  {
    if (key != null) {
      // Bytes are decoded with the platform default charset, so results can differ between hosts.
      return new PBEKey((new String(key.getEncoded())).toCharArray());
    } else
      throw new InvalidKeyException("Cannot translate a null key!");
  }

  /**
   * Rethrows a missing class as an Error, so callers handle no checked exception.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
