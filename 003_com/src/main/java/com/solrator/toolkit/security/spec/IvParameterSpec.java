package com.solrator.toolkit.security.spec;

import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.CodingException;
import iaik.asn1.OCTET_STRING;

/**
 * An initialization vector for the toolkit's block ciphers: a javax.crypto.spec.IvParameterSpec,
 * so every provider's ciphers take it, that also reads and writes its ASN.1 form (an OCTET
 * STRING, the parameters of the CBC and CFB algorithm identifiers).
 */
public class IvParameterSpec extends javax.crypto.spec.IvParameterSpec implements ASN1Type {

  private byte[] iv;

  /** An empty IV, to be filled by decode. */
  public IvParameterSpec() {
    // The superclass takes no null array, so it is given an empty one.
    super(new byte[0]);
    iv = new byte[0];
  }

  public IvParameterSpec(byte[] iv) {
    super(iv);
    this.iv = iv.clone();
  }

  public byte[] getIV() {
    return iv.clone();
  }

  public void decode(ASN1Object obj) throws CodingException {
    if (!(obj instanceof OCTET_STRING))
      throw new CodingException("IV: OCTET STRING expected");
    // Copied, so later changes to the ASN.1 object do not reach the IV.
    iv = ((byte[]) obj.getValue()).clone();
  }

  public ASN1Object toASN1Object() {
    return new OCTET_STRING(iv);
  }
}
