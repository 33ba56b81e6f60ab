package com.solrator.toolkit.x509.extensions;

import iaik.asn1.ASN1Object;
import iaik.asn1.BOOLEAN;
import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;

/**
 * The extension by which the CA allows the keys of a certificate to be exported to a PKCS#12
 * file: a BOOLEAN. No value of its OID is anywhere in this code, so it takes one of this
 * library's own, under the arc of ObjectID.EntrustCertDefn.ARC.
 */
public class PKCS12ExportPermission extends V3Extension {

  /**
   * The last arc 200 under ObjectID.EntrustCertDefn.ARC; changing it stops matching certificates
   * that carry the extension.
   */
  public static final ObjectID oid =
      new ObjectID(ObjectID.EntrustCertDefn.ARC + ".200", "PKCS12ExportPermission");

  /**
   * False until init, so an uninitialised instance denies export.
   */
  private boolean permitted;

  public ObjectID getObjectID() {
    return oid;
  }

  public boolean exportPermitted() {
    return permitted;
  }

  public void init(ASN1Object obj) throws X509ExtensionException {
    if (!(obj instanceof BOOLEAN))
      throw new X509ExtensionException("PKCS12ExportPermission: BOOLEAN expected");
    // A non-BOOLEAN value is refused above, so this cast holds.
    permitted = ((Boolean) obj.getValue()).booleanValue();
  }

  public ASN1Object toASN1Object() {
    return new BOOLEAN(permitted);
  }
}
