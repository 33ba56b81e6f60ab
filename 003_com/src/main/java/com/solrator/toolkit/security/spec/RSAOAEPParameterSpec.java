package com.solrator.toolkit.security.spec;

import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;

import java.security.spec.AlgorithmParameterSpec;

/**
 * The parameters of RSAES-OAEP (RFC 8017, A.2.1): RSAES-OAEP-params ::= SEQUENCE { hashAlgorithm
 * [0] DEFAULT sha1, maskGenAlgorithm [1] DEFAULT mgf1SHA1, pSourceAlgorithm [2] DEFAULT
 * pSpecifiedEmpty }. A field left null takes its default and is not encoded.
 */
public class RSAOAEPParameterSpec implements AlgorithmParameterSpec {

  private final AlgorithmID hashAlgorithm;
  private final AlgorithmID maskGenAlgorithm;
  private final AlgorithmID pSourceAlgorithm;

  /** The default parameters (SHA-1, MGF1 with SHA-1, empty label). */
  public RSAOAEPParameterSpec() {
    // All fields are null, so every field takes its default and the encoding is an empty SEQUENCE.
    this(null, null, null);
  }

  public RSAOAEPParameterSpec(AlgorithmID hashAlgorithm, AlgorithmID maskGenAlgorithm,
      AlgorithmID pSourceAlgorithm) {
    this.hashAlgorithm = hashAlgorithm;
    this.maskGenAlgorithm = maskGenAlgorithm;
    this.pSourceAlgorithm = pSourceAlgorithm;
  }

  /** Returns the RSAES-OAEP-params, the parameters of the rsaESOAEP algorithm identifier. */
  public ASN1Object getEncoded() {
    SEQUENCE s = new SEQUENCE();
    // Each present field gets its own context tag, [0], [1] or [2], in that order. Leaving a field
    // out is how DER writes a DEFAULT value.
    if (hashAlgorithm != null)
      s.addComponent(new CON_SPEC(0, hashAlgorithm.toASN1Object()));
    if (maskGenAlgorithm != null)
      s.addComponent(new CON_SPEC(1, maskGenAlgorithm.toASN1Object()));
    if (pSourceAlgorithm != null)
      s.addComponent(new CON_SPEC(2, pSourceAlgorithm.toASN1Object()));
    return s;
  }
}
