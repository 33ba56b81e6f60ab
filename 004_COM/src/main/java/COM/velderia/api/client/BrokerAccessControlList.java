package COM.velderia.api.client;

/**
 * The users and authenticators allowed to use a client group, territory, gateway or server.
 * On the wire: " count {user}... count {authenticator}...".
 */
public class BrokerAccessControlList
{
    /**
     * Never null: the field starts empty and the setters reject null arrays and null entries.
     */
    private String[] user_names = new String[0];
    private String[] auth_names = new String[0];

    public BrokerAccessControlList()
    {
    }

    public String[] getUserNames()
    {
        return user_names;
    }

    public void setUserNames(String[] names) throws BrokerException
    {
        user_names = checked(names, "user_names");
    }

    public String[] getAuthNames()
    {
        return auth_names;
    }

    public void setAuthNames(String[] names) throws BrokerException
    {
        auth_names = checked(names, "auth_names");
    }

    private static String[] checked(String[] names, String what) throws BrokerException
    {
        if (names == null) {
            // Error 9720 is for a null array; 9721 is for a null entry, named with its index, as
            // in "user_names[2]".
            throw new BrokerNullParameterException(9720, BrokerException.MINOR_NULL_PARAM, what);
        }
        for (int i = 0; i < names.length; i++) {
            if (names[i] == null) {
                throw new BrokerNullParameterException(9721, BrokerException.MINOR_NULL_PARAM, what + "[" + i + "]");
            }
        }
        // Stores a copy, so later changes to the caller's array do not reach the list. The getters
        // return the stored array itself.
        return names.clone();
    }

    void appendString(StringBuffer buf)
    {
        append(buf, user_names);
        append(buf, auth_names);
    }

    private static void append(StringBuffer buf, String[] names)
    {
        // Each list is written as a count and then its quoted names. For one user and no
        // authenticators this gives " 1 ", the quoted name, and then " 0".
        buf.append(" " + names.length);
        for (int i = 0; i < names.length; i++) {
            buf.append(" ");
            BrokerClient.appendQuoted(buf, names[i]);
        }
    }

    static BrokerAccessControlList createFromString(String st)
    {
        // The two reads share this position, so the authenticator list is read from where the user
        // list ended.
        int[] pos = { 0 };
        BrokerAccessControlList acl = new BrokerAccessControlList();
        acl.user_names = read(st, pos);
        acl.auth_names = read(st, pos);
        return acl;
    }

    private static String[] read(String st, int[] pos)
    {
        // An exhausted string gives an empty list, so an empty reply yields two empty lists. A
        // negative count also gives an empty array.
        int n = pos[0] < st.length() ? (int) BrokerReply.nextNumber(st, pos) : 0;
        String[] names = new String[Math.max(n, 0)];
        for (int i = 0; i < names.length; i++) {
            names[i] = BrokerReply.nextQuoted(st, pos);
        }
        return names;
    }

    /**
     * The list in the configuration file syntax: an "accessControlList = {...};" entry, or with a
     * name an "acl name {...}" declaration.
     */
    public String toString(int indent_level, String name)
    {
        StringBuffer sb = new StringBuffer();
        BrokerCompleteCollection.line(sb, indent_level,
                                      name == null ? "accessControlList = {" : "acl " + name + " {");
        BrokerCompleteCollection.line(sb, indent_level + 1, "userNames = {"
                                      + BrokerCompleteCollection.inlineList(user_names, true) + "};");
        BrokerCompleteCollection.line(sb, indent_level + 1, "authenticatorNames = {"
                                      + BrokerCompleteCollection.inlineList(auth_names, true) + "};");
        // Only the entry form ends with "};"; a named declaration closes without a semicolon.
        BrokerCompleteCollection.line(sb, indent_level, name == null ? "};" : "}");
        return sb.toString();
    }

    public String toString()
    {
        return toString(0, null);
    }
}
