package iaik.x509.extensions.qualified;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;
import iaik.x509.extensions.qualified.structures.QCStatement;

/** The QCStatements extension of qualified certificates (RFC 3739). */
public class QCStatements extends V3Extension {

  public static final ObjectID oid = new ObjectID("1.3.6.1.5.5.7.1.3", "QCStatements");

  private QCStatement[] statements = new QCStatement[0];

  public QCStatements() {
  }

  public QCStatements(QCStatement[] statements) {
    this.statements = statements;
  }

  public ObjectID getObjectID() {
    return oid;
  }

  /**
   * Returns the stored array itself, not a copy.
   */
  public QCStatement[] getQCStatements() {
    return statements;
  }

  public void init(ASN1Object obj) throws X509ExtensionException {
    try {
      // The array is replaced before decoding, so a failure leaves null entries after the last
      // decoded statement.
      statements = new QCStatement[obj.countComponents()];
      for (int i = 0; i < statements.length; i++) {
        // Each statement starts empty and is filled by decode().
        statements[i] = new QCStatement();
        statements[i].decode(obj.getComponentAt(i));
      }
    } catch (CodingException ex) {
      throw new X509ExtensionException("Invalid QCStatements: " + ex.getMessage());
    }
  }

  public ASN1Object toASN1Object() {
    SEQUENCE s = new SEQUENCE();
    for (int i = 0; i < statements.length; i++)
      s.addComponent(statements[i].toASN1Object());
    return s;
  }
}
