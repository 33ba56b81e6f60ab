package com.wm.app.b2b.util.tx;

import com.wm.util.LocalizedException;

import java.io.IOException;

/**
 * A failure of the transactional job manager or of one of its jobs. A transient one (the server
 * could not be reached) lets the job be tried again; a heuristic one means the job failed once
 * invoked; exceedsRetries tells an expiry caused by the retry limit.
 */
public class TXJobException extends LocalizedException {

    private boolean transientFailure;
    private boolean heuristic;
    private boolean exceedsRetries;

    public TXJobException(String msg) {
        super(msg);
    }

    /**
     * @param e the cause; an IOException makes the failure transient.
     */
    public TXJobException(Exception e) {
        super(e);
        // Only an IOException cause is transient; any other Exception is not.
        transientFailure = e instanceof IOException;
    }

    public TXJobException(Class bundleClass, String bundleKey, String sourceID) {
        super(bundleClass, bundleKey, sourceID);
    }

    public TXJobException(Class bundleClass, String bundleKey, String sourceID, String substitution) {
        super(bundleClass, bundleKey, sourceID, substitution);
    }

    public TXJobException(Class bundleClass, String bundleKey, String sourceID, Throwable t) {
        // No substitution for the message.
        super(bundleClass, bundleKey, sourceID, t, null);
    }

    public boolean isTransient() {
        // A heuristic failure counts as transient as well, not only an unreachable server.
        return transientFailure || heuristic;
    }

    /** @return true when the job itself failed (heuristically) rather than its attempt. */
    public boolean isFailedJob() {
        return heuristic;
    }

    public void setHeuristic() {
        heuristic = true;
    }

    public boolean isHeuristic() {
        return heuristic;
    }

    public void setExceedsRetries() {
        exceedsRetries = true;
    }

    public boolean exceedsRetries() {
        return exceedsRetries;
    }
}
