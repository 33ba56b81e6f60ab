package com.wm.app.b2b.util.tx;

import static org.junit.Assert.*;

import com.wm.app.repov4.IRepoDirectory;
import com.wm.app.repov4.IRepository;
import com.wm.app.repov4.RepositoryConnFailedException;
import com.wm.util.RepositoryManager;
import com.wm.util.Values;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Collections;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TXJobStoreTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Rule
    public RepositoryFile repository = new RepositoryFile();

    @Test
    public void jobsAndTheirDataOutliveTheStoreThatWroteThem() throws Exception {
        String path = tmp.newFolder("jobs").getPath();
        TXJobStore store = new TXJobStore(path);
        store.loadJobs();
        TXJob job = new TXJob(TXJobId.get(), 60000);
        assertTrue(store.addJob(job.getTid(), job));
        assertFalse("a tid is added once", store.addJob(job.getTid(), job));
        job.data = new Values(new Object[][] {{"num1", "2"}});
        store.updateJob(job);
        assertNull("the store keeps the data, the job drops it", job.getData());
        assertEquals("2", Values.use(store.getJobData(job)).getString("num1"));

        TXJobStore again = new TXJobStore(path);
        assertSame(job, again.loadJobs().get(job.getTid()));
        assertEquals("2", Values.use(again.getJobData(job)).getString("num1"));
        again.removeJob(job.getTid());
        assertFalse(again.jobExists(job.getTid()));
        assertTrue(Collections.list(new TXJobStore(path).loadJobs().keys()).isEmpty());
        try {
            again.getJobData(job);
            fail("data of a removed job");
        } catch (TXJobException expected) {
        }
    }

    /** target, where each put into a directory fails as while the repository connection is down */
    static Object down(Object target, Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            if (m.getName().equals("put"))
                throw new RepositoryConnFailedException("connection down");
            try {
                Object r = m.invoke(target, a);
                return r instanceof IRepoDirectory ? down(r, IRepoDirectory.class) : r;
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
    }

    @Test(timeout = 30000)
    public void anUpdateGivesUpWhileTheRepositoryStaysDown() throws Exception {
        TXJobStore store = new TXJobStore(tmp.newFolder("down").getPath());
        store.loadJobs();
        TXJob job = new TXJob(TXJobId.get(), 60000);
        assertTrue(store.addJob(job.getTid(), job));
        RepositoryManager.Factory up = RepositoryManager.getCurrent().getFactory();
        RepositoryManager.getCurrent().setFactory(() -> (IRepository) down(up.logon(), IRepository.class));
        job.data = new Values(new Object[][] {{"num1", "2"}});
        try {
            store.updateJob(job);
            fail("an update while the repository is down");
        } catch (TXJobException expected) {
        }
        assertNotNull("the job keeps its data", job.getData());
    }

    @Test
    public void aFailureIsHeuristicOnlyWhenNeitherRetriesNorAgeExplainIt() throws Exception {
        TXJob retried = new TXJob("a", 60000);
        retried.setRetryLimit(2);
        retried.retryFailed();
        assertFalse(retried.exceedsRetries());
        retried.retryFailed();
        assertTrue(retried.exceedsRetries());
        retried.fail();
        assertTrue(retried.isFailed() && retried.isComplete());
        assertFalse(retried.isHeuristicFailure());

        TXJob old = new TXJob("b", 200);
        Thread.sleep(250);
        assertTrue(old.isExpired());
        old.fail();
        assertFalse(old.isHeuristicFailure());
        old.restart();
        assertTrue(old.isPending());
        assertFalse("a restart counts the time to live anew", old.isExpired());

        TXJob broken = new TXJob("c", 60000);
        broken.fail();
        assertTrue(broken.isHeuristicFailure());
    }
}
