package com.solrator.toolkit;

import com.solrator.toolkit.exceptions.CertificationException;
import com.solrator.toolkit.exceptions.UserNotLoggedInException;

import iaik.ixsil.exceptions.X509TrustManagerException;
import iaik.x509.X509Certificate;

/**
 * Decides whether a recipient certificate of an XML encryption is trusted: it is, when the
 * certificate validates with the verifier of the user this trust manager was loaded with.
 */
public class Trustmanager {

    private User user;

    /**
     * Loads the user whose certificate verifier decides trust.
     * @exception UserNotLoggedInException the user is not logged in
     */
    public void load(User user) throws UserNotLoggedInException {
        if (!user.isLoggedIn())
            throw new UserNotLoggedInException("User is not logged in");
        this.user = user;
    }

    /**
     * Returns whether the certificate validates with the loaded user's verifier.
     * @exception X509TrustManagerException no user was loaded
     * @exception UserNotLoggedInException the user has logged out
     */
    public boolean isTrusted(X509Certificate certificate)
        throws UserNotLoggedInException, X509TrustManagerException {
        if (user == null)
            throw new X509TrustManagerException("Trustmanager.01");
        try {
            user.validate(certificate);
            return true;
        } catch (CertificationException e) {
            return false;
        }
    }
}
