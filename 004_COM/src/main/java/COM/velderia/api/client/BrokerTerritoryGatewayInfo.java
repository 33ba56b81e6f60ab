package COM.velderia.api.client;

/**
 * A gateway from the local territory to another: the remote territory, the remote broker and its
 * host, and the security settings (as in BrokerTerritoryInfo). The broker sends a list as
 * "count" then per gateway "{territory} {broker} {host} {description} auth_type encrypt_level".
 */
public class BrokerTerritoryGatewayInfo
{
    public String remote_territory_name;
    public String remote_broker_name;
    public String remote_host_name;
    public String remote_broker_description;
    public int auth_type;
    public int encrypt_level;

    static BrokerTerritoryGatewayInfo[] parseInfos(String st)
    {
        int[] pos = { 0 };
        int count = (int) BrokerReply.nextNumber(st, pos);
        // A negative count gives an empty array instead of a NegativeArraySizeException.
        BrokerTerritoryGatewayInfo[] infos = new BrokerTerritoryGatewayInfo[Math.max(count, 0)];
        for (int i = 0; i < infos.length; i++) {
            BrokerTerritoryGatewayInfo g = new BrokerTerritoryGatewayInfo();
            // Reads follow the reply order: four quoted fields, then two numbers. Reordering them
            // misreads every later field.
            g.remote_territory_name = BrokerReply.nextQuoted(st, pos);
            g.remote_broker_name = BrokerReply.nextQuoted(st, pos);
            g.remote_host_name = BrokerReply.nextQuoted(st, pos);
            g.remote_broker_description = BrokerReply.nextQuoted(st, pos);
            g.auth_type = (int) BrokerReply.nextNumber(st, pos);
            g.encrypt_level = (int) BrokerReply.nextNumber(st, pos);
            infos[i] = g;
        }
        return infos;
    }

    /**
     * The gateway in the configuration file syntax, as a "gateway territory {...}" declaration.
     *
     * @param with_remote_broker Include the remote broker, its host and description.
     * @param with_security Include the authentication type and required encryption.
     */
    public String toString(int indent_level, boolean with_remote_broker, boolean with_security)
    {
        StringBuffer sb = new StringBuffer();
        // The territory name is written unquoted, unlike the remote settings below.
        BrokerCompleteCollection.line(sb, indent_level, "gateway " + remote_territory_name + " {");
        // With both flags false, a gateway to "T" gives just "gateway T {" and "}".
        if (with_remote_broker) {
            if (remote_host_name != null)
                BrokerCompleteCollection.line(sb, indent_level + 1, "remoteHost = "
                                              + BrokerCompleteCollection.quote(remote_host_name) + ";");
            if (remote_broker_name != null)
                BrokerCompleteCollection.line(sb, indent_level + 1, "remoteBroker = "
                                              + BrokerCompleteCollection.quote(remote_broker_name) + ";");
            if (remote_broker_description != null)
                BrokerCompleteCollection.line(sb, indent_level + 1, "remoteBrokerDescription = "
                                              + BrokerCompleteCollection.quote(remote_broker_description) + ";");
        }
        if (with_security) {
            // These are the same security lines as in BrokerTerritoryInfo, one level deeper.
            BrokerCompleteCollection.securityLines(sb, indent_level + 1, auth_type, encrypt_level);
        }
        BrokerCompleteCollection.line(sb, indent_level, "}");
        return sb.toString();
    }

    public String toString()
    {
        // The no-argument form includes both the remote broker and the security lines.
        return toString(0, true, true);
    }
}
