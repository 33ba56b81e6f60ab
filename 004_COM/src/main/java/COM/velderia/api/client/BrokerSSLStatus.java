package COM.velderia.api.client;

/**
 * Whether a broker server's SSL setup works. Reply form: "status {error}" (status 0 = ok).
 */
public class BrokerSSLStatus
{
    public int status;
    public String error_string;

    static BrokerSSLStatus createFromString(String st)
    {
        int[] pos = { 0 };
        BrokerSSLStatus s = new BrokerSSLStatus();
        // Status 0 means the setup works. error_string holds whatever text the broker sent in
        // either case.
        s.status = (int) BrokerReply.nextNumber(st, pos);
        s.error_string = BrokerReply.nextQuoted(st, pos);
        return s;
    }
}
