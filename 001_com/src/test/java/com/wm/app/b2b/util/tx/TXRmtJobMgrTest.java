package com.wm.app.b2b.util.tx;

import static org.junit.Assert.*;

import com.wm.app.b2b.client.TContext;
import com.wm.data.IData;
import com.wm.util.Config;
import com.wm.util.Values;
import isstub.IntegrityCheckPassed;
import isstub.ServerStandIn;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TXRmtJobMgrTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ServerStandIn server;

    @After
    public void stop() throws Exception {
        TXRmtJobMgr.shutdown(true);
        if (server != null) server.stop();
    }

    private static Values add(int a, int b) {
        return new Values(new Object[][] {{"num1", String.valueOf(a)}, {"num2", String.valueOf(b)}});
    }

    @Test(timeout = 60000)
    public void runsJobsAndRestartsOneThatFailedWhileTheServerWasDown() throws Exception {
        File log = new File(tmp.getRoot(), "tx.log");
        Config.setProperty("watt.tx.jobdir", tmp.newFolder("jobs").getPath());
        Config.setProperty("watt.tx.logfile", log.getPath());
        Config.setProperty("watt.tx.sweepTime", "1");
        Config.setProperty("watt.tx.retryBackoffTime", "0");
        server = new ServerStandIn().start("127.0.0.1", 0);
        int port = server.getPort();
        IntegrityCheckPassed.mark();
        TContext tc = new TContext();
        tc.connect("127.0.0.1:" + port, null, null);
        TXRmtJobMgr mgr = TXRmtJobMgr.init(false);

        String tid = mgr.startJob(tc, 5, 2);
        assertEquals("NEW", mgr.getJobStatus(tid));
        mgr.executeJob(tid, "test", "add", add(2, 3).getIData());
        IData out = mgr.retrieveJob(tid);
        assertEquals("5", Values.use(out).getString("value"));
        assertEquals("the server ran the job once", 1, server.calls.get("test:add").get());
        assertNotNull(mgr.getRmtTid(tid));
        mgr.endJob(tid);
        assertEquals("UNKNOWN", mgr.getJobStatus(tid));

        server.stop();
        String late = mgr.startJob(tc, 5, 1);
        mgr.executeJob(late, "test", "add", add(4, 5).getIData());
        try {
            mgr.retrieveJob(late);
            fail("a job ran with the server down");
        } catch (TXJobException e) {
            assertTrue(e.exceedsRetries());
        }
        assertEquals("FAILED", mgr.getJobStatus(late));

        server = new ServerStandIn().start("127.0.0.1", port);
        mgr.restartJob(late);
        assertEquals("9", Values.use(mgr.retrieveJob(late)).getString("value"));
        mgr.endJob(late);
        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(text, text.contains("Job Restarted") && text.contains("Retry Limit"));
    }
}
