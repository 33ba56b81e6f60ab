package iaik.x509;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;

/**
 * The base of the X.509 v3 extensions. A subclass declares its OID in a public static field
 * "oid", builds itself from the extension value in init and encodes the value in toASN1Object.
 */
public abstract class V3Extension {

  /**
   * False unless set. Parsed extensions take it from the critical flag of the encoding.
   */
  protected boolean critical;

  public abstract ObjectID getObjectID();

  /** Sets the extension from its value (the content of extnValue). */
  public abstract void init(ASN1Object obj) throws X509ExtensionException;

  /** Returns the value of the extension (encoded into extnValue). */
  public abstract ASN1Object toASN1Object() throws X509ExtensionException;

  public boolean isCritical() {
    return critical;
  }

  public void setCritical(boolean critical) {
    this.critical = critical;
  }

  /**
   * The hash depends only on the OID, so extensions of one type hash alike whatever their value.
   */
  public int hashCode() {
    return getObjectID().hashCode();
  }

  public String toString() {
    return getObjectID().getName() + (critical ? " (critical)" : "");
  }
}
