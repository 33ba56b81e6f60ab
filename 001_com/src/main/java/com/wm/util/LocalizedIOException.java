package com.wm.util;

import java.io.IOException;
import java.util.Locale;

/**
 * An IOException whose message comes from a bundle, as for LocalizedException.
 */
public class LocalizedIOException extends IOException implements SpecifiedLocale {

    private static final long serialVersionUID = 1L;

    private final LocalizedExceptionInfo info;

    public LocalizedIOException(Class bundleClass, String key, String sourceID) {
        info = new LocalizedExceptionInfo(bundleClass, key, sourceID);
    }

    public LocalizedIOException(Class bundleClass, String key, String sourceID, String arg) {
        info = new LocalizedExceptionInfo(bundleClass, key, sourceID, arg);
    }

    public LocalizedIOException(Class bundleClass, String key, String sourceID, Object[] args) {
        info = new LocalizedExceptionInfo(bundleClass, key, sourceID, args);
    }

    /**
     * Gives callers the key and values, for example to format the message again in another locale.
     */
    public LocalizedExceptionInfo getInfo() {
        return info;
    }

    public String getMessage() {
        // The root text is used here, independent of the JVM's locale.
        return info.format(LocalizedMessage.NULL_LOCALE);
    }

    public String getLocalizedMessage() {
        return info.format();
    }

    public String getLocalizedMessage(Locale locale) {
        // A null locale means the JVM's default locale.
        return locale == null ? info.format() : info.format(locale);
    }
}
