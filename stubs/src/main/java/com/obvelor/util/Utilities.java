// Stand-in for the test tool's host type com.obvelor.util.Utilities: platform checks.
package com.obvelor.util;

public class Utilities {

    public static boolean isWindows() {
        return System.getProperty("os.name", "").startsWith("Windows");
    }
}
