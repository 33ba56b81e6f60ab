package iaik.security.cipher;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;

/**
 * RC2-CBC parameters (RFC 2268): SEQUENCE { rc2ParameterVersion INTEGER, iv OCTET STRING }, as
 * RC2ParameterSpec; the JDK's RC2 parameters map effective key bits and versions.
 */
public class RC2Parameters extends SpecParameters {

  /** RC2 parameters of the SunJCE provider. */
  static AlgorithmParameters jdkParameters() throws CodingException {
    // Coding goes through SunJCE's RC2 parameters, which map between effective key bits and the
    // version number. Any failure, including a missing provider, becomes a CodingException.
    try {
      return AlgorithmParameters.getInstance("RC2", "SunJCE");
    } catch (GeneralSecurityException ex) {
      throw new CodingException(ex.getMessage());
    }
  }

  public RC2Parameters() {
    super(RC2ParameterSpec.class);
  }

  protected AlgorithmParameterSpec toSpec(AlgorithmParameterSpec paramSpec)
      throws InvalidParameterSpecException {
    if (paramSpec instanceof RC2ParameterSpec)
      return paramSpec;
    // An IV-only spec is kept with 0 effective bits, which RC2 and RC2KeyWrap take to mean the
    // key's bits.
    if (paramSpec instanceof IvParameterSpec)
      return new RC2ParameterSpec(0, ((IvParameterSpec) paramSpec).getIV());
    throw new InvalidParameterSpecException("RC2ParameterSpec expected");
  }

  protected AlgorithmParameterSpec decode(ASN1Object obj) throws CodingException {
    try {
      AlgorithmParameters p = jdkParameters();
      // The ASN.1 object is DER encoded again so that the JDK class can parse it.
      p.init(DerCoder.encode(obj));
      return p.getParameterSpec(RC2ParameterSpec.class);
    } catch (java.io.IOException | InvalidParameterSpecException ex) {
      throw new CodingException(ex.getMessage());
    }
  }

  protected ASN1Object encode() throws CodingException {
    try {
      AlgorithmParameters p = jdkParameters();
      p.init(spec);
      // The JDK's DER output is decoded back to an ASN.1 object, as encode must return one.
      return DerCoder.decode(p.getEncoded());
    } catch (java.io.IOException | InvalidParameterSpecException ex) {
      throw new CodingException(ex.getMessage());
    }
  }

  protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec)
      throws InvalidParameterSpecException {
    // Needed because an RC2ParameterSpec is not an IvParameterSpec, so the base would refuse this
    // request. The caller gets the IV alone.
    if (paramSpec == IvParameterSpec.class)
      return new IvParameterSpec(((RC2ParameterSpec) spec).getIV());
    return super.engineGetParameterSpec(paramSpec);
  }
}
