package iaik.security.cipher;

import java.security.InvalidKeyException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.engines.IDEAEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/** The CMS IDEA key wrap (RFC 3058): the triple DES key wrap algorithm with IDEA. */
public class IDEAKeyWrap extends CmsKeyWrap {

  public IDEAKeyWrap() {
    super(new IDEAEngine(), false);
  }

  CipherParameters keyParameter(byte[] k, AlgorithmParameterSpec params)
      throws InvalidKeyException {
    // IDEA takes exactly 16 byte keys. The length is checked here, before the engine gets the key.
    if (k.length != 16)
      throw new InvalidKeyException("IDEA keys are 16 bytes, not " + k.length);
    return new KeyParameter(k);
  }

  Class parameterSpecClass() {
    // Parameters for this wrap are taken as an IvParameterSpec.
    return IvParameterSpec.class;
  }
}
