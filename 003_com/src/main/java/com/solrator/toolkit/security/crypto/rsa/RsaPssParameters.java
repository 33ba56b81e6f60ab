package com.solrator.toolkit.security.crypto.rsa;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.security.cipher.SpecParameters;

import java.security.spec.AlgorithmParameterSpec;

/** RSASSA-PSS-params (PKCS#1 v2.1) as RsaPssParameterSpec. */
public class RsaPssParameters extends SpecParameters {

  /**
   * The spec class this parameters object takes and gives out.
   */
  public RsaPssParameters() {
    super(RsaPssParameterSpec.class);
  }

  protected AlgorithmParameterSpec decode(ASN1Object obj) throws CodingException {
    RsaPssParameterSpec s = new RsaPssParameterSpec();
    // Fields missing from the encoding take their RFC 4055 defaults.
    s.decode(obj);
    return s;
  }

  protected ASN1Object encode() {
    // Fields equal to their defaults are left out of the encoding.
    return ((RsaPssParameterSpec) spec).toASN1Object();
  }
}
