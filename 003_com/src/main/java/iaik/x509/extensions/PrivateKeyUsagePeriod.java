package iaik.x509.extensions;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.GeneralizedTime;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;

import java.util.Date;

/** The PrivateKeyUsagePeriod extension. */
public class PrivateKeyUsagePeriod extends V3Extension {

  public static final ObjectID oid = new ObjectID("2.5.29.16", "PrivateKeyUsagePeriod");

  private Date notBefore;
  /**
   * Both dates are optional; a null date is left out of the encoding.
   */
  private Date notAfter;

  public PrivateKeyUsagePeriod() {
  }

  public PrivateKeyUsagePeriod(Date notBefore, Date notAfter) {
    this.notBefore = notBefore;
    this.notAfter = notAfter;
  }

  public ObjectID getObjectID() {
    return oid;
  }

  public Date getNotBefore() {
    return notBefore;
  }

  public Date getNotAfter() {
    return notAfter;
  }

  /**
   * Fields are not reset, so a date missing from obj keeps its earlier value.
   */
  public void init(ASN1Object obj) throws X509ExtensionException {
    try {
      for (int i = 0; i < obj.countComponents(); i++) {
        CON_SPEC c = (CON_SPEC) obj.getComponentAt(i);
        // The implicit tag hides the GeneralizedTime type, so it must be forced before getValue()
        // can be cast.
        c.forceImplicitlyTagged(ASN.GeneralizedTime);
        Date d = ((GeneralizedTime) c.getValue()).getDate();
        // Tag 0 is notBefore; every other tag is taken as notAfter.
        if (c.getAsnType().getTag() == 0)
          notBefore = d;
        else
          notAfter = d;
      }
    } catch (CodingException | ClassCastException ex) {
      throw new X509ExtensionException("Invalid PrivateKeyUsagePeriod: " + ex.getMessage());
    }
  }

  public ASN1Object toASN1Object() {
    SEQUENCE s = new SEQUENCE();
    if (notBefore != null)
      s.addComponent(new CON_SPEC(0, new GeneralizedTime(notBefore), true));
    if (notAfter != null)
      s.addComponent(new CON_SPEC(1, new GeneralizedTime(notAfter), true));
    return s;
  }
}
