package iaik.security.cipher;

import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.IvParameterSpec;

/**
 * CAST-128 CBC parameters (RFC 2144): SEQUENCE { iv OCTET STRING DEFAULT 0, keyLength INTEGER },
 * as CAST128ParameterSpec (an IvParameterSpec).
 */
public class CAST128Parameters extends AlgorithmParametersSpi {

  private CAST128ParameterSpec spec;

  protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
    if (paramSpec instanceof CAST128ParameterSpec)
      spec = (CAST128ParameterSpec) paramSpec;
    else if (paramSpec instanceof IvParameterSpec)
      spec = new CAST128ParameterSpec(((IvParameterSpec) paramSpec).getIV());
    else
      throw new InvalidParameterSpecException("CAST128ParameterSpec or IvParameterSpec expected");
  }

  protected void engineInit(byte[] params) throws IOException {
    try {
      spec = new CAST128ParameterSpec(DerCoder.decode(params));
    } catch (CodingException | RuntimeException ex) {
      throw new IOException("Invalid CAST-128 parameters: " + ex.getMessage());
    }
  }

  protected void engineInit(byte[] params, String format) throws IOException {
    // The format is ignored, and only DER is read.
    engineInit(params);
  }

  protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec)
      throws InvalidParameterSpecException {
    // isAssignableFrom lets callers ask for IvParameterSpec or AlgorithmParameterSpec and get this
    // same spec.
    if (!paramSpec.isAssignableFrom(CAST128ParameterSpec.class))
      throw new InvalidParameterSpecException("Cannot convert to " + paramSpec.getName());
    // The stored spec itself is returned, not a copy.
    return spec;
  }

  protected byte[] engineGetEncoded() {
    return DerCoder.encode(spec.toASN1Object());
  }

  protected byte[] engineGetEncoded(String format) {
    return engineGetEncoded();
  }

  protected String engineToString() {
    return "CAST-128 key length: " + spec.getKeyLength() + ", iv: " + iaik.utils.Util.toString(spec.getIV());
  }
}
