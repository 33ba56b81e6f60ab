package iaik.security.cipher;

import java.security.InvalidKeyException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/** The CMS triple DES key wrap (RFC 3217 section 3). */
public class TripleDESKeyWrap extends CmsKeyWrap {

  public TripleDESKeyWrap() {
    super(new DESedeEngine(), false);
  }

  CipherParameters keyParameter(byte[] k, AlgorithmParameterSpec params)
      throws InvalidKeyException {
    // 16 bytes is two key triple DES and 24 bytes is three keys; any other length is refused here.
    if (k.length != 16 && k.length != 24)
      throw new InvalidKeyException("Triple DES keys are 16 or 24 bytes, not " + k.length);
    return new KeyParameter(k);
  }

  Class parameterSpecClass() {
    return IvParameterSpec.class;
  }
}
