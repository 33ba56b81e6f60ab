// Stand-in for the test tool's host type com.obvelor.lisa.jdbridge.JDInvoker: static calls into .NET assemblies through the Java/.NET bridge.
package com.obvelor.lisa.jdbridge;

import com.obvelor.util.Utilities;

/**
 * The bridge hosts the .NET runtime (Windows only); it is not part of this stand-in, so every
 * call reports that the runtime is not there.
 */
public class JDInvoker {

    public static void startCLR() {
        throw new IllegalStateException(unavailable("start the .NET runtime"));
    }

    public static Object invoke(String assembly, String type, String method, Object[] args) {
        throw new IllegalStateException(unavailable("call " + type + "." + method + " in " + assembly));
    }

    static String unavailable(String what) {
        return "Cannot " + what + ": no Java/.NET bridge" + (Utilities.isWindows() ? " is installed" : " on " + System.getProperty("os.name"));
    }
}
