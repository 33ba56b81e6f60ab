package iaik.security.cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.generators.PKCS5S1ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * pbeWithMD5AndDES-CBC of PKCS#5 v1.5: DES key and IV are derived from the password (a PBEKey)
 * by PBKDF1 with MD5; DES in CBC mode with PKCS#5 padding. The PBE parameters are handled as by
 * PbeWithSHAAnd3_KeyTripleDES_CBC.
 */
public class PbeWithMD5AndDES_CBC extends PbeWithSHAAnd3_KeyTripleDES_CBC {

  public PbeWithMD5AndDES_CBC() throws NoSuchAlgorithmException, NoSuchPaddingException {
    rawCipher = new DESEngine();
  }

  CipherParameters keyParameter(byte[] k, AlgorithmParameterSpec params) {
    return new KeyParameter(k);
  }

  protected int engineGetKeySize(Key key) throws InvalidKeyException {
    return 56;
  }

  protected void initCipher(int opmode, Key key, SecureRandom random)
      throws InvalidKeyException, InvalidAlgorithmParameterException {
    if (key == null || !key.getAlgorithm().equals("PBE") || !key.getFormat().equals("RAW"))
      throw new InvalidKeyException("Must be a PBEKey in RAW format.");
    PBEParameterSpec spec;
    try {
      spec = (PBEParameterSpec) params.getParameterSpec(PBEParameterSpec.class);
    } catch (InvalidParameterSpecException e) {
      throw new InvalidAlgorithmParameterException(e.getMessage());
    }
    PKCS5S1ParametersGenerator g = new PKCS5S1ParametersGenerator(new MD5Digest());
    g.init(key.getEncoded(), spec.getSalt(), spec.getIterationCount());
    ParametersWithIV kiv = (ParametersWithIV) g.generateDerivedParameters(64, 64);
    initRaw(opmode, ((KeyParameter) kiv.getParameters()).getKey(),
        new IvParameterSpec(kiv.getIV()), random);
  }
}
