package iaik.x509.ocsp;

import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.structures.ChoiceOfTime;
import iaik.x509.X509ExtensionException;
import iaik.x509.extensions.ReasonCode;

import java.util.Date;

/** The revocation time and optional reason of a revoked certificate status. */
public class RevokedInfo {

  private Date revocationTime;
  private ReasonCode revocationReason;

  public RevokedInfo(ASN1Object obj) throws CodingException {
    // The time is component 0. The reason is an optional [0] after it.
    revocationTime = new ChoiceOfTime(obj.getComponentAt(0)).getDate();
    if (obj.countComponents() > 1) {
      revocationReason = new ReasonCode();
      try {
        // A reason that fails to initialise is reported as CodingException, so callers see a
        // single decoding exception type.
        revocationReason.init((ASN1Object) ((CON_SPEC) obj.getComponentAt(1)).getValue());
      } catch (X509ExtensionException ex) {
        throw new CodingException(ex.getMessage());
      }
    }
  }

  public Date getRevocationTime() {
    return revocationTime;
  }

  /** Returns the reason, or null if none is given. */
  public ReasonCode getRevocationReason() {
    return revocationReason;
  }

  public String toString() {
    return "revoked at " + revocationTime + (revocationReason != null ? " (" + revocationReason + ")" : "");
  }
}
