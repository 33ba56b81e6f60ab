package iaik.security.dh;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.security.cipher.SpecParameters;

import java.security.spec.AlgorithmParameterSpec;

/** X9.42 DomainParameters as ESDHParameterSpec. */
public class ESDHParameters extends SpecParameters {

  public ESDHParameters() {
    super(ESDHParameterSpec.class);
  }

  protected AlgorithmParameterSpec decode(ASN1Object obj) throws CodingException {
    // Decoding and encoding both go through ESDHParameterSpec, so reading and writing share one
    // X9.42 layout.
    return ESDHParameterSpec.decode(obj);
  }

  protected ASN1Object encode() {
    return ((ESDHParameterSpec) spec).toASN1Object();
  }
}
