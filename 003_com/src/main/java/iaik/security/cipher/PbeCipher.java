package iaik.security.cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * The base of the password based ciphers in CBC mode with PKCS#5 padding whose key and IV a
 * BouncyCastle generator derives from the password and the salt and iteration count of the PBE
 * parameters; the parameters are handled as by PbeWithSHAAnd3_KeyTripleDES_CBC.
 */
abstract class PbeCipher extends PbeWithSHAAnd3_KeyTripleDES_CBC {

  private final String keyFormat;
  private final int keyBits;

  PbeCipher(BlockCipher rawCipher, String keyFormat, int keyBits)
      throws NoSuchAlgorithmException, NoSuchPaddingException {
    this.rawCipher = rawCipher;
    this.keyFormat = keyFormat;
    this.keyBits = keyBits;
  }

  /** The generator of key and IV. */
  abstract PBEParametersGenerator generator();

  /**
   * This is the size of the derived key, not of the password.
   */
  protected int engineGetKeySize(Key key) throws InvalidKeyException {
    return keyBits;
  }

  protected void initCipher(int opmode, Key key, SecureRandom random)
      throws InvalidKeyException, InvalidAlgorithmParameterException {
    // Only PBE keys in the subclass's format pass: "RAW" for MD5 with DES, "RAW_BMP" for the
    // PKCS#12 RC2 cipher.
    if (key == null || !key.getAlgorithm().equals("PBE") || !key.getFormat().equals(keyFormat))
      throw new InvalidKeyException("Must be a PBEKey in " + keyFormat + " format.");
    PBEParameterSpec spec;
    try {
      // Salt and iteration count come from the parameters. If they cannot give a PBEParameterSpec,
      // that is a bad algorithm parameter, not a bad key.
      spec = params.getParameterSpec(PBEParameterSpec.class);
    } catch (InvalidParameterSpecException e) {
      throw new InvalidAlgorithmParameterException(e.getMessage());
    }
    // A fresh generator is made for each init because init sets its password, salt and count.
    PBEParametersGenerator g = generator();
    g.init(key.getEncoded(), spec.getSalt(), spec.getIterationCount());
    // This derives keyBits of key and 64 bits of IV, one 8 byte block of DES or RC2. For example,
    // 40 bits gives a 5 byte key.
    ParametersWithIV kiv = (ParametersWithIV) g.generateDerivedParameters(keyBits, 64);
    initRaw(opmode, ((KeyParameter) kiv.getParameters()).getKey(),
        new IvParameterSpec(kiv.getIV()), random);
  }
}
