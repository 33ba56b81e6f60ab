package iaik.cms;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.x509.X509Certificate;

/** Identifies a certificate (issuer and serial number, or subject key identifier). */
public interface CertificateIdentifier {

  /**
   * True when cert is the certificate this identifier names.
   */
  boolean identifiesCert(X509Certificate cert);

  ASN1Object toASN1Object() throws CodingException;
}
