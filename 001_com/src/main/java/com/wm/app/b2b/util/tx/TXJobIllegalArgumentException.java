package com.wm.app.b2b.util.tx;

/**
 * A call on a job that its state does not allow: an unknown, ended, expired or duplicate
 * transaction.
 */
public class TXJobIllegalArgumentException extends TXJobException {

    /**
     * Its transient and heuristic flags start false, as for any TXJobException made from a bundle
     * key.
     */
    public TXJobIllegalArgumentException(Class bundleClass, String bundleKey, String sourceID) {
        super(bundleClass, bundleKey, sourceID);
    }
}
