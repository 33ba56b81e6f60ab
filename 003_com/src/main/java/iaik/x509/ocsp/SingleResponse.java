package iaik.x509.ocsp;

import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.structures.ChoiceOfTime;

import java.util.Date;

/** The status of one certificate in a BasicOCSPResponse. */
public class SingleResponse {

  private CertID certID;
  private CertStatus certStatus;
  private Date thisUpdate;
  private Date nextUpdate;

  public SingleResponse(ASN1Object obj) throws CodingException {
    certID = new CertID(obj.getComponentAt(0));
    certStatus = new CertStatus(obj.getComponentAt(1));
    thisUpdate = new ChoiceOfTime(obj.getComponentAt(2)).getDate();
    // After thisUpdate come the optional [0] nextUpdate and [1] extensions. Only nextUpdate is
    // read, and it stays null when absent.
    for (int i = 3; i < obj.countComponents(); i++) {
      CON_SPEC c = (CON_SPEC) obj.getComponentAt(i);
      if (c.getAsnType().getTag() == 0)
        nextUpdate = new ChoiceOfTime((ASN1Object) c.getValue()).getDate();
    }
  }

  public CertID getCertID() {
    return certID;
  }

  public CertStatus getCertStatus() {
    return certStatus;
  }

  public Date getThisUpdate() {
    return thisUpdate;
  }

  /** Returns the next update time, or null. */
  public Date getNextUpdate() {
    return nextUpdate;
  }

  public String toString() {
    return certID + ": " + certStatus;
  }
}
