package com.wm.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The watt.* settings. A value set through setProperty wins; then a system property of the same
 * name; then the properties file named by the system property watt.config.file (default
 * config/server.cnf), read once on first use. A missing file holds no settings.
 */
public class Config {

    public static final String CONFIG_FILE_PROP = "watt.config.file";
    public static final String DEFAULT_CONFIG_FILE = "config/server.cnf";

    private static final String PROTOCOL_PATH_PROP = "java.protocol.handler.pkgs";
    private static final String PROTOCOL_PKG = "com.wm.net";

    private static Properties fileProps;
    private static final Map set = new HashMap();

    /**
     * @return the value of the setting, or null when it is not set.
     */
    public static synchronized String getProperty(String key) {
        // containsKey rather than a null check, so a key set to null hides any system or file
        // value it has.
        if (set.containsKey(key))
            return (String) set.get(key);
        String s = System.getProperty(key);
        if (s != null)
            return s;
        // On the first call the file is read while this method's lock is held.
        return fileProps().getProperty(key);
    }

    /**
     * @return the value of the setting, or def when it is not set.
     */
    public static String getProperty(String def, String key) {
        // Note the argument order: the default comes first, then the key.
        String s = getProperty(key);
        return s == null ? def : s;
    }

    /**
     * Sets a setting for this run; a null value clears it (getProperty then returns null).
     */
    public static synchronized void setProperty(String key, String value) {
        set.put(key, value);
    }

    /**
     * Reads the properties file again and drops the values set through setProperty.
     */
    public static synchronized void reload() {
        // The file is not read here but on the next getProperty. Nulling it makes that call read
        // the file again.
        fileProps = null;
        set.clear();
    }

    private static Properties fileProps() {
        if (fileProps == null) {
            Properties p = new Properties();
            // The file name is read from the system property each time the file is loaded, so a
            // change takes effect on reload.
            String name = System.getProperty(CONFIG_FILE_PROP, DEFAULT_CONFIG_FILE);
            try (InputStream in = new FileInputStream(name)) {
                p.load(in);
            } catch (IOException e) {
                // no file: no settings from it
            }
            // A failed read keeps whatever entries loaded before the error. That result is cached
            // until reload.
            fileProps = p;
        }
        return fileProps;
    }

    /**
     * @return this host, or the loopback address when the host name cannot be resolved.
     */
    public static InetAddress getLocalHost() {
        try {
            return InetAddress.getLocalHost();
        } catch (UnknownHostException e) {
            return InetAddress.getLoopbackAddress();
        }
    }

    /**
     * Adds com.wm.net to the JVM's protocol handler packages, so that URLs of the protocols it
     * handles are opened through its handlers.
     */
    public static synchronized void setProtocolPath() {
        String path = System.getProperty(PROTOCOL_PATH_PROP);
        if (path == null || path.length() == 0) {
            System.setProperty(PROTOCOL_PATH_PROP, PROTOCOL_PKG);
        } else if (!("|" + path + "|").contains("|" + PROTOCOL_PKG + "|")) {
            // Prepended so its handlers are tried before those of packages already listed.
            System.setProperty(PROTOCOL_PATH_PROP, PROTOCOL_PKG + "|" + path);
        }
    }
}
