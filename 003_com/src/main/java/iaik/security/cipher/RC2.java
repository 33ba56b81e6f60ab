package iaik.security.cipher;

import java.security.InvalidKeyException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.RC2ParameterSpec;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.engines.RC2Engine;
import org.bouncycastle.crypto.params.RC2Parameters;

/**
 * RC2 (RFC 2268) with 1 to 128 byte keys; the effective key bits come from an RC2ParameterSpec,
 * else (or if it gives 0, as parameters of only an IV do) they are the key's bits. BouncyCastle's
 * engine.
 */
public class RC2 extends BcBlockCipher {

  private int effectiveBits;

  public RC2() {
    super(new RC2Engine(), "RC2");
  }

  CipherParameters keyParameter(byte[] k, AlgorithmParameterSpec params)
      throws InvalidKeyException {
    // RC2 accepts keys of 1 to 128 bytes.
    if (k.length < 1 || k.length > 128)
      throw new InvalidKeyException("RC2 keys are 1 to 128 bytes, not " + k.length);
    // Kept for parameterSpec, so the parameters read back carry the given effective bits, or the
    // key bits; a 16 byte key without a spec gives 128.
    effectiveBits = (params instanceof RC2ParameterSpec)
        ? ((RC2ParameterSpec) params).getEffectiveKeyBits() : k.length * 8;
    // An IV-only spec has 0 effective bits. In that case the key's bits are used.
    return new RC2Parameters(k, (effectiveBits == 0) ? k.length * 8 : effectiveBits);
  }

  Class parameterSpecClass() {
    return RC2ParameterSpec.class;
  }

  AlgorithmParameterSpec parameterSpec(byte[] iv) {
    return new RC2ParameterSpec(effectiveBits, iv);
  }
}
