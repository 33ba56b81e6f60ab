package com.wm.app.b2b.util.tx;

/**
 * A thread of the job manager's pool; the job manager's trust decider manager keeps the SSL
 * credentials of each such thread apart.
 */
public class JobMgrThread extends Thread {

    /**
     * Only the thread's type matters: TxJobMgrTrustDeciderManager tests for it to keep credentials
     * per thread.
     */
    public JobMgrThread(Runnable target) {
        super(target);
    }
}
