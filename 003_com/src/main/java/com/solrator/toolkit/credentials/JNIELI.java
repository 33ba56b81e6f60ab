package com.solrator.toolkit.credentials;

import com.solrator.toolkit.User;
import com.solrator.toolkit.exceptions.UserCancelledException;

/**
 * The bridge to the desktop single-login interface (ELI): a desktop client with which the
 * user has already logged in hands over what the toolkit needs to log in without a password, the
 * profile and the keys that open it, or the PIN of the token holding it (ELIInformation). The
 * library is native (toolkiteli); it is loaded when the first bridge is made, and a library that is
 * not installed gives the UnsatisfiedLinkError of System.loadLibrary.
 */
final class JNIELI {

    /** The name of the ELI bridge library (toolkiteli.dll). */
    static final String LIBRARY = "toolkiteli";

    /**
     * Guarded by the class lock, so concurrent constructors load the library once.
     */
    private static boolean loaded;

    JNIELI() {
        synchronized (JNIELI.class) {
            if (!loaded) {
                // If this throws, loaded stays false and the next bridge made tries to load again.
                System.loadLibrary(LIBRARY);
                loaded = true;
            }
        }
    }

    /** Asks the single-login client for the logged-in user's Digital Identity (userId and iniPath may be null). */
    native ELIInformation login(String userId, String iniPath, User user) throws UserCancelledException;

    /** Lets the single-login client change the user's password (it asks for both passwords itself). */
    native void changePassword() throws UserCancelledException;

    /** Tells the single-login client the toolkit user logged out. */
    native void logout();
}
