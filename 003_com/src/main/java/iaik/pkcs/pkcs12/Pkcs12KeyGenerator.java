package iaik.pkcs.pkcs12;

import iaik.security.cipher.SecretKey;
import iaik.security.spec.PBEKeyAndParameterSpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.generators.PKCS12ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * The base of the PKCS#12 key derivation generators (PKCS#12 appendix B, SHA-1): the password
 * (BMPString bytes with the two zero bytes at the end), salt, iteration count and derived length
 * come in a PBEKeyAndParameterSpec; BouncyCastle's PKCS12ParametersGenerator derives.
 */
abstract class Pkcs12KeyGenerator extends KeyGeneratorSpi {

  /**
   * The PKCS#12 appendix B ID byte picks the purpose, so one password and salt yield unrelated
   * key, IV and MAC material. These constants only choose the branch below.
   */
  static final int KEY = 1;
  static final int IV = 2;
  static final int MAC = 3;

  private final int id;
  private PBEKeyAndParameterSpec spec;

  Pkcs12KeyGenerator(int id) {
    this.id = id;
  }

  /**
   * Without a PBEKeyAndParameterSpec there is no password, salt or count to derive from, so both
   * init forms that lack parameters refuse.
   */
  protected void engineInit(SecureRandom random) {
    throw new IllegalStateException("PKCS#12 key derivation needs a PBEKeyAndParameterSpec");
  }

  protected void engineInit(int keysize, SecureRandom random) {
    throw new IllegalStateException("PKCS#12 key derivation needs a PBEKeyAndParameterSpec");
  }

  protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
      throws InvalidAlgorithmParameterException {
    if (!(params instanceof PBEKeyAndParameterSpec))
      throw new InvalidAlgorithmParameterException("PBEKeyAndParameterSpec expected");
    spec = (PBEKeyAndParameterSpec) params;
  }

  protected javax.crypto.SecretKey engineGenerateKey() {
    if (spec == null)
      throw new IllegalStateException("Key generator not initialized");
    PKCS12ParametersGenerator g = new PKCS12ParametersGenerator(new SHA1Digest());
    g.init(spec.getPassword(), spec.getSalt(), spec.getIterationCount());
    // The derived length is in bytes and BouncyCastle takes bits: 24 bytes asks for 192.
    int bits = spec.getDerivedKeyLength() * 8;
    byte[] derived;
    // For the IV, BouncyCastle derives an 8-bit key with ID 1 alongside, and only the IV part,
    // derived with ID 2, is returned.
    if (id == KEY)
      derived = ((KeyParameter) g.generateDerivedParameters(bits)).getKey();
    else if (id == IV)
      derived = ((ParametersWithIV) g.generateDerivedParameters(8, bits)).getIV();
    else
      derived = ((KeyParameter) g.generateDerivedMacParameters(bits)).getKey();
    return new SecretKey(derived, "PKCS#12");
  }
}
