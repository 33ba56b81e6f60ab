package iaik.ixsil.keyinfo.x509;

import iaik.asn1.structures.Name;
import iaik.utils.RFC2253NameParser;
import iaik.utils.RFC2253NameParserException;

import java.math.BigInteger;

/** The issuer name (RFC 2253 string) and serial number of a certificate. */
public class X509IssuerSerial {

  private final Name issuerName;
  private final BigInteger serialNumber;

  public X509IssuerSerial(String issuerName, BigInteger serialNumber)
      throws RFC2253NameParserException {
    this.issuerName = new RFC2253NameParser(issuerName).parse();
    this.serialNumber = serialNumber;
  }

  public X509IssuerSerial(Name issuerName, BigInteger serialNumber) {
    this.issuerName = issuerName;
    this.serialNumber = serialNumber;
  }

  public Name getIssuerName() {
    return issuerName;
  }

  public String getIssuerNameString() {
    return issuerName.toString();
  }

  public BigInteger getSerialNumber() {
    return serialNumber;
  }
}
