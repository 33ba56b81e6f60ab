package COM.velderia.api.client;

/**
 * The SSL configuration of a broker server: its certificate file, the password of that file and
 * the distinguished name of the certificate to use. The broker sends "{file} {dn}".
 */
public class BrokerSSLConfig
{
    public String certificate_file;
    public String password;
    public String distinguished_name;
    // a file of trusted certificates, if the server has one of its own
    public String trust_file;

    public BrokerSSLConfig()
    {
    }

    public BrokerSSLConfig(String certificate_file, String password, String distinguished_name, String trust_file)
    {
        this.certificate_file = certificate_file;
        this.password = password;
        this.distinguished_name = distinguished_name;
        this.trust_file = trust_file;
    }

    static BrokerSSLConfig createFromString(String st)
    {
        int[] pos = { 0 };
        BrokerSSLConfig c = new BrokerSSLConfig();
        // The reply carries only the file and the name; password and trust_file are left null.
        c.certificate_file = empty(BrokerReply.nextQuoted(st, pos));
        c.distinguished_name = empty(BrokerReply.nextQuoted(st, pos));
        return c;
    }

    /**
     * An empty quoted field means "not set" and becomes null, so toString then leaves out its
     * line.
     */
    private static String empty(String s)
    {
        return s.length() == 0 ? null : s;
    }

    // The configuration in the configuration file syntax, as a "sslConfig = {...};" entry.
    public String toString(int indent_level)
    {
        StringBuffer sb = new StringBuffer();
        // At indent 0, the opening and closing lines are at level 0 and each setting is at level
        // 1, quoted by BrokerCompleteCollection.quote.
        BrokerCompleteCollection.line(sb, indent_level, "sslConfig = {");
        // Only non-null settings get a line, so a config with no settings gives just "sslConfig =
        // {" and "};".
        if (certificate_file != null)
            BrokerCompleteCollection.line(sb, indent_level + 1, "certificateFileName = "
                                          + BrokerCompleteCollection.quote(certificate_file) + ";");
        if (password != null)
            BrokerCompleteCollection.line(sb, indent_level + 1, "certificateFilePassword = "
                                          + BrokerCompleteCollection.quote(password) + ";");
        if (distinguished_name != null)
            BrokerCompleteCollection.line(sb, indent_level + 1, "distinguishedName = "
                                          + BrokerCompleteCollection.quote(distinguished_name) + ";");
        BrokerCompleteCollection.line(sb, indent_level, "};");
        return sb.toString();
    }

    public String toString()
    {
        return toString(0);
    }
}
