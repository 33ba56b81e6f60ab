package com.wm.util;

import com.wm.passman.PasswordManager;
import com.wm.util.security.WmSecureString;

/**
 * The proxy servers of outbound connections, from the watt.net settings: FTP proxy host, port,
 * user, password and type (watt.net.ftpProxyHost, ...Port, ...User, ...Pass, ...Type); the
 * passwords of the HTTP and HTTPS proxies (watt.net.proxyPass, watt.net.secureProxyPass).
 */
public class ProxySettings {

    private static PasswordManager passwordManager;

    /** The proxy passwords are then read from pm, under their setting names, when it holds them. */
    public static void setPasswordManager(PasswordManager pm) {
        passwordManager = pm;
    }

    private static WmSecureString secret(String key) {
        // pm is read once into a local so a concurrent setPasswordManager cannot change it between
        // the check and the retrieval.
        PasswordManager pm = passwordManager;
        // The manager is asked only for handles it reports in use; otherwise the plain setting is
        // read.
        if (pm != null && pm.handleInUse(key)) {
            try {
                return pm.retrievePassword(key);
            } catch (Exception e) {
                // A failed retrieval is logged, and the plain setting is used instead.
                JournalLogger.logError(JournalLogger.LOG_EXCEPTION, JournalLogger.FAC_WMUTIL, e);
            }
        }
        String s = Config.getProperty(key);
        // null when neither the manager nor the settings hold the key.
        return s == null ? null : new WmSecureString(s);
    }

    public static WmSecureString getHttpProxyPass() {
        return secret("watt.net.proxyPass");
    }

    public static WmSecureString getSecureHttpProxyPass() {
        return secret("watt.net.secureProxyPass");
    }

    public static String getFtpProxyHost() {
        return Config.getProperty("watt.net.ftpProxyHost");
    }

    public static String getFtpProxyPort() {
        return Config.getProperty("watt.net.ftpProxyPort");
    }

    public static String getFtpProxyUser() {
        return Config.getProperty("watt.net.ftpProxyUser");
    }

    /** @return the password, empty when none is set. */
    public static WmSecureString getFtpProxyPass() {
        WmSecureString pass = secret("watt.net.ftpProxyPass");
        // Unlike the HTTP proxy passwords, an unset FTP password comes back empty, never null.
        return pass == null ? new WmSecureString("") : pass;
    }

    /** @return the proxy type (the FTPSession login sequence to use), "0" when none is set. */
    public static String getFtpProxyType() {
        return Config.getProperty("0", "watt.net.ftpProxyType");
    }
}
