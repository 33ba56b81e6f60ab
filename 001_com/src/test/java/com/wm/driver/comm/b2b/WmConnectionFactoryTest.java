package com.wm.driver.comm.b2b;

import static org.junit.Assert.*;

import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.util.Values;
import isstub.IntegrityCheckPassed;
import isstub.ServerStandIn;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class WmConnectionFactoryTest {

    private ServerStandIn server;

    @Before
    public void start() throws Exception {
        server = new ServerStandIn().requireUser("bob", "pw").start("127.0.0.1", 0);
    }

    @After
    public void stop() {
        server.stop();
    }

    private static IData add(int a, int b) {
        return new Values(new Object[][] {{"num1", String.valueOf(a)}, {"num2", String.valueOf(b)}});
    }

    private static void addsAndFails(WmConnection conn) throws Exception {
        assertEquals("7", Values.use(conn.invoke("test", "add", add(3, 4))).getString("value"));
        try {
            conn.invoke("test", "fail", new Values(new Object[][] {{"why", "a test"}}));
            fail("the failing service returned");
        } catch (ServiceException e) {
            assertEquals(IllegalArgumentException.class.getName(), e.getErrorType());
        }
    }

    private WmConnection create(int transport, boolean session, String password) throws Exception {
        // Transport 3 is the socket transport and uses the socket port; the others use the HTTP
        // port.
        int port = transport == 3 ? server.getSocketPort() : server.getPort();
        return WmConnectionFactory.create(new WmConnectionParms("127.0.0.1:" + port, transport, 2, session, false,
                new WmSecurityContext("bob", password, null)));
    }

    private void opensWithAndWithoutSession(int transport, Class<?> type) throws Exception {
        WmConnection plain = create(transport, false, "pw");
        assertTrue(type.isInstance(plain));
        addsAndFails(plain);
        plain.disconnect();
        WmConnection session = create(transport, true, "pw");
        addsAndFails(session);
        session.disconnect();
        // Only the session connection calls connect and disconnect on the server, once each; the
        // plain one calls neither.
        assertEquals(1, server.calls.get("wm.server:connect").get());
        assertEquals(1, server.calls.get("wm.server:disconnect").get());
        try {
            create(transport, true, "wrong");
            fail("a session opened with a wrong password");
        } catch (ServiceException e) {
            // A wrong password reaches the client as a SecurityException.
            assertEquals(SecurityException.class.getName(), e.getErrorType());
        }
    }

    @Test
    public void socketConnectionsWithAndWithoutSession() throws Exception {
        opensWithAndWithoutSession(3, com.wm.driver.comm.b2b.socket.SocketConnection.class);
    }

    @Test
    public void httpConnectionsWithAndWithoutSession() throws Exception {
        // Only the HTTP test marks the check passed; the socket test runs without it.
        IntegrityCheckPassed.mark();
        opensWithAndWithoutSession(1, com.wm.driver.comm.b2b.http.HTTPConnection.class);
    }

    @Test(timeout = 20000)
    public void aClosedSocketLinkAnswersEveryReceive() throws Exception {
        com.wm.driver.comm.b2b.socket.SocketLink link = new com.wm.driver.comm.b2b.socket.SocketLink(
                new com.wm.util.comm.LinkParameters("127.0.0.1:" + server.getSocketPort(), null,
                        new WmSecurityContext("bob", "pw", null)));
        link.disconnect();
        // After disconnect each receive returns null at once; the timeout catches a receive that
        // blocks.
        assertNull(link.receive(false));
        assertNull(link.receive(false));
        assertFalse(link.isValid());
    }
}
