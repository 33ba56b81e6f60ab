package iaik.x509.extensions;

import iaik.asn1.ObjectID;

/** The SubjectInfoAccess extension: a sequence of AccessDescriptions. */
public class SubjectInfoAccess extends AuthorityInfoAccess {

  /**
   * Structure and encoding come from AuthorityInfoAccess; only the OID differs.
   */
  public static final ObjectID oid = new ObjectID("1.3.6.1.5.5.7.1.11", "SubjectInfoAccess");

  public ObjectID getObjectID() {
    return oid;
  }
}
