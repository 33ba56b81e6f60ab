package com.solrator.toolkit.security.spec;

import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.CodingException;
import iaik.asn1.INTEGER;

import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;

/**
 * The parameter of the block cipher MACs (DES, triple DES, CAST-128): the length of the MAC in
 * bits, an INTEGER; 64 (the whole last block) unless given.
 */
public class MacParameterSpec implements AlgorithmParameterSpec, ASN1Type {

  private int macLength;

  public MacParameterSpec() {
    // 64 bits, the whole last block of a 64-bit block cipher.
    this(64);
  }

  public MacParameterSpec(int macLength) {
    this.macLength = macLength;
  }

  public int getMacLength() {
    return macLength;
  }

  public void decode(ASN1Object obj) throws CodingException {
    // A wrong type throws before macLength changes.
    if (!(obj instanceof INTEGER))
      throw new CodingException("MAC parameters: INTEGER expected");
    macLength = ((BigInteger) obj.getValue()).intValue();
  }

  public ASN1Object toASN1Object() {
    return new INTEGER(macLength);
  }
}
