package iaik.security.dh;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.security.cipher.SpecParameters;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/** X9.42 DomainParameters as ESDHParameterSpec. */
public class ESDHParameters extends SpecParameters {

  protected AlgorithmParameterSpec toSpec(AlgorithmParameterSpec paramSpec)
      throws InvalidParameterSpecException {
    if (!(paramSpec instanceof ESDHParameterSpec))
      throw new InvalidParameterSpecException("ESDHParameterSpec expected");
    return paramSpec;
  }

  protected AlgorithmParameterSpec decode(ASN1Object obj) throws CodingException {
    return ESDHParameterSpec.decode(obj);
  }

  protected ASN1Object encode() {
    return ((ESDHParameterSpec) spec).toASN1Object();
  }
}
