package com.wm.util;

import java.util.Locale;

/**
 * Something whose message can be given in a locale that the caller names.
 */
public interface SpecifiedLocale {

    /**
     * The implementations shown treat a null locale as the JVM's default.
     */
    String getLocalizedMessage(Locale locale);
}
