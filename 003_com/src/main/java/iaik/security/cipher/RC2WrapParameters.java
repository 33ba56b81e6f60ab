package iaik.security.cipher;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.INTEGER;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.SEQUENCE;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.RC2ParameterSpec;

/**
 * The parameters of the CMS RC2 key wrap (RFC 3217): the RC2ParameterVersion INTEGER of the
 * effective key bits, as an RC2ParameterSpec without IV.
 */
public class RC2WrapParameters extends SpecParameters {

  public RC2WrapParameters() {
    super(RC2ParameterSpec.class);
  }

  protected AlgorithmParameterSpec toSpec(AlgorithmParameterSpec paramSpec)
      throws InvalidParameterSpecException {
    // Any IV is dropped: these parameters hold only the effective key bits.
    return new RC2ParameterSpec(((RC2ParameterSpec) super.toSpec(paramSpec)).getEffectiveKeyBits());
  }

  /** The version is read through the RC2-CBC parameters, with an IV of zeros. */
  protected AlgorithmParameterSpec decode(ASN1Object obj) throws CodingException {
    SEQUENCE s = new SEQUENCE();
    // A non-INTEGER fails the cast, which engineInit reports as IOException.
    s.addComponent((INTEGER) obj);
    s.addComponent(new OCTET_STRING(new byte[8]));
    RC2Parameters p = new RC2Parameters();
    return new RC2ParameterSpec(((RC2ParameterSpec) p.decode(s)).getEffectiveKeyBits());
  }

  protected ASN1Object encode() throws CodingException {
    RC2Parameters p = new RC2Parameters();
    // An 8 byte zero IV completes the spec for the JDK encoder. Component 0 of the result is the
    // version INTEGER, the only part written.
    p.spec = new RC2ParameterSpec(((RC2ParameterSpec) spec).getEffectiveKeyBits(), new byte[8]);
    return p.encode().getComponentAt(0);
  }
}
