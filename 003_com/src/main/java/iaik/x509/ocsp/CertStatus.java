package iaik.x509.ocsp;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;

/** The status of a certificate in an OCSP response: good, revoked or unknown. */
public class CertStatus {

  public static final int good = 0;
  public static final int revoked = 1;
  public static final int unknown = 2;

  private int status;
  private RevokedInfo revokedInfo;
  private UnknownInfo unknownInfo;

  public CertStatus(ASN1Object obj) throws CodingException {
    CON_SPEC c = (CON_SPEC) obj;
    // The CHOICE is told apart by its context tag: 0 is good, 1 is revoked, 2 is unknown. Any
    // other tag is rejected.
    status = c.getAsnType().getTag();
    if (status == revoked) {
      // RevokedInfo is implicitly tagged, so its content must be read as a SEQUENCE before it is
      // parsed.
      c.forceImplicitlyTagged(ASN.SEQUENCE);
      revokedInfo = new RevokedInfo((ASN1Object) c.getValue());
    } else if (status == unknown) {
      unknownInfo = new UnknownInfo();
    } else if (status != good) {
      throw new CodingException("Invalid CertStatus tag " + status);
    }
  }

  public int getCertStatus() {
    return status;
  }

  public RevokedInfo getRevokedInfo() {
    return revokedInfo;
  }

  public UnknownInfo getUnknownInfo() {
    return unknownInfo;
  }

  public String toString() {
    return status == good ? "good" : status == revoked ? revokedInfo.toString() : "unknown";
  }
}
