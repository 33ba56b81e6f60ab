package com.wm.app.b2b.util.tx;

import static org.junit.Assert.*;

import com.wm.app.b2b.client.TContext;
import com.wm.app.b2b.util.RepositoryManagerClientImpl;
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

    @Rule
    public RepositoryFile repository = new RepositoryFile();

    private ServerStandIn server;

    @After
    public void stop() throws Exception {
        // The job manager is shut down before the server is stopped.
        TXRmtJobMgr.shutdown(true);
        if (server != null) server.stop();
    }

    private static Values add(int a, int b) {
        return new Values(new Object[][] {{"num1", String.valueOf(a)}, {"num2", String.valueOf(b)}});
    }

    /** Sets the job manager up (jobs in a folder of the test, sweeps each second) and connects to a server started. */
    private TContext connect(File log) throws Exception {
        Config.setProperty("watt.tx.jobdir", tmp.newFolder("jobs").getPath());
        Config.setProperty("watt.tx.logfile", log.getPath());
        // A sweep each second and no wait between retries keep the test short.
        Config.setProperty("watt.tx.sweepTime", "1");
        Config.setProperty("watt.tx.retryBackoffTime", "0");
        server = new ServerStandIn().start("127.0.0.1", 0);
        IntegrityCheckPassed.mark();
        TContext tc = new TContext();
        tc.connect("127.0.0.1:" + server.getPort(), null, null);
        return tc;
    }

    @Test(timeout = 60000)
    public void runsJobsAndRestartsOneThatFailedWhileTheServerWasDown() throws Exception {
        File log = new File(tmp.getRoot(), "tx.log");
        TContext tc = connect(log);
        int port = server.getPort();
        TXRmtJobMgr mgr = TXRmtJobMgr.init(false);

        String tid = mgr.startJob(tc, 5, 2);
        assertEquals("NEW", mgr.getJobStatus(tid));
        mgr.executeJob(tid, "test", "add", add(2, 3).getIData());
        IData out = mgr.retrieveJob(tid);
        assertEquals("5", Values.use(out).getString("value"));
        assertEquals("the server ran the job once", 1, server.calls.get("test:add").get());
        assertNotNull(mgr.getRmtTid(tid));
        mgr.endJob(tid);
        // After endJob the manager no longer knows the tid.
        assertEquals("UNKNOWN", mgr.getJobStatus(tid));

        server.stop();
        String late = mgr.startJob(tc, 5, 1);
        mgr.executeJob(late, "test", "add", add(4, 5).getIData());
        try {
            mgr.retrieveJob(late);
            fail("a job ran with the server down");
        } catch (TXJobException e) {
            // The failure must come from the retries running out.
            assertTrue(e.exceedsRetries());
        }
        assertEquals("FAILED", mgr.getJobStatus(late));

        // The same port, so tc reaches the new server.
        server = new ServerStandIn().start("127.0.0.1", port);
        mgr.restartJob(late);
        assertEquals("9", Values.use(mgr.retrieveJob(late)).getString("value"));
        mgr.endJob(late);
        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        // text is the failure message, so a missing entry shows the whole log.
        assertTrue(text, text.contains("Job Restarted") && text.contains("Retry Limit"));
    }

    @Test(timeout = 60000)
    public void aJobSubmittedWithTheServerDownIsDeliveredAfterTheProgramStartsAgain() throws Exception {
        TContext tc = connect(new File(tmp.getRoot(), "tx.log"));
        int port = server.getPort();
        server.stop();
        TXRmtJobMgr mgr = TXRmtJobMgr.init(false);
        String tid = mgr.startJob(tc, 5, 0);
        mgr.executeJob(tid, "test", "add", add(4, 5).getIData());
        // A separate store on the same job folder reads the job as stored; the loop waits until at
        // least one attempt has been made, and the test timeout bounds it.
        TXJob tried = (TXJob) new TXJobStore(Config.getProperty("watt.tx.jobdir")).loadJobs().get(tid);
        while (!tried.isRetry())
            Thread.sleep(20);
        TXRmtJobMgr.shutdown(true);

        new RepositoryManagerClientImpl(); // reads the file at its first logon, as the next program does
        server = new ServerStandIn().start("127.0.0.1", port);
        // A fresh manager finds the stored job and delivers it to the new server.
        assertEquals("9", Values.use(TXRmtJobMgr.init(false).retrieveJob(tid)).getString("value"));
    }
}
