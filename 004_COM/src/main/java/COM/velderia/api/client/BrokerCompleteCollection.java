package COM.velderia.api.client;

import java.io.IOException;
import java.io.Writer;

/**
 * A whole broker configuration as the configuration file (ADL) describes it: servers, brokers,
 * client groups, event types, clients and access control lists. Also holds the helpers the
 * BrokerComplete classes write that file with (four spaces per indent level).
 */
public class BrokerCompleteCollection
{
    public BrokerCompleteServer[] servers;
    public BrokerCompleteBroker[] brokers;
    public BrokerCompleteClientGroup[] client_groups;
    public BrokerCompleteEventType[] event_types;
    public BrokerCompleteClient[] clients;
    public BrokerAccessControlList[] acls;

    static void newLine(Writer writer) throws IOException
    {
        writer.write(BrokerPacked.newline);
    }

    static void writeln(Writer writer, int indent_level, String s) throws IOException
    {
        StringBuffer sb = new StringBuffer();
        line(sb, indent_level, s);
        writer.write(sb.toString());
    }

    /**
     * Each line is the indentation, then the text, then BrokerPacked.newline.
     */
    static void line(StringBuffer sb, int indent_level, String s)
    {
        BrokerPacked.preIndentString(sb, indent_level);
        sb.append(s);
        sb.append(BrokerPacked.newline);
    }

    // A string as a quoted literal of the file.
    static String quote(String s)
    {
        // A null string gives an empty quoted literal, two quote characters.
        StringBuffer sb = new StringBuffer("\"");
        if (s != null) {
            BrokerPacked.appendEscaped(sb, s);
        }
        return sb.append('"').toString();
    }

    // " a, b " on one line (quoted if asked).
    static String inlineList(String[] list, boolean quote)
    {
        StringBuffer sb = new StringBuffer();
        // A null or empty list gives an empty string. ["a","b"] gives " a, b ".
        for (int i = 0; list != null && i < list.length; i++) {
            sb.append(i == 0 ? " " : ", ");
            sb.append(quote ? quote(list[i]) : list[i]);
        }
        return sb.append(list != null && list.length > 0 ? " " : "").toString();
    }

    /**
     * The elements one per line at the indent level, separated by commas; the last line has no
     * line end (writeln adds it).
     */
    static String commaList(String[] list, int indent_level, boolean quote)
    {
        StringBuffer sb = new StringBuffer();
        // The list must not be null. ["a","b"] gives the indented a plus ",", a line end, then the
        // indented b with no line end.
        for (int i = 0; i < list.length; i++) {
            BrokerPacked.preIndentString(sb, indent_level);
            sb.append(quote ? quote(list[i]) : list[i]);
            if (i < list.length - 1) {
                sb.append(",");
                sb.append(BrokerPacked.newline);
            }
        }
        return sb.toString();
    }

    /**
     * Subscriptions as "{ subId = n; eventTypeName = name; filter = "..."; }" entries, one per
     * line and separated by commas, each line ended.
     */
    static String commaList(BrokerSubscription[] list, int indent_level, boolean with_sub_ids)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.length; i++) {
            BrokerPacked.preIndentString(sb, indent_level);
            sb.append("{ ");
            if (with_sub_ids) {
                // Without sub ids, the broker is left to assign them.
                sb.append("subId = " + list[i].sub_id + "; ");
            }
            sb.append("eventTypeName = " + list[i].event_type_name + "; ");
            // A null or empty filter writes no filter entry.
            if (list[i].filter != null && list[i].filter.length() > 0) {
                sb.append("filter = " + quote(list[i].filter) + "; ");
            }
            sb.append("}");
            if (i < list.length - 1) {
                sb.append(",");
            }
            sb.append(BrokerPacked.newline);
        }
        return sb.toString();
    }

    /**
     * Where the closing brace of a declaration starts (with its indentation), so that more
     * entries can be written before it.
     */
    static int cutIndex(String s)
    {
        // With no brace, the whole length is returned so entries go at the end.
        int brace = s.lastIndexOf('}');
        if (brace < 0) {
            return s.length();
        }
        int start = brace;
        // Only spaces are skipped. For "a {\n  }", the brace is at 6 and 4 is returned, just after
        // the line end.
        while (start > 0 && s.charAt(start - 1) == ' ') {
            start--;
        }
        return start;
    }

    // The security settings of a territory or gateway; -1 values are left out.
    static void securityLines(StringBuffer sb, int indent_level, int auth_type, int encrypt_level)
    {
        // Any other auth type, such as -1, writes no authenticationType line.
        if (auth_type == BrokerAdminClient.AUTH_TYPE_NONE || auth_type == BrokerAdminClient.AUTH_TYPE_SSL) {
            line(sb, indent_level, "authenticationType = " + (auth_type == BrokerAdminClient.AUTH_TYPE_SSL ? "SSL" : "None") + ";");
        }
        // The encryption level indexes the names, so 0 to 2 map to None, USExport and USDomestic.
        if (encrypt_level >= 0 && encrypt_level <= 2) {
            line(sb, indent_level, "requiredEncryption = "
                 + new String[] { "None", "USExport", "USDomestic" }[encrypt_level] + ";");
        }
    }
}
