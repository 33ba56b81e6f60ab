package iaik.pkcs.pkcs12;

import iaik.security.cipher.PBEKeyBMP;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.PBEKeySpec;

/** Makes PKCS#12 password keys (PBEKeyBMP) from PBEKeySpecs. */
public final class KeyFactory extends SecretKeyFactorySpi {

  protected SecretKey engineGenerateSecret(KeySpec spec) throws InvalidKeySpecException {
    if (!(spec instanceof PBEKeySpec))
      throw new InvalidKeySpecException("Only PBEKeySpec allowed");
    // PBEKeyBMP holds the password in the form PKCS#12 uses, as a BMPString.
    return new PBEKeyBMP((PBEKeySpec) spec);
  }

  protected KeySpec engineGetKeySpec(SecretKey key, Class spec) throws InvalidKeySpecException {
    // Only PBEKeySpec or a supertype of it can be returned; the password is all the spec carries.
    if (key instanceof PBEKeyBMP && spec.isAssignableFrom(PBEKeySpec.class))
      return new PBEKeySpec(((PBEKeyBMP) key).getKey());
    throw new InvalidKeySpecException("Cannot convert " + key + " to " + spec.getName());
  }

  protected SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException {
    // Keys from other factories are never converted.
    if (key instanceof PBEKeyBMP)
      return key;
    throw new InvalidKeyException("Only PBEKeyBMP keys can be translated");
  }
}
