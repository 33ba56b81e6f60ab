package COM.velderia.api.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import brokerstub.BrokerStandIn;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The administration jobs against the broker stand-in: client groups, clients, event types and
 * their statistics; the server and monitor clients for what the stand-in serves.
 */
public class BrokerAdminClientTest
{
    static final String BROKER = "Broker #1";

    BrokerStandIn broker;
    String host;
    BrokerAdminClient admin;

    @Before
    public void setUp() throws Exception
    {
        broker = new BrokerStandIn(0, BROKER, null).start();
        host = "localhost:" + broker.getPort();
        admin = new BrokerAdminClient(host, BROKER, null, "admin", "test", null);
    }

    @After
    public void tearDown() throws Exception
    {
        broker.close();
    }

    @Test
    public void clientGroupsClientsAndEventTypes() throws Exception
    {
        BrokerAdminTypeDef def = new BrokerAdminTypeDef("Test::Note", (short) 32767);
        def.setFieldType("text", (short) 66, null);
        def.setDescription("a note");
        admin.setEventAdminTypeDef(def);
        BrokerAdminTypeDef back = admin.getEventAdminTypeDef("Test::Note");
        assertEquals(def.getCode(), back.getCode());
        assertEquals("a note", back.getDescription());

        admin.createClientGroup("apps", BrokerAdminClient.LIFECYCLE_EXPLICIT_DESTROY, 3);
        try {
            admin.createClientGroup("apps", BrokerAdminClient.LIFECYCLE_EXPLICIT_DESTROY, 3);
            fail("the group exists");
        }
        catch (BrokerClientGroupExistsException ex) {
            // as expected
        }
        admin.setClientGroupDescription("apps", "applications");
        admin.setClientGroupCanPublishList("apps", new String[] { "Test::Note" });
        BrokerClientGroupInfo info = admin.getClientGroupInfo("apps");
        assertEquals("applications", info.description);
        assertEquals(3, info.storage_type);
        assertEquals(BrokerAdminClient.LIFECYCLE_EXPLICIT_DESTROY, info.life_cycle);
        assertArrayEquals(new String[] { "Test::Note" }, admin.getClientGroupCanPublishList("apps"));
        assertTrue(Arrays.asList(admin.getClientGroupNames()).contains("apps"));

        admin.createClient("worker", "apps", "test", null, null, null);
        assertArrayEquals(new String[] { "worker" }, admin.getClientIdsByClientGroup("apps"));
        BrokerClient worker = BrokerClient.reconnect(host, BROKER, "worker", null);
        worker.newSubscription("Test::Note", null);
        BrokerEvent note = new BrokerEvent(worker, "Test::Note");
        note.setUCStringField("text", "hello");
        worker.publish(note);

        assertEquals(1, admin.getClientStatsById("worker").getIntegerField("queueLength"));
        assertEquals(1L, admin.getEventTypeStats("Test::Note").getLongField("numEventsPublished"));
        assertEquals(3, admin.getBrokerStats().getIntegerField("numClientGroups"));

        admin.destroyClientById("worker");
        assertFalse(Arrays.asList(admin.getClientIds()).contains("worker"));
        admin.destroyClientGroup("apps", false);
        admin.destroyEventType("Test::Note", false);
        try {
            admin.getEventTypeStats("Test::Note");
            fail("the event type is gone");
        }
        catch (BrokerUnknownEventTypeException ex) {
            // as expected
        }
    }

    @Test
    public void subscribedEventTypeIsDestroyedOnlyByForce() throws Exception
    {
        admin.setEventAdminTypeDef(new BrokerAdminTypeDef("Test::Note", (short) 32767));
        admin.setEventAdminTypeDef(new BrokerAdminTypeDef("Test::Spare", (short) 32767));
        admin.createClientGroup("apps", BrokerAdminClient.LIFECYCLE_EXPLICIT_DESTROY, 2);
        admin.setClientGroupCanSubscribeList("apps", new String[] { "Test::Spare", "Test::Note" });
        new BrokerClient(host, BROKER, "worker", "apps", "test", null).newSubscription("Test::Note", null);
        try {
            admin.destroyEventType("Test::Note", false);
            fail("worker subscribes to it");
        }
        catch (BrokerDependencyException ex) {
            // as expected
        }
        try {
            admin.destroyEventTypes(new String[] { "Test::Spare", "Test::Note" }, false);
            fail("worker subscribes to Test::Note");
        }
        catch (BrokerDependencyException ex) {
            // as expected: and nothing is destroyed
        }
        assertTrue(Arrays.asList(admin.getEventTypeNames()).contains("Test::Spare"));
        assertArrayEquals(new String[] { "Test::Spare", "Test::Note" }, admin.getClientGroupCanSubscribeList("apps"));
        admin.destroyEventType("Test::Note", true);
        assertEquals(0, admin.getClientSubscriptionsById("worker").length);
    }

    @Test
    public void clientsSubscribedToAnEventType() throws Exception
    {
        admin.setEventAdminTypeDef(new BrokerAdminTypeDef("Test::Note", (short) 32767));
        admin.createClientGroup("apps", BrokerAdminClient.LIFECYCLE_EXPLICIT_DESTROY, 2);
        new BrokerClient(host, BROKER, "worker", "apps", "test", null).newSubscription("Test::Note", null);
        new BrokerClient(host, BROKER, "idle", "apps", "test", null);
        assertArrayEquals(new String[] { "worker" }, admin.getClientIdsWhichAreSubscribed("Test::Note"));
        try {
            admin.getClientIdsWhichAreSubscribed("Test::Nothing");
            fail("no such event type");
        }
        catch (BrokerUnknownEventTypeException ex) {
            // as expected
        }
    }

    @Test
    public void filteredSubscriptionShowsOnlyTheUsersClients() throws Exception
    {
        BrokerAdminTypeDef def = new BrokerAdminTypeDef("Test::Note", (short) 32767);
        def.setFieldType("size", (short) 4, null);
        admin.setEventAdminTypeDef(def);
        admin.createClientGroup("apps", BrokerAdminClient.LIFECYCLE_EXPLICIT_DESTROY, 2);
        new BrokerClient(host, BROKER, "small", "apps", "test", null).newSubscription("Test::Note", "size < 3");

        assertArrayEquals(new String[] { admin.getClientId(), "small" }, admin.getClientIds());
        assertEquals(2, admin.getBrokerStats().getIntegerField("numClients"));
        BrokerCompleteBroker exported = new BrokerCompleteBroker();
        exported.broker_name = BROKER;
        exported.deepRefresh(admin);
        assertFalse(exported.toString().contains("broker stand-in filters"));
    }

    @Test
    public void eventLogHoldsWhatALoggedGroupPublishes() throws Exception
    {
        BrokerAdminTypeDef def = new BrokerAdminTypeDef("Test::Note", (short) 32767);
        def.setFieldType("text", (short) 66, null);
        admin.setEventAdminTypeDef(def);
        admin.createClientGroup("logged", BrokerAdminClient.LIFECYCLE_EXPLICIT_DESTROY, 2);
        admin.setClientGroupLogPublishList("logged", new String[] { "Test::Note" });
        admin.setEventLogging(true);
        assertTrue(admin.getEventLogging());

        BrokerClient writer = new BrokerClient(host, BROKER, "writer", "logged", "test", null);
        BrokerEvent note = new BrokerEvent(writer, "Test::Note");
        note.setUCStringField("text", "kept");
        writer.publish(note);

        assertEquals(1, admin.getLogLength());
        BrokerEvent[] logged = admin.getLogEvents(0, 10, 5000);
        assertEquals(1, logged.length);
        assertEquals("Test::Note", logged[0].getTypeName());
        assertEquals("kept", logged[0].getUCStringField("text"));
        assertEquals(1, admin.deleteLogEvents(0, 10));
        assertEquals(0, admin.getLogLength());
    }

    @Test
    public void territoryOfItsOwn() throws Exception
    {
        admin.createTerritory("Valley");
        assertEquals("Valley", admin.getTerritoryName());
        BrokerInfo[] brokers = admin.getBrokersInTerritory();
        assertEquals(1, brokers.length);
        assertEquals(BROKER, brokers[0].broker_name);

        BrokerCompleteBroker exported = new BrokerCompleteBroker();
        exported.broker_name = BROKER;
        exported.deepRefresh(admin);
        assertEquals("Valley", exported.territory.info.territory_name);
        assertEquals(BROKER, exported.territory.other_brokers_in_territory[0].broker_name);

        admin.leaveTerritory(5000, false);
        try {
            admin.getTerritoryStats();
            fail("the broker left its territory");
        }
        catch (BrokerNotInTerritoryException ex) {
            // as expected
        }
    }

    @Test
    public void serverAndMonitorClients() throws Exception
    {
        BrokerServerClient server = new BrokerServerClient(host, null);
        assertEquals("7.1", server.getVersion());
        assertEquals(BROKER, server.getDefaultBrokerName());
        BrokerInfo[] brokers = server.getBrokers();
        assertEquals(1, brokers.length);
        assertEquals(BROKER, brokers[0].broker_name);
        server.destroy();

        BrokerMonitorClient monitor = new BrokerMonitorClient(host);
        BrokerServerInfo[] servers = monitor.getServers();
        assertEquals(1, servers.length);
        assertEquals(broker.getPort(), servers[0].port);
        assertEquals(2, servers[0].status); // running
        monitor.destroy();
    }

    @Test
    public void serverClientReconnectsOnceWhenTheBrokerForgetsItsSession() throws Exception
    {
        BrokerConnectionDescriptor descriptor = new BrokerConnectionDescriptor();
        descriptor.setAutomaticReconnect(true);
        BrokerServerClient server = new BrokerServerClient(host, descriptor);
        int[] ups = new int[1];
        server.registerConnectionCallback((client, state, data) -> {
            if (state != 1) {
                ups[0]++;
            }
        }, null);
        // the broker forgets every session, as after a restart, while the connection stays
        Field sessions = BrokerStandIn.class.getDeclaredField("sessions");
        sessions.setAccessible(true);
        synchronized (broker) {
            ((Map<?, ?>) sessions.get(broker)).clear();
        }
        try {
            server.getVersion();
            fail("the session is unknown");
        }
        catch (BrokerConnectionClosedException ex) {
            // as expected
        }
        for (int i = 0; i < 3; i++) {
            assertEquals("7.1", server.getVersion());
        }
        assertEquals("one reconnect", 1, ups[0]);
        server.destroy();
    }

    @Test
    public void lockedQueueBrowserReadsAndChangesAClientsQueue() throws Exception
    {
        BrokerAdminTypeDef def = new BrokerAdminTypeDef("Test::Note", (short) 32767);
        def.setFieldType("text", (short) 66, null);
        admin.setEventAdminTypeDef(def);
        admin.createClientGroup("apps", BrokerAdminClient.LIFECYCLE_EXPLICIT_DESTROY, 2);
        BrokerClient worker = new BrokerClient(host, BROKER, "worker", "apps", "test", null);
        worker.newSubscription("Test::Note", null);
        for (String text : new String[] { "one", "two", "three" }) {
            worker.publish(note(worker, text));
        }

        BrokerLockedClientQueueBrowser browser = admin.createLockedClientQueueBrowser("worker");
        assertEquals(1, admin.getClientQueueBrowsers("worker").length);
        BrokerEvent[] seen = browser.browseEvents(10, 5000);
        assertEquals(3, seen.length);
        assertEquals("two", seen[1].getUCStringField("text"));
        browser.modifyEvents(new long[] { seen[1].getReceiptSequenceNumber() }, new BrokerEvent[] { note(admin, "TWO") });
        assertEquals(1, browser.deleteEvents(new long[] { seen[0].getReceiptSequenceNumber() }));
        browser.insertEvents(0, new BrokerEvent[] { note(admin, "zero") });
        try {
            worker.getEvents(10, 300);
            fail("the queue is locked");
        }
        catch (BrokerTimeoutException ex) {
            // as expected
        }
        browser.closeQueueBrowser();
        assertEquals(0, admin.getClientQueueBrowsers("worker").length);

        BrokerEvent[] got = worker.getEvents(10, 5000);
        String[] texts = new String[got.length];
        for (int i = 0; i < got.length; i++) {
            texts[i] = got[i].getUCStringField("text");
        }
        assertArrayEquals(new String[] { "zero", "TWO", "three" }, texts);
    }

    static BrokerEvent note(BrokerClient client, String text) throws BrokerException
    {
        BrokerEvent note = new BrokerEvent(client, "Test::Note");
        note.setUCStringField("text", text);
        return note;
    }

    @Test
    public void serverStatisticsAndLogConfiguration() throws Exception
    {
        BrokerServerClient server = new BrokerServerClient(host, null);
        long sessions = server.getStats().getLongField("numSessionsOpened");
        admin.setEventAdminTypeDef(new BrokerAdminTypeDef("Test::Note", (short) 32767));
        admin.createClientGroup("apps", BrokerAdminClient.LIFECYCLE_EXPLICIT_DESTROY, 2);
        BrokerClient worker = new BrokerClient(host, BROKER, "worker", "apps", "test", null);
        worker.newSubscription("Test::Note", "1 == 1");  // the stand-in's filter client is not counted
        worker.publish(new BrokerEvent(worker, "Test::Note"));
        worker.getEvent(5000);
        BrokerEvent stats = server.getStats();
        assertEquals(sessions + 1, stats.getLongField("numSessionsOpened"));
        assertEquals(3, server.getUsageStats().getIntegerField("numSessions"));
        assertEquals(1L, stats.getLongField("numEventsPublished"));
        assertEquals(1L, stats.getLongField("numEventsDelivered"));

        BrokerLogConfig config = new BrokerLogConfig();
        config.setLogOutput("file", true, "broker.log");
        server.setLogConfig(config);
        assertEquals("broker.log", server.getLogConfig().getLogOutput("file").value);
        BrokerServerLogEntry[] entries = server.getServerLogEntries(null, "C", BrokerServerClient.SERVER_LOG_ALL_ENTRIES);
        assertEquals("Log configuration set.", entries[entries.length - 1].entry_msg_text);
        server.pruneServerLog(new BrokerDate(new Date(System.currentTimeMillis() + 2000)));
        assertEquals(0, server.getServerLogStatus().num_entries);
        server.destroy();
    }

    @Test
    public void createdBrokerTakesItsClientsAndThoseNamingNone() throws Exception
    {
        BrokerServerClient server = new BrokerServerClient(host, null);
        server.createBroker("Reserve Broker", "spare", false);
        server.setDefaultBrokerName("Reserve Broker");
        BrokerAdminClient reserve = new BrokerAdminClient(host, "Reserve Broker", null, "admin", "test", null);
        BrokerAdminTypeDef def = new BrokerAdminTypeDef("Test::Note", (short) 32767);
        def.setFieldType("text", (short) 66, null);
        reserve.setEventAdminTypeDef(def);
        reserve.createClientGroup("apps", BrokerAdminClient.LIFECYCLE_EXPLICIT_DESTROY, 2);
        BrokerClient worker = new BrokerClient(host, "Reserve Broker", "worker", "apps", "test", null);
        worker.newSubscription("Test::Note", "text == \"hello\"");
        BrokerClient other = new BrokerClient(host, null, "other", "apps", "test", null);
        other.publish(note(other, "hello"));
        assertEquals("other", worker.getEvent(5000).getStringField("_env.pubId"));
        assertArrayEquals(new String[] { admin.getClientId() }, admin.getClientIds());
        BrokerEvent usage = server.getUsageStats();  // admin, reserve, worker and other, on both brokers
        assertEquals(4, usage.getIntegerField("numClients"));
        assertEquals(4, usage.getIntegerField("numClientsConnected"));
        reserve.destroyBroker();  // the server counts the events published since it started
        assertEquals(1L, server.getStats().getLongField("numEventsPublished"));
        server.destroy();
    }

    @Test
    public void monitorReloadsConfiguration() throws Exception
    {
        BrokerMonitorClient monitor = new BrokerMonitorClient(host);
        monitor.reloadConfig();
        BrokerServerLogEntry[] entries = monitor.getServerLogEntries(broker.getPort(), null, "C", -1);
        assertTrue(entries[entries.length - 1].entry_msg_text.startsWith("Configuration reloaded"));
        monitor.destroy();
    }
    @Test
    public void monitorPrunesTheLogOfTheBrokerOnTheGivenPort() throws Exception
    {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        BrokerMonitorClient monitor = new BrokerMonitorClient(host);
        monitor.startServer(port);
        try {
            monitor.pruneMonitorLog(port, new BrokerDate(new Date(System.currentTimeMillis() + 2000)));
            assertEquals(0, monitor.getServerLogStatus(port).num_entries);
            assertTrue(monitor.getServerLogStatus(broker.getPort()).num_entries > 0);
        }
        finally {
            new BrokerServerClient("localhost:" + port, null).stopProcess();
            monitor.destroy();
        }
    }
}
