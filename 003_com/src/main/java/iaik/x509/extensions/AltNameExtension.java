package iaik.x509.extensions;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.structures.GeneralNames;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;

/** The base of the extensions whose value is GeneralNames. */
public abstract class AltNameExtension extends V3Extension {

  protected GeneralNames generalNames;

  public GeneralNames getGeneralNames() {
    return generalNames;
  }

  public void setGeneralNames(GeneralNames names) {
    generalNames = names;
  }

  /**
   * obj is the decoded extnValue content. The message names the subclass's OID.
   */
  public void init(ASN1Object obj) throws X509ExtensionException {
    try {
      generalNames = new GeneralNames(obj);
    } catch (CodingException | ClassCastException ex) {
      throw new X509ExtensionException("Invalid " + getObjectID().getName() + ": " + ex.getMessage());
    }
  }

  /**
   * generalNames must be set first, by init or setGeneralNames.
   */
  public ASN1Object toASN1Object() throws X509ExtensionException {
    try {
      return generalNames.toASN1Object();
    } catch (CodingException ex) {
      throw new X509ExtensionException(ex.getMessage());
    }
  }

  public String toString() {
    return String.valueOf(generalNames);
  }
}
