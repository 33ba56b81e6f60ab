package com.wm.app.b2b.client;

import static org.junit.Assert.*;

import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.xsd.XSDSource;
import com.wm.util.Config;
import com.wm.util.Values;
import isstub.IntegrityCheckPassed;
import isstub.ServerStandIn;
import org.junit.After;
import org.junit.Test;

public class ContextTest {

    private ServerStandIn a, b;

    @After
    public void stop() {
        if (a != null) a.stop();
        if (b != null) b.stop();
    }

    @Test
    public void invokesAServiceAndReportsItsFailure() throws Exception {
        // Port 0 lets the system pick a free port, read back with getPort().
        a = new ServerStandIn().requireUser("alice", "pw").start("127.0.0.1", 0);
        IntegrityCheckPassed.mark();
        Context c = new Context();
        c.connect("127.0.0.1:" + a.getPort(), "alice", "pw");
        Values out = c.invoke("test", "add", new Values(new Object[][] {{"num1", "2"}, {"num2", "40"}}));
        assertEquals("42", out.getString("value"));
        try {
            c.invoke("test", "fail", new Values(new Object[][] {{"why", "a test"}}));
            fail("the failing service returned");
        } catch (ServiceException e) {
            assertEquals(IllegalArgumentException.class.getName(), e.getErrorType());
            // The server's exception class and message both come through ServiceException.
            assertEquals("test:fail was called with a test", e.getMessage());
        }
        // The same connection must answer with either RPC type.
        for (int rpc : new int[] {BaseContext.RPC_XML, BaseContext.RPC_IDAT}) {
            c.setRPCType(rpc);
            assertEquals("3", c.invoke("test", "add", new Values(new Object[][] {{"num1", "1"}, {"num2", "2"}})).getString("value"));
        }
        c.disconnect();
        assertFalse(c.isConnected());
        try {
            c.connect("127.0.0.1:" + a.getPort(), "alice", "wrong");
            fail("connected with a wrong password");
        } catch (ServiceException expected) {
        }
    }

    @Test
    public void anArrayOfAnIDataClassIsSentAndComesBack() throws Exception {
        a = new ServerStandIn().start("127.0.0.1", 0);
        // echo returns its input unchanged, so what comes back is the server's form of the
        // XSDSource array: an IData array carrying the url.
        a.services.put("test:echo", in -> in);
        IntegrityCheckPassed.mark();
        Context c = new Context();
        c.connect("127.0.0.1:" + a.getPort(), null, null);
        XSDSource[] src = {XSDSource.create("<schema/>", XSDSource.TYPE_GIVEN, "file:a.xsd")};
        IData[] out = IDataUtil.getIDataArray(c.invoke("test", "echo", new Values(new Object[][] {{"sources", src}})).getCursor(), "sources");
        assertEquals("file:a.xsd", IDataUtil.getString(out[0].getCursor(), "url"));
        c.disconnect();
    }

    @Test
    public void aClusterInvokeGoesOnToTheNextServerWhenOneIsDown() throws Exception {
        Config.setProperty("watt.server.cluster.stickyWait", "0");
        b = new ServerStandIn().start("127.0.0.2", 0);
        // a takes b's port, so the host entries, which give no port, reach either server at that
        // one port.
        a = new ServerStandIn().start("127.0.0.1", b.getPort());
        IntegrityCheckPassed.mark();
        Context c = new Context();
        c.connect("127.0.0.1:" + a.getPort(), null, null);
        c.setServers(new Values(new Object[][] {{"hosts", new Values[] {
            new Values(new Object[][] {{"host", "127.0.0.1"}}), new Values(new Object[][] {{"host", "127.0.0.2"}})}}}));
        // a is stopped after the connect, and set to null so stop() does not stop it twice.
        a.stop();
        a = null;
        Values out = c.invoke("test", "add", new Values(new Object[][] {{"num1", "1"}, {"num2", "1"}}));
        assertEquals("2", out.getString("value"));
        // The call reached b exactly once.
        assertEquals(1, b.calls.get("test:add").get());
        // The client now counts b as its server.
        assertEquals("127.0.0.2:" + b.getPort(), c.getConnectedServer());
        b.stop();
        b = null;
        try {
            c.invoke("test", "add", new Values(new Object[][] {{"num1", "1"}, {"num2", "1"}}));
            fail("invoked with every server down");
        } catch (ServiceException expected) {
        }
    }

    @Test
    public void aClusterInvokeEndsAtTheServerThatAnswersSuccess() throws Exception {
        b = new ServerStandIn().start("127.0.0.2", 0);
        a = new ServerStandIn().start("127.0.0.1", b.getPort());
        for (ServerStandIn s : new ServerStandIn[] {a, b})
            s.services.put("test:ok", in -> new Values(new Object[][] {{"cmresult", "1"}, {"value", "done"}}));
        IntegrityCheckPassed.mark();
        Context c = new Context();
        c.connect("127.0.0.1:" + a.getPort(), null, null);
        c.setServers(new Values(new Object[][] {{"hosts", new Values[] {
            new Values(new Object[][] {{"host", "127.0.0.1"}}), new Values(new Object[][] {{"host", "127.0.0.2"}})}}}));
        assertEquals("done", c.invoke("test", "ok", new Values()).getString("value"));
        assertEquals(1, a.calls.get("test:ok").get());
        assertNull(b.calls.get("test:ok"));
        c.disconnect();
    }
}
