package com.wm.security;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.cert.CertificateException;

/**
 * The SSL credentials of the client (a key and its certificate chain) as its trust decider
 * manager keeps them.
 */
public class TrustManager {

    /**
     * One manager is shared by all callers. Access is synchronized on the class.
     */
    private static TrustDeciderManager manager;

    /** Sets up the default manager, unless one is set. */
    public static synchronized void init() {
        // Created lazily, and an existing manager is never replaced here.
        if (manager == null)
            manager = new TrustDeciderManager();
    }

    public static synchronized TrustDeciderManager getManager() {
        init();
        return manager;
    }

    /**
     * After setManager(null), the next getManager makes a new empty default.
     */
    public static synchronized void setManager(TrustDeciderManager mgr) {
        manager = mgr;
    }

    /**
     * Not synchronized beyond getManager, so a concurrent setManager may pick which manager is
     * read.
     */
    public static Object getKeyAndChain() {
        return getManager().getKeyAndChain();
    }

    /**
     * Goes to the current manager. A later setManager leaves this key behind with the old one.
     */
    public static void setKeyAndChain(Object keyAndChain) {
        getManager().setKeyAndChain(keyAndChain);
    }

    /**
     * @return the key from the file privKey and the chain from the files certChain, or null when
     *         either is missing.
     */
    public static Object loadKeyAndChain(String privKey, String[] certChain)
            throws CertificateException, IOException, InvalidKeyException {
        return Util.loadKeyAndChain(privKey, certChain);
    }
}
