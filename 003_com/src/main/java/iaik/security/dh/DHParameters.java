package iaik.security.dh;

import iaik.asn1.ASN1Object;
import iaik.asn1.INTEGER;
import iaik.asn1.SEQUENCE;
import iaik.security.cipher.SpecParameters;

import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.DHParameterSpec;

/**
 * PKCS#3 DHParameter: SEQUENCE { prime INTEGER, base INTEGER, privateValueLength INTEGER
 * OPTIONAL }, as DHParameterSpec.
 */
public class DHParameters extends SpecParameters {

  public DHParameters() {
    super(DHParameterSpec.class);
  }

  protected AlgorithmParameterSpec decode(ASN1Object obj) {
    // The first two components must hold INTEGER values; any other type ends in
    // ClassCastException.
    BigInteger p = (BigInteger) obj.getComponentAt(0).getValue();
    BigInteger g = (BigInteger) obj.getComponentAt(1).getValue();
    // privateValueLength is read only when a third component exists, and intValue keeps just the
    // low 32 bits of it.
    if (obj.countComponents() > 2)
      return new DHParameterSpec(p, g, ((BigInteger) obj.getComponentAt(2).getValue()).intValue());
    return new DHParameterSpec(p, g);
  }

  protected ASN1Object encode() {
    DHParameterSpec s = (DHParameterSpec) spec;
    SEQUENCE seq = new SEQUENCE();
    seq.addComponent(new INTEGER(s.getP()));
    seq.addComponent(new INTEGER(s.getG()));
    // An L of 0 means no length and is left out, so decoding the result gives DHParameterSpec(p,
    // g) again.
    if (s.getL() > 0)
      seq.addComponent(new INTEGER(s.getL()));
    return seq;
  }
}
