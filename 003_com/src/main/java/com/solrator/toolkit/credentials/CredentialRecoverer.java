package com.solrator.toolkit.credentials;

import com.solrator.toolkit.util.AuthorizationCode;
import com.solrator.toolkit.util.SecureStringBuffer;

/**
 * Recovers a Digital Identity from the CA with a reference number and authorization code: a new
 * signing key pair and the backed-up decryption keys, written through the User's profile writer.
 */
public class CredentialRecoverer extends CredentialReader {

    public CredentialRecoverer(SecureStringBuffer referenceNumber, AuthorizationCode authorizationCode) {
        // The true flag makes this a recovery; CredentialCreator passes false to the same class.
        credentials = new EpfCredentialCreator(referenceNumber, authorizationCode, true);
    }

    public String getType() {
        return "CredentialRecoverer";
    }
}
