package COM.velderia.api.client;

/**
 * A territory: its name and security settings (auth_type 0 = none, 1 = SSL; encrypt_level
 * 0 = none, 1 = export, 2 = domestic; -1 = not set).
 */
public class BrokerTerritoryInfo
{
    public String territory_name;
    public int auth_type;
    public int encrypt_level;

    // The territory in the configuration file syntax, as a "territory name {...}" declaration.
    public String toString(int indent_level)
    {
        StringBuffer sb = new StringBuffer();
        // The name is written unquoted.
        BrokerCompleteCollection.line(sb, indent_level, "territory " + territory_name + " {");
        // auth_type and encrypt_level are passed on as they are, -1 included.
        BrokerCompleteCollection.securityLines(sb, indent_level + 1, auth_type, encrypt_level);
        BrokerCompleteCollection.line(sb, indent_level, "}");
        return sb.toString();
    }

    public String toString()
    {
        return toString(0);
    }
}
