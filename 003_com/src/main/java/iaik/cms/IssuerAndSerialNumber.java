package iaik.cms;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.INTEGER;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.Name;
import iaik.x509.X509Certificate;

import java.math.BigInteger;

/** Identifies a certificate by its issuer name and serial number. */
public class IssuerAndSerialNumber implements CertificateIdentifier {

  private Name issuer;
  private BigInteger serialNumber;

  public IssuerAndSerialNumber(Name issuer, BigInteger serialNumber) {
    this.issuer = issuer;
    this.serialNumber = serialNumber;
  }

  public IssuerAndSerialNumber(X509Certificate cert) {
    // The issuer DN object of the certificate must be a Name, or the cast throws
    // ClassCastException.
    this((Name) cert.getIssuerDN(), cert.getSerialNumber());
  }

  public IssuerAndSerialNumber(ASN1Object obj) throws CodingException {
    // Expects SEQUENCE { Name, INTEGER }.
    issuer = new Name(obj.getComponentAt(0));
    serialNumber = (BigInteger) obj.getComponentAt(1).getValue();
  }

  public Name getIssuer() {
    return issuer;
  }

  public BigInteger getSerialNumber() {
    return serialNumber;
  }

  public boolean identifiesCert(X509Certificate cert) {
    // A match needs both the serial number and the issuer to be equal.
    return serialNumber.equals(cert.getSerialNumber()) && issuer.equals(cert.getIssuerDN());
  }

  public ASN1Object toASN1Object() {
    SEQUENCE s = new SEQUENCE();
    s.addComponent(issuer.toASN1Object());
    s.addComponent(new INTEGER(serialNumber));
    return s;
  }

  public String toString() {
    return "Issuer: " + issuer + ", serial number: " + serialNumber;
  }
}
