package com.wm.util;

/**
 * A server-side component (a listener, its sockets) failed; the message comes from a bundle or is
 * given as text.
 */
public class ServerException extends LocalizedException {

    private static final long serialVersionUID = 1L;

    public ServerException(String msg) {
        // A plain text message, not looked up in a bundle.
        super(msg);
    }

    public ServerException(Class bundleClass, String key, String sourceID) {
        super(bundleClass, key, sourceID);
    }

    public ServerException(Class bundleClass, String key, String sourceID, String arg) {
        super(bundleClass, key, sourceID, arg);
    }
}
