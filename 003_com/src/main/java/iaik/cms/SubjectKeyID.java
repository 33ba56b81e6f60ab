package iaik.cms;

import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.OCTET_STRING;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.extensions.SubjectKeyIdentifier;

import java.util.Arrays;

/** Identifies a certificate by its subject key identifier ([0] in a SignerIdentifier). */
public class SubjectKeyID implements CertificateIdentifier {

  private final byte[] keyIdentifier;

  public SubjectKeyID(byte[] keyIdentifier) {
    this.keyIdentifier = keyIdentifier;
  }

  public byte[] getKeyIdentifier() {
    return keyIdentifier;
  }

  public boolean identifiesCert(X509Certificate cert) {
    try {
      // A certificate without the extension never matches. An extension that cannot be parsed
      // counts as no match.
      SubjectKeyIdentifier ski = (SubjectKeyIdentifier) cert.getExtension(SubjectKeyIdentifier.oid);
      return ski != null && Arrays.equals(ski.get(), keyIdentifier);
    } catch (X509ExtensionInitException ex) {
      return false;
    }
  }

  public ASN1Object toASN1Object() {
    // Implicit [0] OCTET STRING, the form SignerInfo.decode reads back by forcing OCTET_STRING.
    return new CON_SPEC(0, new OCTET_STRING(keyIdentifier), true);
  }
}
