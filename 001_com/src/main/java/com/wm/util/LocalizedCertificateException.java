package com.wm.util;

import java.security.cert.CertificateException;
import java.util.Locale;

/**
 * A certificate check failed; the message comes from a bundle.
 */
public class LocalizedCertificateException extends CertificateException implements SpecifiedLocale {

    private static final long serialVersionUID = 1L;

    private final LocalizedExceptionInfo info;

    public LocalizedCertificateException(Class bundleClass, String key, String sourceID) {
        info = new LocalizedExceptionInfo(bundleClass, key, sourceID);
    }

    public LocalizedCertificateException(Class bundleClass, String key, String sourceID, String arg) {
        info = new LocalizedExceptionInfo(bundleClass, key, sourceID, arg);
    }

    public String getMessage() {
        // getMessage uses the bundles' root text, so log output is the same whatever the JVM's
        // locale.
        return info.format(LocalizedMessage.NULL_LOCALE);
    }

    public String getLocalizedMessage() {
        // This form uses the JVM's default locale.
        return info.format();
    }

    public String getLocalizedMessage(Locale locale) {
        // A null locale means the JVM's default locale.
        return locale == null ? info.format() : info.format(locale);
    }
}
