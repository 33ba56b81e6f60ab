package com.solrator.toolkit.security.crypto.params;

import com.solrator.toolkit.security.spec.AesKeyWrapParameterSpec;

import iaik.asn1.ASN1Object;
import iaik.asn1.OCTET_STRING;
import iaik.security.cipher.SpecParameters;

import java.security.spec.AlgorithmParameterSpec;

/** The parameters of the AES key wrap: its initial value, encoded as OCTET STRING. */
public class AesKeyWrapParameters extends SpecParameters {

  public AesKeyWrapParameters() {
    super(AesKeyWrapParameterSpec.class);
  }

  protected AlgorithmParameterSpec decode(ASN1Object obj) {
    // The object must be an OCTET STRING; anything else fails the cast with ClassCastException.
    return new AesKeyWrapParameterSpec((byte[]) ((OCTET_STRING) obj).getValue());
  }

  protected ASN1Object encode() {
    return new OCTET_STRING(((AesKeyWrapParameterSpec) spec).getInitialValue());
  }
}
