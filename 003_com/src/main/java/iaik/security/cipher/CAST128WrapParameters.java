package iaik.security.cipher;

import iaik.asn1.ASN1Object;
import iaik.asn1.INTEGER;

import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;

/**
 * The parameters of the CMS CAST-128 key wrap (RFC 2984): the key length INTEGER (bits), as a
 * CAST128ParameterSpec whose IV is not used.
 */
public class CAST128WrapParameters extends SpecParameters {

  public CAST128WrapParameters() {
    super(CAST128ParameterSpec.class);
  }

  protected AlgorithmParameterSpec decode(ASN1Object obj) {
    // The encoding carries only the key length. The 8 byte IV is not part of it, and encode never
    // writes it.
    return new CAST128ParameterSpec(((BigInteger) ((INTEGER) obj).getValue()).intValue(), new byte[8]);
  }

  protected ASN1Object encode() {
    return new INTEGER(((CAST128ParameterSpec) spec).getKeyLength());
  }
}
