package iaik.cms;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;

/** A PKCS#1 DigestInfo: digest algorithm and digest value. */
public class DigestInfo {

  private AlgorithmID digestAlgorithm;
  private byte[] digest;

  public DigestInfo(AlgorithmID digestAlgorithm, byte[] digest) {
    this.digestAlgorithm = digestAlgorithm;
    // The array is stored without copying, so later changes to it appear in the encoding.
    this.digest = digest;
  }

  public DigestInfo(byte[] encoding) throws CodingException {
    // Expects SEQUENCE { AlgorithmID, OCTET STRING }. Any components after the second are ignored.
    ASN1Object obj = DerCoder.decode(encoding);
    digestAlgorithm = new AlgorithmID(obj.getComponentAt(0));
    digest = (byte[]) obj.getComponentAt(1).getValue();
  }

  public AlgorithmID getDigestAlgorithm() {
    return digestAlgorithm;
  }

  public byte[] getDigest() {
    return digest;
  }

  public ASN1Object toASN1Object() {
    SEQUENCE s = new SEQUENCE();
    s.addComponent(digestAlgorithm.toASN1Object());
    s.addComponent(new OCTET_STRING(digest));
    return s;
  }

  public byte[] toByteArray() {
    return DerCoder.encode(toASN1Object());
  }
}
