package com.wm.app.b2b.util.tx;

import com.wm.security.TrustDeciderManager;
import com.wm.security.TrustManager;

/**
 * The trust decider manager while the job manager runs: each job thread (JobMgrThread) keeps the
 * SSL credentials of the job it runs; other threads share those of the process.
 */
public class TxJobMgrTrustDeciderManager extends TrustDeciderManager {

    private final ThreadLocal jobCredentials = new ThreadLocal();

    public TxJobMgrTrustDeciderManager() {
        // Takes over the credentials in force when it is made as the process-wide ones.
        setKeyAndChain(TrustManager.getKeyAndChain());
    }

    /** Installs this manager when the SSL layer is there. */
    public static void init() {
        if (com.wm.security.Config.isSSLPresent())
            TrustManager.setManager(new TxJobMgrTrustDeciderManager());
    }

    public Object getKeyAndChain() {
        // A job thread sees only its own credentials: null until its job sets them, never the
        // process ones.
        if (Thread.currentThread() instanceof JobMgrThread)
            return jobCredentials.get();
        return super.getKeyAndChain();
    }

    public void setKeyAndChain(Object keyAndChain) {
        // A job thread changes only its own copy, leaving the other threads' credentials as they
        // are.
        if (Thread.currentThread() instanceof JobMgrThread)
            jobCredentials.set(keyAndChain);
        else
            super.setKeyAndChain(keyAndChain);
    }
}
