// Stand-in for the test tool's host type com.obvelor.lisa.test.Environment: install home, settings and per-thread properties.
package com.obvelor.lisa.test;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class Environment {

    /** Version of this host stand-in. */
    private static final String VERSION = "5.0.0";

    /** Install directory, ending in a separator: the LISA_HOME system property or variable, else the working directory. */
    public static final String LISA_HOME = home();

    /**
     * Settings: LISA_HOME/lisa.properties when present; a key it lacks falls back on the system
     * properties, so -Dkey=value sets it for a run.
     */
    public static final Properties lisaProps = loadProps();

    private static final ThreadLocal<Map<String, Object>> THREAD_PROPS = new ThreadLocal<Map<String, Object>>() {
        protected Map<String, Object> initialValue() {
            return new HashMap<String, Object>();
        }
    };

    private static String home() {
        String h = System.getProperty("LISA_HOME", System.getenv("LISA_HOME"));
        if (h == null || h.length() == 0) {
            h = System.getProperty("user.dir");
        }
        return h.endsWith(File.separator) ? h : h + File.separator;
    }

    private static Properties loadProps() {
        Properties p = new Properties(System.getProperties());
        File f = new File(LISA_HOME, "lisa.properties");
        if (f.isFile()) {
            try (InputStream in = new FileInputStream(f)) {
                p.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + f, e);
            }
        }
        return p;
    }

    public static String getVersionNumber() {
        return VERSION;
    }

    public static Object getThreadProperty(String key) {
        return THREAD_PROPS.get().get(key);
    }

    public static void setThreadProperty(String key, Object value) {
        THREAD_PROPS.get().put(key, value);
    }

    public static void removeThreadProperty(String key) {
        THREAD_PROPS.get().remove(key);
    }
}
