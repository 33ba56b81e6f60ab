package iaik.ixsil.algorithms;

import iaik.ixsil.exceptions.AlgorithmException;
import iaik.ixsil.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** A digest method (SHA-1, SHA-256, SHA-512) over an octet stream. */
public class DigestAlgorithm extends Algorithm {

  public static final String SHA1 = "http://www.w3.org/2000/09/xmldsig#sha1";
  public static final String SHA256 = "http://www.w3.org/2001/04/xmlenc#sha256";
  public static final String SHA512 = "http://www.w3.org/2001/04/xmlenc#sha512";

  private InputStream input;

  public DigestAlgorithm() {
    // The default is SHA-1.
    setURI(uri(SHA1));
  }

  protected String elementName() {
    return "DigestMethod";
  }

  public void setInput(InputStream input) {
    this.input = input;
  }

  /**
   * Maps the URI to the JCA digest name. Unknown URIs raise Algorithm.03, the same code the
   * factory uses for unknown algorithms.
   */
  String jcaName() throws AlgorithmException {
    String u = uri_.toString();
    if (SHA1.equals(u))
      return "SHA-1";
    if (SHA256.equals(u))
      return "SHA-256";
    if (SHA512.equals(u))
      return "SHA-512";
    throw new AlgorithmException("Algorithm.03", new Object[] { u });
  }

  /** Returns the digest of the input. */
  public InputStream digest() throws AlgorithmException {
    // setInput must be called before digest.
    if (input == null)
      throw new AlgorithmException("Algorithm.04");
    try {
      MessageDigest md = MessageDigest.getInstance(jcaName());
      // The whole input is read into memory. The result is the raw digest: 20 bytes for SHA-1, 32
      // for SHA-256, 64 for SHA-512.
      return new ByteArrayInputStream(md.digest(Utils.readFromInputStream(input)));
    } catch (NoSuchAlgorithmException | java.io.IOException ex) {
      throw new AlgorithmException("Algorithm.05", ex);
    }
  }
}
