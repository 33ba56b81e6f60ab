package com.solrator.toolkit.x509.extensions;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.SEQUENCE;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;

/**
 * The obsolete keyAttributes extension (2.5.29.2): SEQUENCE { keyIdentifier OCTET STRING
 * OPTIONAL, intendedKeyUsage BIT STRING OPTIONAL, privateKeyUsagePeriod OPTIONAL }. The key
 * identifier is read; the other fields are kept as they are.
 */
public class KeyAttributes extends V3Extension {

  public static final ObjectID oid = new ObjectID("2.5.29.2", "KeyAttributes");

  /**
   * Starts as an empty SEQUENCE so getKeyIdentifier gives null before init.
   */
  private ASN1Object value = new SEQUENCE();

  public ObjectID getObjectID() {
    return oid;
  }

  /** Returns the key identifier, or null if there is none. */
  public byte[] getKeyIdentifier() {
    // The key identifier is recognised only as the first component and an OCTET STRING; a sequence
    // starting with another field gives null.
    return value.countComponents() > 0 && value.getComponentAt(0) instanceof OCTET_STRING
        ? (byte[]) value.getComponentAt(0).getValue() : null;
  }

  public void init(ASN1Object obj) throws X509ExtensionException {
    if (!(obj instanceof SEQUENCE))
      throw new X509ExtensionException("KeyAttributes: SEQUENCE expected");
    // Kept as received, so toASN1Object writes back exactly the fields that were read.
    value = obj;
  }

  public ASN1Object toASN1Object() {
    return value;
  }
}
