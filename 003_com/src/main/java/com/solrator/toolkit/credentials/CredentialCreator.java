package com.solrator.toolkit.credentials;

import com.solrator.toolkit.util.AuthorizationCode;
import com.solrator.toolkit.util.SecureStringBuffer;

/**
 * Creates a Digital Identity at the CA: logging in with it initializes the user with the reference
 * number and authorization code the CA gave out, and the new identity is written through the
 * User's profile writer.
 */
public class CredentialCreator extends CredentialReader {

    public CredentialCreator(SecureStringBuffer referenceNumber, AuthorizationCode authorizationCode) {
        // The false flag makes this a creator; CredentialRecoverer passes true to the same class
        // to recover instead.
        credentials = new EpfCredentialCreator(referenceNumber, authorizationCode, false);
    }

    public String getType() {
        return "CredentialCreator";
    }
}
