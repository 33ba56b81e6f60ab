package com.wm.util;

import java.security.cert.CertificateExpiredException;
import java.util.Locale;

/**
 * A certificate has expired; the message comes from a bundle.
 */
public class LocalizedCertificateExpiredException extends CertificateExpiredException
    implements SpecifiedLocale {

    private static final long serialVersionUID = 1L;

    private final LocalizedExceptionInfo info;

    public LocalizedCertificateExpiredException(Class bundleClass, String key, String sourceID, String arg) {
        info = new LocalizedExceptionInfo(bundleClass, key, sourceID, arg);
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
