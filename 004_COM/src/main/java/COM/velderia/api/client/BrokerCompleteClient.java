package COM.velderia.api.client;

import COM.velderia.api.util.UnicodeEscapeWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

/**
 * A client with everything configured for it: its settings, its subscriptions and its infoset.
 */
public class BrokerCompleteClient
{
    public BrokerClientInfo client_info;
    public BrokerSubscription[] subscriptions;
    public BrokerEvent infoset;

    public BrokerCompleteClient()
    {
    }

    public BrokerCompleteClient(BrokerClientInfo client_info)
    {
        this.client_info = client_info;
    }

    public static BrokerCompleteClient retrieve(BrokerAdminClient client, String client_id) throws BrokerException
    {
        // Only the id is filled in because refresh reads client_info.client_id before it replaces
        // client_info.
        BrokerCompleteClient retval = new BrokerCompleteClient(new BrokerClientInfo());
        retval.client_info.client_id = client_id;
        retval.refresh(client);
        return retval;
    }

    // Reads the client from the broker.
    public void refresh(BrokerAdminClient client) throws BrokerException
    {
        if (client == null)
            throw new BrokerNullParameterException(9734, BrokerException.MINOR_NULL_PARAM, "client");
        // The id is taken first because the next line replaces client_info, and all three reads
        // must use the same id.
        String id = client_info.client_id;
        client_info = client.getClientInfoById(id);
        subscriptions = client.getClientSubscriptionsById(id);
        infoset = client.getClientInfosetById(id);
    }

    // Creates the client on the broker and gives it the subscriptions and infoset.
    public void store(BrokerAdminClient client) throws BrokerException
    {
        if (client == null)
            throw new BrokerNullParameterException(9735, BrokerException.MINOR_NULL_PARAM, "client");
        BrokerClientInfo info = client_info;
        BrokerConnectionDescriptor desc = new BrokerConnectionDescriptor();
        desc.setStateShare(info.can_share_state);
        if (info.shared_event_ordering != null)
            desc.setSharedEventOrdering(info.shared_event_ordering);
        // If the client already exists, its state share limit, subscriptions and infoset are still
        // applied below.
        try {
            client.createClient(info.client_id, info.client_group, info.app_name,
                                info.user_name, info.authenticator_name, desc);
        }
        catch (BrokerClientExistsException ex) {
            // add to the existing client
        }
        // A zero limit, or a limit with state sharing off, is not sent to the broker.
        if (info.can_share_state && info.state_share_limit != 0)
            client.setClientStateShareLimitById(info.client_id, info.state_share_limit);
        // An empty subscription array makes no call to the broker, the same as null.
        if (subscriptions != null && subscriptions.length > 0)
            client.createClientSubscriptionsById(info.client_id, subscriptions);
        if (infoset != null)
            client.setClientInfosetById(info.client_id, infoset);
    }

    public void write(Writer writer, int indent_level) throws BrokerException, IOException
    {
        write(writer, indent_level, true);
    }

    // Writes the client as a "client id {...}" declaration of the configuration file.
    void write(Writer writer, int indent_level, boolean escape_unicode) throws BrokerException, IOException
    {
        if (writer == null)
            throw new BrokerNullParameterException(9736, BrokerException.MINOR_NULL_PARAM, "writer");
        if (indent_level < 0)
            throw new BrokerOutOfRangeException(9737, BrokerException.MINOR_INDENT_LESS_THAN_ZERO, "indent_level");
        // Without a client id nothing is written, not even the braces.
        if (client_info == null || client_info.client_id == null)
            return;
        // A writer that is already a UnicodeEscapeWriter is used as it is, so it is not wrapped a
        // second time.
        if (escape_unicode && !(writer instanceof UnicodeEscapeWriter))
            writer = new UnicodeEscapeWriter(writer, false);
        BrokerClientInfo info = client_info;
        BrokerCompleteCollection.writeln(writer, indent_level, "client " + BrokerCompleteCollection.quote(info.client_id) + " {");
        int in = indent_level + 1;
        if (info.client_group != null)
            BrokerCompleteCollection.writeln(writer, in, "clientGroup = " + BrokerCompleteCollection.quote(info.client_group) + ";");
        if (info.app_name != null)
            BrokerCompleteCollection.writeln(writer, in, "appName = " + BrokerCompleteCollection.quote(info.app_name) + ";");
        BrokerCompleteCollection.writeln(writer, in, "canShareState = " + info.can_share_state + ";");
        if (info.can_share_state && info.state_share_limit != 0)
            BrokerCompleteCollection.writeln(writer, in, "stateShareLimit = " + info.state_share_limit + ";");
        if (info.shared_event_ordering != null)
            BrokerCompleteCollection.writeln(writer, in, "sharedEventOrdering = "
                                             + BrokerCompleteCollection.quote(info.shared_event_ordering) + ";");
        if (info.user_name != null)
            BrokerCompleteCollection.writeln(writer, in, "userName = " + BrokerCompleteCollection.quote(info.user_name) + ";");
        if (info.authenticator_name != null)
            BrokerCompleteCollection.writeln(writer, in, "authenticatorName = "
                                             + BrokerCompleteCollection.quote(info.authenticator_name) + ";");
        if (subscriptions != null) {
            BrokerCompleteCollection.writeln(writer, in, "subscriptions = {");
            // Each subscription line already ends with a line end, so the closing "};" starts on
            // its own line.
            writer.write(BrokerCompleteCollection.commaList(subscriptions, in + 1, true));
            BrokerCompleteCollection.writeln(writer, in, "};");
        }
        // An infoset with no fields is left out of the file.
        if (infoset != null && infoset.getFieldNames(null).length > 0) {
            // "event name { ... };" as the infoset declaration "infoset name { ... }"
            String s = infoset.toString(in).trim();
            // Drops the leading "event" (5 characters) and the trailing ';'. For example, "event
            // foo { ... };" becomes "infoset foo { ... }".
            BrokerCompleteCollection.writeln(writer, in, "infoset" + s.substring(5, s.length() - 1));
        }
        BrokerCompleteCollection.writeln(writer, indent_level, "}");
    }

    /**
     * IOException cannot come from the StringWriter, but a BrokerException from write still
     * reaches the caller.
     */
    public String toString(int indent_level) throws BrokerException
    {
        StringWriter writer = new StringWriter();
        try {
            write(writer, indent_level);
        }
        catch (IOException ex) {
            // a StringWriter does not fail
        }
        return writer.toString();
    }

    public String toString()
    {
        try {
            return toString(0);
        }
        catch (BrokerException ex) {
            // An empty string means writing failed with a BrokerException.
            return "";
        }
    }
}
