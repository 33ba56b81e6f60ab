package COM.velderia.api.client.adl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import COM.velderia.api.client.BrokerAdminClient;
import COM.velderia.api.client.BrokerClient;
import COM.velderia.api.client.BrokerClientInfo;
import COM.velderia.api.client.BrokerCompleteBroker;
import COM.velderia.api.client.BrokerCompleteClient;
import COM.velderia.api.client.BrokerCompleteClientGroup;
import COM.velderia.api.client.BrokerCompleteCollection;
import COM.velderia.api.client.BrokerCompleteEventType;
import COM.velderia.api.client.BrokerEvent;
import COM.velderia.api.client.BrokerSubscription;
import COM.velderia.api.client.BrokerUnknownEventTypeException;
import COM.velderia.api.util.lexer.ParseException;
import brokerstub.BrokerStandIn;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.StringReader;
import java.io.StringWriter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reading configuration files (ADL, and the older list format) into complete collections and
 * writing them back; importing one into a broker (the stand-in) and exporting the broker.
 */
public class ADLTest
{
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * "int quantity, lines[]" declares two fields: a scalar and a sequence. The infoset holds
     * values, not declarations.
     */
    static final String ADL =
        "_fileVersion = 4.0;\n"
        + "eventtype Sample::Order {\n"
        + "    storageType = Guaranteed;\n"
        + "    timeToLive = 60;\n"
        + "    description = \"an order\";\n"
        + "    unicode_string item;\n"
        + "    int quantity, lines[];\n"
        + "    struct { string street; int number; } address;\n"
        + "    infoset defaults { int quantity = 1; unicode_string item = \"pen\"; }\n"
        + "}\n"
        + "clientgroup apps {\n"
        + "    lifeCycle = ExplicitDestroy;\n"
        + "    storageType = Guaranteed;\n"
        + "    canPublish = { Sample::Order };\n"
        + "    accessControlList = { userNames = { \"ann\", \"bob\" }; };\n"
        + "}\n"
        + "client \"worker-1\" {\n"
        + "    clientGroup = \"apps\";\n"
        + "    appName = \"worker\";\n"
        + "    canShareState = false;\n"
        + "    subscriptions = { { subId = 3; eventTypeName = Sample::Order; filter = \"quantity > 1\"; } };\n"
        + "}\n";

    /**
     * A ParseException is passed to the caller, which several tests rely on.
     */
    static BrokerCompleteCollection parse(String text) throws ParseException
    {
        ADLParser parser = new ADLParser();
        parser.parseADLFile(new StringReader(text));
        return parser.getGoal().getCompleteCollection();
    }

    /**
     * Writes only the first event type, client group and client. A collection read from the older
     * format has no clients, so clients is null there.
     */
    static String write(BrokerCompleteCollection c) throws Exception
    {
        StringWriter w = new StringWriter();
        c.event_types[0].write(w, 0);
        c.client_groups[0].write(w, 0);
        if (c.clients != null) {
            c.clients[0].write(w, 0);
        }
        return w.toString();
    }

    @Test
    public void importAndExportRoundTrip() throws Exception
    {
        BrokerCompleteCollection c = parse(ADL);
        assertEquals("Sample::Order", c.event_types[0].type_def.getTypeName());
        assertEquals(60, c.event_types[0].type_def.getTimeToLive());
        assertEquals(130, c.event_types[0].type_def.getFieldType("address"));
        assertEquals(1, c.event_types[0].infosets[0].getIntegerField("quantity"));
        assertArrayEquals(new String[] { "Sample::Order" }, c.client_groups[0].can_publish);
        assertArrayEquals(new String[] { "ann", "bob" }, c.client_groups[0].acl.getUserNames());
        assertEquals("quantity > 1", c.clients[0].subscriptions[0].filter);

        // The writer's output is compared with itself after a reparse, not with ADL, because its
        // layout may differ from the input's.
        String written = write(c);
        assertEquals(written, write(parse(written)));
        try {
            parse("clientgroup apps { lifeCycle = Sometimes; storageType = Guaranteed; }");
            fail("an unknown life cycle");
        }
        catch (ParseException ex) {
            assertEquals(1, ex.getLineNumber());
        }
        try {
            // A field type followed straight by ";" is a syntax error, not a semantic one.
            parse("eventtype A::B { int ; }");
            fail("a field without a name");
        }
        catch (ParseException ex) {
            assertEquals(ParseException.SYNTAX_ERROR, ex.getCode());
        }
    }

    File file(String name, String text) throws Exception
    {
        // TemporaryFolder removes the file after the test; newFile throws if the name already
        // exists.
        File f = dir.newFile(name);
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
        return f;
    }

    @Test
    public void readPreVersion3File() throws Exception
    {
        // The old format nests events in a family; the family and event names are joined with "::"
        // to give Sample::Hello.
        File f = file("old.axd", "ACTIVEWEB DESCRIPTION VERSION 4.0\n"
                    + "family Sample {\n"
                    + "  event Hello { timeToLive 30 storageType Persistent unicode_string greeting int count }\n"
                    + "}\n"
                    + "clientGroup apps { clientType MultiPersistent canPublish { Sample::Hello } }\n");
        BrokerCompleteCollection c = ADLPreV3ReadFile.readFile(f.getPath());
        assertEquals("Sample::Hello", c.event_types[0].type_def.getTypeName());
        assertEquals(2, c.event_types[0].type_def.getStorageType());
        assertEquals(4, c.event_types[0].type_def.getFieldType("count"));
        assertArrayEquals(new String[] { "Sample::Hello" }, c.client_groups[0].can_publish);
        // Whatever format was read, write produces ADL syntax.
        assertTrue(write(c).contains("clientgroup apps {"));
    }

    @Test
    public void importIntoBrokerAndExportBack() throws Exception
    {
        File f = file("apps.adl", "eventtype Sample::Order {\n"
                    + "    storageType = Persistent; timeToLive = 60; description = \"an order\";\n"
                    + "    unicode_string item; int quantity;\n"
                    + "    infoset defaults { int quantity = 1; }\n"
                    + "}\n"
                    + "clientgroup apps {\n"
                    + "    lifeCycle = ExplicitDestroy; storageType = Guaranteed; description = \"applications\";\n"
                    + "    requiredEncryption = USExport; accessLabelRequired = true;\n"
                    + "    canPublish = { Sample::Order }; canSubscribe = { Sample::Order };\n"
                    + "    logPublish = { Sample::Order }; logAcknowledge = {};\n"
                    + "    accessControlList = { userNames = { \"ann\" }; authenticatorNames = { \"ldap\" }; };\n"
                    + "}\n");
        ADLParser parser = new ADLParser();
        try (FileReader r = new FileReader(f)) {
            parser.parseADLFile(r);
        }
        BrokerCompleteCollection file = parser.getGoal().getCompleteCollection();
        // The port actually used is read back from getPort, never assumed.
        try (BrokerStandIn broker = new BrokerStandIn(0, "Broker #1", null).start()) {
            String host = "localhost:" + broker.getPort();
            BrokerAdminClient admin = new BrokerAdminClient(host, "Broker #1", null, "admin", "test", null);
            // The event type is stored before the group because the group's lists name it, and
            // unknown type names are refused.
            file.event_types[0].store(admin);
            file.client_groups[0].store(admin);

            // The subscription exists before the publish, so the event is there for getEvent to
            // return.
            BrokerClient sub = new BrokerClient(host, "Broker #1", "sub", "apps", "test", null);
            sub.newSubscription("Sample::Order", null);
            BrokerClient pub = new BrokerClient(host, "Broker #1", "pub", "apps", "test", null);
            BrokerEvent order = new BrokerEvent(pub, "Sample::Order");
            order.setUCStringField("item", "pen");
            pub.publish(order);
            assertEquals("pen", sub.getEvent(5000).getUCStringField("item"));

            BrokerCompleteBroker exported = new BrokerCompleteBroker();
            exported.broker_name = "Broker #1";
            exported.deepRefresh(admin);
            // The export is ADL text, so the parser reads it back; brokers[0] holds the exported
            // broker.
            BrokerCompleteBroker back = parse(exported.toString()).brokers[0];
            // Items are found by name because the broker also has groups of its own (admin,
            // eventLog), so positions differ from the file's. Comparing toString forms checks
            // every property at once.
            assertEquals(file.event_types[0].toString(), find(back.event_types, "Sample::Order").toString());
            assertEquals(file.client_groups[0].toString(), find(back.client_groups, "apps").toString());
        }
    }

    @Test
    public void refusedImportChangesNothing() throws Exception
    {
        // The barn group can publish Farm::Tractor, which is never defined.
        BrokerCompleteCollection file = parse("eventtype Farm::Crate { storageType = Persistent; timeToLive = 0; }\n"
            + "clientgroup barn { lifeCycle = ExplicitDestroy; storageType = Persistent; canPublish = { Farm::Tractor }; }\n");
        try (BrokerStandIn broker = new BrokerStandIn(0, "Broker #1", null).start()) {
            String host = "localhost:" + broker.getPort();
            BrokerAdminClient admin = new BrokerAdminClient(host, "Broker #1", null, "admin", "test", null);
            file.event_types[0].store(admin);
            admin.createClientGroup("sheds", BrokerAdminClient.LIFECYCLE_EXPLICIT_DESTROY, 2);
            try {
                // The call is refused as a whole: neither the existing type nor the existing group
                // may be removed, and barn must not be created.
                admin.setEventTypesAndClientGroups(new String[] { "Farm::Crate" }, new String[] { "sheds" }, null,
                                                   file.client_groups, false);
                fail("Farm::Tractor is no event type");
            }
            catch (BrokerUnknownEventTypeException ex) {
                // refused as a whole
            }
            assertArrayEquals(new String[] { "Farm::Crate" }, admin.getEventTypeNames());
            assertArrayEquals(new String[] { "admin", "eventLog", "sheds" }, admin.getClientGroupNames());
        }
    }

    @Test
    public void exportedClientKeepsItsSubscriptionsInAnotherBroker() throws Exception
    {
        // Extends the shared ADL with two more types and a second client that shares state and
        // subscribes to Sample::Old.
        BrokerCompleteCollection file = parse(ADL + "eventtype Sample::Old { storageType = Persistent; timeToLive = 0; }\n"
                                              + "eventtype Sample::Gone { storageType = Persistent; timeToLive = 0; }\n"
                                              + "client \"worker-2\" { clientGroup = \"apps\"; appName = \"worker\";\n"
                                              + "    canShareState = true; stateShareLimit = 4; infoset settings { int retries = 3; }\n"
                                              + "    subscriptions = { { subId = 1; eventTypeName = Sample::Old; filter = \"\"; },\n"
                                              + "                      { subId = 2; eventTypeName = Sample::Order; filter = \"\"; } }; }\n");
        // Both brokers share one name but have their own ports and state.
        try (BrokerStandIn one = new BrokerStandIn(0, "Broker #1", null).start();
             BrokerStandIn two = new BrokerStandIn(0, "Broker #1", null).start()) {
            BrokerAdminClient admin = new BrokerAdminClient("localhost:" + one.getPort(), "Broker #1", null, "admin", "test", null);
            for (BrokerCompleteEventType t : file.event_types) {
                t.store(admin);
            }
            BrokerCompleteClientGroup apps = file.client_groups[0];
            // Widened so that all three types exist in the group before the clients are stored.
            apps.can_publish = new String[] { "Sample::Order", "Sample::Old", "Sample::Gone" };
            apps.store(admin);
            file.clients[0].store(admin);
            file.clients[1].store(admin);
            // one type destroyed alone, one (worker-2 subscribes to it) by an import that adds to the group's lists
            admin.destroyEventType("Sample::Gone", false);
            apps.can_publish = new String[] { "Sample::Order" };
            admin.setEventTypesAndClientGroups(new String[] { "Sample::Old" }, null, null,
                                               new BrokerCompleteClientGroup[] { apps }, false);

            // The first broker's state is exported, reparsed and replayed into the second, in the
            // order types, groups, clients, so each name already exists when it is referred to.
            BrokerCompleteBroker exported = new BrokerCompleteBroker();
            exported.broker_name = "Broker #1";
            exported.deepRefresh(admin);
            BrokerCompleteBroker back = parse(exported.toString()).brokers[0];
            BrokerAdminClient other = new BrokerAdminClient("localhost:" + two.getPort(), "Broker #1", null, "admin", "test", null);
            for (BrokerCompleteEventType t : back.event_types) {
                t.store(other);
            }
            for (BrokerCompleteClientGroup g : back.client_groups) {
                g.store(other);
            }
            for (BrokerCompleteClient c : back.clients) {
                c.store(other);
            }
            assertArrayEquals(new String[] { "Sample::Order" }, other.getClientGroupCanPublishList("apps"));
            BrokerSubscription[] subs = other.getClientSubscriptionsById("worker-1");
            assertEquals(1, subs.length);
            assertEquals("quantity > 1", subs[0].filter);
            subs = other.getClientSubscriptionsById("worker-2");
            // worker-2's subscription to the destroyed Sample::Old is gone; the one to
            // Sample::Order remains.
            assertEquals(1, subs.length);
            assertEquals("Sample::Order", subs[0].event_type_name);
            BrokerClientInfo shared = other.getClientInfoById("worker-2");
            assertTrue(shared.can_share_state);
            assertEquals(4, shared.state_share_limit);
            assertEquals(3, other.getClientInfosetById("worker-2").getIntegerField("retries"));
        }
    }

    /**
     * Searches a mixed array of types and groups by name and returns null when nothing matches.
     */
    static Object find(Object[] list, String name)
    {
        for (Object o : list) {
            if (o instanceof BrokerCompleteEventType && ((BrokerCompleteEventType) o).type_def.getTypeName().equals(name)
                || o instanceof BrokerCompleteClientGroup && ((BrokerCompleteClientGroup) o).client_group_info.name.equals(name)) {
                return o;
            }
        }
        return null;
    }
}
