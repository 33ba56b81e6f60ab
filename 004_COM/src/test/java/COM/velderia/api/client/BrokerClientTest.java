package COM.velderia.api.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import brokerstub.BrokerStandIn;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The client jobs against the broker stand-in on a free loopback port: sessions, publish,
 * subscribe, deliver, request/reply, callbacks, transactions.
 */
public class BrokerClientTest
{
    static final String BROKER = "Broker #1";
    static final String TYPE = "Test::Order";

    BrokerStandIn broker;
    String host;
    BrokerAdminClient admin;

    @Before
    public void setUp() throws Exception
    {
        // it evaluates filters with the client library's own filter classes
        broker = new BrokerStandIn(0, BROKER, null).start();
        host = "localhost:" + broker.getPort();
        admin = new BrokerAdminClient(host, BROKER, null, "admin", "test", null);
        // Every test here publishes this type with an item and a quantity.
        BrokerAdminTypeDef def = new BrokerAdminTypeDef(TYPE, (short) 32767);
        def.setFieldType("item", (short) 66, null);
        def.setFieldType("quantity", (short) 4, null);
        admin.setEventAdminTypeDef(def);
        // Explicit destroy keeps clients on the broker after disconnect, which the reconnect tests
        // rely on.
        admin.createClientGroup("apps", BrokerAdminClient.LIFECYCLE_EXPLICIT_DESTROY, 2);
    }

    @After
    public void tearDown() throws Exception
    {
        broker.close();
    }

    BrokerEvent order(BrokerClient c, String item, int quantity) throws BrokerException
    {
        BrokerEvent e = new BrokerEvent(c, TYPE);
        e.setUCStringField("item", item);
        e.setIntegerField("quantity", quantity);
        return e;
    }

    @Test
    public void sessionConnectReconnectDisconnectDestroy() throws Exception
    {
        BrokerClient c = new BrokerClient(host, BROKER, "c1", "apps", "test", null);
        assertTrue(c.isConnected());
        assertEquals("c1", c.getClientId());
        assertEquals(BROKER, c.getBrokerName());
        c.disconnect();
        assertFalse(c.isConnected());

        // the client stays on the broker (explicit destroy) and can come back
        BrokerClient again = BrokerClient.reconnect(host, BROKER, "c1", null);
        assertEquals("apps", again.getClientGroup());
        try {
            // Creating a client under an id with a live session throws instead of taking it over.
            new BrokerClient(host, BROKER, "c1", "apps", "test", null);
            fail("a second client with the same id");
        }
        catch (BrokerClientContentionException ex) {
            // the id is in use by a live session
        }
        // Destroy removes the client from the broker, so a later reconnect finds no such id.
        again.destroy();
        try {
            BrokerClient.reconnect(host, BROKER, "c1", null);
            fail("reconnect to a destroyed client");
        }
        catch (BrokerUnknownClientIdException ex) {
            // gone
        }
        try {
            new BrokerClient(host, BROKER, "c2", "nosuchgroup", "test", null);
            fail("unknown client group");
        }
        catch (BrokerUnknownClientGroupException ex) {
            assertEquals(224, ex.getCode());
        }
        BrokerClient p = new BrokerClient(host, BROKER, "c3", "apps", "test", null);
        try {
            p.newSubscription("Test::Unknown", null);
            fail("unknown event type");
        }
        catch (BrokerUnknownEventTypeException ex) {
            assertEquals(226, ex.getCode());
        }
    }

    @Test
    public void publishSubscribeFilterAcknowledgeDeliver() throws Exception
    {
        BrokerClient all = new BrokerClient(host, BROKER, "all", "apps", "test", null);
        all.newSubscription(TYPE, null);
        BrokerClient big = new BrokerClient(host, BROKER, "big", "apps", "test", null);
        big.newSubscription(TYPE, "quantity > 10");
        BrokerClient pub = new BrokerClient(host, BROKER, "pub", "apps", "test", null);

        // Both events go in one publish call and arrive in that order.
        pub.publish(new BrokerEvent[] { order(pub, "pen", 2), order(pub, "paper", 500) });

        BrokerEvent[] got = all.getEvents(2, 5000);
        assertEquals(2, got.length);
        assertEquals("pen", got[0].getUCStringField("item"));
        // The broker sets _env.pubId to the publisher's client id.
        assertEquals("pub", got[0].getStringField("_env.pubId"));
        BrokerEvent one = big.getEvent(5000);
        assertEquals("paper", one.getUCStringField("item"));
        try {
            // A short wait is enough to show the small order was never queued for big.
            big.getEvent(300);
            fail("the small order does not pass the filter");
        }
        catch (BrokerTimeoutException ex) {
            // nothing more
        }
        // Acknowledging paper alone leaves pen in the queue: length 1.
        all.acknowledge(got[1].getReceiptSequenceNumber());
        assertEquals(1, all.getQueueLength());

        // A delivered event bypasses subscriptions, so big's filter does not apply and it carries
        // no subscription ids.
        pub.deliver("big", order(pub, "ink", 1));
        BrokerEvent delivered = big.getEvent(5000);
        assertEquals("ink", delivered.getUCStringField("item"));
        assertEquals(0, delivered.getSubscriptionIds().length);
    }

    @Test
    public void filterTheBrokerCannotEvaluateIsRefused() throws Exception
    {
        BrokerClient sub = new BrokerClient(host, BROKER, "colours", "apps", "test", null);
        try {
            sub.newSubscription(TYPE, "colour == 3");
            fail("the field is not in the type");
        }
        catch (BrokerInvalidSubscriptionException ex) {
            // refused when subscribing, as the client's filter parser refuses it
        }
        BrokerClient pub = new BrokerClient(host, BROKER, "pub", "apps", "test", null);
        pub.publish(order(pub, "pen", 2));
        // A refused subscription leaves nothing queued.
        assertEquals(0, sub.getQueueLength());
    }

    @Test
    public void filterFailingOnAnEventDoesNotMatchIt() throws Exception
    {
        BrokerClient sub = new BrokerClient(host, BROKER, "divider", "apps", "test", null);
        // With quantity 2 the divisor is 0 and the event just does not match; with 3 it is 10 / 1
        // = 10 > 1, which matches.
        sub.newSubscription(TYPE, "10 / (quantity - 2) > 1");
        BrokerClient pub = new BrokerClient(host, BROKER, "pub", "apps", "test", null);
        pub.publish(order(pub, "pen", 2));  // a division by zero in the filter
        pub.publish(order(pub, "ink", 3));
        BrokerEvent[] got = sub.getEvents(10, 5000);
        assertEquals(1, got.length);
        assertEquals("ink", got[0].getUCStringField("item"));
    }

    @Test
    public void requestAndReply() throws Exception
    {
        BrokerClient server = new BrokerClient(host, BROKER, "server", "apps", "test", null);
        server.newSubscription(TYPE, null);
        BrokerClient requester = new BrokerClient(host, BROKER, "requester", "apps", "test", null);
        // replies come through the callbacks, which need a general one first
        requester.registerCallback((client, event, client_data) -> true, null);
        // The server answers on its own thread while the requester blocks in
        // publishRequestAndWait.
        Thread answer = new Thread(() -> {
            try {
                BrokerEvent request = server.getEvent(10000);
                BrokerEvent reply = order(server, request.getUCStringField("item") + " ok", 0);
                server.deliverReplyEvent(request, reply);
            }
            catch (BrokerException ex) {
                throw new IllegalStateException(ex);
            }
        });
        answer.start();
        BrokerEvent[] replies = requester.publishRequestAndWait(order(requester, "lamp", 1), 10000);
        answer.join();
        assertEquals(1, replies.length);
        assertEquals("lamp ok", replies[0].getUCStringField("item"));
    }

    @Test
    public void callbacksByDispatch() throws Exception
    {
        BrokerClient c = new BrokerClient(host, BROKER, "cb", "apps", "test", null);
        // A sub id made first, so the same id keys both the subscription and its callback.
        int sub_id = c.makeSubId();
        c.newSubscription(sub_id, TYPE, null);
        final BrokerEvent[] seen = new BrokerEvent[1];
        final Object[] data = new Object[1];
        c.registerCallback((client, event, client_data) -> {
            // When a subscription has its own callback, the general one must not be called.
            fail("the subscription's own callback gets the event");
            return true;
        }, null);
        c.registerCallbackForSubId(sub_id, (client, event, client_data) -> {
            seen[0] = event;
            data[0] = client_data;
            return true;
        }, "mine");
        BrokerClient pub = new BrokerClient(host, BROKER, "cbpub", "apps", "test", null);
        pub.publish(order(pub, "cup", 4));
        // dispatch runs the callbacks of the registered clients, waiting up to 5000 ms for an
        // event.
        BrokerClient.dispatch(5000);
        assertNotNull(seen[0]);
        assertEquals(4, seen[0].getIntegerField("quantity"));
        assertEquals("mine", data[0]);
        assertArrayEquals(new int[] { sub_id }, seen[0].getSubscriptionIds());
    }

    @Test
    public void transactionCommitAndAbort() throws Exception
    {
        BrokerClient sub = new BrokerClient(host, BROKER, "txsub", "apps", "test", null);
        sub.newSubscription(TYPE, null);
        BrokerTransactionalClient tx = new BrokerTransactionalClient(host, BROKER, "tx", "apps", "test", null);

        tx.beginTransaction("first");
        tx.publish(order(tx, "kept", 1));
        // Commit releases "kept" to the subscriber; the abort below must drop "dropped".
        tx.commit();
        tx.beginTransaction("second");
        tx.publish(order(tx, "dropped", 1));
        tx.abort();

        assertEquals("kept", sub.getEvent(5000).getUCStringField("item"));
        try {
            sub.getEvent(300);
            fail("the aborted publish must not arrive");
        }
        catch (BrokerTimeoutException ex) {
            // nothing more
        }
    }

    @Test
    public void xaPrepareRecoverCommit() throws Exception
    {
        BrokerClient sub = new BrokerClient(host, BROKER, "xasub", "apps", "test", null);
        sub.newSubscription(TYPE, null);
        BrokerTransactionalClient tx = new BrokerTransactionalClient(host, BROKER, "xa", "apps", "test", null);
        XAResource xa = tx.getXAResource();
        // Fixed ids, so recover can be checked against the global transaction id.
        Xid xid = new Xid() {
            public int getFormatId() { return 7; }
            public byte[] getGlobalTransactionId() { return new byte[] { 1, 2 }; }
            public byte[] getBranchQualifier() { return new byte[] { 3 }; }
        };
        // The XA order is start, work, end, prepare; only then commit.
        xa.start(xid, XAResource.TMNOFLAGS);
        tx.publish(order(tx, "pending", 2));
        xa.end(xid, XAResource.TMSUCCESS);
        assertEquals(XAResource.XA_OK, xa.prepare(xid));

        // prepared: recover and the admin list it, and nothing is delivered until the commit
        Xid[] found = xa.recover(XAResource.TMSTARTRSCAN);
        assertEquals(1, found.length);
        assertArrayEquals(new byte[] { 1, 2 }, found[0].getGlobalTransactionId());
        BrokerEvent[] listed = admin.getTransactions().getStructSeqFieldAsEvents("transactions", 0, -1);
        assertEquals(1, listed.length);
        assertEquals("xa", listed[0].getUCStringField("clientId"));
        assertEquals(BrokerAdminClient.TRANSACTION_PREPARED, listed[0].getIntegerField("state"));
        try {
            sub.getEvent(300);
            fail("a prepared publish must wait for the commit");
        }
        catch (BrokerTimeoutException ex) {
            // not yet
        }
        // false asks for a two-phase commit, which the prepare above already started.
        xa.commit(xid, false);
        assertEquals("pending", sub.getEvent(5000).getUCStringField("item"));
        // Once committed, nothing is left in doubt for recover.
        assertEquals(0, xa.recover(XAResource.TMSTARTRSCAN).length);
    }

    @Test
    public void forcedCommitIsHeuristicUntilForgotten() throws Exception
    {
        BrokerClient sub = new BrokerClient(host, BROKER, "fsub", "apps", "test", null);
        sub.newSubscription(TYPE, null);
        BrokerTransactionalClient tx = new BrokerTransactionalClient(host, BROKER, "ftx", "apps", "test", null);
        // The numeric id returned here is what the admin uses for the forced commit below.
        long id = tx.beginTransaction("order-7");
        tx.publish(order(tx, "forced", 1));
        tx.prepare("order-7");

        // A forced commit by the admin delivers the prepared publish at once.
        admin.commitForced(id);
        assertEquals("forced", sub.getEvent(5000).getUCStringField("item"));
        try {
            tx.commit("order-7");
            fail("the admin committed it");
        }
        catch (BrokerInvalidTxException ex) {
            assertEquals(1746, ex.getMinorCode());  // heuristically committed
        }
        // A heuristic outcome stays listed by recover and the admin until forget clears it.
        assertArrayEquals(new String[] { "order-7" }, tx.recover(0));
        assertEquals(1, admin.getHeuristicTransactions().getSequenceFieldSize("transactions"));
        tx.forget("order-7");
        assertEquals(0, tx.recover(0).length);
        assertEquals(0, admin.getTransactions().getSequenceFieldSize("transactions"));
    }

    @Test
    public void negativeAcknowledgementRedeliversTheEvent() throws Exception
    {
        BrokerClient sub = new BrokerClient(host, BROKER, "nacker", "apps", "test", null);
        sub.newSubscription(TYPE, null);
        BrokerClient pub = new BrokerClient(host, BROKER, "pub", "apps", "test", null);
        pub.publish(new BrokerEvent[] { order(pub, "pen", 2), order(pub, "ink", 3) });

        BrokerEvent pen = sub.getEvent(5000);
        assertEquals(0, pen.getRedeliveryCount());
        // pen goes back ahead of ink and comes again with its redelivery count raised by one.
        sub.negativeAcknowledge(pen.getReceiptSequenceNumber());
        BrokerEvent again = sub.getEvent(5000);
        assertEquals("pen", again.getUCStringField("item"));
        assertEquals(1, again.getRedeliveryCount());
        assertEquals("ink", sub.getEvent(5000).getUCStringField("item"));

        // given back to a still open request: the next getEvents' acknowledgement leaves it
        pub.publish(new BrokerEvent[] { order(pub, "pad", 4), order(pub, "cap", 5) });
        // Eight asked for and two get: the request stays open.
        BrokerEvent[] got = sub.getEvents(8, 1000);
        sub.negativeAcknowledge(got[0].getReceiptSequenceNumber());
        assertEquals("pad", sub.getEvents(8, 1000)[0].getUCStringField("item"));
        // Only pad, handed out again, is left; cap went with the acknowledgement.
        assertEquals(1, sub.getQueueLength());
    }

    @Test
    public void sharedStateSessionsTakeTheQueueBetweenThem() throws Exception
    {
        BrokerConnectionDescriptor shared = new BrokerConnectionDescriptor();
        // State sharing lets several sessions use one client id and its queue.
        shared.setStateShare(true);
        BrokerTransactionalClient one = new BrokerTransactionalClient(host, BROKER, "shared", "apps", "test", shared);
        one.setStateShareLimit(2);
        one.newSubscription(TYPE, null);
        // Reconnecting with the same descriptor joins the shared state instead of contending for
        // the id.
        BrokerClient two = BrokerClient.reconnect(host, BROKER, "shared", shared);
        BrokerClient pub = new BrokerClient(host, BROKER, "pub", "apps", "test", null);
        pub.publish(new BrokerEvent[] { order(pub, "pen", 1), order(pub, "ink", 2), order(pub, "pad", 3),
                                        order(pub, "cap", 4) });

        BrokerEvent[] first = two.getEvents(2, 5000);
        BrokerEvent[] second = one.getEvents(2, 5000);
        assertEquals("pen ink", first[0].getUCStringField("item") + " " + first[1].getUCStringField("item"));
        assertEquals("pad cap", second[0].getUCStringField("item") + " " + second[1].getUCStringField("item"));
        // one acknowledges through pad, then through cap in a transaction: its own events, not two's;
        // what two did not acknowledge comes to one
        one.acknowledgeThrough(second[0].getReceiptSequenceNumber());
        one.beginTransaction("shared");
        one.acknowledgeThrough(second[1].getReceiptSequenceNumber());
        one.commit();
        // Disconnecting gives two's unacknowledged events back to the shared queue.
        two.disconnect();
        BrokerEvent[] again = one.getEvents(4, 1000);
        // pad and cap were acknowledged by one, so only pen and ink come back.
        assertEquals(2, again.length);
        assertEquals("pen ink", again[0].getUCStringField("item") + " " + again[1].getUCStringField("item"));
    }

    @Test
    public void negativeAcknowledgementInARolledBackTransactionIsDropped() throws Exception
    {
        BrokerTransactionalClient sub = new BrokerTransactionalClient(host, BROKER, "txnacker", "apps", "test", null);
        sub.newSubscription(TYPE, null);
        // The client subscribes to what it publishes, so it gets its own event.
        sub.publish(order(sub, "pen", 2));
        BrokerEvent pen = sub.getEvent(5000);
        sub.beginTransaction("undone");
        sub.negativeAcknowledge(pen.getReceiptSequenceNumber());
        // The abort drops the negative acknowledgement along with the transaction.
        sub.abort();

        // still delivered to the client, so it can be given back once, now
        sub.negativeAcknowledge(pen.getReceiptSequenceNumber());
        // A count of 1, not 2: the aborted negative acknowledgement was never counted.
        assertEquals(1, sub.getEvent(5000).getRedeliveryCount());
    }

    @Test
    public void negativeAcknowledgementBeforeGetEventsInATransactionGivesBackAtCommit() throws Exception
    {
        BrokerTransactionalClient sub = new BrokerTransactionalClient(host, BROKER, "txnackget", "apps", "test", null);
        BrokerEvent[] got = penInkPad(sub);
        sub.beginTransaction("nack-get");
        // ink and pad are given back inside the transaction; pen is kept.
        sub.negativeAcknowledge(new long[] { got[1].getReceiptSequenceNumber(), got[2].getReceiptSequenceNumber() });
        try {
            sub.getEvents(3, 300);  // acknowledges through pad, in the transaction
            fail("nothing is given back before the commit");
        }
        catch (BrokerTimeoutException ex) {
            // nothing yet
        }
        sub.commit();

        // the acknowledgement made after the negative one takes pen alone
        assertEquals(2, sub.getQueueLength());
        BrokerEvent[] again = sub.getEvents(3, 1000);
        assertEquals("ink pad", again[0].getUCStringField("item") + " " + again[1].getUCStringField("item"));
        // ink was given back once, so its redelivery count is 1.
        assertEquals(1, again[0].getRedeliveryCount());
    }

    // What the subscriber gets of pen, ink and pad, published by it.
    BrokerEvent[] penInkPad(BrokerClient sub) throws BrokerException
    {
        sub.newSubscription(TYPE, null);
        sub.publish(new BrokerEvent[] { order(sub, "pen", 1), order(sub, "ink", 2), order(sub, "pad", 3) });
        return sub.getEvents(3, 5000);
    }

    // A subscriber to pen and pad, with events a locked browser inserted into its queue at index at.
    BrokerClient browsed(String client_id, int at, BrokerEvent... inserted) throws BrokerException
    {
        BrokerClient sub = new BrokerClient(host, BROKER, client_id, "apps", "test", null);
        sub.newSubscription(TYPE, null);
        sub.publish(new BrokerEvent[] { order(sub, "pen", 2), order(sub, "pad", 4) });
        // The browser locks the queue; it is closed before returning so the subscriber can read.
        BrokerLockedClientQueueBrowser browser = admin.createLockedClientQueueBrowser(client_id);
        browser.insertEvents(at, inserted);
        browser.closeQueueBrowser();
        return sub;
    }

    @Test
    public void acknowledgingThroughTheLastEventTakesWhatABrowserInsertedAhead() throws Exception
    {
        // Inserted at index 1, the queue reads pen, ink, cap, pad.
        BrokerClient sub = browsed("browsed", 1, order(admin, "ink", 3), order(admin, "cap", 1));
        BrokerEvent[] got = sub.getEvents(4, 5000);
        assertEquals("pad", got[3].getUCStringField("item"));
        // through ink, the second: not cap and pad, received after it
        sub.acknowledgeThrough(got[1].getReceiptSequenceNumber());
        assertEquals(2, sub.getQueueLength());
        // Through pad, the highest number, clears what remains.
        sub.acknowledgeThrough(got[3].getReceiptSequenceNumber());
        assertEquals(0, sub.getQueueLength());
    }

    @Test
    public void acknowledgingThroughTheHighestNumberAfterAResendTakesAll() throws Exception
    {
        BrokerClient sub = new BrokerClient(host, BROKER, "resender", "apps", "test", null);
        BrokerEvent[] got = penInkPad(sub);
        // pad and pen again, under the numbers they hold: through pad's, the highest, takes all three
        sub.resendUnacknowledgedEvents(new long[] { got[2].getReceiptSequenceNumber(), got[0].getReceiptSequenceNumber() });
        sub.acknowledgeThrough(got[2].getReceiptSequenceNumber());
        assertEquals(0, sub.getQueueLength());
    }

    @Test
    public void getEventsAcknowledgesAllItGotOfABatchABrowserInsertedInto() throws Exception
    {
        BrokerClient sub = browsed("lazy", 0, order(admin, "ink", 3));
        // fewer than asked for, the request stays open: through ink, the first, keeps pen and pad;
        // the next getEvents acknowledges through the highest seqn and takes them, but not cap
        BrokerEvent[] got = sub.getEvents(5, 1000);
        assertEquals(3, got.length);
        sub.acknowledgeThrough(got[0].getReceiptSequenceNumber());
        assertEquals(2, sub.getQueueLength());
        sub.publish(order(sub, "cap", 1));
        // cap comes now; the acknowledgement of the earlier batch left pen and pad out and leaves
        // cap in the queue.
        assertEquals("cap", sub.getEvents(5, 1000)[0].getUCStringField("item"));
        assertEquals(1, sub.getQueueLength());
    }

    @Test
    public void sessionFilterHoldsBackWhatItDoesNotMatch() throws Exception
    {
        BrokerClient sub = new BrokerClient(host, BROKER, "session", "apps", "test", null);
        sub.newSubscription(TYPE, null);
        // The session filter narrows delivery on top of the subscription; events it rejects are
        // held, not dropped.
        sub.setSessionFilter(new BrokerFilterDescriptor(TYPE, "quantity > 10"));
        BrokerClient pub = new BrokerClient(host, BROKER, "pub", "apps", "test", null);
        pub.publish(new BrokerEvent[] { order(pub, "pen", 2), order(pub, "paper", 500) });

        assertEquals("paper", sub.getEvent(5000).getUCStringField("item"));
        sub.resetSessionFilters();
        // pen was held back, so resetting the filter lets it through.
        assertEquals("pen", sub.getEvent(5000).getUCStringField("item"));
    }

    @Test
    public void anonymousClientsTakeNoNameAClientHolds() throws Exception
    {
        // the broker names clients without an id "#1", "#2", ...; an admin takes the next name
        BrokerClient first = new BrokerClient(host, BROKER, null, "apps", "test", null);
        // The number after "#" plus one, e.g. "#4" gives "#5".
        String next = "#" + (Integer.parseInt(first.getClientId().substring(1)) + 1);
        admin.createClient(next, "apps", "mine", null, null, null);
        // the first filter makes the broker's own client
        BrokerClient sub = new BrokerClient(host, BROKER, "sub", "apps", "test", null);
        sub.newSubscription(TYPE, "quantity > 1");
        BrokerClient second = new BrokerClient(host, BROKER, null, "apps", "test", null);

        // The broker must skip a name an existing client already holds.
        assertFalse(second.getClientId().equals(next));
        // The name still belongs to the client the admin made, as its application name shows.
        assertEquals("mine", BrokerClient.reconnect(host, BROKER, next, null).getApplicationName());
    }

    @Test
    public void nextGetEventAcknowledgesTheOneBefore() throws Exception
    {
        BrokerClient sub = new BrokerClient(host, BROKER, "reader", "apps", "test", null);
        sub.newSubscription(TYPE, null);
        sub.publish(new BrokerEvent[] { order(sub, "pen", 1), order(sub, "ink", 2) });
        sub.getEvent(5000);
        // The second getEvent acknowledges pen; ink is still unacknowledged at disconnect.
        sub.getEvent(5000);
        sub.disconnect();

        BrokerEvent[] again = BrokerClient.reconnect(host, BROKER, "reader", null).getEvents(2, 1000);
        // Only ink comes back after reconnecting; pen was acknowledged.
        assertEquals(1, again.length);
        assertEquals("ink", again[0].getUCStringField("item"));
    }

    @Test
    public void filterMatchesOnTheClient() throws Exception
    {
        BrokerEvent pen = order(admin, "pen", 12);
        // quantity is 12: 12 >= 10 and "pen" starts with "p".
        assertTrue(new BrokerFilter(admin, TYPE, "quantity >= 10 && startsWith(item, \"p\")").match(pen));
        // 12 * 2 - 4 = 20, so the left side alone matches.
        assertTrue(new BrokerFilter(admin, TYPE, "quantity * 2 - 4 == 20 || item == \"x\"").match(pen));
        // 12 % 5 = 2, so the negation is false and the whole filter fails.
        assertFalse(new BrokerFilter(admin, TYPE, "!(quantity % 5 == 2) and contains(item, \"e\")").match(pen));
        // An empty filter matches every event.
        assertTrue(new BrokerFilter(admin, TYPE, "").match(pen));
        assertTrue(new BrokerFilter(admin, TYPE, "regexpMatch(item, \"^p.n$\") && toUpperCase(item) == \"PEN\"").match(pen));
        try {
            new BrokerFilter(admin, TYPE, "quantity > ");
            fail("incomplete expression");
        }
        catch (BrokerFilterParseException ex) {
            assertEquals(1130, ex.getMinorCode());
        }
        try {
            new BrokerFilter(admin, TYPE, "colour == 3");
            fail("the field is not in the type");
        }
        catch (BrokerFilterParseException ex) {
            assertEquals(1134, ex.getMinorCode());
        }
    }

    @Test
    public void filterFieldMayBeginWithAKeyword() throws Exception
    {
        BrokerAdminTypeDef def = new BrokerAdminTypeDef("Test::Shipment", (short) 32767);
        // The field name begins with the keyword "not" and must still read as one field.
        def.setFieldType("not_shipped", (short) 33, null);
        admin.setEventAdminTypeDef(def);
        BrokerEvent e = new BrokerEvent(admin, "Test::Shipment");
        e.setBooleanField("not_shipped", true);
        assertTrue(new BrokerFilter(admin, "Test::Shipment", "not_shipped == true").match(e));
    }

    @Test
    public void filterModuloByZeroIsAFilterError() throws Exception
    {
        try {
            // On the client, quantity 0 makes the modulo throw, while the broker just counts a
            // failing filter as no match.
            new BrokerFilter(admin, TYPE, "7 % quantity == 1").match(order(admin, "pen", 0));
            fail("modulo by zero");
        }
        catch (BrokerFilterRuntimeException ex) {
            assertEquals(1160, ex.getMinorCode());
        }
    }

    @Test
    public void unterminatedHintSpanningALineIsAParseError() throws Exception
    {
        try {
            // A hint opened with "{" and not closed before the newline is refused when parsing.
            new BrokerFilter(admin, TYPE, "quantity == 3 {hint\n");
            fail("unterminated hint");
        }
        catch (BrokerFilterParseException ex) {
            assertEquals(1149, ex.getMinorCode());
        }
    }

    @Test
    public void clusterPublisherThreadsDoNotKeepTheProgramAlive() throws Exception
    {
        try {
            // the stand-in is in no territory, so this ends after the publisher's threads started
            new BrokerClusterPublisher(host, BROKER, "cp1", "apps", "pub", null, null).destroy();
        }
        catch (BrokerNotInTerritoryException ex) {
            // as expected
        }
        // Any live thread with either name must be a daemon; a non-daemon one would keep the JVM
        // running after main ends.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("PJ") || t.getName().equals("CM")) {
                assertTrue(t.getName() + " is a daemon", t.isDaemon());
            }
        }
    }
}
