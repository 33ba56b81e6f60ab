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
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.engines.RC2Engine;
import org.bouncycastle.crypto.generators.PKCS12ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.RC2Parameters;

/**
 * pbeWithSHAAnd40BitRC2-CBC of PKCS#12: key (40 bits) and IV are derived from the password
 * (a PBEKeyBMP) by PKCS#12 appendix B with SHA-1; RC2 in CBC mode with PKCS#5 padding. The
 * PBE parameters are handled as by PbeWithSHAAnd3_KeyTripleDES_CBC.
 */
public class PbeWithSHAAnd40BitRC2_CBC extends PbeWithSHAAnd3_KeyTripleDES_CBC {

  public PbeWithSHAAnd40BitRC2_CBC() throws NoSuchAlgorithmException, NoSuchPaddingException {
    rawCipher = new RC2Engine();
  }

  CipherParameters keyParameter(byte[] k, AlgorithmParameterSpec params) {
    return new RC2Parameters(k, k.length * 8);
  }

  protected int engineGetKeySize(Key key) throws InvalidKeyException {
    return 40;
  }

  protected void initCipher(int opmode, Key key, SecureRandom random)
      throws InvalidKeyException, InvalidAlgorithmParameterException {
    if (key == null || !key.getAlgorithm().equals("PBE") || !key.getFormat().equals("RAW_BMP"))
      throw new InvalidKeyException("Must be a PBEKey in RAW_BMP format.");
    PBEParameterSpec spec;
    try {
      spec = (PBEParameterSpec) params.getParameterSpec(PBEParameterSpec.class);
    } catch (InvalidParameterSpecException e) {
      throw new InvalidAlgorithmParameterException(e.getMessage());
    }
    PKCS12ParametersGenerator g = new PKCS12ParametersGenerator(new SHA1Digest());
    g.init(key.getEncoded(), spec.getSalt(), spec.getIterationCount());
    ParametersWithIV kiv = (ParametersWithIV) g.generateDerivedParameters(40, 64);
    initRaw(opmode, ((KeyParameter) kiv.getParameters()).getKey(),
        new IvParameterSpec(kiv.getIV()), random);
  }
}
