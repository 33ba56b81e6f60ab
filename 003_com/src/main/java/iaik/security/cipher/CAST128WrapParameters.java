package iaik.security.cipher;

import iaik.asn1.ASN1Object;
import iaik.asn1.INTEGER;

import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * The parameters of the CMS CAST-128 key wrap (RFC 2984): the key length INTEGER (bits), as a
 * CAST128ParameterSpec whose IV is not used.
 */
public class CAST128WrapParameters extends SpecParameters {

  protected AlgorithmParameterSpec toSpec(AlgorithmParameterSpec paramSpec)
      throws InvalidParameterSpecException {
    if (!(paramSpec instanceof CAST128ParameterSpec))
      throw new InvalidParameterSpecException("CAST128ParameterSpec expected");
    return paramSpec;
  }

  protected AlgorithmParameterSpec decode(ASN1Object obj) {
    return new CAST128ParameterSpec(((BigInteger) ((INTEGER) obj).getValue()).intValue(), new byte[8]);
  }

  protected ASN1Object encode() {
    return new INTEGER(((CAST128ParameterSpec) spec).getKeyLength());
  }
}
