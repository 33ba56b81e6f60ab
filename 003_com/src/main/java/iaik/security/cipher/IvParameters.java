package iaik.security.cipher;

import iaik.asn1.ASN1Object;
import iaik.asn1.OCTET_STRING;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.IvParameterSpec;

/** The parameters of a cipher that takes an IV only, encoded as OCTET STRING. */
public class IvParameters extends SpecParameters {

  public IvParameters() {
    super(IvParameterSpec.class);
  }

  protected AlgorithmParameterSpec toSpec(AlgorithmParameterSpec paramSpec)
      throws InvalidParameterSpecException {
    // The base has already checked the type. A plain IvParameterSpec is rebuilt from the IV so
    // that no subclass instance is kept.
    return new IvParameterSpec(((IvParameterSpec) super.toSpec(paramSpec)).getIV());
  }

  protected AlgorithmParameterSpec decode(ASN1Object obj) {
    // Anything other than an OCTET STRING fails the cast. engineInit reports that as IOException.
    return new IvParameterSpec((byte[]) ((OCTET_STRING) obj).getValue());
  }

  protected ASN1Object encode() {
    return new OCTET_STRING(((IvParameterSpec) spec).getIV());
  }
}
