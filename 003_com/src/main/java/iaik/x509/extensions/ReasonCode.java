package iaik.x509.extensions;

import iaik.asn1.ASN1Object;
import iaik.asn1.ENUMERATED;
import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;

import java.math.BigInteger;

/** The ReasonCode CRL entry extension: why a certificate was revoked. */
public class ReasonCode extends V3Extension {

  public static final ObjectID oid = new ObjectID("2.5.29.21", "ReasonCode");

  public static final int unspecified = 0;
  public static final int keyCompromise = 1;
  public static final int cACompromise = 2;
  public static final int affiliationChanged = 3;
  public static final int superseded = 4;
  public static final int cessationOfOperation = 5;
  public static final int certificateHold = 6;
  /**
   * Value 7 has no reason, so it has no constant and shows as "unknown".
   */
  public static final int removeFromCRL = 8;
  public static final int privilegeWithdrawn = 9;
  public static final int aACompromise = 10;

  /**
   * Indexed by code value; entry 7 fills the gap so later codes keep their index.
   */
  private static final String[] names = { "unspecified", "keyCompromise", "cACompromise",
      "affiliationChanged", "superseded", "cessationOfOperation", "certificateHold", "unknown",
      "removeFromCRL", "privilegeWithdrawn", "aACompromise" };

  private int reasonCode;

  public ReasonCode() {
  }

  public ReasonCode(int reasonCode) {
    this.reasonCode = reasonCode;
  }

  public ObjectID getObjectID() {
    return oid;
  }

  public int getReasonCode() {
    return reasonCode;
  }

  public String getReasonCodeName() {
    // Codes outside the table, such as 11 or -1, print as "unknown (11)" or "unknown (-1)".
    return (reasonCode >= 0 && reasonCode < names.length) ? names[reasonCode]
        : "unknown (" + reasonCode + ")";
  }

  public void init(ASN1Object obj) throws X509ExtensionException {
    if (!(obj instanceof ENUMERATED))
      throw new X509ExtensionException("ReasonCode must be ENUMERATED");
    // Any code is kept, including ones with no constant.
    reasonCode = ((BigInteger) obj.getValue()).intValue();
  }

  public ASN1Object toASN1Object() {
    return new ENUMERATED(reasonCode);
  }

  public String toString() {
    return getReasonCodeName();
  }
}
