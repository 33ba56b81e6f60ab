/*
 * Opens the jar behind a jar: URL with caching turned off and returns its JarFile, as a
 * PrivilegedExceptionAction so the open can run under AccessController.doPrivileged.
 */
package com.solrator.toolkit.security.provider;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.security.PrivilegedExceptionAction;

class JarFileOpener implements PrivilegedExceptionAction {

    private final URL jarUrl;

    JarFileOpener(URL juRL) throws IOException {
        super();
        jarUrl = juRL;
    }

    public Object run() throws IOException {
        JarURLConnection juc = (JarURLConnection) jarUrl.openConnection();
        juc.setUseCaches(false);
        return juc.getJarFile();
    }
}
