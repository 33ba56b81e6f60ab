package com.wm.net;


/**
 * A URL or HTTP text is malformed.
 */
public class HttpFormatException extends NetException {

    /**
     * Fixed so serialized exceptions stay readable across builds.
     */
    private static final long serialVersionUID = 1L;

    public HttpFormatException(Class bundleClass, String key, String sourceID) {
        super(bundleClass, key, sourceID);
    }

    /**
     * arg is substituted into the message, such as the line that failed to parse.
     */
    public HttpFormatException(Class bundleClass, String key, String sourceID, String arg) {
        super(bundleClass, key, sourceID, arg);
    }
}
