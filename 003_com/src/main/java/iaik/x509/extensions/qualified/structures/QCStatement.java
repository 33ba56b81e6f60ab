package iaik.x509.extensions.qualified.structures;

import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;

/** A QCStatement (RFC 3739): a statement id and optional statement info. */
public class QCStatement implements ASN1Type {

  private ObjectID statementID;
  private ASN1Object statementInfo;

  public QCStatement() {
  }

  public QCStatement(ObjectID statementID, ASN1Object statementInfo) {
    this.statementID = statementID;
    this.statementInfo = statementInfo;
  }

  public ObjectID getStatementID() {
    return statementID;
  }

  public ASN1Object getStatementInfo() {
    return statementInfo;
  }

  /**
   * Needs at least one component, and the first must be an ObjectID. A second component becomes
   * the statement info, otherwise it is null. Any further components are ignored.
   */
  public void decode(ASN1Object obj) throws CodingException {
    if (obj.countComponents() < 1 || !(obj.getComponentAt(0) instanceof ObjectID))
      throw new CodingException("Invalid QCStatement");
    statementID = (ObjectID) obj.getComponentAt(0);
    statementInfo = (obj.countComponents() > 1) ? obj.getComponentAt(1) : null;
  }

  /**
   * The info is left out when null, so a statement decoded without one encodes back to a
   * one-element SEQUENCE.
   */
  public ASN1Object toASN1Object() {
    SEQUENCE s = new SEQUENCE();
    s.addComponent(statementID);
    if (statementInfo != null)
      s.addComponent(statementInfo);
    return s;
  }

  public String toString() {
    return statementID.getName();
  }
}
