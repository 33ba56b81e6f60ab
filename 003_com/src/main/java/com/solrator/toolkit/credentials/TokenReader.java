package com.solrator.toolkit.credentials;

import com.solrator.toolkit.pkcs11.PKCS11LibraryConnection;

/** Reads a Digital Identity from a Cryptoki token in the given slot (User.login). */
public class TokenReader extends CredentialReader {

    public TokenReader(PKCS11LibraryConnection libConnection, long slotId) {
        // The slot id must belong to this library connection; the two are passed on together.
        credentials = new Pkcs11Credential(libConnection, slotId);
    }

    public String getType() {
        return "TokenReader";
    }
}
