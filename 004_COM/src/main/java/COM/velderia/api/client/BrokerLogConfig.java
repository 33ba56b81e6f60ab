package COM.velderia.api.client;

import java.util.ArrayList;
import java.util.List;

/**
 * The log configuration of a broker server: outputs (where the log goes) and topics (what is
 * logged), each enabled or not and with an optional value. On the wire: " count ({name} enabled
 * {value})... count ({name} enabled {value})...".
 */
public class BrokerLogConfig
{
    private final List<BrokerLogConfigEntry> outputs = new ArrayList<BrokerLogConfigEntry>();
    private final List<BrokerLogConfigEntry> topics = new ArrayList<BrokerLogConfigEntry>();

    public BrokerLogConfig()
    {
    }

    private static BrokerLogConfigEntry find(List<BrokerLogConfigEntry> list, String name) throws BrokerException
    {
        if (name == null) {
            throw new BrokerNullParameterException(9722, BrokerException.MINOR_NULL_PARAM, "name");
        }
        for (BrokerLogConfigEntry e : list) {
            // Names match exactly and case-sensitively, and set never adds a second entry with the
            // same name.
            if (e.name.equals(name)) {
                return e;
            }
        }
        // A missing name is reported as out of range, and set relies on that to add a new entry.
        throw new BrokerOutOfRangeException(9723, BrokerException.MINOR_SEQUENCE_INDEX_OUT_OF_BOUNDS, name);
    }

    private static void set(List<BrokerLogConfigEntry> list, String name, boolean enabled, String value)
        throws BrokerException
    {
        BrokerLogConfigEntry e;
        // A null name throws the null-parameter exception from find, which is not caught here, so
        // null names are rejected.
        try {
            e = find(list, name);
        }
        catch (BrokerOutOfRangeException ex) {
            // An unknown name is appended, so names keep the order in which they were first set.
            e = new BrokerLogConfigEntry();
            e.name = name;
            list.add(e);
        }
        // Setting an existing name overwrites both enabled and value.
        e.enabled = enabled;
        e.value = value;
    }

    public BrokerLogConfigEntry getLogOutput(String name) throws BrokerException
    {
        return find(outputs, name);
    }

    public void setLogOutput(String name, boolean enabled, String value) throws BrokerException
    {
        set(outputs, name, enabled, value);
    }

    public BrokerLogConfigEntry getLogTopic(String name) throws BrokerException
    {
        return find(topics, name);
    }

    public void setLogTopic(String name, boolean enabled, String value) throws BrokerException
    {
        set(topics, name, enabled, value);
    }

    public String[] getLogOutputNames()
    {
        return names(outputs);
    }

    public String[] getLogTopicNames()
    {
        return names(topics);
    }

    private static String[] names(List<BrokerLogConfigEntry> list)
    {
        String[] n = new String[list.size()];
        for (int i = 0; i < n.length; i++) {
            n[i] = list.get(i).name;
        }
        return n;
    }

    void appendString(StringBuffer buf)
    {
        // Outputs must come before topics, because createFromString reads them in this order.
        append(buf, outputs);
        append(buf, topics);
    }

    private static void append(StringBuffer buf, List<BrokerLogConfigEntry> list)
    {
        // The count comes first so read knows how many entries follow.
        buf.append(" " + list.size());
        for (BrokerLogConfigEntry e : list) {
            buf.append(" ");
            BrokerClient.appendQuoted(buf, e.name);
            buf.append(e.enabled ? " 1 " : " 0 ");
            BrokerClient.appendQuoted(buf, e.value);
        }
    }

    static BrokerLogConfig createFromString(String st)
    {
        // One shared position lets both reads advance through the same string.
        int[] pos = { 0 };
        BrokerLogConfig c = new BrokerLogConfig();
        read(st, pos, c.outputs);
        read(st, pos, c.topics);
        return c;
    }

    private static void read(String st, int[] pos, List<BrokerLogConfigEntry> list)
    {
        // When the string is used up the count is zero, so a string that holds only outputs gives
        // an empty topic list.
        int n = pos[0] < st.length() ? (int) BrokerReply.nextNumber(st, pos) : 0;
        for (int i = 0; i < n; i++) {
            BrokerLogConfigEntry e = new BrokerLogConfigEntry();
            e.name = BrokerReply.nextQuoted(st, pos);
            e.enabled = BrokerReply.nextNumber(st, pos) != 0;
            String value = BrokerReply.nextQuoted(st, pos);
            // An empty value reads back as null, so empty and null values cannot be told apart
            // after a round trip.
            e.value = value.length() == 0 ? null : value;
            list.add(e);
        }
    }

    // The configuration in the configuration file syntax, as a "logConfig = {...};" entry.
    public String toString(int indent_level)
    {
        StringBuffer sb = new StringBuffer();
        BrokerCompleteCollection.line(sb, indent_level, "logConfig = {");
        write(sb, indent_level + 1, "outputs", outputs);
        write(sb, indent_level + 1, "topics", topics);
        BrokerCompleteCollection.line(sb, indent_level, "};");
        return sb.toString();
    }

    private static void write(StringBuffer sb, int indent_level, String what, List<BrokerLogConfigEntry> list)
    {
        BrokerCompleteCollection.line(sb, indent_level, what + " = {");
        for (BrokerLogConfigEntry e : list) {
            // enabled prints as true or false, e.g. an enabled entry "file" gives "file = true;";
            // a value adds a separate "file_value" line.
            BrokerCompleteCollection.line(sb, indent_level + 1, e.name + " = " + e.enabled + ";");
            if (e.value != null) {
                BrokerCompleteCollection.line(sb, indent_level + 1, e.name + "_value = "
                                              + BrokerCompleteCollection.quote(e.value) + ";");
            }
        }
        BrokerCompleteCollection.line(sb, indent_level, "};");
    }

    public String toString()
    {
        return toString(0);
    }
}
