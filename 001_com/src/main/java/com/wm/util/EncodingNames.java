package com.wm.util;

import java.nio.charset.Charset;

/**
 * Maps the name of a character encoding (an IANA name or alias) to the name Java knows it by.
 */
public class EncodingNames {

    /**
     * @return the canonical Java name of the encoding, or the name given when Java does not
     *         know it (null for null).
     */
    public static String getJavaName(String name) {
        if (name == null)
            return null;
        try {
            // Aliases resolve to the canonical name, e.g. "latin1" gives "ISO-8859-1". Illegal and
            // unsupported names both throw IllegalArgumentException.
            return Charset.forName(name.trim()).name();
        } catch (IllegalArgumentException e) {
            // The name comes back untrimmed, exactly as given.
            return name;
        }
    }
}
