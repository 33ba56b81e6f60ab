package iaik.security.cipher;

import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.engines.RC2Engine;
import org.bouncycastle.crypto.generators.PKCS12ParametersGenerator;
import org.bouncycastle.crypto.params.RC2Parameters;

/**
 * pbeWithSHAAnd40BitRC2-CBC of PKCS#12: key (40 bits) and IV are derived from the password
 * (a PBEKeyBMP) by PKCS#12 appendix B with SHA-1; RC2 in CBC mode with PKCS#5 padding.
 */
public class PbeWithSHAAnd40BitRC2_CBC extends PbeCipher {

  public PbeWithSHAAnd40BitRC2_CBC() throws NoSuchAlgorithmException, NoSuchPaddingException {
    // RAW_BMP is the PKCS#12 password form. 40 bits makes the generator derive a 5 byte key.
    super(new RC2Engine(), "RAW_BMP", 40);
  }

  PBEParametersGenerator generator() {
    return new PKCS12ParametersGenerator(new SHA1Digest());
  }

  CipherParameters keyParameter(byte[] k, AlgorithmParameterSpec params) {
    // The effective key bits are the key's own bits: 5 bytes gives 40.
    return new RC2Parameters(k, k.length * 8);
  }
}
