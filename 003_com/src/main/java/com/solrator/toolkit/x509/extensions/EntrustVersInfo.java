package com.solrator.toolkit.x509.extensions;

import iaik.asn1.ASN1Object;
import iaik.asn1.BIT_STRING;
import iaik.asn1.GeneralString;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;

/**
 * The version information a CA of this product puts in its certificates (1.2.840.113533.7.65.0):
 * SEQUENCE { entrustVers GeneralString, entrustInfoFlags BIT STRING OPTIONAL }.
 */
public class EntrustVersInfo extends V3Extension {

  /**
   * Extensions are recognised by this OID; changing it stops existing certificates from matching.
   */
  public static final ObjectID oid = new ObjectID("1.2.840.113533.7.65.0", "EntrustVersInfo");

  private String version;
  private BIT_STRING flags;

  public ObjectID getObjectID() {
    return oid;
  }

  public String getVersion() {
    return version;
  }

  public void init(ASN1Object obj) throws X509ExtensionException {
    if (obj.countComponents() < 1)
      throw new X509ExtensionException("EntrustVersInfo: entrustVers expected");
    // The first component's value must be a String.
    version = (String) obj.getComponentAt(0).getValue();
    // A second component that is not a BIT STRING is dropped and is not written back by
    // toASN1Object.
    flags = obj.countComponents() > 1 && obj.getComponentAt(1) instanceof BIT_STRING
        ? (BIT_STRING) obj.getComponentAt(1) : null;
  }

  public ASN1Object toASN1Object() {
    SEQUENCE s = new SEQUENCE();
    // The version is always written as a GeneralString, whatever string type it was read as.
    s.addComponent(new GeneralString(version));
    if (flags != null)
      s.addComponent(flags);
    return s;
  }
}
