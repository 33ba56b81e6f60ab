/*
 * Keeps transaction jobs, keyed by tid, in one repository directory. In single-server mode the
 * jobs table in memory is the live view and the repository copy lets loadJobs rebuild it. In
 * cluster mode (watt.server.cluster.aware) every call reads and writes the shared repository, and
 * per-job lock entries decide which server works on a job. loadJobs must run first, because it
 * creates the jobs table and waitList that the other methods use. In cluster mode getJob and
 * addJob take a job's lock, and updateJob, releaseJob, doWait or doNotify give it back. The
 * private file helpers keep jobs as XML files in storePath and swap them in through a temp and a
 * backup file.
 */
package com.wm.app.b2b.util.tx;

import com.wm.app.b2b.util.RepositoryManagerClientImpl;
import com.wm.app.b2b.util.tx.resources.TXJobExceptionBundle;
import com.wm.app.repov4.IRepoDirectory;
import com.wm.app.repov4.IRepository;
import com.wm.app.repov4.RepositoryConnFailedException;
import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.RepositoryNoEntryException;
import com.wm.data.IData;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.RepositoryManager;
import com.wm.util.Values;
import com.wm.util.coder.Coder;
import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class TXJobStore {

    /**
     * Message ids passed to JournalLogger by the file helpers loadFiles, updateJobFile and
     * removeJobFile.
     */
    public static final int TRXJOB0027 = 27;
    public static final int TRXJOB0028 = 28;
    public static final int TRXJOB0029 = 29;
    public static final int TRXJOB0030 = 30;
    public static final int TRXJOB0031 = 31;
    public static final int TRXJOB0032 = 32;
    public static final int TRXJOB0033 = 33;

    /**
     * Prepended to storePath to name the repository directory SYSTEM/SERVER/WMGD<storePath> that
     * getStoreDirectory opens.
     */
    private static final String GD_REPO_PREFIX = "WMGD";
    private static final String GDCTX = "B2BGD";

    private static final String self = "TXJobStore";
    private static final String storeName = "jobstore";
    /**
     * Entry key prefixes: the job header is stored under K+tid, its data under D+tid and the
     * cluster lock under L+tid. They must stay one character long, because loadJobs, cleanup and
     * JobKeys recover the tid with substring(1).
     */
    private static final String KEY = "K";
    private static final String DATA = "D";
    private static final String LOCK = "L";
    /**
     * One repository entry outside the per-job key scheme that records which server runs the
     * sweep. startSweep writes it and endSweep checks it.
     */
    private static final String SWEEPER_LOCK = "Sweeper";
    private static final String JOB_KEY = "TXJob";
    private static final String OWNER_KEY = "ownerId";
    private static final String OWNER_INSTANCE = "ownerInstance";

    /**
     * In single-server mode this maps tid to job. In cluster mode loadJobs leaves it empty, and it
     * serves only as the monitor that doWait, doNotify and shutdown wait and notify on.
     */
    Hashtable jobs;
    /**
     * Jobs parked by doWait in single-server mode, so that shutdown can wake them; doNotify
     * removes them again.
     */
    Vector waitList;

    private static final String FILE_EXTENSION = ".xtn";
    private static final String TMP_EXTENSION = ".xtt";
    private static final String BAK_EXTENSION = ".bak";
    /**
     * Selects the .xtn job files when loadFiles lists a directory.
     */
    private FilenameFilter ff =  new JobFileFilter(FILE_EXTENSION);
    private String storePath;
    private boolean inCluster;
    private boolean syncWrites;
    /**
     * Timing values in milliseconds, set only when inCluster is true. lockTimeout is the pause
     * between lock polls, lockBreakTime is the wait after which a held lock is taken over, and
     * jobPendingWait bounds a cluster doWait. A property that fails to parse leaves its value at
     * 0.
     */
    private long lockTimeout;
    private long lockBreakTime;
    private long jobPendingWait;
    /**
     * owner (host:port) is what jobOwner, haveSweepLock and purgeStaleLocks compare. ownerInstance
     * tells apart successive runs of the same host:port. ownerId packs both and is the value
     * written into lock and sweeper entries.
     */
    private String owner;
    private Values ownerId;
    private String ownerInstance;

    /**
     * A null path falls back to the relative store name "jobs". If the host or port lookup throws,
     * owner falls back to localhost:5555, so owner is set in every case.
     */
    public TXJobStore(String path) {
        if (path == null) {
            storePath = "jobs"; // default storePath (relative)
        }
        else {
            storePath=path;
        }

        // obtain the owner instance details (hostname:port)

        String host;
        String port;

        try {
            host = Config.getLocalHost().getHostName(); // server instance name
            port = Config.getProperty("5555", "watt.server.port"); // server instance port
        }
        catch (Exception e) {
            host = "localhost";
            port = "5555"; // watt.server.port default value
        }

        // get a composite of hostname:port, that is the "owner id" of TxLogs..

        owner = host + ":" + port;

        // to uniquely identify this insance of TXManager, we tag another id field "ownerInstance"

        ownerInstance = TXJobId.get();
        Object [][] pairs = {{OWNER_KEY, owner},{OWNER_INSTANCE, ownerInstance}};
        ownerId = new Values(pairs);         // value stored as the owner of lock entries

        // check for user tx properties (only synchronous writes currently).

        String tmp = Config.getProperty("watt.tx.syncWrites");
        // Only a non-empty value changes syncWrites; new Boolean yields true just for "true" in
        // any letter case, so any other text sets it false.
        if (tmp != null && tmp.length() != 0)
            syncWrites = (new Boolean(tmp)).booleanValue();

        // check if we are running in a cluster config

        inCluster = isConfigForCluster();

        // set cluster junk, if appropriate

        if (inCluster) {
            // watt.server.tx.cluster.lockTimeoutMillis - Pause between attempts to obtain a lock
            tmp = Config.getProperty("100", "watt.server.tx.cluster.lockTimeoutMillis");
            try {
                lockTimeout = Long.parseLong(tmp);
            }
            catch (Exception e) {}

            // watt.server.tx.cluster.lockBreakSecs - Time to wait on locks before breaking them
            tmp = Config.getProperty("120", "watt.server.tx.cluster.lockBreakSecs");
            try {
                // The property is in seconds, so the default 120 becomes a lockBreakTime of 120000
                // ms.
                lockBreakTime = Long.parseLong(tmp) * 1000;
            }
            catch (Exception e) {}

            // watt.server.tx.cluster.jobPendingWait - Time to wait on pending JobStore requests before retry
            tmp = Config.getProperty("60", "watt.server.tx.cluster.jobPendingWait");
            try {
                // Also seconds: 60 becomes 60000 ms, the longest a cluster doWait sleeps before
                // returning to its caller.
                jobPendingWait = Long.parseLong(tmp) * 1000;
            }
            catch (Exception e) {}


            // on the cluster, we replace the full path with a path name where the bottom level
            // of the path is the high level storePath.

            int lastSlash = storePath.lastIndexOf("/");
            if (lastSlash >= 0) {
                storePath = storePath.substring(lastSlash + 1);
            }
        }

    }




    // Ensure the repository client is initialised before logging on.
    //
    private IRepository getRepoSession() throws RepositoryException {

        // When no repository factory is registered, this constructs RepositoryManagerClientImpl
        // first. Any failure there is swallowed, so the logon below is still attempted.
        if (RepositoryManager.getCurrent().getFactory() == null) {
            try {
                new RepositoryManagerClientImpl();
            } catch (Exception e) {

            }
        }

        return RepositoryManager.getCurrent().getDefaultRepoLogon();
    }


    /**
     * Returns the store directory under the session root and creates the whole path on first use.
     * The root handle is destroyed here, but the caller must destroy the returned directory.
     */
    private IRepoDirectory getStoreDirectory(IRepository session) throws RepositoryException {

        IRepoDirectory store = null;
        IRepoDirectory root = session.getRootDirectory();

        if (!root.containsKey("SYSTEM/SERVER/" + GD_REPO_PREFIX + storePath)) {
            store = root.createDirectories("SYSTEM/SERVER/" + GD_REPO_PREFIX + storePath);
        }
        else {
            store = root.getDirectory("SYSTEM/SERVER/" + GD_REPO_PREFIX + storePath);
        }

        root.destroy(); // Free up remote resource
        return store;
    }

    // read in stored GDs - if there are any keys which do not match and existing key clean it up!
    //
    public Hashtable loadJobs() throws TXJobException {
       // In single-server mode this rebuilds the table from the repository: the tid of each non-D
       // key is looked up under K+tid, and D entries whose tid ends up with no job are deleted
       // afterwards. Example: keys Kabc, Dabc and Dxyz give jobs {abc}, and Dxyz is deleted.
       IRepository repoSession = null;
       IRepoDirectory store= null;


        try {
            jobs = new Hashtable();
            waitList = new Vector();

            // In cluster mode nothing is cached; the empty table is returned and later calls go to
            // the repository.
            if (inCluster) // we will use the repository in real time
                return jobs;

            repoSession = getRepoSession();
            store= getStoreDirectory(repoSession);

            // first build list or all keys Data and Value entries

            Vector dataKeys = new Vector();
            String[] keys = store.getAllEntryKeys();

            for(int i = 0; i < keys.length; i++) {
                String tid = keys[i].substring(1);

                if (keys[i].startsWith(DATA)) {
                    // if job is not already loaded get data...
                    if (!jobs.containsKey(tid)) {
                        dataKeys.addElement(tid); // put in list of data ids to check
                    }
                }
                else {
                    // Every non-D key, including a lock key, is mapped to its K entry. A tid seen
                    // twice only overwrites the same table slot.
                    Values tmp = (Values) store.get(KEY + tid);
                    if (tmp != null) {
                        jobs.put(tid, tmp.get(JOB_KEY));
                    }
                }
            }

            repoSession.commit();
            // now check data that were not parents...
            Enumeration tids =  dataKeys.elements();
            while (tids.hasMoreElements()) {
                String tid = (String)tids.nextElement();
                if (!jobs.containsKey(tid)) {
                    try {
                        store.delete(DATA + tid); // remove orphaned data
                        // A failed orphan delete is logged and the load continues with the next
                        // tid.
                        JournalLogger.logDebugPlus(3, 73, JournalLogger.FAC_TRXJOB, tid);
                    } catch (RepositoryException e) {
                        JournalLogger.log(JournalLogger.LOG_EXCEPTION, JournalLogger.FAC_TRXJOB,e);
                    }

                }
            }
            store.destroy(); // free repo resource
            repoSession.commit();
            repoSession.logoff();
        }
        catch (Exception e) {
            try {
                if (repoSession != null) repoSession.logoff();
            } catch (Exception ee){}
            // Any other failure logs off if it can and ends the load as TXJOB_TXMGR_OPEN_JOBSTORE,
            // with the cause attached.
            throw new TXJobException(TXJobExceptionBundle.class,TXJobExceptionBundle.TXJOB_TXMGR_OPEN_JOBSTORE , "", e);
        }
        return jobs;
    }

    /**
     * In single-server mode this drops the table and wakes each job parked by doWait. In cluster
     * mode it wakes the threads of this JVM that wait on jobs. Both branches rely on loadJobs
     * having created jobs and waitList.
     */
    public void shutdown() {

        if (!inCluster) {
            jobs = null;
            // wake up all jobs waiting notification.
            synchronized(waitList) {
                int size = waitList.size();
                for (int i=0; i<size; i++) {
                    TXJob job = (TXJob)waitList.elementAt(i);
                    if (job != null) {
                        synchronized(job) {
                            // Object.notify needs the job's monitor held, hence the nested
                            // synchronized block.
                            job.notify(); // Must be in synchronized block
                        }
                    }
                }
            }
        }
        else { // still waiting on shared monitor?
            synchronized(jobs) {
                jobs.notifyAll();
            }
        }
    }

    /**
     * In cluster mode, existence means a K entry is present; lock and data entries are not
     * consulted.
     */
    public boolean jobExists(String tid) throws TXJobException {
        IRepository repoSession = null;
        IRepoDirectory store = null;
        if (!inCluster)
            return jobs.containsKey(tid);

        try {
            repoSession = getRepoSession();
            store = getStoreDirectory(repoSession);

            boolean rc = store.containsKey(KEY + tid); // see if key is in tree
            store.destroy();
            repoSession.commit();
            repoSession.logoff();
            return rc;
        } catch (RepositoryException e){
            try {
                repoSession.logoff();
            } catch (Exception ee) {}
            JournalLogger.logError(JournalLogger.LOG_EXCEPTION, JournalLogger.FAC_TRXJOB, e);
            throw new TXJobException(e.getMessage());
        }

    }

    public boolean jobGone(String tid) {
        // Cluster mode always answers false, since nothing is held locally to consult.
        if (inCluster) // we always reget from repository...
           return false;

        return (!jobs.containsKey(tid));
    }

    /**
     * Reads the job without taking or checking its lock. In cluster mode a repository error is
     * logged and returned as null, the same result as a missing job.
     */
    public Object viewJob(String tid) {
        IRepository repoSession = null;
        IRepoDirectory store = null;

        if (!inCluster) { // in non-cluster we hold the job in memory
            return jobs.get(tid);
        }

        try {
            repoSession = getRepoSession();
            store = getStoreDirectory(repoSession);

            Values tmp = (Values) store.get(KEY + tid);
            store.destroy();
            repoSession.commit();
            repoSession.logoff();

            if (tmp == null)
                return null;

            return tmp.get(JOB_KEY);

        } catch (RepositoryException e){

            try {
                repoSession.logoff();
            } catch (Exception ee) {}
            JournalLogger.logError(JournalLogger.LOG_EXCEPTION, JournalLogger.FAC_TRXJOB, e);
            return null;
        }
    }


    /**
     * Cluster outcomes: with no L entry it inserts one owned by this instance and returns null.
     * With a lock but no K entry it deletes the lock and returns null. Otherwise it returns the
     * stored job, whoever holds the lock, and leaves the lock in place.
     */
    public Object getJobNoWait(String tid) throws TXJobException{
        IRepository repoSession = null;
        IRepoDirectory store = null;

        if (!inCluster) { // in non-cluster we hold the job in memory
            return jobs.get(tid);
        }

        try {

            repoSession = getRepoSession();
            store = getStoreDirectory(repoSession);

            if (!store.containsKey(LOCK + tid)) {
                store.insert(LOCK + tid, ownerId);
                store.destroy();
                repoSession.commit();
                repoSession.logoff();
                return null;
            }
            else if (!store.containsKey(KEY + tid)) {
                unlock(repoSession, store, tid);
                store.destroy();
                repoSession.commit();
                repoSession.logoff();
                return null;
            }

            Values tmp = (Values) store.get(KEY + tid);
            store.destroy();
            repoSession.commit();
            repoSession.logoff();

            return tmp.get(JOB_KEY);

        } catch (RepositoryException e){
            // unlock in case we were owner (when "no wait")
            unlock(repoSession, store, tid);
            try {
                repoSession.commit();
                store.destroy();
                repoSession.logoff();
            } catch (Exception ee) {}

            JournalLogger.logError(JournalLogger.LOG_EXCEPTION, JournalLogger.FAC_TRXJOB, e);
            throw new TXJobException(e.getMessage());
        }
    }


    /**
     * Cluster only. For each job id from jobKeys it reads the lock entry. The lock is deleted when
     * its owner is this host:port with a different ownerInstance (left by an earlier run of this
     * server), or when the owner's host is not a key of clusterHosts. Example: with owner
     * hostA:5555, a lock held by hostB:5556 is removed when clusterHosts has no hostB entry.
     */
    public void purgeStaleLocks(Values clusterHosts ) {
        IRepoDirectory store = null;
        IRepository repoSession = null;

        if (!inCluster) {
            return;
        }
        try {
            Enumeration keyEnum = jobKeys();
            repoSession = getRepoSession();
            store = getStoreDirectory(repoSession);

            while (keyEnum.hasMoreElements()) {
                String tid = (String) keyEnum.nextElement();
                Values v=null;
                try {
                v = (Values)store.get(LOCK+tid);
                } catch(RepositoryNoEntryException e) {
                    // A missing lock reads as empty Values, so serverport is null and the job is
                    // skipped.
                    v = new Values(); // no lock entry - nothing to check
                }
                String serverport = v.getString(OWNER_KEY);
                String instance = v.getString(OWNER_INSTANCE);

                if (serverport != null) { // check if owner is in current cluster
                    // The owner string is split at its first colon. Without a colon, indexOf gives
                    // -1 and substring throws, and the outer catch logs it and ends the whole
                    // purge.
                    int index = serverport.indexOf(":");
                    String server = serverport.substring(0, index);
                    String port = serverport.substring(index + 1);
                    if (server == null || port == null)
                        continue;
                    if (owner.equalsIgnoreCase(serverport)) {
                        if (!ownerInstance.equalsIgnoreCase(instance)) {
                        store.delete(LOCK+tid); // owned by previous instance
                        }
                        continue;
                    }
                    else if (clusterHosts.get(server) == null) {
                        store.delete(LOCK+tid);  // owner no longer in cluster
                    }
                }
                // A commit per job keeps each deletion in place even if a later job fails.
                repoSession.commit();
            }
            store.destroy();
            repoSession.commit();
            repoSession.logoff();

       } catch (Exception e) {
            try {
                store.destroy();
                repoSession.logoff();
            } catch (Exception ee) {}
           e.printStackTrace();
           JournalLogger.logError(JournalLogger.LOG_EXCEPTION, JournalLogger.FAC_TRXJOB, e);
        }
    }

    /**
     * In cluster mode this blocks in lock until the L entry belongs to this instance, then returns
     * the job with the lock still held. The caller releases it through updateJob, releaseJob,
     * doWait or doNotify. If the K entry has gone, the lock is given back and null is returned. On
     * a repository error the lock is removed before the exception is raised.
     */
    public Object getJob(String tid)throws TXJobException {
      IRepository repoSession = null;
      IRepoDirectory store = null;

    if (!inCluster) { // in non-cluster we hold the job in memory
            return jobs.get(tid);
    }

    try {
        repoSession = getRepoSession();
        store = getStoreDirectory(repoSession);

        lock(repoSession, store, tid);
        if (!store.containsKey(KEY + tid)) {
            unlock(repoSession, store, tid);
            store.destroy();
            repoSession.commit();
            repoSession.logoff();
            // if its not there anymore (cleaned up)
            return null;
        }

        Values tmp = (Values) store.get(KEY + tid);
        store.destroy();
        repoSession.commit();
        repoSession.logoff();

        return tmp.get(JOB_KEY);

    } catch (RepositoryException e){
        // unlock in case we were owner
        unlock(repoSession, store, tid);
        try {
            repoSession.commit();
            store.destroy();
            repoSession.logoff();
        } catch (Exception ee){}

        JournalLogger.logError(JournalLogger.LOG_EXCEPTION, JournalLogger.FAC_TRXJOB, e);
        throw new TXJobException(e.getMessage());
    }
    }

    /**
     * Cluster outcomes: if the lock read gives no owner, getJob takes the lock (possibly waiting)
     * and returns the job. If another host:port holds it, the result is null and the lock is
     * untouched. If this host:port holds it, the job is returned without locking. Only host:port
     * is compared, so a lock left by an earlier run of this server also counts as this server's.
     */
    public Object getJobIfMine(String tid) throws TXJobException {
        IRepository repoSession = null;
        IRepoDirectory store = null;

        if (!inCluster) {
            return jobs.get(tid); // this is same as a getjob (nonwait) in non-cluster
        }

        try {
            repoSession = getRepoSession();
            store = getStoreDirectory(repoSession);

            String curOwner = jobOwner(repoSession, store, tid);

            if (curOwner == null) {
                store.destroy();
                repoSession.commit();
                repoSession.logoff();
                // This session is closed first because getJob opens its own.
                return getJob(tid); // lock and return job
            } else if (!curOwner.equals(owner)) {
                store.destroy();
                repoSession.commit();
                repoSession.logoff();
                return null; // do nothing to clear lock...

            }

            Values tmp = (Values) store.get(KEY + tid);
            store.destroy();
            repoSession.commit();
            repoSession.logoff();

            return tmp.get(JOB_KEY);

        } catch (RepositoryException e) {
            unlock(repoSession, store, tid);
            try {
               repoSession.commit();
               store.destroy();
               repoSession.logoff();
            } catch (Exception ee){}
            JournalLogger.logError(JournalLogger.LOG_EXCEPTION, JournalLogger.FAC_TRXJOB, e);
            throw new TXJobException(e.getMessage());
        }
    }

    /**
     * Cluster only: deletes the job's lock whoever owns it. Failures are swallowed after a logoff
     * attempt.
     */
    public void releaseJob(String tid) throws TXJobException {

        IRepository repoSession = null;
        IRepoDirectory store = null;

        if (!inCluster) {
            return;
        }

        try {
            repoSession = getRepoSession();
            store = getStoreDirectory(repoSession);
            unlock(repoSession, store, tid);
            store.destroy();
            repoSession.commit();
            repoSession.logoff();
        } catch (Exception e) {
            try {
                repoSession.logoff();
            } catch (Exception ee){}
        }
    }


    public String getOwner() {
        return owner;
    }

    /**
     * In single-server mode the job goes on waitList and the thread waits on the job's own
     * monitor, so the caller must already be synchronized on the job. It resumes on doNotify or
     * shutdown. In cluster mode the job's lock is given up first so another server can take it,
     * then the thread waits on jobs for at most jobPendingWait ms, where 0 means until notified.
     * An interrupt ends either wait silently.
     */
    public void doWait(TXJob job) throws TXJobException {
        try {
            if (!inCluster) {
                synchronized(waitList) {  // mutex
                    waitList.addElement(job);
                }
                job.wait();
            }
            else {
                synchronized (jobs) {
                    releaseJob(job.getTid());
                    // doNotify or shutdown in this JVM can end the wait early. Waiters on other
                    // cluster members see only the timeout, because jobs is a local object.
                    jobs.wait(jobPendingWait);
                }
            }
       } catch (InterruptedException e) {}
    }

    /**
     * In single-server mode job.notify also needs the caller to hold the job's monitor, and the
     * job is then dropped from waitList. In cluster mode it wakes all local waiters and releases
     * the job's lock.
     */
    public void doNotify(TXJob job) throws TXJobException {
        if (!inCluster) {
            job.notify();

            synchronized(waitList) {
                waitList.removeElement(job);
            }
        }
        else {
            synchronized(jobs) {
                jobs.notifyAll(); // might as well wake em all up...
                releaseJob(job.getTid());
            }
        }
    }

    /**
     * In single-server mode a duplicate tid returns false and changes nothing. In cluster mode the
     * lock is taken (waiting if held), and updateJob then writes the job and releases the lock. In
     * that branch the result is never false, and a failure while locking is swallowed so the write
     * still proceeds. Both modes persist through updateJob.
     */
    public boolean addJob(String tid, TXJob job) throws TXJobException {
        IRepository repoSession = null;
        IRepoDirectory store = null;

        if (!inCluster) {
            if (jobs.containsKey(tid)) {
                return false;
            }
            jobs.put(tid, job);
        }
        else {
            // take the job lock before storing the job
            try {
                repoSession = getRepoSession();
                store = getStoreDirectory(repoSession);

                lock(repoSession, store, tid);
                store.destroy();
                repoSession.commit();
                repoSession.logoff();
            }
            catch (Exception e) {
                try {
                    repoSession.logoff();
                } catch (Exception ee){}
            }
        }

        updateJob(job);
        return true;
    }

    /**
     * Returns the data still held on the job, otherwise the D+tid entry. Because updateJob clears
     * the job's data after storing it, the store is the source after a write. A missing D entry
     * raises TXJOB_TXMGR_LOAD_NULL_DATA; other repository errors raise TXJOB_TXMGR_LOAD_DATA.
     */
    public IData getJobData(TXJob job) throws TXJobException {
        IRepository repoSession = null;
        IRepoDirectory store = null;

        IData data = job.getData();

        if (data != null) {
            return data;
        }

        Values v = null;
        try {

        repoSession = getRepoSession();
        store = getStoreDirectory(repoSession);

        try {
            v = (Values)store.get(DATA + job.getTid());
        }
        catch (RepositoryNoEntryException e) {
            try {repoSession.rollback();}catch (Exception ee){};
            try {store.destroy();}catch (Exception ee){};
            try {repoSession.logoff();}catch (Exception ee){};
            throw new TXJobException(TXJobExceptionBundle.class,
                                     TXJobExceptionBundle.TXJOB_TXMGR_LOAD_NULL_DATA, "");
         }

         store.destroy();
         repoSession.commit();
         repoSession.logoff();
         data = v.getIData();
         return data;


       } catch (RepositoryException e){
           try {repoSession.logoff();} catch (Exception ee){}
           throw new TXJobException(TXJobExceptionBundle.class,
                                    TXJobExceptionBundle.TXJOB_TXMGR_LOAD_DATA, "", e);
       }
    }

    /**
     * With no data on the job and none stored, the exception from getJobData propagates rather
     * than a false result.
     */
    public boolean jobHasData(TXJob job) throws TXJobException {
        return (getJobData(job) != null);
    }

    public void updateJob(TXJob job) throws TXJobException {

        // Passing false means the cluster lock is given up once the write finishes.
        updateJob(job, false); // default - we do not need to maintain lock..
    }

    // for now we will use exceptions only for "encountered during update"
    // retaining the lock will result in refetching the job no matter what the retry...
    public void updateJob(TXJob job, boolean retainLock) throws TXJobException {
        // Writes the header under K+tid in both modes, then the data under D+tid when the job
        // carries any. Each write is committed on its own, so the header can be stored even when
        // the data write fails.
        IRepoDirectory store =null;
        IRepository repoSession = null;
        String tid = job.getTid();

        try {

           Object [][] pairs = {{JOB_KEY,job}};
           Values hdr = new Values(pairs);

           repoSession = getRepoSession();
           store = getStoreDirectory(repoSession);

           // On RepositoryConnFailedException the put is retried half a second later, up to 10 times;
           // then the failure is thrown.
           int tries = 0;
           // Trace: connection failures 1 to 10 each sleep 500 ms; the 11th failure makes tries 11
           // and is rethrown. That is up to 11 attempts and about 5 s of waiting. Any other
           // repository error rolls back and is rethrown at once.
           while(true) {
               try {
                   store.put(KEY + tid, hdr);
                   repoSession.commit();
                   break;
               } catch (RepositoryConnFailedException rcfe)  { // will naturally retry..
                   if (++tries > 10)
                       throw rcfe;
                   try { Thread.sleep(500); } catch (InterruptedException ie) {}
               } catch (RepositoryException re) {
                   try{repoSession.rollback();}catch (Exception ee) {}
                   throw re;
               }
           }

           // If job has data then update we always retry if possible
           // because if we fail we lose the data

           IData data = job.getData();

           if (data != null) {
               tries = 0;
               while(true) {
                   try {
                       store.put(DATA+tid, Values.use(data));
                       repoSession.commit();
                       break;
                   } catch(RepositoryConnFailedException rcfe)  { // will naturally retry..
                       if (++tries > 10)
                           throw rcfe;
                       try { Thread.sleep(500); } catch (InterruptedException ie) {}
                   } catch (RepositoryException re) {
                   // roll back and rethrow
                       try{repoSession.rollback();}catch (Exception ee) {}
                       throw re;
                   }
               }
                // After this, getJobData reloads the data from D+tid instead of the job.
                job.resetData(); // may not need this but want to cover all bases
           }


        } catch (RepositoryException e) {
            try{repoSession.rollback();}catch (Exception ee) {};
            throw new TXJobException(TXJobExceptionBundle.class,
                                      TXJobExceptionBundle.TXJOB_TXMGR_UPDATE, "", e);
        } finally {
            // Runs on success and failure alike, so a failed update still frees the lock unless
            // retainLock is set.
            if (inCluster && !retainLock) {
                unlock(repoSession, store, tid);
            }
            try {
                repoSession.commit();
                store.destroy();
                repoSession.logoff();
            }
            catch (Exception ee){}
        }
    }



    /**
     * In single-server mode a tid missing from the table returns at once without touching the
     * repository. Otherwise the K and D entries are deleted, and in cluster mode the L entry too,
     * whoever owns it. Each delete is preceded by a presence check, so a partly written job is
     * still removed.
     */
    public void removeJob(String tid) throws TXJobException {
        IRepository repoSession = null;
        IRepoDirectory store = null;
        if (!inCluster) {
            TXJob job = (TXJob)jobs.remove(tid);
            if (job == null)
                return;
        }

        try {
            repoSession = getRepoSession();
            store = getStoreDirectory(repoSession);
            // remove kv pair
            if (store.containsKey(KEY + tid)) {
                store.delete(KEY + tid);
            }

            // remove the job data
            if (store.containsKey(DATA+tid)) {
                store.delete(DATA + tid);

            }

            // may not be a lock entry if partial completion...
            if (inCluster) {
                if (store.containsKey(LOCK + tid)) { // delete lock regardless of who owns it!!
                    store.delete(LOCK + tid);
                }
            }

           // free repo resource
            store.destroy();
            repoSession.commit();
            repoSession.logoff();
        } catch (RepositoryException e) {
            try{ repoSession.logoff();} catch (Exception ee){}
             JournalLogger.logError(JournalLogger.LOG_EXCEPTION, JournalLogger.FAC_TRXJOB, e);
             throw new TXJobException(TXJobExceptionBundle.class, TXJobExceptionBundle.TXJOB_TXMGR_REMOVE_JOB, "", e);
        }

    }

    /**
     * Single-server mode returns the table's keys. Cluster mode takes a snapshot of all entry keys
     * and wraps it in JobKeys, which yields the tid of K entries only. A repository error gives an
     * empty enumeration.
     */
    public Enumeration jobKeys() {
        IRepository repoSession = null;
        IRepoDirectory store = null;

        if (!inCluster) {
            return(jobs.keys());
        }

        String [] allKeys = null;

        Vector KeysOfJobs = new Vector ();
        try {
            repoSession = getRepoSession();
            store = getStoreDirectory(repoSession);
            allKeys = store.getAllEntryKeys();
            store.destroy(); // free repo resource
            repoSession.commit();
            repoSession.logoff();

            for (int i=0; i < allKeys.length; i++) {
                KeysOfJobs.addElement(allKeys[i]);
            }

        } catch (RepositoryException re) {
            try {
                repoSession.logoff();
            } catch (Exception ee){}
        }

        return (new JobKeys(KeysOfJobs.elements())); // new enumerator per call
    }

    /**
     * The put overwrites any existing sweeper entry, so in cluster mode the caller becomes the
     * sweeper and gets true. A repository failure throws rather than returning false.
     */
    public boolean startSweep() throws TXJobException {
        boolean rc = false;
        IRepository repoSession = null;
        IRepoDirectory store = null;

        if (!inCluster) {
            return true; // single jvm
        }

        try {
            repoSession = getRepoSession();
            store = getStoreDirectory(repoSession);
            store.put(SWEEPER_LOCK, ownerId);
            store.destroy();
            repoSession.commit();
            repoSession.logoff();
            return true;

        } catch (RepositoryException e) {
            try{ repoSession.logoff();} catch (Exception ee){}
                JournalLogger.logError(JournalLogger.LOG_EXCEPTION, JournalLogger.FAC_TRXJOB, e);
                throw new TXJobException(e.getMessage());
        }
    }

    /**
     * Only the host:port recorded by startSweep may end the sweep; any other caller gets
     * TXJOB_TXMGR_JOB_NOT_LOCKED. A failed delete raises TXJOB_UNABLE_REMOVE_LOCK.
     */
    public void endSweep() throws TXJobException {

        IRepoDirectory store = null;
        IRepository repoSession = null;

        if (!inCluster) {
            return;
        }
        try {
        repoSession = getRepoSession();
        store = getStoreDirectory(repoSession);
        if (!haveSweepLock(repoSession, store)) {
            repoSession.commit();
            store.destroy();
            repoSession.logoff();
            throw new TXJobException(TXJobExceptionBundle.class, TXJobExceptionBundle.TXJOB_TXMGR_JOB_NOT_LOCKED, "");
        }

        try{
            store.delete(SWEEPER_LOCK);
            store.destroy();
            repoSession.commit();
            repoSession.logoff();
            return;
        }
        catch (RepositoryException e){
                try{ repoSession.logoff();}catch (Exception ee){}
                throw new TXJobException(TXJobExceptionBundle.class,
                                         TXJobExceptionBundle.TXJOB_UNABLE_REMOVE_LOCK, "");
        }
        }
       catch (RepositoryException e){
            try{ repoSession.logoff();}catch (Exception ee){}
            JournalLogger.logError(JournalLogger.LOG_EXCEPTION, JournalLogger.FAC_TRXJOB, e);
            throw new TXJobException(e.getMessage());
       }

    }

    // Waits for the lock entry of a job; once lockBreakTime has passed
    // the lock is taken over from its previous owner.
    //
    private void lock(IRepository repoSession, IRepoDirectory store, String tid) throws TXJobException{
        // Example with the defaults: lockTimeout 100 ms and lockBreakTime 120000 ms poll about
        // every 100 ms for two minutes. After that the lock is taken over, and message 72 logs the
        // new owner, the previous owner (or "unlocked") and storePath.
        try {

        long start = System.currentTimeMillis();


        while (true) {
            if (!store.containsKey(LOCK + tid)) {
                store.insert(LOCK + tid, ownerId);
                repoSession.commit();
                break;
            }
            else if ((System.currentTimeMillis() - start) > lockBreakTime) {
                // Could be failed job manager OR  maybe operation simply taking longer than specification

                Values tmp = null;
                try {
                    // The previous owner is read only for the log. If the read or update fails
                    // because the entry is gone, the lock is inserted instead.
                    tmp = (Values) store.get(LOCK + tid);
                    store.update(LOCK + tid, ownerId);
                } catch (RepositoryException ne) {
                    store.insert(LOCK + tid, ownerId); // lock entry vanished, so we insert
                }
                repoSession.commit();
                String prevOwner = (tmp != null ? tmp.getString(OWNER_KEY) : "unlocked");
                Object[] args = new Object[]{owner, prevOwner, storePath};
                JournalLogger.logError(72, JournalLogger.FAC_TRXJOB, args);
                break;
            }

            // Ends this pass's transaction before sleeping.
            repoSession.commit(); // want to release it for now..
            try {
                Thread.sleep(lockTimeout);
            } catch (InterruptedException ex1) {
            }

        }
        } catch (RepositoryException e) {
            try {repoSession.rollback();} catch (RepositoryException ee){}
            JournalLogger.log(JournalLogger.LOG_EXCEPTION, JournalLogger.FAC_TRXJOB, e);
            throw new TXJobException(e.getMessage());
        }
    }


    /**
     * Deletes the lock whoever owns it, and commits even when there is no lock entry. A failed
     * delete rolls back and raises TXJOB_UNABLE_REMOVE_LOCKTID with the tid.
     */
    private void unlock(IRepository repoSession, IRepoDirectory store, String tid) throws TXJobException {
        // no exception if key is not there...
        String lockKey = LOCK + tid;
        try {
            if (store.containsKey(lockKey)) {
                try {
                   store.delete(lockKey);
                } catch (RepositoryException e){
                    try{repoSession.rollback();}catch (Exception ee){}
                    throw new TXJobException(TXJobExceptionBundle.class,
                                             TXJobExceptionBundle.TXJOB_UNABLE_REMOVE_LOCKTID, "", tid);
                }
            }
            repoSession.commit();
        } catch(RepositoryException e) {
            try {repoSession.rollback();} catch (Exception ee){}
            JournalLogger.logError(JournalLogger.LOG_EXCEPTION, JournalLogger.FAC_TRXJOB, e);
            throw new TXJobException(e.getMessage());
        }
    }



    /**
     * Returns only the host:port of the lock owner, or null when the read gives null;
     * ownerInstance is not returned.
     */
    private String jobOwner(IRepository repoSession, IRepoDirectory store, String tid) throws RepositoryException {

        Values tmp = (Values)store.get(LOCK + tid);
        repoSession.commit();
        return (tmp == null ? null : tmp.getString(OWNER_KEY));
    }


    /**
     * Like jobOwner, compares host:port only, so any run of this server counts as holding the
     * sweep.
     */
    private boolean haveSweepLock(IRepository repoSession, IRepoDirectory store)  throws RepositoryException {

        Values tmp = (Values)store.get(SWEEPER_LOCK);
        if (tmp == null) {
            return false;
        }
        String jobOwner = tmp.getString(OWNER_KEY);
        if (jobOwner != null && jobOwner.equals(owner)) {
            return true;
        }
        return false;
    }


    /**
     * Prints every entry key to standard output. On a repository error it rolls back and prints a
     * failure line.
     */
    private void dumpStore(IRepository repoSession, IRepoDirectory store, String msg){
        System.out.println("DUMPING STORE (" + msg + ") =====>");
        try {
        String [] keys = store.getAllEntryKeys();
        repoSession.commit();
        for (int i=0; i<keys.length; i++) {
            System.out.println("*********Key="+keys[i] );
        }
        } catch (RepositoryException re) {
            try {repoSession.rollback();} catch (Exception ee) {}
            System.out.println("DUMPING STORE failed =====>");
        }
    }


    /**
     * Each tid is the file name minus its extension, so "abc.xtn" gives "abc". The file is then
     * read through jobFile(tid), which resolves against storePath. An unreadable file is logged as
     * TRXJOB0027 and skipped; a loaded one is logged as TRXJOB0028.
     */
    private Hashtable loadFiles(File dir, Hashtable jobs) throws Exception {
        Coder coder = new XMLCoder(true);
        String[] list = dir.list(ff);
        int extLen = FILE_EXTENSION.length();

        for (int i=0; i<list.length; i++) {
            String file = list[i];
            String tid = file.substring(0, file.length()-extLen);

            try {
                Values tmp = coder.readFromFile(jobFile(tid));
                jobs.put(tid, tmp.get(JOB_KEY));
            }
            catch (Throwable e) {
                JournalLogger.logError(TRXJOB0027, JournalLogger.FAC_TRXJOB , e);
                continue;
            }
            JournalLogger.logDebugPlus(3, TRXJOB0028, JournalLogger.FAC_TRXJOB, tid);
        }
        return (jobs);
    }

    // write the job to a temp file, then swap it in place of the job file
    private void updateJobFile(TXJob job) throws TXJobException {
        // Order: write the temp file, move the current job file to .bak, rename the temp file onto
        // the job file, then delete the backup.
        Coder coder = new XMLCoder(true);
        Object [][] pairs = {{JOB_KEY, job}};
        Values data = new Values(pairs);
        String tid = job.getTid();
        File oldFile;
        File newFile;
        File backupFile;
        boolean done = false;
        int tries=0;

        oldFile = jobFile(tid);
        newFile = tmpJobFile(tid);
        backupFile = backupJobFile(tid);

        while (!done) {
            try {
                // A leftover temp file from an earlier attempt is removed before writing.
                if (newFile.exists()) {
                    newFile.delete(); // incomplete or stale tmp file...
                }
                coder.writeToFile(newFile, data);
                // renaming new to old assumes old was removed or is size 0...
                if (backupFile.exists())
                    backupFile.delete(); // clean up - take it all to the limit...
                boolean cleanBackup = false;
                // The old file is kept as the .bak only until the new file is in place.
                // cleanBackup records that there is a backup to delete.
                if (oldFile.exists()) {
                    oldFile.renameTo(backupFile); // either successful or nuked
                    cleanBackup = true;
                }

                // now move the new file into place
                newFile.renameTo(oldFile);

                if (cleanBackup) {
                    backupFile.delete();
                }
                done = true; // we exit on a happy note...
                JournalLogger.logDebugPlus(3, TRXJOB0029, JournalLogger.FAC_TRXJOB, job.getStatusMsg());
            }
            catch (OutOfMemoryError e) {
                // Out of memory: wait and retry a limited number of times.
                if (tries > 30) {   // arbitrary retry count...
                    // The check comes before the increment, so out-of-memory errors get 32
                    // attempts with 31 sleeps of 10 s. An interrupted sleep sets tries to 100, so
                    // the next such error throws at once.
                    throw new TXJobException(TXJobExceptionBundle.class,
                                          TXJobExceptionBundle.TXJOB_TXMGR_UPDATE, "", e);
                }
                // sleep for 10 seconds before retrying
                try {
                Thread.sleep(10000);
                }
                catch (InterruptedException e1) { // burn the try on it (just in case!)
                    tries=100;
                }
                tries++;
            }
            catch (Throwable e) { // handles tros inside write..
                // Any other error is wrapped as TXJOB_TXMGR_UPDATE with no retry.
                throw new TXJobException(TXJobExceptionBundle.class,
                                         TXJobExceptionBundle.TXJOB_TXMGR_UPDATE, "", e);
            }
        }

    }

    /**
     * A missing file is logged as TRXJOB0031 instead of failing. Any error is logged as TRXJOB0032
     * and never thrown.
     */
    private void removeJobFile(String tid) {
        try {
            // it is possible there is no file yet if server was killed before update completed (acceptable)

            File file = jobFile(tid);
            if (file.exists()) {
                file.delete();
                JournalLogger.logDebugPlus(3, TRXJOB0030, JournalLogger.FAC_TRXJOB, tid);
            }
            else {
                JournalLogger.logDebugPlus(3, TRXJOB0031, JournalLogger.FAC_TRXJOB, tid);
            }
        }
        catch (Throwable e) {
            JournalLogger.logDebugPlus(3, TRXJOB0032, JournalLogger.FAC_TRXJOB, e);
       }
    }

    /**
     * All three live in storePath: tid.xtn is the job, tid.xtt the temp copy and tid.bak the
     * backup.
     */
    private File jobFile(String tid) {return new File (storePath+File.separator + tid + FILE_EXTENSION);}
    private File tmpJobFile(String tid) {return new File (storePath+File.separator + tid + TMP_EXTENSION);}
    private File backupJobFile(String tid) {return new File (storePath+File.separator + tid + BAK_EXTENSION);}

    // for a job that has finished in cluster remove any data with empty shell
    //
    public void cleanup() {
        // Not limited to cluster mode: deletes each D entry whose K entry is missing. It iterates
        // a snapshot of the keys, so the deletes do not disturb the enumeration. Errors end the
        // pass silently after a logoff attempt.
        IRepository repoSession = null;
        IRepoDirectory store = null;

        try {
            repoSession = getRepoSession();
            store = getStoreDirectory(repoSession);
            Enumeration keyEnum = new Vector(Arrays.asList(store.getAllEntryKeys())).elements();

                while (keyEnum.hasMoreElements()) {
                    String key = (String) keyEnum.nextElement();
                    String tid = key.substring(1);
                    if (key.startsWith(DATA)) {
                        if (!store.containsKey(KEY+tid)) {
                            store.delete(key);
                            JournalLogger.logDebugPlus(3, 73, JournalLogger.FAC_TRXJOB, tid);
                        }
                    }
                }
            store.destroy();
            repoSession.commit();
            repoSession.logoff();

       } catch (Exception e) {
            try {
                repoSession.logoff();
            } catch (Exception ee){}
        }

     }

    class JobFileFilter implements FilenameFilter {
        String ext;

        JobFileFilter(String ext) {
            this.ext = ext;
        }
        /**
         * A plain suffix match on the name; the directory is not consulted.
         */
        public boolean accept(File dir, String name) {
            return (name.endsWith(ext));
        }
    }

    // we want exclude any entry which is not a K
    public class JobKeys implements Enumeration {
       Enumeration keys;
       String next; // next job id, already fetched but not yet returned
       public JobKeys(Enumeration keys) {
            this.keys = keys;
       }
       /**
        * Scans forward to the next key starting with K and caches its tid in next. Repeated calls
        * reuse the cached tid until nextElement takes it.
        */
       public boolean hasMoreElements() {
           if (next != null) { // already found by an earlier call
               return true;
           }
           while (keys.hasMoreElements()) {
               String key = (String)keys.nextElement();
               String tid = key.substring(1);
               if (key.startsWith(KEY)) {
                   next = tid;
                   break;
               }
           }
           return (next != null);
       }
       /**
        * Returns the cached tid and clears it. Called without a preceding hasMoreElements, it
        * returns null.
        */
       public Object nextElement() {
           Object tmp = next;
           next = null;
           return tmp;
       }
   }

    /**
     * Cluster mode is on only when watt.server.cluster.aware reads "true" in any letter case; the
     * default is "false".
     */
    private boolean isConfigForCluster() {
         // we may need more that this - maybe we could get platform manager to tell us
         Boolean bool = new Boolean(Config.getProperty("false", "watt.server.cluster.aware"));

         return bool.booleanValue();
    }


}
