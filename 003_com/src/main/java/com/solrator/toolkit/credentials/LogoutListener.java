package com.solrator.toolkit.credentials;

/** Told when a User logs out (User.addLogoutListener), to release what it holds for the login. */
public interface LogoutListener {

    /**
     * It takes no arguments, so a listener must itself know which login it belongs to.
     */
    void logout();
}
