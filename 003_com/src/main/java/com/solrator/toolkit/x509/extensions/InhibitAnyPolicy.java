package com.solrator.toolkit.x509.extensions;

import iaik.asn1.ASN1Object;
import iaik.asn1.INTEGER;
import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;

import java.math.BigInteger;

/**
 * The inhibitAnyPolicy extension (RFC 5280, 2.5.29.54): the number of further certificates
 * (skipCerts) after which anyPolicy no longer matches.
 */
public class InhibitAnyPolicy extends V3Extension {

  public static final ObjectID oid = new ObjectID("2.5.29.54", "InhibitAnyPolicy");

  private int skipCerts;

  public ObjectID getObjectID() {
    return oid;
  }

  public int getSkipCerts() {
    return skipCerts;
  }

  public void init(ASN1Object obj) throws X509ExtensionException {
    if (!(obj instanceof INTEGER))
      throw new X509ExtensionException("InhibitAnyPolicy: INTEGER expected");
    // intValue keeps only the low 32 bits, so a value beyond the int range wraps.
    skipCerts = ((BigInteger) obj.getValue()).intValue();
  }

  public ASN1Object toASN1Object() {
    return new INTEGER(skipCerts);
  }
}
