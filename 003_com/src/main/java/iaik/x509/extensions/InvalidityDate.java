package iaik.x509.extensions;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.GeneralizedTime;
import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;

import java.util.Date;

/** The InvalidityDate CRL entry extension. */
public class InvalidityDate extends V3Extension {

  public static final ObjectID oid = new ObjectID("2.5.29.24", "InvalidityDate");

  private Date date;

  public InvalidityDate() {
  }

  public InvalidityDate(Date date) {
    this.date = date;
  }

  public ObjectID getObjectID() {
    return oid;
  }

  public Date getInvalidityDate() {
    return date;
  }

  public void init(ASN1Object obj) throws X509ExtensionException {
    try {
      // A value that is not a GeneralizedTime fails the cast and, like a bad time, becomes an
      // X509ExtensionException.
      date = ((GeneralizedTime) obj).getDate();
    } catch (CodingException | ClassCastException ex) {
      throw new X509ExtensionException("Invalid InvalidityDate: " + ex.getMessage());
    }
  }

  public ASN1Object toASN1Object() {
    // Always written as GeneralizedTime, the only form init accepts.
    return new GeneralizedTime(date);
  }
}
