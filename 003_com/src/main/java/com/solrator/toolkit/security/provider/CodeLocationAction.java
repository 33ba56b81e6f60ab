package com.solrator.toolkit.security.provider;

import java.security.PrivilegedExceptionAction;

/**
 * Resolves the named class without initialising it and returns where its code was loaded from.
 */
class CodeLocationAction implements PrivilegedExceptionAction {

    private final String className;

    CodeLocationAction(String cN) throws ClassNotFoundException {
        super();
        className = cN;
    }

    /** @return the code source location (a java.net.URL) of the named class
     */
    public Object run() throws ClassNotFoundException {
        // getCodeSource can return null for bootstrap classes, which makes this throw
        // NullPointerException.
        return Class.forName(className, false, getClass().getClassLoader()).getProtectionDomain().getCodeSource().getLocation();
    }
}
