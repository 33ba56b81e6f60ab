package com.solrator.toolkit.security.provider;

import com.solrator.toolkit.security.spec.IDEAParameterSpec;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.security.cipher.SpecParameters;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.IvParameterSpec;

/** IDEA-CBC parameters: SEQUENCE { iv OCTET STRING OPTIONAL }, as IDEAParameterSpec or IV. */
public class IDEAParameters extends SpecParameters {

  public IDEAParameters() {
    super(IDEAParameterSpec.class);
  }

  protected AlgorithmParameterSpec toSpec(AlgorithmParameterSpec paramSpec)
      throws InvalidParameterSpecException {
    // A plain IV is converted to an IDEAParameterSpec, so encode and engineGetParameterSpec can
    // cast spec without checking.
    if (paramSpec instanceof IvParameterSpec)
      return new IDEAParameterSpec(((IvParameterSpec) paramSpec).getIV());
    if (!(paramSpec instanceof IDEAParameterSpec))
      throw new InvalidParameterSpecException("IDEAParameterSpec or IvParameterSpec expected");
    return paramSpec;
  }

  protected AlgorithmParameterSpec decode(ASN1Object obj) throws CodingException {
    IDEAParameterSpec s = new IDEAParameterSpec();
    s.decode(obj);
    return s;
  }

  protected ASN1Object encode() {
    return ((IDEAParameterSpec) spec).toASN1Object();
  }

  protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec)
      throws InvalidParameterSpecException {
    byte[] iv = ((IDEAParameterSpec) spec).getIV();
    // An IvParameterSpec is returned only when an IV is present. Parameters without an IV are left
    // to the base class.
    if (paramSpec == IvParameterSpec.class && iv != null)
      return new IvParameterSpec(iv);
    return super.engineGetParameterSpec(paramSpec);
  }
}
