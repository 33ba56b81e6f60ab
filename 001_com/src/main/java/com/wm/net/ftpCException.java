package com.wm.net;

import com.wm.util.LocalizedException;

/**
 * An FTP session failed: connect, login or a command; the message comes from FtpExceptionBundle.
 */
public class ftpCException extends LocalizedException {

    private static final long serialVersionUID = 1L;

    public ftpCException(Class bundleClass, String key, String sourceID) {
        super(bundleClass, key, sourceID);
    }

    /**
     * arg fills {0} of the FtpExceptionBundle text, as in FTP_LOGIN_FAILED.
     */
    public ftpCException(Class bundleClass, String key, String sourceID, String arg) {
        super(bundleClass, key, sourceID, arg);
    }

    /**
     * For texts with two placeholders: FTP_PROXY_ERR takes the host and the port.
     */
    public ftpCException(Class bundleClass, String key, String sourceID, Object[] args) {
        super(bundleClass, key, sourceID, args);
    }
}
