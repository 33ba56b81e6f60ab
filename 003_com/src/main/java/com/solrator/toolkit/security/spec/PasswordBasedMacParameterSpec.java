package com.solrator.toolkit.security.spec;

import com.solrator.toolkit.asn1.structures.AlgorithmID;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.INTEGER;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.SEQUENCE;

import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;

/**
 * The parameters of the password-based MAC of CMP (RFC 4210, 5.1.3.1): PBMParameter ::= SEQUENCE
 * { salt OCTET STRING, owf AlgorithmIdentifier, iterationCount INTEGER, mac AlgorithmIdentifier }.
 */
public class PasswordBasedMacParameterSpec implements AlgorithmParameterSpec {

  private final byte[] salt;
  private final AlgorithmID owf;
  private final int iterationCount;
  private final AlgorithmID mac;

  public PasswordBasedMacParameterSpec(byte[] salt, AlgorithmID owf, int iterationCount, AlgorithmID mac) {
    // Only the salt is copied, on the way in and out. The algorithm identifiers are kept as given.
    this.salt = salt.clone();
    this.owf = owf;
    this.iterationCount = iterationCount;
    this.mac = mac;
  }

  /** Reads a PBMParameter. */
  public PasswordBasedMacParameterSpec(ASN1Object obj) throws CodingException {
    // Checks the component count and the types of salt and iterationCount. The two algorithm
    // identifiers are read by AlgorithmID.
    if (obj == null || !(obj instanceof SEQUENCE) || obj.countComponents() != 4
        || !(obj.getComponentAt(0) instanceof OCTET_STRING) || !(obj.getComponentAt(2) instanceof INTEGER))
      throw new CodingException("PBMParameter expected");
    salt = (byte[]) obj.getComponentAt(0).getValue();
    owf = new AlgorithmID(obj.getComponentAt(1));
    iterationCount = ((BigInteger) obj.getComponentAt(2).getValue()).intValue();
    mac = new AlgorithmID(obj.getComponentAt(3));
  }

  public byte[] getSalt() {
    return salt.clone();
  }

  /** The one-way function that derives the key. */
  public AlgorithmID getOwf() {
    return owf;
  }

  public int getIterationCount() {
    return iterationCount;
  }

  public AlgorithmID getMac() {
    return mac;
  }

  public ASN1Object toASN1Object() {
    // Written in PBMParameter order (salt, owf, iterationCount, mac), the order the reading
    // constructor expects.
    SEQUENCE s = new SEQUENCE();
    s.addComponent(new OCTET_STRING(salt));
    s.addComponent(owf.toASN1Object());
    s.addComponent(new INTEGER(iterationCount));
    s.addComponent(mac.toASN1Object());
    return s;
  }
}
