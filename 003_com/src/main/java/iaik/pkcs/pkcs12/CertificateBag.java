package iaik.pkcs.pkcs12;

import iaik.asn1.ObjectID;
import iaik.x509.X509Certificate;

/** An X.509 certificate of a PKCS#12 file. */
public class CertificateBag extends SafeBag {

  private final X509Certificate certificate;

  public CertificateBag(X509Certificate certificate) {
    this.certificate = certificate;
  }

  /**
   * Always the certBag type; PKCS12 writes certificates into one encrypted safe.
   */
  public ObjectID getBagType() {
    return ObjectID.pkcs12_certBag;
  }

  public X509Certificate getCertificate() {
    return certificate;
  }
}
