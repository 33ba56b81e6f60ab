package COM.velderia.api.client;

import COM.velderia.api.util.UnicodeEscapeWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

/**
 * A broker with everything configured on it: its description, territory and gateways, client
 * groups, event types and clients.
 */
public class BrokerCompleteBroker
{
    public String broker_name;
    public String description;
    public boolean is_default;
    public BrokerCompleteTerritory territory;
    public BrokerCompleteTerritoryGateway[] territory_gateways;
    public BrokerCompleteClientGroup[] client_groups;
    public BrokerCompleteEventType[] event_types;
    public BrokerCompleteClient[] clients;

    public BrokerCompleteBroker()
    {
    }

    /**
     * Only name and description are copied; everything else stays null until deepRefresh.
     */
    public BrokerCompleteBroker(BrokerInfo info)
    {
        broker_name = info.broker_name;
        description = info.description;
    }

    // Reads the broker's description and everything configured on it.
    public void deepRefresh(BrokerAdminClient client) throws BrokerException
    {
        // Checked before any broker call is made.
        if (client == null)
            throw new BrokerNullParameterException(9738, BrokerException.MINOR_NULL_PARAM, "client");
        description = client.getBrokerDescription();
        // A broker outside a territory throws BrokerNotInTerritoryException. territory and
        // gateways are then null, even if territory was already read, and write omits them.
        try {
            territory = BrokerCompleteTerritory.retrieve(client);
            BrokerTerritoryGatewayInfo[] gateways = client.getLocalTerritoryGateways();
            territory_gateways = new BrokerCompleteTerritoryGateway[gateways.length];
            for (int i = 0; i < gateways.length; i++)
                territory_gateways[i] = BrokerCompleteTerritoryGateway.retrieve(client, gateways[i].remote_territory_name);
        }
        catch (BrokerNotInTerritoryException ex) {
            territory = null;
            territory_gateways = null;
        }
        // Groups, event types and clients are replaced one after another; an exception leaves
        // those already read replaced and the rest as they were.
        String[] names = client.getClientGroupNames();
        client_groups = new BrokerCompleteClientGroup[names.length];
        for (int i = 0; i < names.length; i++)
            client_groups[i] = BrokerCompleteClientGroup.retrieve(client, names[i]);
        names = client.getEventTypeNames();
        event_types = new BrokerCompleteEventType[names.length];
        for (int i = 0; i < names.length; i++)
            event_types[i] = BrokerCompleteEventType.retrieve(client, names[i]);
        names = client.getClientIds();
        clients = new BrokerCompleteClient[names.length];
        for (int i = 0; i < names.length; i++)
            clients[i] = BrokerCompleteClient.retrieve(client, names[i]);
    }

    public void write(Writer writer, int indent_level) throws BrokerException, IOException
    {
        // The public form always escapes Unicode.
        write(writer, indent_level, true);
    }

    // Writes the broker as a "broker name {...}" declaration with everything on it.
    void write(Writer writer, int indent_level, boolean escape_unicode) throws BrokerException, IOException
    {
        if (writer == null)
            throw new BrokerNullParameterException(9739, BrokerException.MINOR_NULL_PARAM, "writer");
        // Negative indents are rejected; 0 is the top level.
        if (indent_level < 0)
            throw new BrokerOutOfRangeException(9740, BrokerException.MINOR_INDENT_LESS_THAN_ZERO, "indent_level");
        // Without a name nothing is written, not even the braces.
        if (broker_name == null)
            return;
        // A writer that already escapes is not wrapped again, so characters are not escaped twice.
        if (escape_unicode && !(writer instanceof UnicodeEscapeWriter))
            writer = new UnicodeEscapeWriter(writer, false);
        BrokerCompleteCollection.writeln(writer, indent_level, "broker " + BrokerCompleteCollection.quote(broker_name) + " {");
        // Contents sit one level deeper than the declaration: broker at 0, its entries at 1.
        int in = indent_level + 1;
        BrokerCompleteCollection.writeln(writer, in, "isDefaultBroker = " + is_default + ";");
        if (description != null)
            BrokerCompleteCollection.writeln(writer, in, "description = " + BrokerCompleteCollection.quote(description) + ";");
        if (territory != null)
            territory.write(writer, in, escape_unicode);
        // Null arrays, whether never refreshed or not in a territory, are skipped.
        for (int i = 0; territory_gateways != null && i < territory_gateways.length; i++)
            territory_gateways[i].write(writer, in, escape_unicode);
        // Written order: territory, gateways, event types, client groups, then clients. Event
        // types come before groups, unlike the order deepRefresh reads them in.
        for (int i = 0; event_types != null && i < event_types.length; i++)
            event_types[i].write(writer, in, escape_unicode);
        for (int i = 0; client_groups != null && i < client_groups.length; i++)
            client_groups[i].write(writer, in, escape_unicode);
        for (int i = 0; clients != null && i < clients.length; i++)
            clients[i].write(writer, in, escape_unicode);
        BrokerCompleteCollection.writeln(writer, indent_level, "}");
    }

    public String toString(int indent_level) throws BrokerException
    {
        StringWriter writer = new StringWriter();
        try {
            write(writer, indent_level);
        }
        catch (IOException ex) {
            // a StringWriter does not fail
        }
        // Any text written before a BrokerException is lost, since the exception propagates.
        return writer.toString();
    }

    public String toString()
    {
        try {
            return toString(0);
        }
        catch (BrokerException ex) {
            // A BrokerException from any nested write yields an empty string, the same as a broker
            // without a name.
            return "";
        }
    }
}
