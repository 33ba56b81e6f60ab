package com.wm.app.b2b.util.tx;

import com.wm.app.b2b.client.ServiceException;
import com.wm.app.b2b.client.TContext;
import com.wm.app.b2b.util.tx.resources.TXJobExceptionBundle;
import com.wm.app.repov4.IRepoDirectory;
import com.wm.app.repov4.IRepository;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.security.TrustDeciderManager;
import com.wm.security.TrustManager;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.RepositoryManager;
import com.wm.util.Values;
import com.wm.util.pool.ObjectPool;
import com.wm.util.pool.PooledObject;
import com.wm.util.pool.PooledThread;
import com.wm.util.pool.ThreadPool;
import com.wm.util.sync.CountingSemaphore;

import java.io.OutputStream;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class manages the lifecycle of transactional jobs and their
 * persistent storage.
 */
 
public class TXRmtJobMgr implements Runnable {

    //  Global Error Messages
    public static final int
        TRXJOB0039 = 39,             //  INFO    Initializing Transactional Job Manager
        TRXJOB0040 = 40,             //  ERROR   Cannot initialize Transaction Job Mgr
        TRXJOB0041 = 41,             //  INFO    Transactional Job Manager created
        TRXJOB0042 = 42,             //  INFO    Transactional Job Manager not configured
        TRXJOB0043 = 43,             //  INFO    Transactional Job Manager found
        TRXJOB0044 = 44,             //  INFO    Releasing Transactional Job Manager
        TRXJOB0045 = 45,             //  WARNING Released more TXJobMgrs than started
        TRXJOB0046 = 46,             //  WARNING Shutting down TxJobMgr with started jobs
        TRXJOB0047 = 47,             //  INFO    Enabling Transactional Job Manager shut down
        TRXJOB0048 = 48,             //  ERROR    Transaction Job Mgr disabled
        TRXJOB0049 = 49,             //  DEBUG-  Cannot find transaction with id:{0}
        TRXJOB0050 = 50,             //  DEBUG-  Can't account for transaction with id:{0}
        TRXJOB0051 = 51,             //  DEBUG-  Transaction already started with id:{0}
        TRXJOB0052 = 52,             //  DEBUG-  Transaction has already ended with id:{0}
        TRXJOB0053 = 53,             //  DEBUG-  Transaction still called new
        TRXJOB0054 = 54,             //  DEBUG-  Transaction has heuristic failure
        TRXJOB0055 = 55,             //  DEBUG-  Transaction has implicit commit
        TRXJOB0056 = 56,             //  DEBUG-  Transaction is no longer pending or failed
        TRXJOB0057 = 57,             //  DEBUG-  Unable to inform server tx that client tx has ended with id:{0}
        TRXJOB0058 = 58,             //  DEBUG-  Cannot find transaction to restart with id:{0}
        TRXJOB0059 = 59,             //  DEBUG-  Cannot restart transaction with id:{0}
        TRXJOB0060 = 60,             //  DEBUG-  Can't restart active transaction with id:{0}
        TRXJOB0061 = 61,             //  DEBUG-  job has no data to resubmit with id:{0}
        TRXJOB0062 = 62,             //  DEBUG-  Cannot provide status for transaction id:{0}
        TRXJOB0063 = 63,             //  DEBUG-  Cannot provide data for transaction id:{0}
        TRXJOB0064 = 64,             //  DEBUG-  Cannot provide remote tid for transaction id:{0}
        TRXJOB0065 = 65,             //  DEBUG-  shutting down TxJobMgr
        TRXJOB0066 = 66,             //  DEBUG-  processed transaction pending wait time
        TRXJOB0067 = 67,             //  DEBUG-  Chained wait for tx transaction with id {0}
        TRXJOB0068 = 68,             //  ERROR   TXMgr encountered unrecoverable exception
        TRXJOB0074 = 74;             //  DEBUG-  server tid does not match existing transaction

    public static final Integer
        TXSTATUS_START                  = new Integer(1),
        TXSTATUS_STOP                   = new Integer(2),
        TXSTATUS_DISABLE                = new Integer(3),
        TXSTATUS_CREATE                 = new Integer(4),
        TXSTATUS_END                    = new Integer(5),
        TXSTATUS_EXPIRE                 = new Integer(6),
        TXSTATUS_RESET_LOG              = new Integer(7),
        TXSTATUS_RESET_LOGSTREAM        = new Integer(8),
        TXSTATUS_RESET_LOGWRITER        = new Integer(9),
        TXSTATUS_JOB_STARTED            = new Integer(10),
        TXSTATUS_JOB_RESTARTED          = new Integer(11),
        TXSTATUS_RETRY_LIMIT            = new Integer(12),
        TXSTATUS_INVOKE                 = new Integer(13),
        TXSTATUS_RETRIEVE_COMPLETED_JOB = new Integer(14),
        TXSTATUS_RETRIEVE_ERROR         = new Integer(15),
        TXSTATUS_EXECUTE                = new Integer(16),
        TXSTATUS_JOB_ERROR              = new Integer(17),
        TXSTATUS_JOB_SUCCESS            = new Integer(18),
        TXSTATUS_RESTART                = new Integer(19),
        TXSTATUS_EXPIRE_HEURISTIC       = new Integer(20),
        TXSTATUS_HEURISTIC_RETRY        = new Integer(21),
        TXSTATUS_HEURISTIC_FAIL         = new Integer(22),
        TXSTATUS_JOB_DATA_RETRIEVED     = new Integer(23),
        TXSTATUS_JOB_DATA_RETRIEVAL_ERROR = new Integer(24),
        TXSTATUS_MAPPED_TID             = new Integer(25),
        TXSTATUS_END_ONEWAY             = new Integer(26);

    private static String self = "TXRmtJobMgr";
    private static final String TXJOBMGR_TRUSTDECIDER_MGR = "com.wm.app.b2b.util.tx.TxJobMgrTrustDeciderManager";

    // instance variables
    private Thread
        runner;             // the thread the job mgr loop runs in
    private int 
        timeout;            // time between sweeps
    private long
        backoffTime;        // pause time for tx in retry
    private ThreadPool tPool;

    private Hashtable
        jobs;               // jobs managed by this job manager
    private TXJobStore 
        jobStore;           // storage mechanism for jobs

    private boolean auditLog;
    private Method txOutLog;
    private TXJobLog
        jobLog;             // the tx log file
    private long
        defaultTTL;         // default time to live of jobs in minutes
    private int
        mgrRefs;            // number of references to the manager

    private boolean
        newJobs;            // new jobs have been started
    private CountingSemaphore jobsObj;

    private static String TX_IFC = "wm.server.tx";
    private static String TX_SVC_START   = "start";
    private static String TX_SVC_RESTART = "restart";
    private static String TX_SVC_EXECUTE = "execute";
    private static String TX_SVC_END     = "end";

    private static TXRmtJobMgr jobMgr;
    private static boolean 
        enabled;            // is the jobMgr running?

    static {
      jobMgr    = null;
      enabled   = false;
    }

    /**
     * Create the Remote TX Job Manager. If audit logging is requested,
     * Remote TX statistics are written to the audit log; otherwise they
     * are written to the given stream or writer, or to a local file.
     */

    private TXRmtJobMgr(OutputStream logstream, Writer logwriter, boolean audit) throws TXJobException {
       // Starts at zero permits; each wakeRunner posts one, so a post made while the sweep is
       // running cuts the next wait short.
       jobsObj = new CountingSemaphore(0);
       auditLog = audit;
       if (auditLog) {

            try {
              Class auditLogManagerClass = Class.forName("com.wm.app.b2b.server.AuditLogManager");
              txOutLog = auditLogManagerClass.getMethod( "txOutLog", new Class[] {int.class, String.class, String.class});
            } catch (Exception ex) {
              ex.printStackTrace();
              throw new TXJobException(ex);
            }

        } else {
        
            if (logstream != null)
                jobLog = new TXJobLog(logstream);
            else if (logwriter != null)
                jobLog = new TXJobLog(logwriter);
            else
                jobLog = new TXJobLog (Config.getProperty("tx.log", "watt.tx.logfile"));

        }
        jobStore = new TXJobStore(Config.getProperty("jobs", "watt.tx.jobdir"));
        jobs = jobStore.loadJobs();

        // construct the sweep time
        timeout = 60;
        String sweepTime = Config.getProperty("watt.tx.sweepTime");
        try {
            timeout = Integer.parseInt(sweepTime);
        } catch (Exception ex) {
            // ignore exception and use default
        }
        // The property is given in seconds and stored in milliseconds; the default 60 becomes
        // 60000. A missing or non-numeric value leaves the default.
        timeout *= 1000;

        // construct the default time to live
        defaultTTL = 30;
        String timeToLive = Config.getProperty("watt.tx.defaultTTLMins");
        try {
            defaultTTL = Long.parseLong(timeToLive);
        } catch (Exception ex) {
            // ignore exception and use default
        }

        // construct the retry backoff time
        backoffTime = 60;
        String backoffProp = Config.getProperty("watt.tx.retryBackoffTime");
        try {
            backoffTime = Long.parseLong(backoffProp);
        } catch (Exception ex) {
            // ignore exception and use default
        }
        // Seconds to milliseconds, the same way as the sweep time.
        backoffTime *= 1000;

        int threadCount = 5;
        String jobsProp = Config.getProperty("watt.tx.jobThreads");
        try {
            threadCount = Integer.parseInt(jobsProp);
        } catch (Exception ex) {
            // ignore exception and use default
        }
        tPool = new JobMgrThreadPool(threadCount);
        JournalLogger.logDebugPlus(3, TRXJOB0039, JournalLogger.FAC_TRXJOB, tPool.toString());
    }

    /**
     * Create an instance of the job manager in which statistics
     * are logged to an OutputStream.
     */

    public static TXRmtJobMgr init(OutputStream logstream) throws TXJobException {
        //check if the JobMgr is already enabled
        if(enabled) {
            JournalLogger.logError(TRXJOB0040, JournalLogger.FAC_TRXJOB);
            throw new TXJobException( TXJobExceptionBundle.class
                         , TXJobExceptionBundle.TXJOB_ALREADY_INITED, "");
        }
        if (com.wm.security.Config.isSSLPresent()) {
            try {
                Class trustDeciderManagerClass = Class.forName("com.wm.app.b2b.util.tx.TxJobMgrTrustDeciderManager");
                TrustDeciderManager trustDecider = (TrustDeciderManager) trustDeciderManagerClass.newInstance();
                TrustManager.setManager(trustDecider);
            } catch (Throwable t) {
                // ignore failures setting up the trust decider
            }
        }
        // The static instance is set before enabled, and init() starts the runner against it; a
        // second init while enabled is refused above.
        jobMgr = new TXRmtJobMgr(logstream, null, false);
        enabled = true;
        return init();
    }

    /**
     * Create an instance of the job manager in which statistics
     * are logged to a Writer.
     */

    public static TXRmtJobMgr init(Writer logwriter) throws TXJobException {
        //check if the JobMgr is already enabled
        if(enabled) {
            JournalLogger.logError(TRXJOB0040, JournalLogger.FAC_TRXJOB);
            throw new TXJobException( TXJobExceptionBundle.class
                         , TXJobExceptionBundle.TXJOB_ALREADY_INITED, "");
        }

        TxJobMgrTrustDeciderManager.init();

        jobMgr = new TXRmtJobMgr(null, logwriter, false);
        enabled = true;
        return init();
    }

    /**
     * Create an instance of the job manager.
     */

    public static TXRmtJobMgr init(boolean audit) throws TXJobException {

        //check if the JobMgr is already enabled
        if(enabled) {
            JournalLogger.logError(TRXJOB0040, JournalLogger.FAC_TRXJOB);
            throw new TXJobException( TXJobExceptionBundle.class
                         , TXJobExceptionBundle.TXJOB_ALREADY_INITED, "");
        }

        TxJobMgrTrustDeciderManager.init();

        jobMgr = new TXRmtJobMgr(null, null, audit);
        enabled = true;
        return init();
    }

    private static TXRmtJobMgr init() throws TXJobException {
        jobMgr.runner = new Thread(jobMgr, "webM Client TX Remote Job Manager");
        jobMgr.runner.setDaemon(true);
        jobMgr.runner.start();
        // Spins until the runner thread is live, so the manager is returned only once the sweep
        // loop exists.
        while (!jobMgr.runner.isAlive())
            Thread.yield();
        JournalLogger.logDebugPlus(3, TRXJOB0041, JournalLogger.FAC_TRXJOB);
        jobMgr.log(TXSTATUS_START, "TXRmtJobManager", null);
        return jobMgr;
    }

    // Returns the running job manager, or null if it is not enabled

    public static TXRmtJobMgr get() throws TXJobException {
        if (!enabled) {
            JournalLogger.logDebugPlus(3, TRXJOB0042, JournalLogger.FAC_TRXJOB);
            return null;
        } else {
            // Locking here only orders this call against other code locking the manager; it
            // returns the same static instance either way.
            synchronized(jobMgr) {
                JournalLogger.logDebugPlus(3, TRXJOB0043, JournalLogger.FAC_TRXJOB);
                return jobMgr;
            }
        }
    }

    // Registers a reference to the manager

    public void access() {
        synchronized(this) {
            mgrRefs++;
        }
    }

    /**
     * Drop a reference to the job manager.
     */

    public void release() {
        synchronized(this) {
            if (mgrRefs > 0) {
                mgrRefs--;
                JournalLogger.logDebugPlus(3, TRXJOB0044, JournalLogger.FAC_TRXJOB);
            } else {
                JournalLogger.logDebugPlus(3, TRXJOB0045, JournalLogger.FAC_TRXJOB);
            }
        }
    }

    /**
     * Is the job manager currently available for use?
     */

    public boolean enabled() {
        return enabled;
    }

    /**
     * Shutdown the job manager. If jobs are started, this method will throw
     * an exception if a forced shutdown is not requested.
     *
     * @param force force a shutdown if jobs have started.
     */

    public static void shutdown(boolean force) throws TXJobException {
        if (jobMgr == null)
            return;
        
        // A positive reference count means callers have called access() without release(); unless
        // forced, shutdown is refused so their jobs are not cut off.
        if (jobMgr.mgrRefs > 0) {
            JournalLogger.logDebugPlus(3, TRXJOB0046, JournalLogger.FAC_TRXJOB);
            if (!force)
                throw new TXJobException( TXJobExceptionBundle.class
                             , TXJobExceptionBundle.TXJOB_TXMGR_JOBS_SHUTDOWN, "");
        }
        jobMgr.terminate(false);
    }

    private void terminate(boolean error) {
        JournalLogger.logDebugPlus(3, TRXJOB0047, JournalLogger.FAC_TRXJOB);
        // Cleared first, so the run loop and any thread blocked in retrieveJob see the manager as
        // disabled once they wake.
        enabled = false;
        if (!error) jobMgr.log(TXSTATUS_STOP, "TXRmtJobManager", null);
        synchronized (this) {
            mgrRefs = 0;
            jobMgr = null;
        }
        jobStore.shutdown();
        // The runner is not interrupted when terminate is called on the runner thread itself, so
        // the thread is never interrupted from within.
        if (runner.isAlive() && runner != Thread.currentThread())
            runner.interrupt();
        if (!auditLog) jobLog.close();
        tPool.releaseAll();
    }

    /**
     * disable the job manager. Logs the event as well.
     */

    private void disable(Throwable e) {
        disable(e, false);
    }

    private void disable(Throwable e, boolean error) {
        JournalLogger.logError(TRXJOB0048, JournalLogger.FAC_TRXJOB);
        // The error is logged on every call, but the disable entry is written only once; a second
        // call returns early.
        if (!enabled())
            return;

        //if error == true then there was an exception thrown logging data so
        //don't try to log this message
        if (!error) log(TXSTATUS_DISABLE,"TXRmtJobManager",e.toString());
        enabled = false;
    }

    /**
     * Reset the transaction log file.
     *
     * @param logfile the new log file.
     */

    public void resetLogFile(String logfile) throws TXJobException {
        if (!auditLog) {
            log(TXSTATUS_RESET_LOG, logfile, null);
            jobLog.resetFile(logfile);
            log(TXSTATUS_RESET_LOG, null, null);
        }
    }

    /**
     * Reset the transaction log stream.
     *
     * @param logstream the new log stream
     */

    public void resetLogStream(OutputStream logstream) throws TXJobException {
        if (!auditLog) {
            log(TXSTATUS_RESET_LOGSTREAM, null, null);
            jobLog.setCustomStream(logstream);
            log(TXSTATUS_RESET_LOGSTREAM, null, null);
        }
    }

    /**
     * Reset the transaction log writer.
     *
     * @param logwriter the new log writer
     */

    public void resetLogWriter(Writer logwriter) throws TXJobException {
        if (!auditLog) {
            log(TXSTATUS_RESET_LOGWRITER, null, null);
            jobLog.setCustomWriter(logwriter);
            log(TXSTATUS_RESET_LOGWRITER, null, null);
        }
    }

    /**
     * Start a transactional job. The string tid represents the handle to
     * the job.
     *
     * @param context the context to use to run the job.
     * @param ttl     the time to live (in minutes) of the job.
     * @return the unique tid for the job.
     */

    public String startJob(TContext context, long ttl) throws TXJobException {
        return startJob(context, null, ttl, 0);
    }

    /**
     * Start a transactional job. The string tid represents the handle to
     * the job.
     *
     * @param context the context to use to run the job.
     * @param ttl     the time to live (in minutes) of the job.
     * @param retries the number of times to retry the job.
     * @return the unique tid for the job.
     */

    public String startJob(TContext context, long ttl, int retries) throws TXJobException {
        return startJob(context, null, ttl, retries);
    }


    /**
     * Start a transactional job. The string tid represents the handle to
     * the job.
     *
     * @param context the context to use to run the job.
     * @param followTid a previously started tid that must be completed
     *        before this tid job is started
     * @param ttl     the time to live (in minutes) of the job.
     * @param retries the number of times to retry the job.
     * @return the unique tid for the job.
     */

    public String startJob(TContext context, String followTid, long ttl, int retries) throws TXJobException {
        // A ttl of 0 means use watt.tx.defaultTTLMins. The value is in minutes and is stored in
        // milliseconds: 30 minutes becomes 1800000.
        if (ttl == 0)
            ttl = defaultTTL;

        String tid = TXJobId.get();
        TXRmtJob job = new TXRmtJob(tid, context, ttl*60*1000);
        if (retries > 0)
            job.setRetryLimit(retries);
        if (followTid != null) {
            job.setFollowTid(followTid);
        }
        // Adding the job and setting newJobs share the jobs lock with processJobs, so the flag
        // cannot be cleared between the two and the new job missed.
        synchronized(jobs) {
            jobStore.addJob(tid, job);
            newJobs = true;
        }
        wakeRunner();
        log(TXSTATUS_CREATE, job.getStatusMsg(), null);
        return tid;
    }

    /**
     * Send data to a transactional job as a one-way job. The job is ended
     * once it has been executed.
     *
     * @param tid the job to send the data to.
     * @param data the data to send.
     */

    public void sendJob(String tid, String ifc, String svc, IData data)
             throws TXJobException {
        doSend(tid, ifc, svc, data, true);
    }

    /**
     * Execute data in a transactional job. The result is kept until it is
     * retrieved with retrieveJob.
     *
     * @param tid the job to send the data to.
     * @param data the data to send.
     */

    public void executeJob(String tid, String ifc, String svc, IData data)
             throws TXJobException {

        doSend(tid, ifc, svc, data, false);
    }

    private void doSend(String tid, String ifc, String svc, 
                           IData data, boolean async)
             throws TXJobException {

        synchronized(jobStore) {
            TXRmtJob job = null;
            if (tid != null)
                job = (TXRmtJob)jobStore.getJob(tid);
            if (job == null) {
                JournalLogger.logDebugPlus(3, TRXJOB0049, JournalLogger.FAC_TRXJOB, tid);
                throw new TXJobIllegalArgumentException( TXJobExceptionBundle.class
                             , TXJobExceptionBundle.TXJOB_TX_UNKNOWN_TRANSACTION, "");
            }
  
            // Set before the state checks, so it is already changed on a job the checks below go
            // on to reject.
            job.setOneWay(async);
            if (data == null)
                data = IDataFactory.create();
  
            synchronized(job) {
                if (jobStore.jobGone(tid) || job.isExpired()) {
                    JournalLogger.logDebugPlus(3, TRXJOB0050, JournalLogger.FAC_TRXJOB, tid);
                    throw new TXJobIllegalArgumentException( TXJobExceptionBundle.class
                                 , TXJobExceptionBundle.TXJOB_TX_EXPIRED_TRANSACTION, "");
                }
  
                // Data can be sent only once per job; a job that already started is released and
                // the call rejected as a duplicate.
                if (!job.isNew()) {
                    jobStore.releaseJob(tid);
                    JournalLogger.logDebugPlus(3, TRXJOB0051, JournalLogger.FAC_TRXJOB, tid);
                    throw new TXJobIllegalArgumentException( TXJobExceptionBundle.class
                                 , TXJobExceptionBundle.TXJOB_TX_DUPLICATE_TRANSACTION, "");
                }
                job.start(ifc, svc, data);
                jobStore.updateJob(job);
                newJobs = true;
                wakeRunner();
                log(TXSTATUS_JOB_STARTED, job.getStatusMsg(), null);
            }
        }   
    }
    /**
     * Retrieve the completed data in a transactional job. This blocks until
     * the job is completed.
     *
     * @param tid the job to retrieve the data from.
     */

    public IData retrieveJob(String tid) throws TXJobException {
        return retrieveJob(tid, true);
    }

    /**
     * Retrieve the completed data in a transactional job. This may or may not
     * block until  the job is completed.
     *
     * @param tid the job to retrieve the data from.
     * @param block should the calling thread wait for the job to complete
     */

    public IData retrieveJob(String tid, boolean block) throws TXJobException {
        TXRmtJob job = null;
        if (tid != null)
            job = (TXRmtJob)jobStore.getJob(tid);
        if (job == null) {
            JournalLogger.logDebugPlus(3, TRXJOB0051, JournalLogger.FAC_TRXJOB, tid);
            throw new TXJobIllegalArgumentException( TXJobExceptionBundle.class
                         , TXJobExceptionBundle.TXJOB_TX_UNKNOWN_TRANSACTION, "");
        }

        // Non-blocking callers get null at once when the job is already running, without taking
        // the job lock that the executor holds while it invokes.
        synchronized (job.getObjectToSync()) {
            if (!block && job.isInvoked()) {
                IData data = null;
                jobStore.releaseJob(tid);
                return data;
            }
        }

        synchronized (job) {

            if (jobStore.jobGone(tid)) {
                JournalLogger.logDebugPlus(3, TRXJOB0052, JournalLogger.FAC_TRXJOB, tid);
                throw new TXJobIllegalArgumentException( TXJobExceptionBundle.class
                             , TXJobExceptionBundle.TXJOB_TX_ENDED_TRANSACTION, "");
            }

            if (job.isNew()) {
                jobStore.releaseJob(tid);
                JournalLogger.logDebugPlus(3, TRXJOB0053, JournalLogger.FAC_TRXJOB);
                throw new TXJobIllegalArgumentException( TXJobExceptionBundle.class
                             , TXJobExceptionBundle.TXJOB_TX_NEW_TRANSACTION, "");
            }

            // Each wait sets newJobs and wakes the runner so the pending job is dispatched
            // promptly. The job is looked up again after waking because it may have been ended
            // meanwhile, and a disabled manager ends the wait with an exception.
            while (job.isPending()) {
                if (!block) {
                    jobStore.releaseJob(tid);
                    return null;
                }

                newJobs = true;
                wakeRunner();
                jobStore.doWait(job);
                if (!enabled) {
                    throw new TXJobException( TXJobExceptionBundle.class
                                 , TXJobExceptionBundle.TXJOB_OUT_MGR_DISABLE, "");
                }
                job = (TXRmtJob)jobStore.getJob(tid);
                if (job == null) {
                    JournalLogger.logDebugPlus(3, TRXJOB0052, JournalLogger.FAC_TRXJOB, tid);
                    throw new TXJobIllegalArgumentException( TXJobExceptionBundle.class
                                 , TXJobExceptionBundle.TXJOB_TX_ENDED_TRANSACTION, "");
                }

                if (job.isPending()) {
                    jobStore.releaseJob(tid);
                }
            }

            if (job.isFailed()) {
                if (job.isHeuristicFailure()) {
                    jobStore.releaseJob(tid);
                    JournalLogger.logDebugPlus(3, TRXJOB0054, JournalLogger.FAC_TRXJOB);
                    TXJobException je = new TXJobException( TXJobExceptionBundle.class
                                 , TXJobExceptionBundle.TXJOB_TX_FAILED_TRANS, "");
                    je.setHeuristic();
                    throw je;
                } else {
                    jobStore.releaseJob(tid);
                    JournalLogger.logDebugPlus(3, TRXJOB0055, JournalLogger.FAC_TRXJOB);
                    TXJobException je = new TXJobException( TXJobExceptionBundle.class
                                     , TXJobExceptionBundle.TXJOB_TX_EXPIRED_TRANS, "");
                    // A failure that is not heuristic is reported as expiry; the exception also
                    // records whether the retry limit was the cause.
                    if (job.exceedsRetries()) 
                        je.setExceedsRetries();
                    throw je;
                }
            }

            if (!job.isDone()) {
                jobStore.releaseJob(tid);
                JournalLogger.logDebugPlus(3, TRXJOB0056, JournalLogger.FAC_TRXJOB);
                throw new TXJobException( TXJobExceptionBundle.class
                             , TXJobExceptionBundle.TXJOB_TX_EXPIRED_RETR, "");
            }

            // The finally releases the job whether or not reading its data succeeds.
            try {
                IData data = jobStore.getJobData(job);
                log(TXSTATUS_JOB_DATA_RETRIEVED, job.getStatusMsg(), null);
                return data;
            } catch (TXJobException e) {
                log(TXSTATUS_JOB_DATA_RETRIEVAL_ERROR, null, job.getStatusMsg());
                throw e;
            } finally {
                jobStore.releaseJob(tid);
            }
        }
    }


    /**
     *      End a transactional job. A caller can stop a job, with all data
     *      related to the job.
     *
     *      @param tid the job to end
     */
    public void endJob(String tid) throws TXJobException {

        if (tid == null)
            return;

        TXRmtJob job = (TXRmtJob)jobStore.getJob(tid);
        if (job == null) 
            return;

        synchronized(job) {
            if (jobStore.jobGone(tid)) {
                JournalLogger.logDebugPlus(3, TRXJOB0074, JournalLogger.FAC_TRXJOB, tid);
                throw new TXJobIllegalArgumentException( TXJobExceptionBundle.class
                             , TXJobExceptionBundle.TXJOB_TX_ENDED_TRANSACTION, "");
            }

            doEnd(job);
        }
        // Logged outside the job lock, after the job has already been removed from the store.
        log(TXSTATUS_END, job.getStatusMsg(), null);
    }

    private void doEnd(TXRmtJob job) throws TXJobException {

        // The remote end service is called only when a remote tid was mapped; a failure there is
        // logged and ignored, so the local job is still removed.
        if (!job.needsRmtTid()) {
            try {
                Values in = new Values();
                in.put("tid", job.getRmtTid());
                TContext tc = (TContext)job.getContext();
                tc.clusterInvokeJob(TX_IFC, TX_SVC_END, in);
            } catch (Exception e) {
                JournalLogger.logDebugPlus(3, TRXJOB0057, JournalLogger.FAC_TRXJOB, job.getTid());
            }
        }
        jobStore.removeJob(job.getTid());

    }

    /**
     * Restart a failed job.
     *
     * @param tid the job to try again.
     */

    public void restartJob(String tid) throws TXJobException {
        if (tid == null)
            return;

        TXRmtJob job = (TXRmtJob)jobStore.getJob(tid);
        if (job == null) {
            JournalLogger.logDebugPlus(3, TRXJOB0058, JournalLogger.FAC_TRXJOB, tid);
            throw new TXJobIllegalArgumentException( TXJobExceptionBundle.class
                         , TXJobExceptionBundle.TXJOB_TX_UNKNOWN_TRANSACTION, "");
        }

        synchronized(job) {
            if (jobStore.jobGone(tid)) {
                JournalLogger.logDebugPlus(3, TRXJOB0059, JournalLogger.FAC_TRXJOB, tid);
                throw new TXJobIllegalArgumentException( TXJobExceptionBundle.class
                             , TXJobExceptionBundle.TXJOB_TX_ENDED_TRANSACTION, "");
            }

            // Only failed jobs that still have stored data can be restarted; restart() resets the
            // job and re-adding it puts it back in the sweep.
            if (!job.isFailed()) {
                jobStore.releaseJob(tid);
                JournalLogger.logDebugPlus(3, TRXJOB0060, JournalLogger.FAC_TRXJOB, tid);
                throw new TXJobIllegalArgumentException( TXJobExceptionBundle.class
                             , TXJobExceptionBundle.TXJOB_TX_ACTIVE_TRANSACTION, "");
            }

            if (!jobStore.jobHasData(job)) {
                jobStore.releaseJob(tid);
                JournalLogger.logDebugPlus(3, TRXJOB0061, JournalLogger.FAC_TRXJOB, tid);
                throw new TXJobIllegalArgumentException( TXJobExceptionBundle.class
                             , TXJobExceptionBundle.TXJOB_TX_NON_PENDING_TRANSACTION, "");
            }

            job.restart();

            synchronized(jobs) {
                jobStore.addJob(tid, job);
                newJobs = true;
            }
            wakeRunner();
            log(TXSTATUS_JOB_RESTARTED, job.getStatusMsg(), null);
        }
    }


    /**
     * Provide an Enumeration of all the tids associated with the
     * transactional job manager.
     *
     * @return the job tids in the job.
     */

    public Enumeration getJobIds() {
        return jobStore.jobKeys();
    }

    /**
     * Provide status about the job associated with tid.
     *
     * @param tid the id to look up
     * @return the status value of the tid. A return of "UNKNOWN" represents
     *         a tid that does not associate with any tx
     */

    public String getJobStatus(String tid) {
        if (tid == null)
            return "UNKNOWN";

        TXRmtJob job = (TXRmtJob)jobStore.viewJob(tid);
        if (job == null) {
            JournalLogger.logDebugPlus(3, TRXJOB0062, JournalLogger.FAC_TRXJOB, tid);
            return "UNKNOWN";
        }
        return job.getStatus();
    }

    /**
     * Provide status about the job associated with tid.
     *
     * @param tid the id to look up
     * @return the status value of the tid. A return less than zero represents
     *		an error with the tid, specifically:
     *			-1 represents an unknown transaction.
     */
    public int getJobStatusVal(String tid) {
        if (tid == null)
            return -1;

        TXRmtJob job = (TXRmtJob)jobStore.viewJob(tid);
        if (job == null) {
            JournalLogger.logDebugPlus(3, TRXJOB0062, JournalLogger.FAC_TRXJOB, tid);
            return -1;
        }
        return job.getStatusVal();
    }

    /**
     * Provide the data associated with a tid. This is merely to provide
     * debugging capability.
     *
     * @param tid the tid to provide data about.
     * @return the data associated with the tid. A return of null represents
     *         a tid that does not associate with any tx.
     */

    public IData getJobData(String tid) {
        if (tid == null) 
            return null;

        try {
            TXRmtJob job = (TXRmtJob)jobStore.getJob(tid);
            if (job == null) {
                JournalLogger.logDebugPlus(3, TRXJOB0063, JournalLogger.FAC_TRXJOB, tid);
                return null;
            }
            IData data = jobStore.getJobData(job);
            jobStore.releaseJob(tid);
            return data;
        } catch (TXJobException e) {
            JournalLogger.log(JournalLogger.LOG_EXCEPTION, JournalLogger.FAC_TRXJOB, e);
            return null;
        }
    }

    /**
     * Provide the chained followTid associated with a tid. This is merely to provide
     * debugging capability.
     *
     * @param tid the tid to provide chained pending id.
     * @return the tid associated with this tids' followTid job id. Returns
     *	null if the tid does not have a pending chained tid.
     */

    public String getChainedWait(String tid) {
        if (tid == null)
            return null;

        TXRmtJob job = (TXRmtJob)jobStore.viewJob(tid);
        if (job == null) {
            JournalLogger.logDebugPlus(3, TRXJOB0063, JournalLogger.FAC_TRXJOB, tid);
            return null;
        }
        return chainedWait(job);
    }

    /**
     * Provide the remote txid associated with a tid. This is merely to provide
     * debugging capability.
     *
     * @param tid the tid to provide remote tid about.
     * @return the remote txid associated with the tid.
     */
    public String getRmtTid(String tid) {
        if (tid == null)
            return null;

        TXRmtJob job = (TXRmtJob)jobStore.viewJob(tid);
        if (job == null) {
            JournalLogger.logDebugPlus(3, TRXJOB0064, JournalLogger.FAC_TRXJOB, tid);
            return null;
        }
        return job.getRmtTid();
    }

    /** 
     * provide a method for logging transaction information so that the
     * information is directed to the client tx log or to the audit system
     * based on the state of the audit log.
     *
     * @param status status code
     * @param msg status message
     * @param emsg exception message
     */

    private void log(Integer status, String msg, String emsg) {   

        try {

            // A failure writing to either target disables the manager, so the user can see the
            // transaction log may be incomplete.
            if (!auditLog) {
                String logmsg = getTxStatusAsString(status);
                if (msg != null)
                   logmsg += " " + msg;
                if (emsg != null)
                   logmsg += " " + emsg;
                 jobLog.write(logmsg);   
            
            } else { 
            
                // write to the audit log here
                Object[] parms = new Object[] {status, msg, emsg};
                txOutLog.invoke(null, parms);
            }
        } catch (Exception e) {
            // if this fails we need to disable txmgr as user should have
            // some feedback that the tx info on the server may not be correct

            disable(e, true);
        }
    }

    private String getTxStatusAsString(Integer status) {

        String s = null;

        // The cases follow the numeric values of the TXSTATUS_ constants; a status added there
        // needs a case here, or it is logged as "NoValue".
        switch (status.intValue()) {
            case 1:   s = "Start";                       break;
            case 2:   s = "Stop";                        break;
            case 3:   s = "Disable";                     break;
            case 4:   s = "Create";                      break;
            case 5:   s = "End";                         break;
            case 6:   s = "Expire";                      break;
            case 7:   s = "Reset Log";                   break;
            case 8:   s = "Reset Log Stream";            break;
            case 9:   s = "Reset Log Writer";            break;
            case 10:  s = "Job Started";                 break;
            case 11:  s = "Job Restarted";               break;
            case 12:  s = "Retry Limit";                 break;
            case 13:  s = "Invoke";                      break;
            case 14:  s = "Retrieve Completed Job";      break;
            case 15:  s = "Retrieve Error";              break;
            case 16:  s = "Execute";                     break;
            case 17:  s = "Job Error";                   break;
            case 18:  s = "Job Success";                 break;
            case 19:  s = "Restart";                     break;
            case 20:  s = "Expire(HeuristicFailure)";    break;
            case 21:  s = "Heuristic Error Retry";       break;
            case 22:  s = "Heuristic Error Fail";        break;
            case 23:  s = "Job Data Retrieved";          break;
            case 24:  s = "Job Data Retrieval Error";    break;
            case 25:  s = "Mapped Tid";                  break;
            case 26:  s = "End (Oneway)";                break;
            default:  s = "NoValue";                     break;
        }
        return s;
    }

    private void wakeRunner() {
        jobsObj.semPost();
    }

    /**
     * Loops until the manager is disabled. It sleeps up to timeout ms between sweeps unless new
     * work was flagged during the sweep. Interruption, which terminate uses, just ends the wait;
     * any other Throwable disables the manager, and that ends the loop.
     */
    public void run() {
        do {
            try {
                purgeStaleLocks();
                processJobs();
                if (!newJobs)
                    jobsObj.semWait(timeout);
            } catch (InterruptedException ex) {
            } catch (Throwable e) {
                disable(e);
            }
        } while (enabled());
        JournalLogger.logDebugPlus(3, TRXJOB0065, JournalLogger.FAC_TRXJOB);
    }

    /**
     * Only runs when the watt.server.cluster.aware system property is true. It collects the
     * ServerName of every entry in the cluster directory and lets the job store drop locks held by
     * servers not in that set. Failures are logged and rolled back; they never stop the sweep.
     */
    private void purgeStaleLocks() {
        IRepository repoSession = null;
        IRepoDirectory dir = null; 

        try {
            if (Boolean.getBoolean("watt.server.cluster.aware") == false)
                return;
            repoSession =  RepositoryManager.getCurrent().getDefaultRepoLogon();
            IRepoDirectory root = repoSession.getRootDirectory();
            if (!root.containsKey("SYSTEM/SERVER/WMCLUSTER")) {
                dir = root.createDirectory("SYSTEM/SERVER/WMCLUSTER");
            } else {
                dir = root.getDirectory("SYSTEM/SERVER/WMCLUSTER");
            }
            // The root directory handle is destroyed and set to null before the entries are read,
            // so the error path only has to clean up dir and the session.
            root.destroy();
            root = null;
            Values hosts = new Values();
            Object[] entryElements = dir.getAllEntryElements();
            repoSession.commit();
            for (int i = 0; i < entryElements.length; i++) {
                Values serverEncoded = (Values)entryElements[i];
                if (serverEncoded != null) {
                    String serverName = serverEncoded.getString("ServerName");
                    hosts.put(serverName, serverName);
                }
            }
            dir.destroy();
            repoSession.commit();
            repoSession.logoff();
            repoSession = null;
            dir = null;
            jobStore.purgeStaleLocks(hosts);
        } catch (Exception e) {
            try {
                if (repoSession != null) {
                    dir.destroy();
                    repoSession.rollback();
                    repoSession.logoff();
                    repoSession = null;
                    dir = null;
                }
            } catch (Exception ee) {}
            JournalLogger.log(JournalLogger.LOG_EXCEPTION, JournalLogger.FAC_TRXJOB, e);
        }
    }

    /**
     * One sweep over every stored job: skips jobs already running or complete, fails jobs past
     * their retry limit, expires jobs past their time to live, holds back retries still inside the
     * backoff window and jobs chained behind an unfinished job, and hands everything else to a
     * pooled thread. A TXJobException from the store disables the manager and ends the sweep
     * early.
     */
    private void processJobs() {
        Enumeration e = null;
        synchronized(jobs) {
            e = jobStore.jobKeys();
            // Cleared while holding the jobs lock so that a startJob or restartJob that adds a job
            // after the key snapshot sets it again, which keeps run() from sleeping on the
            // semaphore before that job has been seen.
            newJobs = false;
        } 
  
        while (e.hasMoreElements()) {
            try {
                String tid = (String)e.nextElement();
                // The no-wait lookup keeps the sweep from blocking on a job another thread holds;
                // a null result just defers that job to a later sweep.
                TXRmtJob job = (TXRmtJob)jobStore.getJobNoWait(tid);
                if (job == null || job.isActive()) 
                    continue;
  
                if (job.isComplete()) {
                    // A job taken from the store must be released on every path that does not hand
                    // it to an executor, or it stays held; the continue branches below all release
                    // or remove it for this reason.
                    jobStore.releaseJob(tid);
                    continue;
                }
  
  
                synchronized(job) {
                    if (job.exceedsRetries()) {
                        log(TXSTATUS_RETRY_LIMIT, job.getStatusMsg(), null);
                        job.fail();
                        jobStore.updateJob(job, true);
                        jobStore.doNotify(job);
                        continue;
                    }
  
                    if (job.isExpired()) {
                        log(TXSTATUS_EXPIRE, job.getStatusMsg(), null);
  
                        // A job that never received data has nothing to fail, so it is dropped
                        // from the store outright; a job that did start is marked failed and
                        // persisted so that a blocked retrieveJob wakes up and sees the failure.
                        if (job.isNew()) {
                            jobStore.removeJob(tid);
                        } else {
                            job.fail();
                            jobStore.updateJob(job, true);
                            jobStore.doNotify(job);
                        }
                        continue;
                    }
  
                    // this job is a candidate for invoking, but wait times have
                    // been provided so the job may not be ready to execute
  
                    if (job.isPending()) {
                        // Milliseconds since the job was last updated, compared with backoffTime,
                        // which is also in milliseconds. With the default 60 seconds, a retry
                        // updated 45000 ms ago is skipped and looked at again on a later sweep.
                        long lastUpdate = System.currentTimeMillis() - job.getTimeUpdated();
  
                        if (job.isRetry() && (lastUpdate < backoffTime)) {
                            jobStore.releaseJob(tid);
                            JournalLogger.logDebugPlus(3, TRXJOB0066, JournalLogger.FAC_TRXJOB);
                            continue;
                        }
  
                        // A job that names a followTid waits until that job is done; chainedWait
                        // returns null once the followed job is done or is no longer in the store,
                        // so a vanished predecessor never blocks the chain.
                        if (chainedWait(job) != null) {
                            jobStore.releaseJob(tid);
                            continue;
                        }
                    }
                }
  
                JobExecutor executor = new JobExecutor(job);
                // allocate() is called on the sweep thread, so this sweep can stall here until a
                // pooled thread comes free. The pool holds watt.tx.jobThreads threads, 5 by
                // default.
                PooledThread pooledThread = (PooledThread)tPool.allocate();
                // Set before the executor starts so that a sweep that begins before it finishes
                // skips this job rather than dispatching it twice; JobExecutor.run clears the flag
                // in its finally block.
                job.setActive(true);
                pooledThread.runTarget(executor);
            } catch (TXJobException j) {
                disable(j);
                return;
            }
        }
    }


  /**
     * Provide the chained tid associated with a tid.
     *
     * @param job the job to provide chained tid about.
     * @return the tid associated with the chained wait job.
     */

    private String chainedWait(TXRmtJob job) {
        String tid = job.getFollowTid();
        if (tid == null)
            return null;

        TXRmtJob follow = (TXRmtJob)jobStore.viewJob(tid);
        if (follow == null)
            return null;

        // Logged each time the follow job is still in the store, even when it is done and nothing
        // waits.
        JournalLogger.logDebugPlus(3, TRXJOB0067, JournalLogger.FAC_TRXJOB, tid);
        return follow.isDone() ? null : tid;
    }


    class JobExecutor implements Runnable {
        TXRmtJob job;

        public JobExecutor(TXRmtJob job) {
            this.job = job;
        }

        public void run() {
            try {
                TContext tc = (TContext)job.getContext();
                tc.updateCredentials();
                invokeJob();
            } catch (TXJobException e) {
                disable(e);
                return;
            } catch (Throwable e) {
                disable(e);

                JournalLogger.logError(TRXJOB0068, JournalLogger.FAC_TRXJOB, e);
                return;
            } finally {
                job.setActive(false);
            }
        }

        private void getRmtJobId() throws Exception {
            Values in = new Values();
            // The ttl is stored in milliseconds and sent in minutes; 1800000 ms is sent as 30.
            in.put("ttl", job.getTtl()/60/1000);
            TContext tc = (TContext)job.getContext();
            Values out = tc.clusterInvokeJob(TX_IFC, TX_SVC_START, in);

            String tid = out.getString("tid");
            job.setRmtTid(tid);
            jobStore.updateJob(job, true);
            log(TXSTATUS_MAPPED_TID, "(Local=" + job.getTid() + "; Remote=" + tid + ")" , null);
        }

        /**
         * Each pass makes at most one step of progress. A job that has no remote tid yet first
         * gets one from the remote start service and is released, so execution waits for a later
         * sweep. A job that has data is executed remotely, and the result is either kept for
         * retrieveJob or, for a one-way job, the job is ended at once.
         */
        private void invokeJob() throws Exception {
            try {
                // Done under the sync object that a non-blocking retrieveJob checks, so that
                // caller sees the job as invoked and returns null rather than waiting.
                synchronized(job.getObjectToSync()) {  
                    job.setInvoked(true);
                }

                synchronized (job) {
                    // The job may have been ended between dispatch and now; returning here still
                    // reaches the finally in run(), which clears the active flag.
                    if (!jobStore.jobExists(job.getTid())) {
                        return;
                    }
   
                    if (job.needsRmtTid())
                        getRmtJobId();

                    // A job with no data yet, or one still without a remote tid, only gets the tid
                    // mapping on this pass and is released for a later sweep.
                    if (job.isNew() || job.needsRmtTid()) {
                        jobStore.releaseJob(job.getTid());
                        return;
                    }

                    log(TXSTATUS_INVOKE, job.getStatusMsg(), null);

                    Values in = new Values();
                    in.put("tid",  job.getRmtTid());
                    in.put("ifc",  job.getIfc());
                    in.put("svc",  job.getSvc());
                    in.put("data", jobStore.getJobData(job));
                    TContext tc = (TContext)job.getContext();
                    Values out = tc.clusterInvokeJob(TX_IFC, TX_SVC_EXECUTE, in);
                    // Set before done() and wakeRunner so the sweep loop runs again at once, which
                    // lets jobs chained behind this one go ahead without waiting for the full
                    // sweep timeout.
                    newJobs = true;

                    job.done(out);
                    wakeRunner();

                    // A one-way job is ended and removed here, so it never gets a stored result;
                    // an ordinary job's result is persisted and waiters blocked in retrieveJob are
                    // notified.
                    if (!job.isOneWay()) {
                        jobStore.updateJob(job, true);
                        jobStore.doNotify(job);
                    } else {
                        doEnd(job);
                        log(TXSTATUS_END_ONEWAY, job.getStatusMsg(), null);
                    }
                }   
            } catch (TXJobException e) {
                // Only transient errors stay at job level: a failed-job error marks the job
                // heuristically failed and wakes waiters, while any other transient error counts
                // as a retry that the backoff time then delays. A non-transient error disables the
                // whole manager.
                if (e.isTransient()) {
                    if (e.isFailedJob()) {
                        synchronized(job) {   
                            job.fail();
                            jobStore.updateJob(job, true);
                            log(TXSTATUS_HEURISTIC_FAIL, job.getStatusMsg(), null);
                            jobStore.doNotify(job);
                        }
                    } else {
                        synchronized(job) {
                            job.retryFailed();
                            jobStore.updateJob(job);
                        }
                    }
                } else {
                    disable(e);
                }
            } catch ( ServiceException e ) {
                Values out = new Values();
                out.put("$error", e.getMessage());
                out.put("$errorType", e.getErrorType());
                out.put("$localizedError", e.getLocalizedMessage());

                synchronized(job) {
                    job.done(out);
                    jobStore.updateJob(job, true);
                    jobStore.doNotify(job);
                }
            } catch (Exception e) {
                // Any other failure only releases the job, leaving it in its current state for the
                // next sweep to pick up again.
                jobStore.releaseJob(job.getTid());  
            }
        }
    }

    class JobMgrPooledThread extends PooledThread {
        public JobMgrPooledThread(ObjectPool pool, String tname) {
            super(pool, tname);
        }
 
        public Thread newThread(Runnable target) {
            return new JobMgrThread(target);
        }
    }

    class JobMgrThreadPool extends ThreadPool {
        public JobMgrThreadPool(int threadCount) {
            // The minimum and maximum pool size are both threadCount, so the pool never grows
            // beyond watt.tx.jobThreads threads.
            super(threadCount, threadCount, "webM Client TX Thread Pool");
        }

        public PooledObject createObject() {
            return new JobMgrPooledThread(this, "webM Client TX Thread Pool");
        }
    }
}
