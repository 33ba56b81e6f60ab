package iaik.ixsil.algorithms;

import iaik.ixsil.exceptions.AlgorithmException;
import iaik.ixsil.util.Utils;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

/**
 * A signature method (RSA or DSA with SHA-1, RSA with SHA-256) over the canonicalized SignedInfo.
 * DSA signature values are the 40 octets r || s (XML-DSig), not DER.
 */
public class SignatureAlgorithm extends Algorithm {

  public static final String RSA_SHA1 = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
  public static final String DSA_SHA1 = "http://www.w3.org/2000/09/xmldsig#dsa-sha1";
  public static final String RSA_SHA256 = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";

  private InputStream input;

  public SignatureAlgorithm() {
    // The default is RSA-SHA1.
    setURI(uri(RSA_SHA1));
  }

  protected String elementName() {
    return "SignatureMethod";
  }

  public void setInput(InputStream input) {
    this.input = input;
  }

  private Signature instance() throws AlgorithmException {
    String u = uri_.toString();
    // Only the three URIs map to a JCA name. Others raise Algorithm.03.
    String name = RSA_SHA1.equals(u) ? "SHA1withRSA" : DSA_SHA1.equals(u) ? "SHA1withDSA"
        : RSA_SHA256.equals(u) ? "SHA256withRSA" : null;
    if (name == null)
      throw new AlgorithmException("Algorithm.03", new Object[] { u });
    try {
      return Signature.getInstance(name);
    } catch (GeneralSecurityException ex) {
      throw new AlgorithmException("Algorithm.05", ex);
    }
  }

  private boolean dsa() {
    return DSA_SHA1.equals(uri_.toString());
  }

  /** Signs the input with the key and returns the signature value. */
  public byte[] sign(PrivateKey key) throws AlgorithmException {
    try {
      Signature s = instance();
      s.initSign(key);
      s.update(Utils.readFromInputStream(input));
      byte[] sig = s.sign();
      // JCA returns DSA signatures as DER SEQUENCE {r, s}, while XML-DSig wants the fixed 40-octet
      // r || s.
      return dsa() ? fromDer(sig) : sig;
    } catch (GeneralSecurityException | java.io.IOException ex) {
      throw new AlgorithmException("Algorithm.06", ex);
    }
  }

  /** Verifies a signature value over the input. */
  public boolean verify(PublicKey key, byte[] signatureValue) throws AlgorithmException {
    try {
      Signature s = instance();
      s.initVerify(key);
      s.update(Utils.readFromInputStream(input));
      // The 40-octet r || s value is turned back into DER before JCA sees it.
      return s.verify(dsa() ? toDer(signatureValue) : signatureValue);
    } catch (GeneralSecurityException | java.io.IOException ex) {
      throw new AlgorithmException("Algorithm.06", ex);
    }
  }

  /**
   * Each integer is right-aligned in its own 20-byte half.
   */
  private static byte[] fromDer(byte[] der) throws java.io.IOException {
    try {
      iaik.asn1.ASN1Object seq = iaik.asn1.DerCoder.decode(der);
      byte[] out = new byte[40];
      for (int i = 0; i < 2; i++) {
        byte[] v = ((BigInteger) seq.getComponentAt(i).getValue()).toByteArray();
        // toByteArray may add a leading sign byte. For example, a 21-byte r keeps its last 20
        // bytes in out[0..19], and a 19-byte s lands in out[21..39] with out[20] left at zero.
        int n = Math.min(v.length, 20);
        System.arraycopy(v, v.length - n, out, 20 * i + 20 - n, n);
      }
      return out;
    } catch (iaik.asn1.CodingException ex) {
      throw new java.io.IOException(ex.getMessage());
    }
  }

  private static byte[] toDer(byte[] rs) {
    iaik.asn1.SEQUENCE seq = new iaik.asn1.SEQUENCE();
    // Splits the value in half. For 40 octets, r is bytes 0..19 and s is bytes 20..39. Signum 1
    // reads them unsigned, so a high first bit stays positive.
    int half = rs.length / 2;
    seq.addComponent(new iaik.asn1.INTEGER(new BigInteger(1, java.util.Arrays.copyOf(rs, half))));
    seq.addComponent(new iaik.asn1.INTEGER(new BigInteger(1,
        java.util.Arrays.copyOfRange(rs, half, rs.length))));
    return iaik.asn1.DerCoder.encode(seq);
  }
}
