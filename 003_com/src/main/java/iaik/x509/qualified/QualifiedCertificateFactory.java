package iaik.x509.qualified;

import iaik.x509.CertificateFactory;

/**
 * The certificate factory for qualified certificates (RFC 3039): X.509 certificates and CRLs,
 * read as by the X.509 certificate factory.
 */
public class QualifiedCertificateFactory extends CertificateFactory {
}
