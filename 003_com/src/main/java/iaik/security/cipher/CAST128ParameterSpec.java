package iaik.security.cipher;

import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.CodingException;
import iaik.asn1.INTEGER;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.SEQUENCE;

import java.math.BigInteger;

import javax.crypto.spec.IvParameterSpec;

/**
 * CAST-128 parameters (RFC 2144): an IV and the key length in bits.
 */
public class CAST128ParameterSpec extends IvParameterSpec implements ASN1Type {

  /**
   * This is the spec's own copy of the IV, replaced by decode. getIV returns it rather than the IV
   * given to the superclass.
   */
  private byte[] iv;
  private int keyLength;

  /** For decoding: an all zero IV and 128 bit keys. */
  public CAST128ParameterSpec() {
    this(128, new byte[8]);
  }

  public CAST128ParameterSpec(byte[] iv) {
    this(128, iv);
  }

  public CAST128ParameterSpec(int keyLength, byte[] iv) {
    super(iv);
    // The array is cloned, so later changes by the caller do not reach the spec.
    this.iv = iv.clone();
    this.keyLength = keyLength;
  }

  /** Decodes the parameters of a CAST5-CBC AlgorithmIdentifier. */
  public CAST128ParameterSpec(ASN1Object obj) throws CodingException {
    this();
    decode(obj);
  }

  public byte[] getIV() {
    return iv.clone();
  }

  public int getKeyLength() {
    return keyLength;
  }

  public void decode(ASN1Object obj) throws CodingException {
    int i = 0;
    // Reset so that an absent IV decodes as the default 8 bytes, not as a previous IV.
    iv = new byte[8];
    // The IV is optional. If the first component is not an OCTET STRING, that component is the key
    // length.
    if (obj.getComponentAt(0) instanceof OCTET_STRING)
      iv = (byte[]) obj.getComponentAt(i++).getValue();
    keyLength = ((BigInteger) obj.getComponentAt(i).getValue()).intValue();
  }

  public ASN1Object toASN1Object() {
    SEQUENCE s = new SEQUENCE();
    // The IV is always written, even when it equals the default.
    s.addComponent(new OCTET_STRING(iv));
    s.addComponent(new INTEGER(keyLength));
    return s;
  }
}
