package com.solrator.toolkit.credentials;

import com.solrator.toolkit.pkcs11.PKCS11LibraryConnection;

/** A RSA private key kept on a Cryptoki token (see TokenPrivateKey). */
public final class TokenRSAPrivateKey extends TokenPrivateKey {

    TokenRSAPrivateKey(PKCS11LibraryConnection connection, long session, long objectHandle, long slotId) {
        super(connection, session, objectHandle, slotId);
    }

    public String getAlgorithm() {
        // The standard name, so code checking getAlgorithm treats this like other RSA keys.
        return "RSA";
    }
}
