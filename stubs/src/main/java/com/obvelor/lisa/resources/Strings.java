// Stand-in for the test tool's host type com.obvelor.lisa.resources.Strings: the host's text resources.
package com.obvelor.lisa.resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Strings {

    private static final String RESOURCE = "com/obvelor/lisa/resources/strings.properties";
    private static final Properties TEXTS = load();

    private static Properties load() {
        Properties p = new Properties();
        InputStream in = Strings.class.getClassLoader().getResourceAsStream(RESOURCE);
        if (in != null) {
            try (InputStream s = in) {
                p.load(s);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + RESOURCE, e);
            }
        }
        return p;
    }

    /** The text under the key, or the key itself when there is none. */
    public static String get(String key) {
        return TEXTS.getProperty(key, key);
    }

    public static String get(String key, String def) {
        return TEXTS.getProperty(key, def);
    }
}
