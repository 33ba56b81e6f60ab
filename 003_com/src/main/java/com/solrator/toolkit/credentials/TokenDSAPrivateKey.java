package com.solrator.toolkit.credentials;

import com.solrator.toolkit.pkcs11.PKCS11LibraryConnection;

/** A DSA private key kept on a Cryptoki token (see TokenPrivateKey). */
public final class TokenDSAPrivateKey extends TokenPrivateKey {

    TokenDSAPrivateKey(PKCS11LibraryConnection connection, long session, long objectHandle, long slotId) {
        super(connection, session, objectHandle, slotId);
    }

    public String getAlgorithm() {
        // The algorithm name is all that sets this apart from TokenRSAPrivateKey.
        return "DSA";
    }
}
