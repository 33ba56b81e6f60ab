package com.solrator.toolkit.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.x509.extensions.AuthorityKeyIdentifier;

/**
 * The obsolete authorityKeyIdentifier extension (2.5.29.1) of early X.509 v3 certificates; its
 * value has the form of the current AuthorityKeyIdentifier.
 */
public class OldAuthorityKeyIdentifier extends AuthorityKeyIdentifier {

  public static final ObjectID oid = new ObjectID("2.5.29.1", "OldAuthorityKeyIdentifier");

  /**
   * Only the OID differs; parsing and encoding come from AuthorityKeyIdentifier.
   */
  public ObjectID getObjectID() {
    return oid;
  }
}
