package iaik.pkcs.pkcs5;

import iaik.security.cipher.SecretKey;
import iaik.security.spec.PBEKeyAndParameterSpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * The key derivation PBKDF2 of PKCS#5 v2.0 with HMAC-SHA1: password bytes, salt, iteration
 * count and derived length come in a PBEKeyAndParameterSpec; BouncyCastle's generator derives.
 */
public class PBKDF2 extends KeyGeneratorSpi {

  private PBEKeyAndParameterSpec spec;

  /**
   * Without a spec there is no password or salt, so init without parameters is refused.
   */
  protected void engineInit(SecureRandom random) {
    throw new IllegalStateException("PBKDF2 needs a PBEKeyAndParameterSpec");
  }

  protected void engineInit(int keysize, SecureRandom random) {
    throw new IllegalStateException("PBKDF2 needs a PBEKeyAndParameterSpec");
  }

  protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
      throws InvalidAlgorithmParameterException {
    if (!(params instanceof PBEKeyAndParameterSpec))
      throw new InvalidAlgorithmParameterException("PBEKeyAndParameterSpec expected");
    spec = (PBEKeyAndParameterSpec) params;
  }

  protected javax.crypto.SecretKey engineGenerateKey() {
    // The spec stays null until engineInit gets a PBEKeyAndParameterSpec.
    if (spec == null)
      throw new IllegalStateException("Key generator not initialized");
    // The digest given here is the hash inside HMAC, so SHA1Digest makes the PRF HMAC-SHA1.
    PKCS5S2ParametersGenerator g = new PKCS5S2ParametersGenerator(new SHA1Digest());
    g.init(spec.getPassword(), spec.getSalt(), spec.getIterationCount());
    // The length is in bytes and the generator takes bits: 16 bytes asks for 128 bits.
    KeyParameter k = (KeyParameter) g.generateDerivedParameters(spec.getDerivedKeyLength() * 8);
    return new SecretKey(k.getKey(), "PBKDF2");
  }
}
