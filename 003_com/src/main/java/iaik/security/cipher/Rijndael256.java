package iaik.security.cipher;

import java.security.InvalidKeyException;
import java.security.spec.AlgorithmParameterSpec;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.engines.RijndaelEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/** Rijndael with 256 bit blocks and 128, 192 or 256 bit keys; BouncyCastle's engine. */
public class Rijndael256 extends BcBlockCipher {

  public Rijndael256() {
    super(new RijndaelEngine(256), "Rijndael-256");
  }

  CipherParameters keyParameter(byte[] k, AlgorithmParameterSpec params)
      throws InvalidKeyException {
    // The block is 32 bytes whatever the key size. The key must be 16, 24 or 32 bytes.
    if (k.length != 16 && k.length != 24 && k.length != 32)
      throw new InvalidKeyException("Rijndael keys are 16, 24 or 32 bytes, not " + k.length);
    return new KeyParameter(k);
  }
}
