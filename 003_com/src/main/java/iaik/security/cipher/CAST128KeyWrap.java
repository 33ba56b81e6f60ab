package iaik.security.cipher;

import java.security.InvalidKeyException;
import java.security.spec.AlgorithmParameterSpec;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.engines.CAST5Engine;
import org.bouncycastle.crypto.params.KeyParameter;

/** The CMS CAST-128 key wrap (RFC 2984): the RC2 key wrap algorithm with CAST-128. */
public class CAST128KeyWrap extends CmsKeyWrap {

  public CAST128KeyWrap() {
    // CAST-128 has the 64 bit blocks CmsKeyWrap needs. true adds the length prefix and random
    // padding.
    super(new CAST5Engine(), true);
  }

  CipherParameters keyParameter(byte[] k, AlgorithmParameterSpec params)
      throws InvalidKeyException {
    // 5 to 16 bytes are 40 to 128 bits. params are not read.
    if (k.length < 5 || k.length > 16)
      throw new InvalidKeyException("CAST-128 keys are 5 to 16 bytes, not " + k.length);
    return new KeyParameter(k);
  }

  Class parameterSpecClass() {
    return CAST128ParameterSpec.class;
  }
}
