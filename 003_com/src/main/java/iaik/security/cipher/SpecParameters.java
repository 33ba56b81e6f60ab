package iaik.security.cipher;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * The base of the algorithm parameters kept as a parameter spec and DER encoded through the ASN.1
 * layer; a subclass says which specs it takes and how they are coded.
 */
public abstract class SpecParameters extends AlgorithmParametersSpi {

  /** The parameters. */
  protected AlgorithmParameterSpec spec;

  private final Class specClass;

  /** Parameters kept as a spec of the given class. */
  protected SpecParameters(Class specClass) {
    this.specClass = specClass;
  }

  /** The spec to keep for the given one; an exception for a spec of another kind. */
  protected AlgorithmParameterSpec toSpec(AlgorithmParameterSpec paramSpec)
      throws InvalidParameterSpecException {
    // null is rejected as well, since isInstance is false for null.
    if (!specClass.isInstance(paramSpec))
      throw new InvalidParameterSpecException(specClass.getName() + " expected");
    return paramSpec;
  }

  protected abstract AlgorithmParameterSpec decode(ASN1Object obj) throws CodingException;

  protected abstract ASN1Object encode() throws CodingException;

  protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
    spec = toSpec(paramSpec);
  }

  protected void engineInit(byte[] params) throws IOException {
    try {
      spec = decode(DerCoder.decode(params));
    } catch (CodingException | RuntimeException ex) {
      throw new IOException("Invalid parameters: " + ex.getMessage());
    }
  }

  protected void engineInit(byte[] params, String format) throws IOException {
    // The format is ignored; only DER is read.
    engineInit(params);
  }

  protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec)
      throws InvalidParameterSpecException {
    // A request for a supertype, such as AlgorithmParameterSpec, gets the kept spec itself. Before
    // init the spec is null and every request fails.
    if (!paramSpec.isInstance(spec))
      throw new InvalidParameterSpecException("Cannot convert to " + paramSpec.getName());
    return spec;
  }

  protected byte[] engineGetEncoded() throws IOException {
    try {
      return DerCoder.encode(encode());
    } catch (CodingException ex) {
      throw new IOException(ex.getMessage());
    }
  }

  protected byte[] engineGetEncoded(String format) throws IOException {
    // The format is ignored; only DER is written.
    return engineGetEncoded();
  }

  protected String engineToString() {
    return spec == null ? "not initialized" : spec.toString();
  }
}
