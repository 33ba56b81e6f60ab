package com.solrator.toolkit.security.spec;

import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.CodingException;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.SEQUENCE;

import java.security.spec.AlgorithmParameterSpec;

/**
 * The parameters of IDEA in CBC mode: IDEA-CBCPar ::= SEQUENCE { iv OCTET STRING OPTIONAL }.
 */
public class IDEAParameterSpec implements AlgorithmParameterSpec, ASN1Type {

  private byte[] iv;

  /** No IV yet, to be filled by decode. */
  public IDEAParameterSpec() {
  }

  public IDEAParameterSpec(byte[] iv) {
    this.iv = iv.clone();
  }

  public byte[] getIV() {
    return iv != null ? iv.clone() : null;
  }

  public void decode(ASN1Object obj) throws CodingException {
    // Accepts an empty SEQUENCE, or one holding a single OCTET STRING.
    if (!(obj instanceof SEQUENCE) || obj.countComponents() > 1
        || obj.countComponents() == 1 && !(obj.getComponentAt(0) instanceof OCTET_STRING))
      throw new CodingException("IDEA-CBCPar expected");
    // An empty SEQUENCE sets the IV to null.
    iv = obj.countComponents() == 1 ? (byte[]) obj.getComponentAt(0).getValue() : null;
  }

  public ASN1Object toASN1Object() {
    SEQUENCE s = new SEQUENCE();
    // A null IV is written as an empty SEQUENCE, which decode reads back as no IV.
    if (iv != null)
      s.addComponent(new OCTET_STRING(iv));
    return s;
  }
}
