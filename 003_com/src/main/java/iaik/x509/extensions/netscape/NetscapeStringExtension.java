package iaik.x509.extensions.netscape;

import iaik.asn1.ASN1Object;
import iaik.asn1.IA5String;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;

/** The base of the Netscape extensions whose value is an IA5String. */
public abstract class NetscapeStringExtension extends V3Extension {

  protected String value;

  protected NetscapeStringExtension() {
  }

  protected NetscapeStringExtension(String value) {
    this.value = value;
  }

  public void init(ASN1Object obj) throws X509ExtensionException {
    // Any object whose value is a String is accepted, not only an IA5String.
    if (!(obj.getValue() instanceof String))
      throw new X509ExtensionException(getObjectID().getName() + " must be a string");
    value = (String) obj.getValue();
  }

  public ASN1Object toASN1Object() {
    // Always written as IA5String, whatever type was read.
    return new IA5String(value);
  }

  public String toString() {
    return value;
  }
}
