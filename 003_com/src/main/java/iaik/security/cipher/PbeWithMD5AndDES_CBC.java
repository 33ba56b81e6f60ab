package iaik.security.cipher;

import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.generators.PKCS5S1ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * pbeWithMD5AndDES-CBC of PKCS#5 v1.5: DES key and IV are derived from the password (a PBEKey)
 * by PBKDF1 with MD5; DES in CBC mode with PKCS#5 padding.
 */
public class PbeWithMD5AndDES_CBC extends PbeCipher {

  public PbeWithMD5AndDES_CBC() throws NoSuchAlgorithmException, NoSuchPaddingException {
    // 64 key bits plus 64 IV bits make 16 bytes, exactly one MD5 output, which is all PBKDF1 can
    // give.
    super(new DESEngine(), "RAW", 64);
  }

  PBEParametersGenerator generator() {
    return new PKCS5S1ParametersGenerator(new MD5Digest());
  }

  CipherParameters keyParameter(byte[] k, AlgorithmParameterSpec params) {
    // The derived 8 bytes are used as the DES key as they are.
    return new KeyParameter(k);
  }
}
