package iaik.security.rsa;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * RSA keys (RSAPublicKey, RSAPrivateKey) from and to RSAPublicKeySpec, RSAPrivateCrtKeySpec,
 * X.509 and PKCS#8 encodings.
 */
public class RSAKeyFactory extends KeyFactorySpi {

  protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
    try {
      // A spec that fails to decode gives InvalidKeySpecException; a spec of another type is
      // rejected after the try.
      if (keySpec instanceof RSAPublicKeySpec)
        return new RSAPublicKey((RSAPublicKeySpec) keySpec);
      if (keySpec instanceof X509EncodedKeySpec)
        return new RSAPublicKey(((X509EncodedKeySpec) keySpec).getEncoded());
    } catch (InvalidKeyException ex) {
      throw new InvalidKeySpecException(ex.getMessage());
    }
    throw new InvalidKeySpecException("RSAPublicKeySpec or X509EncodedKeySpec expected");
  }

  protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
    try {
      if (keySpec instanceof RSAPrivateCrtKeySpec)
        return new RSAPrivateKey((RSAPrivateCrtKeySpec) keySpec);
      if (keySpec instanceof PKCS8EncodedKeySpec)
        return new RSAPrivateKey(((PKCS8EncodedKeySpec) keySpec).getEncoded());
    } catch (InvalidKeyException ex) {
      throw new InvalidKeySpecException(ex.getMessage());
    }
    throw new InvalidKeySpecException("RSAPrivateCrtKeySpec or PKCS8EncodedKeySpec expected");
  }

  protected KeySpec engineGetKeySpec(Key key, Class keySpec) throws InvalidKeySpecException {
    if (key instanceof java.security.interfaces.RSAPublicKey) {
      java.security.interfaces.RSAPublicKey k = (java.security.interfaces.RSAPublicKey) key;
      // isAssignableFrom accepts the spec class or any supertype, so KeySpec.class gets an
      // RSAPublicKeySpec; the first match wins.
      if (keySpec.isAssignableFrom(RSAPublicKeySpec.class))
        return new RSAPublicKeySpec(k.getModulus(), k.getPublicExponent());
      if (keySpec.isAssignableFrom(X509EncodedKeySpec.class))
        return new X509EncodedKeySpec(k.getEncoded());
    } else if (key instanceof RSAPrivateCrtKey) {
      RSAPrivateCrtKey k = (RSAPrivateCrtKey) key;
      if (keySpec.isAssignableFrom(RSAPrivateCrtKeySpec.class))
        return new RSAPrivateCrtKeySpec(k.getModulus(), k.getPublicExponent(),
            k.getPrivateExponent(), k.getPrimeP(), k.getPrimeQ(), k.getPrimeExponentP(),
            k.getPrimeExponentQ(), k.getCrtCoefficient());
      if (keySpec.isAssignableFrom(PKCS8EncodedKeySpec.class))
        return new PKCS8EncodedKeySpec(k.getEncoded());
    }
    throw new InvalidKeySpecException("Cannot convert the key to " + keySpec.getName());
  }

  protected Key engineTranslateKey(Key key) throws InvalidKeyException {
    // Keys of this provider are returned as they are.
    if (key instanceof RSAPublicKey || key instanceof RSAPrivateKey)
      return key;
    // Other RSA public keys are rebuilt from modulus and exponent.
    if (key instanceof java.security.interfaces.RSAPublicKey)
      return new RSAPublicKey(((java.security.interfaces.RSAPublicKey) key).getModulus(),
          ((java.security.interfaces.RSAPublicKey) key).getPublicExponent());
    if (key instanceof RSAPrivateCrtKey)
      return new RSAPrivateKey((RSAPrivateCrtKey) key);
    // Private keys without CRT values, and non-RSA keys, cannot be translated.
    throw new InvalidKeyException("No RSA key with CRT values: " + key);
  }
}
