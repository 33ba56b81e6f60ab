package com.wm.app.b2b.client;

import com.wm.util.LocalizedException;
import com.wm.util.Values;

/**
 * A service that failed, as the client sees it: the server's error ($error, $localizedError,
 * $errorType, $errorDump, and where a clustered server redirected the call, $redirected) or the
 * client's own failure to reach the service.
 */
public class ServiceException extends LocalizedException {

    private String errorType;
    private String localizedError;
    private String errorDump;
    private String redirected;

    public ServiceException() {
    }

    public ServiceException(String msg) {
        super(msg);
    }

    public ServiceException(Throwable t) {
        super(t);
        // A null cause leaves the error type null instead of failing on getClass().
        errorType = t == null ? null : t.getClass().getName();
    }

    public ServiceException(Class bundleClass, String bundleKey, String sourceID) {
        super(bundleClass, bundleKey, sourceID);
    }

    /**
     * @param msg the error message
     * @param errorType the class name of the error
     * @param errorDump the error's stack trace or full text
     */
    public ServiceException(String msg, String errorType, String errorDump) {
        // No localized text and no redirect target.
        this(msg, null, errorType, errorDump, null);
    }

    public ServiceException(String msg, String localizedError, String errorType, String errorDump,
                            String redirected) {
        super(msg);
        this.localizedError = localizedError;
        this.errorType = errorType;
        this.errorDump = errorDump;
        this.redirected = redirected;
    }

    /**
     * @param error a record of the server's error: either the error fields themselves or a record
     *        holding them under $errorInfo.
     */
    public ServiceException(Values error) {
        // Each field goes through info(error), so all five come from the same record: the nested
        // $errorInfo one when present, else the top level.
        this(info(error).getString("$error"), info(error).getString("$localizedError"),
             info(error).getString("$errorType"), info(error).getString("$errorDump"),
             info(error).getString("$redirected"));
    }

    private static Values info(Values error) {
        // A $errorInfo record wins over fields held at the top level.
        Values info = error.getValues("$errorInfo");
        return info != null ? info : error;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getErrorDump() {
        return errorDump;
    }

    /** @return the server a clustered call was redirected to, or null. */
    public String getRedirected() {
        return redirected;
    }

    public String getLocalizedMessage() {
        // The server's localized text, when given, replaces the message built from msg or the
        // bundle.
        return localizedError != null ? localizedError : super.getLocalizedMessage();
    }
}
