package COM.velderia.api.client;

import COM.velderia.api.client.ssl.AwSSLCertificate;
import java.util.Date;

/**
 * A certificate used on an SSL connection to a broker: its subject and issuer and its validity.
 */
public class BrokerSSLCertificate
{
    private String distinguished_name;
    private String issuer_distinguished_name;
    private BrokerDate begin_date;
    private BrokerDate end_date;

    BrokerSSLCertificate(AwSSLCertificate cert)
    {
        // A null certificate leaves all four fields null, so every getter then returns null.
        if (cert != null) {
            distinguished_name = cert.getDistinguishedName();
            issuer_distinguished_name = cert.getIssuerDistinguishedName();
            // The certificate gives seconds and Date wants milliseconds, so 1 becomes 1000 ms. The
            // 1000L also keeps the product in long arithmetic.
            begin_date = new BrokerDate(new Date(cert.getBeginDate() * 1000L));
            end_date = new BrokerDate(new Date(cert.getEndDate() * 1000L));
        }
    }

    public String getDistinguishedName() { return distinguished_name; }
    public String getIssuerDistinguishedName() { return issuer_distinguished_name; }
    public BrokerDate getBeginDate() { return begin_date; }
    public BrokerDate getEndDate() { return end_date; }
}
