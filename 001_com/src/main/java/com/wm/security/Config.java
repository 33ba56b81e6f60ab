/*
 * Detects once whether the SSL socket class can be loaded and instantiated, and caches the answer;
 * the static block and isSSLPresent both call the synchronized init, which the Initialized flag
 * limits to one run.
 */
package com.wm.security;

public class Config {

    private static boolean SSLPresent = false;

    private static boolean Initialized = false;

    static {
      init();
    }

    static final synchronized void init() {
        if (Initialized) {
            return;
        }

        try {
            Class c = Class.forName("com.wm.ext.iaik.IaikSecureSocket");

            c.newInstance(); // force an exception if there is one..

            SSLPresent = true;
        } catch (Throwable t) {
            SSLPresent = false;
        }

        Initialized = true;
    }

    public static final synchronized boolean isSSLPresent() {

        if (!Initialized) {
            init();
        }

        return SSLPresent;
    }

}
