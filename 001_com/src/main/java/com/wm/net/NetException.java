package com.wm.net;

import com.wm.util.LocalizedIOException;

/**
 * An HTTP exchange failed; the message comes from a bundle.
 */
public class NetException extends LocalizedIOException {

    private static final long serialVersionUID = 1L;

    /**
     * Thrown from IOException methods such as the HttpInputStream reads. bundleClass and key pick
     * the text.
     */
    public NetException(Class bundleClass, String key, String sourceID) {
        super(bundleClass, key, sourceID);
    }

    public NetException(Class bundleClass, String key, String sourceID, String arg) {
        super(bundleClass, key, sourceID, arg);
    }
}
