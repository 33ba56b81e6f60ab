package com.wm.app.b2b.util.tx.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Messages of the transactional job manager's exceptions (facility 63).
 */
public class TXJobExceptionBundle extends B2BListResourceBundle {
    /**
     * Keys run from 9601 to 9621 in declaration order, and each has one row in contents. A new key
     * takes the next free number and needs its own row.
     */
    public static final String TXJOB_ALREADY_INITED = String.valueOf(9601);
    public static final String TXJOB_OUT_MGR_DISABLE = String.valueOf(9602);
    public static final String TXJOB_TXMGR_JOBS_SHUTDOWN = String.valueOf(9603);
    public static final String TXJOB_TXMGR_JOB_NOT_LOCKED = String.valueOf(9604);
    public static final String TXJOB_TXMGR_LOAD_DATA = String.valueOf(9605);
    public static final String TXJOB_TXMGR_LOAD_NULL_DATA = String.valueOf(9606);
    public static final String TXJOB_TXMGR_OPEN_JOBSTORE = String.valueOf(9607);
    public static final String TXJOB_TXMGR_REMOVE_JOB = String.valueOf(9608);
    public static final String TXJOB_TXMGR_UPDATE = String.valueOf(9609);
    public static final String TXJOB_TX_ACTIVE_TRANSACTION = String.valueOf(9610);
    public static final String TXJOB_TX_DUPLICATE_TRANSACTION = String.valueOf(9611);
    public static final String TXJOB_TX_ENDED_TRANSACTION = String.valueOf(9612);
    public static final String TXJOB_TX_EXPIRED_RETR = String.valueOf(9613);
    public static final String TXJOB_TX_EXPIRED_TRANS = String.valueOf(9614);
    public static final String TXJOB_TX_EXPIRED_TRANSACTION = String.valueOf(9615);
    public static final String TXJOB_TX_FAILED_TRANS = String.valueOf(9616);
    public static final String TXJOB_TX_NEW_TRANSACTION = String.valueOf(9617);
    public static final String TXJOB_TX_NON_PENDING_TRANSACTION = String.valueOf(9618);
    public static final String TXJOB_TX_UNKNOWN_TRANSACTION = String.valueOf(9619);
    public static final String TXJOB_UNABLE_REMOVE_LOCK = String.valueOf(9620);
    public static final String TXJOB_UNABLE_REMOVE_LOCKTID = String.valueOf(9621);

    /**
     * Each row pairs a key with its text. The {0} in the TXJOB_UNABLE_REMOVE_LOCKTID text is
     * filled from the substitution passed to the four-argument TXJobException constructor. Several
     * expiry keys have distinct texts, so callers must pick the matching one.
     */
    static final Object[][] contents = {
            {TXJOB_ALREADY_INITED, "Transactional job manager is already initialized"},
            {TXJOB_OUT_MGR_DISABLE, "Transactional job manager is disabled"},
            {TXJOB_TXMGR_JOBS_SHUTDOWN, "Transactional job manager still has jobs; shut down with force to end them"},
            {TXJOB_TXMGR_JOB_NOT_LOCKED, "The job store sweep is not locked by this server"},
            {TXJOB_TXMGR_LOAD_DATA, "Cannot load the data of the job"},
            {TXJOB_TXMGR_LOAD_NULL_DATA, "The job has no stored data"},
            {TXJOB_TXMGR_OPEN_JOBSTORE, "Cannot open the job store"},
            {TXJOB_TXMGR_REMOVE_JOB, "Cannot remove the job from the job store"},
            {TXJOB_TXMGR_UPDATE, "Cannot update the job in the job store"},
            {TXJOB_TX_ACTIVE_TRANSACTION, "The transaction is active and cannot be restarted"},
            {TXJOB_TX_DUPLICATE_TRANSACTION, "Data was already sent to this transaction"},
            {TXJOB_TX_ENDED_TRANSACTION, "The transaction has ended"},
            {TXJOB_TX_EXPIRED_RETR, "The transaction is neither pending nor done"},
            {TXJOB_TX_EXPIRED_TRANS, "The transaction expired"},
            {TXJOB_TX_EXPIRED_TRANSACTION, "The transaction has expired or is gone"},
            {TXJOB_TX_FAILED_TRANS, "The transaction failed (heuristic failure)"},
            {TXJOB_TX_NEW_TRANSACTION, "No data was sent to the transaction yet"},
            {TXJOB_TX_NON_PENDING_TRANSACTION, "The transaction has no data to send again"},
            {TXJOB_TX_UNKNOWN_TRANSACTION, "Unknown transaction"},
            {TXJOB_UNABLE_REMOVE_LOCK, "Cannot remove the job store sweep lock"},
            {TXJOB_UNABLE_REMOVE_LOCKTID, "Cannot remove the lock of transaction {0}"},
    };

    /**
     * Facility 63 keeps these keys apart from the client bundle's facility 36.
     */
    public int getFacility() {
        return 63;
    }

    protected Object[][] getContents() {
        return contents;
    }
}
