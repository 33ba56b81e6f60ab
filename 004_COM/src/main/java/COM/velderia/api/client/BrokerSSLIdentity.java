package COM.velderia.api.client;

/**
 * The certificate a broker server presents on SSL connections. Reply form: "{dn} {issuer_dn}".
 */
public class BrokerSSLIdentity
{
    public String distinguished_name;
    public String issuer_distinguished_name;

    static BrokerSSLIdentity createFromString(String st)
    {
        int[] pos = { 0 };
        BrokerSSLIdentity id = new BrokerSSLIdentity();
        // Both names are kept as sent, so an empty name stays an empty string, not null.
        id.distinguished_name = BrokerReply.nextQuoted(st, pos);
        id.issuer_distinguished_name = BrokerReply.nextQuoted(st, pos);
        return id;
    }
}
