package com.solrator.toolkit.security.spec;

import iaik.asn1.ASN1Object;
import iaik.asn1.SEQUENCE;

import java.security.spec.AlgorithmParameterSpec;

/**
 * The parameters of RSAES-OAEP key transport (PKCS #1): SHA-1, MGF1 with SHA-1 and an empty
 * label, the defaults of RSAES-OAEP-params.
 */
public class RSAOAEPParameterSpec implements AlgorithmParameterSpec {

  /** Returns the RSAES-OAEP-params; all fields take their defaults, so the SEQUENCE is empty. */
  public ASN1Object getEncoded() {
    return new SEQUENCE();
  }
}
