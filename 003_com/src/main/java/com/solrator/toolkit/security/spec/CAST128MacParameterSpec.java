package com.solrator.toolkit.security.spec;

import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.CodingException;
import iaik.asn1.INTEGER;
import iaik.asn1.SEQUENCE;

import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;

/**
 * The parameters of the CAST-128 MAC (RFC 2144): SEQUENCE { macLength INTEGER, keyLength INTEGER },
 * both in bits.
 */
public class CAST128MacParameterSpec implements AlgorithmParameterSpec, ASN1Type {

  /**
   * Defaults: a 64-bit MAC and a 128-bit key.
   */
  private int macLength = 64;
  private int keyLength = 128;

  public CAST128MacParameterSpec() {
  }

  public CAST128MacParameterSpec(int macLength, int keyLength) {
    this.macLength = macLength;
    this.keyLength = keyLength;
  }

  public int getMacLength() {
    return macLength;
  }

  /** Returns the key length in bits. */
  public int getKeyLength() {
    return keyLength;
  }

  public void decode(ASN1Object obj) throws CodingException {
    // Exactly two INTEGERs are accepted, macLength first. On a mismatch the exception is thrown
    // before either field changes.
    if (!(obj instanceof SEQUENCE) || obj.countComponents() != 2
        || !(obj.getComponentAt(0) instanceof INTEGER) || !(obj.getComponentAt(1) instanceof INTEGER))
      throw new CodingException("CAST-128 MAC parameters expected");
    macLength = ((BigInteger) obj.getComponentAt(0).getValue()).intValue();
    keyLength = ((BigInteger) obj.getComponentAt(1).getValue()).intValue();
  }

  public ASN1Object toASN1Object() {
    SEQUENCE s = new SEQUENCE();
    s.addComponent(new INTEGER(macLength));
    s.addComponent(new INTEGER(keyLength));
    return s;
  }
}
