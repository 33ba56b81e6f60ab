package iaik.security.dsa;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/** Converts between DSA key specs and iaik DSA keys. */
public class DSAKeyFactory extends KeyFactorySpi {

  /**
   * This accepts a DSAPublicKeySpec or an X.509 encoding. An InvalidKeyException from a bad
   * encoding is passed on as InvalidKeySpecException with its message only.
   */
  protected PublicKey engineGeneratePublic(KeySpec spec) throws InvalidKeySpecException {
    try {
      if (spec instanceof DSAPublicKeySpec)
        return new DSAPublicKey((DSAPublicKeySpec) spec);
      if (spec instanceof X509EncodedKeySpec)
        return new DSAPublicKey(((X509EncodedKeySpec) spec).getEncoded());
    } catch (InvalidKeyException ex) {
      throw new InvalidKeySpecException(ex.getMessage());
    }
    throw new InvalidKeySpecException("Only DSAPublicKeySpec and X509EncodedKeySpec allowed");
  }

  /**
   * This accepts a DSAPrivateKeySpec or a PKCS#8 encoding. An InvalidKeyException from a bad
   * encoding is passed on as InvalidKeySpecException with its message only.
   */
  protected PrivateKey engineGeneratePrivate(KeySpec spec) throws InvalidKeySpecException {
    try {
      if (spec instanceof DSAPrivateKeySpec)
        return new DSAPrivateKey((DSAPrivateKeySpec) spec);
      if (spec instanceof PKCS8EncodedKeySpec)
        return new DSAPrivateKey(((PKCS8EncodedKeySpec) spec).getEncoded());
    } catch (InvalidKeyException ex) {
      throw new InvalidKeySpecException(ex.getMessage());
    }
    throw new InvalidKeySpecException("Only DSAPrivateKeySpec and PKCS8EncodedKeySpec allowed");
  }

  protected KeySpec engineGetKeySpec(Key key, Class spec) throws InvalidKeySpecException {
    // DSA keys of any provider are read through the java.security.interfaces view.
    if (key instanceof java.security.interfaces.DSAPublicKey) {
      java.security.interfaces.DSAPublicKey k = (java.security.interfaces.DSAPublicKey) key;
      // isAssignableFrom lets a caller ask for a supertype such as KeySpec. The numeric spec is
      // then returned, because it is checked before the encoded one.
      if (spec.isAssignableFrom(DSAPublicKeySpec.class))
        return new DSAPublicKeySpec(k.getY(), k.getParams().getP(), k.getParams().getQ(),
            k.getParams().getG());
      if (spec.isAssignableFrom(X509EncodedKeySpec.class))
        return new X509EncodedKeySpec(key.getEncoded());
    } else if (key instanceof java.security.interfaces.DSAPrivateKey) {
      java.security.interfaces.DSAPrivateKey k = (java.security.interfaces.DSAPrivateKey) key;
      if (spec.isAssignableFrom(DSAPrivateKeySpec.class))
        return new DSAPrivateKeySpec(k.getX(), k.getParams().getP(), k.getParams().getQ(),
            k.getParams().getG());
      if (spec.isAssignableFrom(PKCS8EncodedKeySpec.class))
        return new PKCS8EncodedKeySpec(key.getEncoded());
    }
    throw new InvalidKeySpecException("Cannot convert " + key + " to " + spec.getName());
  }

  protected Key engineTranslateKey(Key key) throws InvalidKeyException {
    // Keys of this package are returned unchanged; other DSA keys are rebuilt as keys of this
    // package.
    if (key instanceof DSAPublicKey || key instanceof DSAPrivateKey)
      return key;
    if (key instanceof java.security.interfaces.DSAPublicKey)
      return new DSAPublicKey((java.security.interfaces.DSAPublicKey) key);
    if (key instanceof java.security.interfaces.DSAPrivateKey)
      return new DSAPrivateKey((java.security.interfaces.DSAPrivateKey) key);
    throw new InvalidKeyException("Not a DSA key");
  }
}
