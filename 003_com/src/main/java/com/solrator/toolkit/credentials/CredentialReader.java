package com.solrator.toolkit.credentials;

import com.solrator.toolkit.User;
import com.solrator.toolkit.exceptions.UserBadPasswordException;
import com.solrator.toolkit.util.SecureStringBuffer;

import java.security.cert.CertificateException;

/**
 * The source a User logs in from (User.login): a profile file or stream, a PKCS#12 file, a
 * Cryptoki token, or the CA when a Digital Identity is created or recovered.
 */
public abstract class CredentialReader {

    /**
     * Each subclass constructor sets this; getCredentials and checkPwd depend on a subclass having
     * set it.
     */
    AbstractCredentials credentials;

    /** The credentials this reader reads. */
    AbstractCredentials getCredentials() {
        return credentials;
    }

    /** Checks a login password against the password rules of the user's policy. */
    void checkPwd(User user, SecureStringBuffer password) throws UserBadPasswordException, CertificateException {
        // The check is done by loading the credentials with the password; nothing else is checked
        // here.
        credentials.loadCredentials(user, password);
    }

    /** The name of this kind of reader. */
    public abstract String getType();
}
