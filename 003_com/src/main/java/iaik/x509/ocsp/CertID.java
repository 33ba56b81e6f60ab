package iaik.x509.ocsp;

import iaik.asn1.ASN1Object;
import iaik.asn1.BIT_STRING;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

/**
 * The CertID of an OCSP request or response: hashes of the issuer's name and key, and the serial
 * number of the certificate.
 */
public class CertID {

  private AlgorithmID hashAlgorithm;
  private byte[] issuerNameHash;
  private byte[] issuerKeyHash;
  private BigInteger serialNumber;

  /**
   * @exception IllegalArgumentException if the issuer certificate is null
   */
  public CertID(AlgorithmID hashAlgorithm, X509Certificate issuer, BigInteger serialNumber)
      throws NoSuchAlgorithmException {
    // Hashes the issuer's encoded subject name and the key bits of its public key. One
    // MessageDigest serves both hashes because digest() resets it.
    if (issuer == null)
      throw new IllegalArgumentException("The issuer certificate is missing");
    this.hashAlgorithm = hashAlgorithm;
    MessageDigest md = hashAlgorithm.getMessageDigestInstance();
    issuerNameHash = md.digest(issuer.getSubjectX500Principal().getEncoded());
    try {
      // Only the subjectPublicKey BIT STRING (component 1 of SubjectPublicKeyInfo) is hashed, not
      // the algorithm identifier, as the OCSP issuerKeyHash is defined.
      ASN1Object spki = DerCoder.decode(issuer.getPublicKey().getEncoded());
      issuerKeyHash = md.digest((byte[]) ((BIT_STRING) spki.getComponentAt(1)).getValue());
    } catch (CodingException ex) {
      throw new IllegalArgumentException("Invalid issuer public key: " + ex.getMessage());
    }
    this.serialNumber = serialNumber;
  }

  /**
   * Reads the four components by position: hash algorithm, name hash, key hash, serial number.
   */
  public CertID(ASN1Object obj) throws CodingException {
    hashAlgorithm = new AlgorithmID(obj.getComponentAt(0));
    issuerNameHash = (byte[]) obj.getComponentAt(1).getValue();
    issuerKeyHash = (byte[]) obj.getComponentAt(2).getValue();
    serialNumber = (BigInteger) obj.getComponentAt(3).getValue();
  }

  public AlgorithmID getHashAlgorithm() {
    return hashAlgorithm;
  }

  public byte[] getIssuerNameHash() {
    return issuerNameHash;
  }

  public byte[] getIssuerKeyHash() {
    return issuerKeyHash;
  }

  public BigInteger getSerialNumber() {
    return serialNumber;
  }

  public ASN1Object toASN1Object() {
    SEQUENCE s = new SEQUENCE();
    s.addComponent(hashAlgorithm.toASN1Object());
    s.addComponent(new OCTET_STRING(issuerNameHash));
    s.addComponent(new OCTET_STRING(issuerKeyHash));
    s.addComponent(new INTEGER(serialNumber));
    return s;
  }

  /**
   * All four fields must match, with the hash arrays compared by content. CertIDs for the same
   * certificate under different hash algorithms are unequal.
   */
  public boolean equals(Object o) {
    if (!(o instanceof CertID))
      return false;
    CertID c = (CertID) o;
    return hashAlgorithm.equals(c.hashAlgorithm) && Arrays.equals(issuerNameHash, c.issuerNameHash)
        && Arrays.equals(issuerKeyHash, c.issuerKeyHash) && serialNumber.equals(c.serialNumber);
  }

  /**
   * Uses only fields that equals() also compares, so equal CertIDs always get the same hash code.
   */
  public int hashCode() {
    return serialNumber.hashCode() ^ Arrays.hashCode(issuerKeyHash);
  }

  public String toString() {
    return "CertID: serial " + serialNumber + " (" + hashAlgorithm.getName() + ")";
  }
}
