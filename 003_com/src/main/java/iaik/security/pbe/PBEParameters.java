package iaik.security.pbe;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.SEQUENCE;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.PBEParameterSpec;

/** PBE parameters: salt and iteration count, encoded as SEQUENCE { OCTET STRING, INTEGER }. */
public class PBEParameters extends AlgorithmParametersSpi {

  private byte[] salt;
  private int iterationCount;

  protected void engineInit(AlgorithmParameterSpec spec) throws InvalidParameterSpecException {
    if (!(spec instanceof PBEParameterSpec))
      throw new InvalidParameterSpecException("PBEParameterSpec expected");
    salt = ((PBEParameterSpec) spec).getSalt();
    iterationCount = ((PBEParameterSpec) spec).getIterationCount();
  }

  protected void engineInit(byte[] params) throws IOException {
    try {
      // Expects SEQUENCE { OCTET STRING salt, INTEGER count }. Another shape fails with a cast or
      // index error, reported as IOException.
      ASN1Object obj = DerCoder.decode(params);
      salt = (byte[]) obj.getComponentAt(0).getValue();
      // A count beyond the int range keeps only its low 32 bits.
      iterationCount = ((BigInteger) obj.getComponentAt(1).getValue()).intValue();
    } catch (CodingException | RuntimeException ex) {
      throw new IOException("Invalid PBE parameters: " + ex.getMessage());
    }
  }

  protected void engineInit(byte[] params, String format) throws IOException {
    // The format is ignored; the bytes are always read as DER.
    engineInit(params);
  }

  protected AlgorithmParameterSpec engineGetParameterSpec(Class spec)
      throws InvalidParameterSpecException {
    // Accepts PBEParameterSpec or any supertype of it, such as AlgorithmParameterSpec.
    if (!spec.isAssignableFrom(PBEParameterSpec.class))
      throw new InvalidParameterSpecException("Cannot convert to " + spec.getName());
    return new PBEParameterSpec(salt, iterationCount);
  }

  protected byte[] engineGetEncoded() {
    SEQUENCE s = new SEQUENCE();
    s.addComponent(new OCTET_STRING(salt));
    s.addComponent(new INTEGER(iterationCount));
    return DerCoder.encode(s);
  }

  protected byte[] engineGetEncoded(String format) {
    // Always the DER form, whatever format is asked for.
    return engineGetEncoded();
  }

  protected String engineToString() {
    return "salt: " + iaik.utils.Util.toString(salt) + ", iteration count: " + iterationCount;
  }
}
