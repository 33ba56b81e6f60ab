package COM.velderia.api.client.ssl;

import java.security.cert.X509Certificate;

/**
 * A certificate as the SSL library describes it. Dates are in seconds since 1970.
 */
public class AwSSLCertificate
{
    private final X509Certificate cert;

    public AwSSLCertificate(X509Certificate cert)
    {
        this.cert = cert;
    }

    public long getBeginDate()
    {
        // getTime is in milliseconds; dividing truncates, so 1500 ms becomes 1 second.
        return cert.getNotBefore().getTime() / 1000L;
    }

    public long getEndDate()
    {
        return cert.getNotAfter().getTime() / 1000L;
    }

    public String getDistinguishedName()
    {
        // This form is what selectEncryptionDn and getDnList compare and return.
        return cert.getSubjectX500Principal().getName();
    }

    public String getIssuerDistinguishedName()
    {
        return cert.getIssuerX500Principal().getName();
    }
}
