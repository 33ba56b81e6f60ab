package iaik.security.cipher;

import java.security.InvalidKeyException;
import java.security.spec.AlgorithmParameterSpec;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * The triple DES (DESede) cipher in ECB or CBC mode, with PKCS#5 or no padding; BouncyCastle's
 * DESede engine does the block operations.
 */
public class TripleDES extends BcBlockCipher {

  public TripleDES() {
    super(new DESedeEngine(), "DESede");
  }

  CipherParameters keyParameter(byte[] k, AlgorithmParameterSpec params)
      throws InvalidKeyException {
    // 16 bytes is two key triple DES, where the third key repeats the first. 24 bytes is three
    // keys.
    if (k.length != 16 && k.length != 24)
      throw new InvalidKeyException("Triple DES keys are 16 or 24 bytes, not " + k.length);
    return new KeyParameter(k);
  }
}
