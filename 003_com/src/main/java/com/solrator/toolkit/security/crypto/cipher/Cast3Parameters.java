package com.solrator.toolkit.security.crypto.cipher;

import com.solrator.toolkit.security.spec.Cast3ParameterSpec;

import iaik.asn1.ASN1Object;
import iaik.asn1.INTEGER;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.SEQUENCE;
import iaik.security.cipher.SpecParameters;

import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;

/** CAST3 CBC parameters: SEQUENCE { iv OCTET STRING, keyLength INTEGER }, as Cast3ParameterSpec. */
public class Cast3Parameters extends SpecParameters {

  public Cast3Parameters() {
    super(Cast3ParameterSpec.class);
  }

  /**
   * Reads the components by position: the IV at index 0 and the key bit length at index 1, the
   * reverse of the spec constructor's argument order.
   */
  protected AlgorithmParameterSpec decode(ASN1Object obj) {
    return new Cast3ParameterSpec(((BigInteger) obj.getComponentAt(1).getValue()).intValue(),
        (byte[]) obj.getComponentAt(0).getValue());
  }

  protected ASN1Object encode() {
    Cast3ParameterSpec s = (Cast3ParameterSpec) spec;
    SEQUENCE seq = new SEQUENCE();
    // The IV must stay first, since decode reads the components by position.
    seq.addComponent(new OCTET_STRING(s.getIV()));
    seq.addComponent(new INTEGER(s.getKeyBitLength()));
    return seq;
  }
}
