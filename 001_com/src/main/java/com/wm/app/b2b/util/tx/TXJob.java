package com.wm.app.b2b.util.tx;

import com.wm.data.IData;
import com.wm.util.JournalLogger;

import java.io.Serializable;

/**
 * A transactional job: its id, its state (new, pending, done, failed), its data (the input until
 * it is executed, then the output) and its timing: the time to live counts from the start (or the
 * last restart), the retry limit bounds the failed tries (0: no limit). The job store keeps it,
 * through the repository, across a restart of the program.
 */
public class TXJob implements Serializable {

    /**
     * Status codes index STATUS_NAMES, whose entry 0 is UNKNOWN, so a new code needs a name there
     * too.
     */
    public static final int NEW = 1, PENDING = 2, DONE = 3, FAILED = 4;
    private static final String[] STATUS_NAMES = {"UNKNOWN", "NEW", "PENDING", "DONE", "FAILED"};

    protected String tid;
    protected int status = NEW;
    protected IData data;
    protected long ttl;
    protected long timeStarted;
    protected long timeUpdated;
    protected int retries;
    protected int retryLimit;
    protected boolean heuristic;

    public TXJob(String tid, long ttl) {
        this.tid = tid;
        this.ttl = ttl;
        // Both clocks start at creation; the time to live counts from timeStarted, which only
        // restart() moves.
        timeStarted = timeUpdated = System.currentTimeMillis();
        JournalLogger.logDebugPlus(3, 33, JournalLogger.FAC_TRXJOB, getStatusMsg());
    }

    public String getTid() {
        return tid;
    }

    public IData getData() {
        return data;
    }

    /** Drops the in-memory data once the job store holds it. */
    public void resetData() {
        data = null;
    }

    public String getStatus() {
        return STATUS_NAMES[status];
    }

    public int getStatusVal() {
        return status;
    }

    public String getStatusMsg() {
        // Retries show only after a failed try, e.g. "tid=t1 status=PENDING retries=2".
        return "tid=" + tid + " status=" + getStatus() + (retries > 0 ? " retries=" + retries : "");
    }

    public long getTtl() {
        return ttl;
    }

    public long getTimeUpdated() {
        return timeUpdated;
    }

    protected void touch() {
        timeUpdated = System.currentTimeMillis();
    }

    public boolean isNew() {
        return status == NEW;
    }

    public boolean isPending() {
        return status == PENDING;
    }

    public boolean isDone() {
        return status == DONE;
    }

    public boolean isFailed() {
        return status == FAILED;
    }

    /** @return true when nothing is left to do for the job: it is done or failed. */
    public boolean isComplete() {
        return status == DONE || status == FAILED;
    }

    public boolean isExpired() {
        // A ttl of 0 or less never expires. E.g. ttl 60000 started at 1000 is expired from 61001
        // on.
        return ttl > 0 && System.currentTimeMillis() - timeStarted > ttl;
    }

    /** @return true when the job failed for another reason than its retry limit or its age. */
    public boolean isHeuristicFailure() {
        return status == FAILED && heuristic;
    }

    public boolean isRetry() {
        return retries > 0;
    }

    public void setRetryLimit(int limit) {
        retryLimit = limit;
        JournalLogger.logDebugPlus(3, 34, JournalLogger.FAC_TRXJOB, getStatusMsg());
    }

    public boolean exceedsRetries() {
        // A limit of 0 means no limit. With limit 3 the job exceeds once retries reaches 3, after
        // the third failed try.
        boolean exceeds = retryLimit > 0 && retries >= retryLimit;
        JournalLogger.logDebugPlus(3, exceeds ? 35 : 36, JournalLogger.FAC_TRXJOB, getStatusMsg());
        return exceeds;
    }

    /** Counts a failed try; the job stays pending. */
    public void retryFailed() {
        retries++;
        touch();
        JournalLogger.logDebugPlus(3, 38, JournalLogger.FAC_TRXJOB, getStatusMsg());
    }

    public void fail() {
        // Read before the status changes: heuristic only when neither the retry limit nor the age
        // explains the failure.
        heuristic = !exceedsRetries() && !isExpired();
        status = FAILED;
        touch();
        JournalLogger.logDebugPlus(3, 5, JournalLogger.FAC_TRXJOB, getStatusMsg());
    }

    /** Makes a failed job pending again, with its tries and time to live counted anew. */
    public void restart() {
        status = PENDING;
        // Tries, heuristic flag and age all start over, so a restarted job gets its full limit and
        // time to live again.
        retries = 0;
        heuristic = false;
        timeStarted = System.currentTimeMillis();
        touch();
        JournalLogger.logDebugPlus(3, 37, JournalLogger.FAC_TRXJOB, getStatusMsg());
    }
}
