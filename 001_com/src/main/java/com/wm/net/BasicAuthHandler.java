package com.wm.net;

import com.wm.util.Base64;

/**
 * Answers Basic authentication challenges with one user and password.
 */
public class BasicAuthHandler implements AuthenticationHandler {

    private final String user;
    private final String pass;

    public BasicAuthHandler(String user, String pass) {
        this.user = user;
        this.pass = pass;
    }

    /** @return whether the challenge asks for Basic authentication. */
    public boolean canProcess(String challenge) {
        // Leading whitespace is skipped and case ignored; any challenge whose first five letters
        // spell Basic qualifies.
        return challenge != null && challenge.trim().regionMatches(true, 0, "Basic", 0, 5);
    }

    public boolean needKeepAlive() {
        // The answer to a Basic challenge needs no second round on the same connection.
        return false;
    }

    public String getHttpAuth(String challenge) {
        // The header value is "Basic " followed by user:pass in Base64.
        return canProcess(challenge) ? "Basic " + Base64.encode(user + ":" + pass) : null;
    }
}
