package COM.velderia.api.client;

import COM.velderia.api.util.UnicodeEscapeWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

/**
 * A client group with everything configured for it: its settings, the event types its clients can
 * publish, subscribe to and log, and its access control list.
 */
public class BrokerCompleteClientGroup
{
    public BrokerClientGroupInfo client_group_info;
    public String[] can_publish;
    public String[] can_subscribe;
    public String[] log_publish;
    public String[] log_acknowledge;
    public BrokerAccessControlList acl;
    // store: ignore errors from changing an existing group / replace the lists instead of adding
    public boolean ignore_change_errors_on_store;
    public boolean replace_lists_on_store;

    public BrokerCompleteClientGroup()
    {
    }

    public BrokerCompleteClientGroup(BrokerClientGroupInfo client_group_info)
    {
        this.client_group_info = client_group_info;
    }

    public static BrokerCompleteClientGroup retrieve(BrokerAdminClient client, String client_group_name)
        throws BrokerException
    {
        // Only the name is filled in because refresh reads client_group_info.name before it
        // replaces client_group_info.
        BrokerCompleteClientGroup retval = new BrokerCompleteClientGroup(new BrokerClientGroupInfo());
        retval.client_group_info.name = client_group_name;
        retval.refresh(client);
        return retval;
    }

    // Reads the group from the broker.
    public void refresh(BrokerAdminClient client) throws BrokerException
    {
        if (client == null)
            throw new BrokerNullParameterException(9730, BrokerException.MINOR_NULL_PARAM, "client");
        // The name is taken first because the next line replaces client_group_info.
        String name = client_group_info.name;
        client_group_info = client.getClientGroupInfo(name);
        can_publish = client.getClientGroupCanPublishList(name);
        can_subscribe = client.getClientGroupCanSubscribeList(name);
        log_publish = client.getClientGroupLogPublishList(name);
        log_acknowledge = client.getClientGroupLogAcknowledgeList(name);
        acl = client.getClientGroupACL(name);
    }

    // Creates the group on the broker (if it does not exist) and sets what is given.
    public void store(BrokerAdminClient client) throws BrokerException
    {
        if (client == null)
            throw new BrokerNullParameterException(9731, BrokerException.MINOR_NULL_PARAM, "client");
        String name = client_group_info.name;
        try {
            // Life cycle and storage type are used only here, so an existing group keeps its own
            // values for them.
            client.createClientGroup(name, client_group_info.life_cycle, client_group_info.storage_type);
        }
        catch (BrokerClientGroupExistsException ex) {
            // change the existing group
        }
        if (client_group_info.description != null)
            client.setClientGroupDescription(name, client_group_info.description);
        // -1 leaves the group's required encryption unchanged.
        if (client_group_info.required_encryption != -1)
            client.setClientGroupRequiredEncryption(name, client_group_info.required_encryption);
        // Unlike the other settings, this is always sent because a boolean has no "not given"
        // value.
        client.setClientGroupAccessLabelRequired(name, client_group_info.access_label_required);
        // A null list leaves the broker's list unchanged. An empty array is sent and replaces it.
        if (can_publish != null)
            client.setClientGroupCanPublishList(name, can_publish);
        if (can_subscribe != null)
            client.setClientGroupCanSubscribeList(name, can_subscribe);
        if (log_publish != null)
            client.setClientGroupLogPublishList(name, log_publish);
        if (log_acknowledge != null)
            client.setClientGroupLogAcknowledgeList(name, log_acknowledge);
        if (acl != null)
            client.setClientGroupACL(name, acl);
    }

    public void write(Writer writer, int indent_level) throws BrokerException, IOException
    {
        write(writer, indent_level, true);
    }

    // Writes the group as a "clientgroup name {...}" declaration of the configuration file.
    void write(Writer writer, int indent_level, boolean escape_unicode) throws BrokerException, IOException
    {
        if (writer == null)
            throw new BrokerNullParameterException(9732, BrokerException.MINOR_NULL_PARAM, "writer");
        if (indent_level < 0)
            throw new BrokerOutOfRangeException(9733, BrokerException.MINOR_INDENT_LESS_THAN_ZERO, "indent_level");
        if (client_group_info == null || client_group_info.name == null)
            return;
        if (escape_unicode && !(writer instanceof UnicodeEscapeWriter))
            writer = new UnicodeEscapeWriter(writer, false);
        BrokerClientGroupInfo info = client_group_info;
        BrokerCompleteCollection.writeln(writer, indent_level, "clientgroup " + info.name + " {");
        int in = indent_level + 1;
        // Any other life cycle value writes no lifeCycle line.
        if (info.life_cycle == BrokerAdminClient.LIFECYCLE_DESTROY_ON_DISCONNECT || info.life_cycle == BrokerAdminClient.LIFECYCLE_EXPLICIT_DESTROY)
            BrokerCompleteCollection.writeln(writer, in, "lifeCycle = "
                + (info.life_cycle == BrokerAdminClient.LIFECYCLE_DESTROY_ON_DISCONNECT ? "DestroyOnDisconnect" : "ExplicitDestroy") + ";");
        // The names are indexed by the storage type value itself, so they must stay at the
        // positions of the STORAGE_ constants.
        if (info.storage_type >= BrokerTypeDef.STORAGE_VOLATILE && info.storage_type <= BrokerTypeDef.STORAGE_GUARANTEED)
            BrokerCompleteCollection.writeln(writer, in, "storageType = "
                + new String[] { "", "Volatile", "Persistent", "Guaranteed" }[info.storage_type] + ";");
        if (info.description != null)
            BrokerCompleteCollection.writeln(writer, in, "description = "
                + BrokerCompleteCollection.quote(info.description) + ";");
        StringBuffer sb = new StringBuffer();
        // -1 for the authentication type leaves that line out, so only requiredEncryption can
        // appear here.
        BrokerCompleteCollection.securityLines(sb, in, -1, info.required_encryption);
        writer.write(sb.toString());
        BrokerCompleteCollection.writeln(writer, in, "accessLabelRequired = " + info.access_label_required + ";");
        writeList(writer, in, "canPublish", can_publish);
        writeList(writer, in, "canSubscribe", can_subscribe);
        writeList(writer, in, "logPublish", log_publish);
        writeList(writer, in, "logAcknowledge", log_acknowledge);
        if (acl != null)
            writer.write(acl.toString(in, null));
        BrokerCompleteCollection.writeln(writer, indent_level, "}");
    }

    /**
     * A null list writes nothing. An empty list writes "name = {" and "};" with nothing between
     * them.
     */
    private static void writeList(Writer writer, int indent_level, String name, String[] list) throws IOException
    {
        if (list == null)
            return;
        BrokerCompleteCollection.writeln(writer, indent_level, name + " = {");
        if (list.length > 0)
            BrokerCompleteCollection.writeln(writer, 0, BrokerCompleteCollection.commaList(list, indent_level + 1, false));
        BrokerCompleteCollection.writeln(writer, indent_level, "};");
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
