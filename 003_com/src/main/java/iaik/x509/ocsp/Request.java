package iaik.x509.ocsp;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.SEQUENCE;

/** A single request of an OCSPRequest. */
public class Request {

  private CertID certID;

  public Request(CertID certID) {
    this.certID = certID;
  }

  /**
   * Only the CertID is read. Any request extensions after it are dropped, and toASN1Object() does
   * not write them back.
   */
  public Request(ASN1Object obj) throws CodingException {
    certID = new CertID(obj.getComponentAt(0));
  }

  public CertID getCertID() {
    return certID;
  }

  public ASN1Object toASN1Object() {
    SEQUENCE s = new SEQUENCE();
    s.addComponent(certID.toASN1Object());
    return s;
  }
}
