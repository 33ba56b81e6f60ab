package iaik.security.dh;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

/**
 * Diffie-Hellman keys from and to DHPublicKeySpec, DHPrivateKeySpec, X.509 and PKCS#8 encodings;
 * the JDK's SunJCE provider does the work.
 */
public class DHKeyFactory extends KeyFactorySpi {

  private final KeyFactory factory;

  public DHKeyFactory() throws GeneralSecurityException {
    // Accepted specs, keys and errors are those of SunJCE. Construction fails if that provider is
    // not installed.
    factory = KeyFactory.getInstance("DH", "SunJCE");
  }

  protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
    return factory.generatePublic(keySpec);
  }

  protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
    return factory.generatePrivate(keySpec);
  }

  protected KeySpec engineGetKeySpec(Key key, Class keySpec) throws InvalidKeySpecException {
    return factory.getKeySpec(key, keySpec);
  }

  protected Key engineTranslateKey(Key key) throws InvalidKeyException {
    return factory.translateKey(key);
  }
}
