package com.wm.net;

import java.util.Vector;

/**
 * The authentication handlers registered for HTTP connections; a challenge goes to the first
 * one that can process it.
 */
public class HttpAuthManager {

    /**
     * Registration order decides which handler answers when several can process a challenge.
     */
    private static final Vector handlers = new Vector();

    public static void addAuthHandler(AuthenticationHandler handler) {
        // contains uses equals, so a handler already registered is not added twice.
        if (!handlers.contains(handler))
            handlers.addElement(handler);
    }

    public static void removeAuthHandler(AuthenticationHandler handler) {
        handlers.removeElement(handler);
    }

    /** @return the first handler that can process the challenge, or null. */
    public static synchronized AuthenticationHandler getAuthHandler(String challenge) {
        if (challenge == null)
            return null;
        // The first handler registered that accepts the challenge wins.
        for (int i = 0; i < handlers.size(); i++) {
            AuthenticationHandler h = (AuthenticationHandler) handlers.elementAt(i);
            if (h.canProcess(challenge))
                return h;
        }
        return null;
    }

    public static boolean hasAuthHandler(String challenge) {
        return getAuthHandler(challenge) != null;
    }
}
