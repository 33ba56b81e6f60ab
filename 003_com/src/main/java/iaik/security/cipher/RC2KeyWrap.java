package iaik.security.cipher;

import java.security.InvalidKeyException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.RC2ParameterSpec;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.engines.RC2Engine;
import org.bouncycastle.crypto.params.RC2Parameters;

/**
 * The CMS RC2 key wrap (RFC 3217 section 4); the effective key bits come from an
 * RC2ParameterSpec, else (or if it gives 0) they are the key's bits.
 */
public class RC2KeyWrap extends CmsKeyWrap {

  public RC2KeyWrap() {
    super(new RC2Engine(), true);
  }

  CipherParameters keyParameter(byte[] k, AlgorithmParameterSpec params)
      throws InvalidKeyException {
    if (k.length < 1 || k.length > 128)
      throw new InvalidKeyException("RC2 keys are 1 to 128 bytes, not " + k.length);
    // Unlike RC2, nothing is kept between calls. Without a spec, or with 0, the key's bits are
    // used; a 16 byte key gives 128.
    int bits = (params instanceof RC2ParameterSpec) ? ((RC2ParameterSpec) params).getEffectiveKeyBits() : 0;
    return new RC2Parameters(k, (bits == 0) ? k.length * 8 : bits);
  }

  Class parameterSpecClass() {
    return RC2ParameterSpec.class;
  }
}
