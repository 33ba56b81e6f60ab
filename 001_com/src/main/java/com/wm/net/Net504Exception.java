package com.wm.net;


/**
 * The server answered 504 (gateway timeout).
 */
public class Net504Exception extends NetException {

    private static final long serialVersionUID = 1L;

    /**
     * A subclass of NetException, so handlers of NetException catch it too.
     */
    public Net504Exception(Class bundleClass, String key, String sourceID) {
        super(bundleClass, key, sourceID);
    }

    public Net504Exception(Class bundleClass, String key, String sourceID, String arg) {
        super(bundleClass, key, sourceID, arg);
    }
}
