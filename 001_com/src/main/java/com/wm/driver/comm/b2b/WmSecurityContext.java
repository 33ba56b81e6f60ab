package com.wm.driver.comm.b2b;

/**
 * The credentials a link presents: the user and password for basic authentication, and the key
 * and certificate chain for SSL (or null).
 */
public class WmSecurityContext {

    private final String user;
    private final String password;
    /**
     * Typed as Object; SocketLink reads only the user and password.
     */
    private final Object sslCredentials;

    /**
     * Any field may be null; SocketLink sends no authentication when the user is null or empty.
     */
    public WmSecurityContext(String user, String password, Object sslCredentials) {
        this.user = user;
        this.password = password;
        this.sslCredentials = sslCredentials;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public Object getSSLCredentials() {
        return sslCredentials;
    }
}
