package com.solrator.toolkit.security.provider;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.KeySpec;

/**
 * ECDSA keys (ECDSAPublicKey, ECDSAPrivateKey) from and to ECPublicKeySpec, ECPrivateKeySpec,
 * X.509 and PKCS#8 encodings; the JDK's SunEC provider reads and writes the specs.
 */
public final class ECDSAKeyFactory extends KeyFactorySpi {

  private final KeyFactory ec;

  public ECDSAKeyFactory() throws GeneralSecurityException {
    // Bound to SunEC, so this factory cannot be created without that provider.
    ec = KeyFactory.getInstance("EC", "SunEC");
  }

  protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
    return new ECDSAPublicKey((ECPublicKey) ec.generatePublic(keySpec));
  }

  protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
    try {
      return new ECDSAPrivateKey((ECPrivateKey) ec.generatePrivate(keySpec));
    } catch (InvalidKeyException e) {
      throw new InvalidKeySpecException(e.getMessage());
    }
  }

  /** The JDK's EC key of the same values (it takes no key named ECDSA). */
  static Key toEc(Key key) throws InvalidKeyException {
    // A new factory on each call, since this method is static and cannot use the factory field.
    try {
      KeyFactory ec = KeyFactory.getInstance("EC", "SunEC");
      // The key is rebuilt from its values, so any ECPublicKey, including an ECDSAPublicKey, comes
      // out as a SunEC key.
      if (key instanceof ECPublicKey)
        return ec.generatePublic(new ECPublicKeySpec(((ECPublicKey) key).getW(),
            ((ECPublicKey) key).getParams()));
      if (key instanceof ECPrivateKey)
        return ec.generatePrivate(new ECPrivateKeySpec(((ECPrivateKey) key).getS(),
            ((ECPrivateKey) key).getParams()));
    } catch (GeneralSecurityException e) {
      throw new InvalidKeyException(e.getMessage());
    }
    // Reached only for keys that are neither EC public nor EC private keys.
    throw new InvalidKeyException("No EC key: " + key);
  }

  protected KeySpec engineGetKeySpec(Key key, Class keySpec) throws InvalidKeySpecException {
    try {
      // The key is converted first, so only the spec classes SunEC supports are available.
      return ec.getKeySpec(toEc(key), keySpec);
    } catch (InvalidKeyException e) {
      throw new InvalidKeySpecException(e.getMessage());
    }
  }

  protected Key engineTranslateKey(Key key) throws InvalidKeyException {
    // Keys of this provider are returned as they are.
    if (key instanceof ECDSAPublicKey || key instanceof ECDSAPrivateKey)
      return key;
    Key k = toEc(key);
    // toEc returns only an EC public or EC private key, so the other branch is always a private
    // key.
    return (k instanceof ECPublicKey) ? new ECDSAPublicKey((ECPublicKey) k)
        : new ECDSAPrivateKey((ECPrivateKey) k);
  }
}
