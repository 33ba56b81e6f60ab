package com.solrator.toolkit.pkcs11;

import com.solrator.toolkit.exceptions.UserFatalException;

/** A Cryptoki library loaded through JNIPKCS11, open until closeConnection. */
public class PKCS11LibraryConnection {

    private final String libraryName;
    private JNIPKCS11 jni;

    /** Loads and initializes the Cryptoki library (C_Initialize). */
    public PKCS11LibraryConnection(String libraryName) throws UserFatalException {
        this.libraryName = libraryName;
        JNIPKCS11 j = new JNIPKCS11();
        j.loadAndInitLibrary(libraryName);
        // Assigned only after loadAndInitLibrary returns, so a failed load throws from the
        // constructor and leaves no half-open connection.
        jni = j;
    }

    public synchronized JNIPKCS11 getJNIPKCS11() throws UserFatalException {
        if (jni == null)
            throw new UserFatalException("The connection to the Cryptoki library '" + libraryName + "' is closed");
        return jni;
    }

    public synchronized boolean isConnectionOpen() {
        return jni != null;
    }

    /** Finalizes and unloads the library (C_Finalize). */
    public synchronized void closeConnection() throws UserFatalException {
        if (jni != null) {
            JNIPKCS11 j = jni;
            // Cleared before unloadLibrary, so if unloading throws, the connection still counts as
            // closed and a second close does nothing.
            jni = null;
            j.unloadLibrary();
        }
    }
}
